package de.ixreno.winplausi.core.util;

import java.util.List;

public final class ListUtils {

    private ListUtils() {
        throw new AssertionError();
    }

    /**
     * Liefert das Element am Index oder null, wenn die Liste null oder zu kurz ist.
     */
    public static <T> T getElement(List<T> list, int index) {
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }

    public static <T> T getFirstElement(List<T> list) {
        // Null both for an empty list and for a null first element.
        return getElement(list, 0);
    }
}

/*
 * Remembers column widths per form name and column index, creating each map on first use, so the
 * sizes persist while the program runs.
 */
package de.ixreno.winplausi.ui.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores table column widths per form and column index.
 * Unknown columns get a default width of 110.
 */
public class ColumnWidth {
	
	/**
	 * Static, so every ColumnWidth instance reads and writes the same widths.
	 */
	private static Map<String, Map<Integer, Integer>> infos = new HashMap<String, Map<Integer, Integer>>();
	
	public Integer getWidth(String formName, Integer index) {
		if (!infos.containsKey(formName)) {
			infos.put(formName, new HashMap<Integer, Integer>());
		}
		Map<Integer, Integer> info = infos.get(formName);
		if (!info.containsKey(index)) {
			// A read stores the default 110, so later reads return the same stored entry.
			info.put(index, new Integer(110));
		}
		return info.get(index);
	}
	
	/**
	 * Overwrites any earlier or default width for that form and column.
	 */
	public void setWidth(String formName, Integer index, Integer width) {
		if (!infos.containsKey(formName)) {
			infos.put(formName, new HashMap<Integer, Integer>());
		}
		Map<Integer, Integer> info = infos.get(formName);
		info.put(index, width);
	}
	
}

package de.ixreno.winplausi.core.model.betrieb;

import de.ixreno.winplausi.core.exception.ScriptAccessException;
import de.ixreno.winplausi.core.util.Converter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * static utility class for extracting variables
 * used for script accessor
 *
 * A property consists of a row part and a column part separated by 's'. Both parts are
 * comma separated lists of single values or ranges (min-max). The first two digits of
 * the first row give the section that is put in front of every row.
 */
public final class VariableExtractor
{
    private static final String WRONG_RANGE_1 = "Wrong range for the property: ";
    private static final String WRONG_RANGE_2 = " should be greater than ";

    private VariableExtractor()
    {
        throw new AssertionError();
    }

    /**
     * Example: "1201,03s05" gives section "12", rows "1201" and "1203", and the names "1201s05"
     * and "1203s05". The set drops duplicates.
     */
    public static Set<String> extractVariables(String variable)
    {
        Set<String> set = new HashSet<>();

        // Splits on s or S; callers have already checked that there are exactly two parts.
        String[] parts = variable.split("(?i)[s]");
        String rowRange = parts[0];
        String columnRange = parts[1];

        List<String> rowDefinition = Arrays.asList(rowRange.split(","));

        // Only the first row entry carries the section, its leading two characters. Every later
        // entry is just the row part appended to that section.
        String section = null;
        for (String value : rowDefinition)
        {
            String[] range = value.split("-");
            if (range.length > 1)
            {
                if (section == null)
                {
                    section = range[0].substring(0, 2);
                    range[0] = range[0].substring(2);
                }

                int min = Converter.stringToInt(range[0]);
                int max = Converter.stringToInt(range[1]);

                // No order check for rows: a row range with max below min adds nothing.
                for (int i = min; i <= max; i++)
                {
                    extractVariableFromRange(
                            Arrays.asList(columnRange.split(",")),
                            set,
                            section + Converter.getStringValue(i, 2));
                }
            }
            else
            {
                // single row
                if (section == null)
                {
                    section = range[0].substring(0, 2);
                    value = range[0].substring(2);
                }

                extractVariableFromRange(Arrays.asList(columnRange.split(",")), set,
                        section + value);

            }
        }

        return set;
    }

    /**
     *  extract variables from range for column
     * @param columnDefinition
     * @param set
     * @param row
     */
    private static void extractVariableFromRange(List<String> columnDefinition, Set<String> set,
            String row)
    {
        for (String value : columnDefinition)
        {
            String[] range = value.split("-");
            if (range.length > 1)
            {
                // single range
                int min = Converter.stringToInt(range[0]);
                int max = Converter.stringToInt(range[1]);

                // max must be greater than min
                if (max <= min)
                {
                    throw new ScriptAccessException(
                            new StringBuffer(WRONG_RANGE_1).append(max).append(WRONG_RANGE_2)
                                    .append(min).toString());
                }

                for (int i = min; i <= max; i++)
                {
                    set.add(row + 's' + Converter.getStringValue(i, 2));
                }

            }
            else
            {
                // single column
                set.add(row + 's' + value);
            }
        }
    }

}

/*
 * Base class for objects that scripts address by cell names of the form row, 's', column. putAt
 * and getAt first replace the first '#' with the current iterator value and drop any remaining
 * '#'. putAt then writes one value. getAt expands row and column lists and ranges through
 * VariableExtractor and sums the matching values. Subclasses provide the storage through putValue
 * and getValue. setIteratorValue must be called before any name containing '#' is used.
 */
package de.ixreno.winplausi.core.model.betrieb;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Set;

import org.springframework.util.Assert;

public abstract class ScriptAccessor
{
    // nur ZEILE + Spaltetrenner + SPALTE erlaubt, also beide Spalten und der Spaltentrenner-Buchstabe
    private static final String POUND = "#";
    private static final String PROPERTY_SPLIT = "(?i)s";

    private String iteratorValue;

    public void putAt(String property, BigDecimal newValue)
    {
        String iteratedProperty = replacePattern(property, this.iteratorValue);
        // The name must split into exactly two parts on 's' in either case, otherwise Spring's
        // Assert throws IllegalArgumentException. A trailing 's' leaves only one part, because
        // split drops empty trailing strings.
        Assert.isTrue(
                iteratedProperty.split(PROPERTY_SPLIT).length == 2,
                "Der Variable Pattern ist falsch.");

        putValue(iteratedProperty, newValue);
    }

    public abstract void putValue(String property, BigDecimal value);

    public BigDecimal getAt(String property)
    {
        String iteratedProperty = replacePattern(property, this.iteratorValue);
        String[] properties = iteratedProperty.split("(?i)[s]");
        Assert.isTrue(properties.length == 2, "Der Variable Pattern ist falsch.");
        // Requires a four-digit first row followed by optional two-digit list or range items, then
        // 's', then two-digit columns. For example, "1201-05s01,03" expands to rows 1 to 5 of
        // section 12, each paired with columns 01 and 03. A column range whose maximum is not
        // above its minimum throws ScriptAccessException.
        Assert.isTrue(
                iteratedProperty.matches("(?i)([0-9]{4})([-,][0-9]{2})*[s][0-9]{2}([-,][0-9]{2})*"),
                "Der Repeat Statement im Variable Pattern ist falsch.");

        BigDecimal result = BigDecimal.ZERO;

        Set<String> variables = VariableExtractor.extractVariables(iteratedProperty);

        Iterator<String> iterator = variables.iterator();
        while (iterator.hasNext())
        {
            BigDecimal value = getValue(iterator.next());

            // Cells with no stored value count as zero, so a name with no stored values at all
            // returns ZERO.
            if (null != value)
            {
                result = result.add(value);
            }
        }

        return result;
    }

    public abstract BigDecimal getValue(String property);

    public void setIteratorValue(String value)
    {
        this.iteratorValue = value;
    }

    private String replacePattern(String value, String replacement)
    {
        if (value.contains(POUND))
        {
            // Example: "12##s01" with iterator value "05" becomes "1205#s01" and then "1205s01".
            // The replacement string is processed by replaceFirst, so '$' or '\' in it has special
            // meaning.
            String returnValue = value.replaceFirst(POUND, replacement);
            return returnValue.replace(POUND, "");
        }
        return value;
    }

}

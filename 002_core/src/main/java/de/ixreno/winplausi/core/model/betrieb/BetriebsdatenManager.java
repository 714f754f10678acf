/*
 * Keeps a map from lowercased variable name to Betriebsdaten. Reads and removals lowercase the
 * key, and writes either update an existing entry's value in place or store a new entry. Its copy
 * constructor shares the map instead of copying it.
 */
package de.ixreno.winplausi.core.model.betrieb;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Class for managing / structuring the results.
 */
public class BetriebsdatenManager implements Serializable
{
    private static final long serialVersionUID = 8965856255130556411L;

    private Map<String, Betriebsdaten> daten;

    /**
     * Empty constructor.
     */
    public BetriebsdatenManager()
    {
        this.daten = new HashMap<>();
    }

    /**
     * Constructor sharing the data map of the given manager.
     */
    public BetriebsdatenManager(BetriebsdatenManager manager)
    {
        super();
        // Both managers then share one map, so changes through either are visible in both. A null
        // manager throws NullPointerException.
        this.daten = manager.daten;
    }

    public Map<String, Betriebsdaten> getDaten()
    {
        // The read-only view reflects later changes, but throws UnsupportedOperationException on
        // modification.
        return Collections.unmodifiableMap(this.daten);
    }

    public Map<String, Betriebsdaten> getModifiableDaten()
    {
        return this.daten;
    }

    public void addField(String key, BigDecimal value)
    {
        // The lookup uses the key unchanged. A mixed-case key misses it and takes the other
        // branch, which stores a new Betriebsdaten under the lowercased name in place of any
        // existing one.
        if (daten.containsKey(key))
        {
            daten.get(key).setWert(value);
        }
        else
        {
            addField(new Betriebsdaten(key, value));
        }
    }

    public void addField(Betriebsdaten betriebsdaten)
    {
        this.daten.put(betriebsdaten.getVariable().toLowerCase(), betriebsdaten);

    }

    public void removeField(String key)
    {
        // Removing an absent name does nothing.
        if (daten.containsKey(key.toLowerCase()))
        {
            daten.remove(key.toLowerCase());
        }
    }

    public BigDecimal getField(String key)
    {
        if (daten.containsKey(key.toLowerCase()))
        {
            return daten.get(key.toLowerCase()).getWert();
        }

        // Returns null for an unknown name, and also for an entry whose value is null.
        return null;

    }

    public BigDecimal getValueWithPrecision(String key, int precision)
    {
        BigDecimal value = getField(key);
        if (value == null)
        {
            // An unknown name gives BigDecimal.ZERO with scale 0, not the requested precision.
            return BigDecimal.ZERO;
        }
        // Example: 2.345 with precision 2 rounds half-up to 2.35.
        return value.setScale(precision, BigDecimal.ROUND_HALF_UP);
    }
}

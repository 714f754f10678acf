/*
 * Represents one operation identified by a BetriebsSchluessel. It stores named decimal values in a
 * BetriebsdatenManager by implementing ScriptAccessor's putValue and getValue, so the inherited
 * putAt and getAt read and write that manager's map. Identity, meaning equals, hashCode and
 * toString, comes only from the key; id and the stored data play no part. The land, Buchstelle,
 * number and Waldbesitzart getters read from the key, so they throw NullPointerException if the
 * no-argument constructor was used and no key was set afterwards.
 */
package de.ixreno.winplausi.core.model.betrieb;

import java.math.BigDecimal;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.springframework.util.Assert;

public class Betrieb extends ScriptAccessor
{

    private final BetriebsdatenManager betriebsdatenManager;
    private BetriebsSchluessel schluessel;
    private Long id;

    public Betrieb()
    {
        super();
        this.betriebsdatenManager = new BetriebsdatenManager();
    }

    public Betrieb(BetriebsSchluessel schluessel)
    {
        this();
        this.schluessel = schluessel;
    }

    /**
     * The given manager is used as is, not copied, so any other holder of it sees the same data.
     */
    public Betrieb(BetriebsSchluessel schluessel, BetriebsdatenManager betriebsdatenManager)
    {
        super();
        this.betriebsdatenManager = betriebsdatenManager;
        this.schluessel = schluessel;
    }

    public Betrieb(Betrieb betrieb)
    {
        super();
        // The key object is shared with the source, not copied. A non-empty manager is wrapped
        // around the source's own map, so later puts on either Betrieb show up in both. An empty
        // source gets a fresh map instead.
        Assert.notNull(betrieb, "Der Betrieb draf nicht null sein");

        this.schluessel = betrieb.schluessel;
        if (betrieb.betriebsdatenManager.getDaten().isEmpty())
        {
            this.betriebsdatenManager = new BetriebsdatenManager();
        }
        else
        {
            this.betriebsdatenManager = new BetriebsdatenManager(betrieb
                    .getBetriebsdatenManager());
        }
    }

    public int getWaldBesitzArt()
    {
        return schluessel.getWaldBesitzArt();
    }

    public int getBuchstelle()
    {
        return schluessel.getBuchstelle();
    }

    public int getBetriebsnummer()
    {
        return schluessel.getBetriebsnummer();
    }

    public int getLand()
    {
        return schluessel.getLand();
    }

    public void setSchluessel(BetriebsSchluessel schluessel)
    {
        this.schluessel = schluessel;
    }

    public BetriebsSchluessel getSchluessel()
    {
        return this.schluessel;
    }

    public BetriebsdatenManager getBetriebsdatenManager()
    {
        return betriebsdatenManager;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    @Override
    public int hashCode()
    {
        // Throws NullPointerException while no key is set.
        return schluessel.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The exact class check means a subclass instance never equals a plain Betrieb.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Betrieb other = (Betrieb) obj;

        // Two null keys count as equal here. Otherwise BetriebsSchluessel.equals decides, which
        // compares only number, Buchstelle and land.
        return new EqualsBuilder().append(this.schluessel, other.schluessel).isEquals();
    }

    @Override
    public void putValue(String key, BigDecimal value)
    {
        // Stored under the lowercased name, so getValue finds it regardless of case.
        this.betriebsdatenManager.addField(key, value);
    }

    @Override
    public BigDecimal getValue(String key)
    {
        return this.betriebsdatenManager.getField(key);
    }

    @Override
    public String toString()
    {
        return schluessel.toString();
    }

}

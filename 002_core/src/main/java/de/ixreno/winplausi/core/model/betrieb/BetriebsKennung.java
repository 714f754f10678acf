/*
 * Extends the operation key with check results: a last-check value, an error flag and two
 * counters. Its equals and hashCode cover all six key fields, where the parent uses only three.
 * The check results are ignored by both.
 */
package de.ixreno.winplausi.core.model.betrieb;

import java.io.Serializable;
import java.math.BigDecimal;

public class BetriebsKennung extends BetriebsSchluessel implements Serializable
{
    private static final long serialVersionUID = 4244332433668358215L;

    private BigDecimal lastCheck;
    private BigDecimal fehlerKennzeichen;
    /**
     * Both counters stay at -1 until their setters are called.
     */
    private int countMajor = -1;
    private int countMinor = -1;

    public BigDecimal getLastCheck()
    {
        return lastCheck;
    }

    public void setLastCheck(BigDecimal lastCheck)
    {
        this.lastCheck = lastCheck;
    }

    public BigDecimal getFehlerKennzeichen()
    {
        return fehlerKennzeichen;
    }

    public void setFehlerKennzeichen(BigDecimal fehlerKennzeichen)
    {
        this.fehlerKennzeichen = fehlerKennzeichen;
    }

    public int getCountMajor()
    {
        return countMajor;
    }

    public void setCountMajor(int countMajor)
    {
        this.countMajor = countMajor;
    }

    public int getCountMinor()
    {
        return countMinor;
    }

    public void setCountMinor(int countMinor)
    {
        this.countMinor = countMinor;
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		final int constant = 17;
		// Sums 31 and 17 times each key field. For example, number 1 with everything else 0 gives
		// 48. Because the sum ignores field order, keys with swapped values hash the same. Large
		// values overflow silently.
		int result = prime;
		result += constant*getBetriebsnummer();
		result += constant*getBuchstelle();
		result += constant*getLand();
		result += constant*getBetriebsart();
		result += constant*getWaldBesitzArt();
		result += constant*getRechtsform();
		return result;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (obj == this)
			return true;
		// Only another BetriebsKennung can match. Unlike the parent, it also requires betriebsart,
		// Rechtsform and Waldbesitzart to be equal.
		if (!(obj instanceof BetriebsKennung))
			return false;

		BetriebsKennung betrieb = (BetriebsKennung) obj;
		return this.getBetriebsnummer() == betrieb.getBetriebsnummer() 
				&& this.getBuchstelle() == betrieb.getBuchstelle() 
				&& this.getLand() == betrieb.getLand() 
				&& this.getBetriebsart() == betrieb.getBetriebsart() 
				&& this.getRechtsform() == betrieb.getRechtsform() 
				&& this.getWaldBesitzArt() == betrieb.getWaldBesitzArt();
	} 
}

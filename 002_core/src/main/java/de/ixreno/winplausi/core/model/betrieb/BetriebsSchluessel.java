/*
 * Mutable, serializable key of six int fields identifying an operation. Two factories fill
 * different subsets of fields, and all fields they skip stay 0. equals and hashCode use only
 * number, Buchstelle and land, so keys that differ only in Waldbesitzart, betriebsart or
 * Rechtsform are equal and land in the same hash bucket.
 */
package de.ixreno.winplausi.core.model.betrieb;

import java.io.Serializable;

public class BetriebsSchluessel implements Serializable
{
    private static final long serialVersionUID = -2695063933869088041L;

    private int betriebsnummer;
    private int land;
    private int buchstelle;
    private int betriebsart;
    private int rechtsform;
    private int waldBesitzArt;

    /**
     * All fields start at 0. Code outside this package and its subclasses must use the factories.
     */
    protected BetriebsSchluessel()
    {
    };

    public static BetriebsSchluessel createEmptySchluessel()
    {
        return new BetriebsSchluessel();
    }

    /**
     * Sets Waldbesitzart instead of Buchstelle, so Buchstelle, betriebsart and Rechtsform remain
     * 0.
     */
    public static BetriebsSchluessel createFsnSchluessel(int betriebsnummer, int waldBesitzArt,
            int land)
    {
        BetriebsSchluessel schluessel = new BetriebsSchluessel();
        schluessel.setBetriebsnummer(betriebsnummer);
        schluessel.setWaldBesitzArt(waldBesitzArt);
        schluessel.setLand(land);
        return schluessel;
    }

    /**
     * Sets Buchstelle instead of Waldbesitzart, leaving Waldbesitzart, betriebsart and Rechtsform
     * at 0.
     */
    public static BetriebsSchluessel createWinSchluessel(int betriebsnummer, int buchstelle,
            int land)
    {
        BetriebsSchluessel schluessel = new BetriebsSchluessel();
        schluessel.setBetriebsnummer(betriebsnummer);
        schluessel.setBuchstelle(buchstelle);
        schluessel.setLand(land);
        return schluessel;
    }

    public int getWaldBesitzArt()
    {
        return waldBesitzArt;
    }

    public void setWaldBesitzArt(int waldBesitzArt)
    {
        this.waldBesitzArt = waldBesitzArt;
    }

    public int getBuchstelle()
    {
        return buchstelle;
    }

    public int getBetriebsart()
    {
        return betriebsart;
    }

    public int getRechtsform()
    {
        return rechtsform;
    }

    public void setBuchstelle(int buchstelle)
    {
        this.buchstelle = buchstelle;
    }

    public void setBetriebsart(int betriebsart)
    {
        this.betriebsart = betriebsart;
    }

    public void setRechtsform(int rechtsform)
    {
        this.rechtsform = rechtsform;
    }

    public int getBetriebsnummer()
    {
        return betriebsnummer;
    }

    public int getLand()
    {
        return land;
    }

    public void setBetriebsnummer(int betriebsnummer)
    {
        this.betriebsnummer = betriebsnummer;
    }

    public void setLand(int land)
    {
        this.land = land;
    }

    public boolean isValid()
    {
        // Only the number is checked. A key from createEmptySchluessel has number 0 and is
        // invalid.
        return betriebsnummer > 0;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BetriebsSchluessel)) {
            return false;
        }

        BetriebsSchluessel betrieb = (BetriebsSchluessel) obj;
        return this.betriebsnummer == betrieb.betriebsnummer
                && this.buchstelle == betrieb.buchstelle && this.land == betrieb.land;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        final int constant = 17;
        // Example: number 5, Buchstelle 2 and land 3 give 31 + 85 + 34 + 51 = 201. This matches
        // equals because only the same three fields are used.
        int result = prime;
        result += constant * betriebsnummer;
        result += constant * buchstelle;
        result += constant * land;

        return result;
    }

    @Override
    public String toString()
    {
        // Unlike equals, the text includes all six fields.
        return String.format(
                "(Land:%s, Buchstelle:%s, Nummer:%s, Waldbesitzart:%s, Rechtsform:%s, Betriebsart:%s)",
                land, buchstelle, betriebsnummer, waldBesitzArt, rechtsform, betriebsart);
    }
}

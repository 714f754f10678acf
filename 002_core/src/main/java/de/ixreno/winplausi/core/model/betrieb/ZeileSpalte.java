/*
 * Holds the row and column parts of a cell name and rebuilds the name with a lowercase 's' between
 * them.
 */
package de.ixreno.winplausi.core.model.betrieb;

public class ZeileSpalte
{

    private final String zeile;

    private final String spalte;

    public ZeileSpalte(String zeilespalte)
    {
        super();
        // The split accepts 's' in either case, so "1201S05" gives row "1201" and column "05". A
        // name without 's' throws ArrayIndexOutOfBoundsException, and any parts after the second
        // are ignored.
        String[] prepost = zeilespalte.split("(?i)([s])");
        this.zeile = prepost[0];
        this.spalte = prepost[1];
    }

    public ZeileSpalte(String zeile, String spalte)
    {
        super();
        this.zeile = zeile;
        this.spalte = spalte;
    }

    /**
     * @return the zeile
     */
    public String getZeile()
    {
        return zeile;
    }

    /**
     * @return the spalte
     */
    public String getSpalte()
    {
        return spalte;
    }

    public String getName()
    {
        return this.zeile + "s" + this.spalte;
    }

    @Override
    public String toString()
    {
        return this.getName();
    }
}

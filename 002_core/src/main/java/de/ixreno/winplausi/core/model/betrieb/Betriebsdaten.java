/*
 * Holds one BigDecimal value of a Betrieb under a variable name. The name is fixed at
 * construction, while setWert can replace the value. Neither is checked for null, and the class is
 * Serializable.
 */
package de.ixreno.winplausi.core.model.betrieb;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Wert einer Variablen eines Betriebs.
 */
public class Betriebsdaten implements Serializable
{
    private static final long serialVersionUID = -4188253472364424123L;

    private final String variable;

    private BigDecimal wert;

    public Betriebsdaten(String variable, BigDecimal wert)
    {
        this.variable = variable;
        this.wert = wert;
    }

    public String getVariable()
    {
        return variable;
    }

    public BigDecimal getWert()
    {
        return wert;
    }

    public void setWert(BigDecimal wert)
    {
        this.wert = wert;
    }
}

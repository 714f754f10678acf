/*
 * Column header bound by JAXB through its fields; it exposes number, description and format.
 */
package de.ixreno.winplausi.core.model.variable;

import de.ixreno.winplausi.core.util.Converter;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Spalte eines Formulars mit Nummer, Ueberschrift und Format ("Stellen,Nachkommastellen").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Spaltenueberschrift implements Serializable {

	private static final long serialVersionUID = -2317440571183985633L;
	private static final int CODE_FORMAT = 2;

	private Integer nummer;
	private String beschreibung;
	private String format;

	public Integer getNummer() {
		return nummer;
	}

	/**
	 * Derives the column name by passing the number and CODE_FORMAT 2 to Converter. If no number
	 * was bound, the result is null rather than an exception.
	 */
	public String getName() {
		return nummer == null ? null : Converter.getStringValue(nummer.intValue(), CODE_FORMAT);
	}

	public String getBeschreibung() {
		return beschreibung;
	}

	public String getFormat() {
		return format;
	}
}

/*
 * JAXB fills the code and bezeichnung fields directly because access is by field and there are no
 * setters. toString joins them as code, " - ", bezeichnung, so code 11 with bezeichnung X gives
 * "11 - X".
 */
package de.ixreno.winplausi.core.model.variable;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Rechtsform, fuer die ein Editor gilt.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Rechtsform implements Serializable {

	private static final long serialVersionUID = 6009211426404337185L;

	private int code;
	private String bezeichnung;

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return code + " - " + bezeichnung;
	}
}

/*
 * Models a form row with an integer code, a description and its Variable list. It is bound to XML
 * by JAXB field access in the order code, beschreibung, variablen. equals and hashCode use code
 * and beschreibung, and compareTo orders by code alone. toString and getName render the code
 * through Converter.getStringValue with a format value of 2.
 */
package de.ixreno.winplausi.core.model.variable;

import de.ixreno.winplausi.core.util.Converter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "code", "beschreibung", "variablen" })
public class Zeile implements Comparable<Zeile>, Serializable {

	private static final long serialVersionUID = 2130667055207195944L;
	private static final int CODE_FORMAT = 2;

	private Integer code;
	private String beschreibung;
	@XmlElementWrapper(name = "variablen")
	@XmlElement(name = "variable")
	private List<Variable> variablen = new ArrayList<Variable>();

	public Zeile() {
		super();
	}

	public Zeile(final int code, final String legende) {
		this();
		this.code = code;
		this.beschreibung = legende;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(final Integer code) {
		this.code = code;
	}

	public String getBeschreibung() {
		return beschreibung;
	}

	public void setBeschreibung(final String legende) {
		this.beschreibung = legende;
	}

	public List<Variable> getVariablen() {
		return variablen;
	}

	public void setVariablen(final List<Variable> list) {
		// Appends to the list already held instead of replacing it, so calling this twice keeps
		// the variables from both calls.
		this.variablen.addAll(list);
	}

	public String getName() {
		// A row without a code gives null here, and toString then returns null as well.
		return code == null ? null : Converter.getStringValue(code.intValue(), CODE_FORMAT);
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(code).append(beschreibung).toHashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Zeile other = (Zeile) obj;
		return new EqualsBuilder().append(this.code, other.code).append(this.beschreibung, other.beschreibung).isEquals();
	}

	@Override
	public int compareTo(final Zeile zeile) {
		// Orders rows by numeric code; a null code on either row throws a NullPointerException.
		return code.compareTo(zeile.getCode());
	}
}

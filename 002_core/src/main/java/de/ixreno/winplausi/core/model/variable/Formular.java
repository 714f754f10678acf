/*
 * Models a form with a name, a description, column headings (Spaltenueberschrift) and rows
 * (Zeile). It maps to XML by JAXB field access in the order name, beschreibung, zeilen, spalten,
 * with each list wrapped in its own element. equals(Object) and hashCode use name and beschreibung
 * only, while compareTo orders by name alone. A separate equals overload takes a plain String and
 * matches it against the name.
 */
package de.ixreno.winplausi.core.model.variable;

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
@XmlType(propOrder = { "name", "beschreibung", "zeilen", "spalten" })
public class Formular implements Comparable<Formular>, Serializable {

	private static final long serialVersionUID = -7768636771043758896L;

	private String beschreibung;
	private String name;
	@XmlElementWrapper(name = "spalten")
	@XmlElement(name = "spalte")
	private List<Spaltenueberschrift> spalten = new ArrayList<Spaltenueberschrift>();
	@XmlElementWrapper(name = "zeilen")
	@XmlElement(name = "zeile")
	private List<Zeile> zeilen = new ArrayList<Zeile>();

	public Formular() {
		super();
	}

	public Formular(final String name, final String legende) {
		this();
		this.name = name;
		this.beschreibung = legende;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getBeschreibung() {
		return beschreibung;
	}

	public void setBeschreibung(final String legende) {
		this.beschreibung = legende;
	}

	public List<Spaltenueberschrift> getSpalten() {
		return spalten;
	}

	// Replaces the held list with the caller's list, which is then shared with the caller;
	// addSpaltenueberschrift appends to whichever list is held at that moment.
	public void setSpalten(final List<Spaltenueberschrift> spaltenueberschriften) {
		this.spalten = spaltenueberschriften;
	}

	public void addSpaltenueberschrift(final Spaltenueberschrift spaltenueberschrift) {
		spalten.add(spaltenueberschrift);
	}

	public List<Zeile> getZeilen() {
		return zeilen;
	}

	// Same as setSpalten: the caller's list becomes the held list, and addZeile appends to it from
	// then on.
	public void setZeilen(final List<Zeile> zeilen) {
		this.zeilen = zeilen;
	}

	public void addZeile(final Zeile zeile) {
		zeilen.add(zeile);
	}

	@Override
	public String toString() {
		// Both parts are needed; if either is null the fixed text is returned instead.
		if (getName() != null && getBeschreibung() != null) {
			return new StringBuilder(getName()).append(" - ").append(getBeschreibung()).toString();
		}

		return "Formular unbekannt";
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(name).append(beschreibung).toHashCode();
	}

	// This is an overload, not an override: it compares the trimmed, upper-cased names, so " v1 "
	// equals "V1". A null name on either side throws a NullPointerException.
	public boolean equals(final String name) {
		return getName().trim().toUpperCase().equals(name.trim().toUpperCase());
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
		Formular other = (Formular) obj;
		return new EqualsBuilder().append(this.name, other.name).append(this.beschreibung, other.beschreibung).isEquals();
	}

	@Override
	public int compareTo(final Formular formular) {
		// Any null, including a missing name on either form, yields 0, so such forms sort as equal
		// to every other form.
		if (formular != null && name != null && formular.getName() != null) {
			return name.compareTo(formular.getName());
		}

		return 0;
	}
}

/*
 * Models a named area that groups Editor entries and maps to and from a bereich XML element
 * through JAXB field access, writing bezeichnung, beschreibung and then the editor elements in
 * that order. Equality and hash code depend only on bezeichnung and beschreibung. Two areas with
 * different editor lists therefore still count as equal and land in the same hash bucket.
 */
package de.ixreno.winplausi.core.model.variable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@XmlRootElement(name = "bereich")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "bezeichnung", "beschreibung", "editoren" })
public class Bereich implements Serializable {

	private static final long serialVersionUID = 4589335865986377879L;

	private String bezeichnung;
	private String beschreibung;
	// Starts as an empty list so addEditor works on an object built by either constructor;
	// getEditoren returns this same list, so callers can change it.
	@XmlElement(name = "editor", required = true)
	private List<Editor> editoren = new ArrayList<Editor>();

	public Bereich() {
		super();
	}

	public Bereich(final String name) {
		this();
		this.bezeichnung = name;
	}

	public String getBeschreibung() {
		return beschreibung;
	}

	public void setBeschreibung(final String beschreibung) {
		this.beschreibung = beschreibung;
	}

	public String getBezeichnung() {
		return bezeichnung;
	}

	public void setBezeichnung(final String name) {
		this.bezeichnung = name;
	}

	public void addEditor(final Editor editor) {
		editoren.add(editor);
	}

	public List<Editor> getEditoren() {
		return editoren;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(bezeichnung).append(beschreibung).toHashCode();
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
		Bereich other = (Bereich) obj;
		return new EqualsBuilder()
				.append(this.bezeichnung, other.bezeichnung)
				.append(this.beschreibung, other.beschreibung)
				.isEquals();
	}

	@Override
	public String toString() {
		// Returns null when no bezeichnung has been set.
		return getBezeichnung();
	}
}

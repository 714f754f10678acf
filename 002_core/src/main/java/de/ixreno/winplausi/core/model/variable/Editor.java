/*
 * Models a named editor that holds legal forms (Rechtsform) and forms (Formular). It is bound to
 * XML by JAXB field access, with rechtsform elements wrapped in a rechtsformen element and
 * formular elements listed directly. Identity rests on bezeichnung alone: equals, hashCode and
 * compareTo all use it. Editors therefore sort by name, and two editors with the same name count
 * as equal whatever they contain.
 */
package de.ixreno.winplausi.core.model.variable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@XmlAccessorType(XmlAccessType.FIELD)
public class Editor implements Comparable<Editor>, Serializable {

	private static final long serialVersionUID = -7738530790044437009L;

	private String bezeichnung;
	@XmlElementWrapper(name = "rechtsformen")
	@XmlElement(name = "rechtsform", required = true)
	private final List<Rechtsform> rechtsformen = new ArrayList<Rechtsform>();
	@XmlElement(name = "formular", required = true)
	private List<Formular> formulare = new ArrayList<Formular>();

	public Editor() {
		super();
	}

	public Editor(final String name) {
		this();
		this.bezeichnung = name;
	}

	public String getBezeichnung() {
		return bezeichnung;
	}

	public void setBezeichnung(final String bezeichnung) {
		this.bezeichnung = bezeichnung;
	}

	public void addRechtsform(final Rechtsform rechtsform) {
		rechtsformen.add(rechtsform);
	}

	/**
	 * Callers get a read-only view, so new legal forms must go through addRechtsform;
	 * getFormulare, by contrast, returns the live list.
	 */
	public List<Rechtsform> getRechtsformen() {
		return Collections.unmodifiableList(rechtsformen);
	}

	public void addFormular(final Formular formular) {
		formulare.add(formular);
	}

	public List<Formular> getFormulare() {
		return formulare;
	}

	@Override
	public String toString() {
		return bezeichnung;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(bezeichnung).toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Editor other = (Editor) obj;
		return new EqualsBuilder().append(this.bezeichnung, other.bezeichnung).isEquals();
	}

	@Override
	public int compareTo(final Editor editor) {
		return this.getBezeichnung().compareTo(editor.getBezeichnung());
	}
}

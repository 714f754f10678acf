/*
 * Variable from the plan, bound by JAXB to its fields. Equality, hashing, ordering and toString
 * all use only the name. Two entries with the same name but different formulas or fakultativ flags
 * therefore count as equal.
 */
package de.ixreno.winplausi.core.model.variable;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.springframework.util.StringUtils;

/**
 * Variable einer Zeile, z.B. 1001s02 (Zeile 1001, Spalte 02).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Variable implements Comparable<Variable>, Serializable {

	private static final long serialVersionUID = 4907352279148153471L;

	private String name;
	private String formel;
	private boolean fakultativ;

	public String getName() {
		return name;
	}

	public String getFormel() {
		return formel;
	}

	public boolean hasFormel() {
		// hasText is false for null, empty or whitespace-only formulas.
		return StringUtils.hasText(formel);
	}

	public boolean isFakultativ() {
		return fakultativ;
	}

	public int getColumn() {
		// Parses the text after the first 's', so "1001s02" gives 2. Without an 's', indexOf
		// returns -1 and the whole name is parsed, so "1001" gives 1001.
		return Integer.parseInt(name.substring(name.indexOf('s') + 1));
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(name).toHashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		// getClass rather than instanceof, so a subclass instance never equals a plain Variable.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		return new EqualsBuilder().append(this.name, ((Variable) obj).name).isEquals();
	}

	@Override
	public int compareTo(final Variable variable) {
		// Plain string order: "1001s02" comes before "1001s10", but "999s02" comes after
		// "1000s02".
		return name.compareTo(variable.getName());
	}
}

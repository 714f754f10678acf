/*
 * Holds lists of allowed codes for Land, Betriebsart, Betriebsart FIS, Rechtsform and Waldart.
 * Each list is loaded one line per entry from classpath files when the object is constructed. The
 * validate methods either test exact membership in a list or match a number pattern that
 * validateFormat builds from a "before,after" digit count.
 */
package de.ixreno.winplausi.core.service.betrieb;

import de.ixreno.winplausi.core.service.BetriebService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.h2.util.IOUtils;
import org.springframework.util.StringUtils;

public class ValidationService {
	
	/**
	 * The lists are filled once in the constructor and returned as they are by the getters, so
	 * callers must not change them.
	 */
	private final List<String> allowedValuesLand = new ArrayList<String>();
	
	private final List<String> allowedValuesBetriebsart = new ArrayList<String>();
	
	private final List<String> allowedValuesBetriebsartFis = new ArrayList<String>();
	
	private final List<String> allowedValuesRechtsform = new ArrayList<String>();
	
	private final List<String> allowedValuesWaldart = new ArrayList<String>();
	
	/**
	 * Up to six digits before the separator and none after it.
	 */
	private final static String FORMAT_BETRIEBSNUMMER = "6,0";
	
	private final static String FORMAT_BUCHSTELLE = "3,0";
	
	
	private BetriebService betriebService;
	
	/**
	 * Loading happens in the constructor, so a missing or unreadable file makes construction
	 * itself fail.
	 */
	public ValidationService() {
		init();
	}
	
	private void init() {
		initializeAllowedValues("/validation/allowedValuesBetriebsart.val", allowedValuesBetriebsart);
		initializeAllowedValues("/validation/allowedValuesBetriebsartFis.val", allowedValuesBetriebsartFis);
		initializeAllowedValues("/validation/allowedValuesLand.val", allowedValuesLand);
		initializeAllowedValues("/validation/allowedValuesRechtsform.val", allowedValuesRechtsform);
		initializeAllowedValues("/validation/allowedValuesWaldart.val", allowedValuesWaldart);
	}
	
	private void initializeAllowedValues(String filename, List<String> targetList) {
		InputStream is = null;
		BufferedReader br = null;
		
		try {
			is = getClass().getResourceAsStream(filename);
			br = new BufferedReader(new InputStreamReader(is));
			
			String line;
			// Every line, including blank ones, becomes an allowed value without trimming, so
			// later matches are exact and case-sensitive.
			while (null != (line = br.readLine())){
				targetList.add(new String(line.getBytes(), "UTF-8"));
			}
		}
		catch (IOException e) {
			throw new IllegalStateException("Beim Laden der angegebenen Datei ist ein Fehler aufgetreten", e);
		}
		finally {
			IOUtils.closeSilently(br);
			IOUtils.closeSilently(is);
		}
		
	}
	
	/**
	 * Uses the loaded list, not the numeric ranges that FormularValidator applies to Rechtsform.
	 */
	public boolean validateRechtsform(String value) {
		return allowedValuesRechtsform.contains(value);
	}
	
	public boolean validateLand(String value) {
		return allowedValuesLand.contains(value);
	}
	
	public boolean validateBetriebsart(String value) {
		return allowedValuesBetriebsart.contains(value);
	}
	
	/**
	 * Empty input is never accepted here.
	 */
	public boolean validateBuchstelle(String value) {
		return validateFormat(value, FORMAT_BUCHSTELLE, false);
	}
	
	public boolean validateBetriebsnr(String value) {
		return validateFormat(value, FORMAT_BETRIEBSNUMMER, false);
	}
	
	/**
	 * Validiert den angegebenen Wert anhand des angegebenen Formats. (6,0 für Betriebsnr, 3,0 für Buchstelle)
	 * Allgemeine Format-Syntax:
	 *  - [vorkommastellen],[nachkommastellen]
	 *  - "." oder "," als defaulttrenner
	 * 
	 * @param value der zu prüfende Wert
	 * @param formatString das Format
	 * @param emptyValueAllowed ob ein leerer Wert gültig ist
	 * @return true, wenn der Wert dem Format entspricht
	 */
	public boolean validateFormat(String value, String formatString, boolean emptyValueAllowed) {
		// hasText is false for null, for empty strings and for whitespace-only strings.
		if (!emptyValueAllowed && !StringUtils.hasText(value)) {
			return false;
		}
		
		Pattern validationPattern;
		// A comma wins if present, otherwise a dot is assumed as the separator.
		String delimiter = getUsedDecimalDelimiter(value);
		String[] format = formatString.split(",");
		
		// Example for "6,0": the pattern is "[-+]?\d{0,6}", then "\." if the value contains a dot,
		// then "\d{0,0}". So "123456" matches, "1234567" does not, and "12." matches while "12.5"
		// does not.
		StringBuilder patternBuff = new StringBuilder("[-+]?\\d{0,").append(format[0]).append("}");
		if (value.indexOf(delimiter) > -1) {
			patternBuff.append("\\").append(delimiter);
		}
		// A format without a comma yields one element, so no digits are allowed after the
		// separator.
		if (format.length==2) {
			patternBuff.append("\\d{0,").append(format[1]).append("}");
		}
		validationPattern = Pattern.compile(patternBuff.toString());
		// The digit check rejects inputs such as "+", "-" or "." that fit the pattern but contain
		// no digit, while an allowed empty value still passes.
		return validationPattern.matcher(value).matches() && (value.isEmpty() || value.matches(".*\\d.*")); 
	}
	
	private String getUsedDecimalDelimiter(String value) {
		return (value.indexOf(',')>-1?",":".");
	}

	public List<String> getAllowedValuesLand() {
		return allowedValuesLand;
	}

	/**
	 * The flag picks the FIS list when true and the plain Betriebsart list otherwise.
	 */
	public List<String> getAllowedValuesBetriebsart(boolean fis) {
		return fis?allowedValuesBetriebsartFis:allowedValuesBetriebsart;
	}

	public List<String> getAllowedValuesRechtsform() {
		return allowedValuesRechtsform;
	}

	public List<String> getAllowedValuesWaldart() {
		return allowedValuesWaldart;
	}

	public BetriebService getBetriebService() {
		return betriebService;
	}

	public void setBetriebService(BetriebService betriebService) {
		this.betriebService = betriebService;
	}
}

/*
 * Builds the list of selectable fiscal years once, in the constructor. It starts from the current
 * year taken from the settings and adds every year that has a directory under variablenplan
 * holding an XML file named after the session type, as long as that year is not later than the
 * current one. The years are sorted ascending and formatted, and the spinner starts on the last
 * one.
 */
package de.ixreno.winplausi.ui.models;

import de.ixreno.winplausi.core.model.Settings;
import de.ixreno.winplausi.core.util.DataUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.SpinnerListModel;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Wirtschaftsjahre, fuer die ein Variablenplan vorliegt, bis zum aktuellen Wirtschaftsjahr; Werte im
 * Format der Einstellungen ("2012/2013" fuer LDW, sonst "2013").
 */
public class FiscalYearSpinnerModel extends SpinnerListModel {

	private static final long serialVersionUID = 5937446313187305148L;

	public FiscalYearSpinnerModel(String sessionType) {
		super(createFiscalYears(sessionType));
		// The list is sorted ascending, so the last entry is the highest year, which is the
		// current one.
		setValue(getMaxValue());
	}

	public Object getMaxValue() {
		// The list is never empty, because the current year is always added.
		return getList().get(getList().size() - 1);
	}

	private static List<String> createFiscalYears(String sessionType) {
		int maxYear = Integer.parseInt(DataUtil.getFiscalYearFromString(Settings.getFiscalYearForToday(sessionType)));
		TreeSet<Integer> years = new TreeSet<>();
		years.add(maxYear);
		try {
			for (Resource resource : new PathMatchingResourcePatternResolver()
					.getResources("variablenplan/*/" + sessionType.toLowerCase() + ".xml")) {
				String[] path = resource.getURL().getPath().split("/");
				// The parent directory must be four digits starting with 20. For example,
				// variablenplan/2011/ldw.xml adds 2011, while a directory named "neu" or a year
				// after the current one is skipped.
				if (path.length > 1 && path[path.length - 2].matches("20\\d{2}")
						&& Integer.parseInt(path[path.length - 2]) <= maxYear) {
					years.add(Integer.valueOf(path[path.length - 2]));
				}
			}
		} catch (IOException e) {
			// nur das aktuelle Wirtschaftsjahr
		}
		List<String> fiscalYears = new ArrayList<>();
		// The TreeSet has already removed duplicates and put the years in order. For LDW each year
		// becomes a two-year combination through DataUtil; other types show the plain year.
		for (Integer year : years) {
			fiscalYears.add("LDW".equalsIgnoreCase(sessionType) ? DataUtil.createFiscalYearCombination(year) : year.toString());
		}
		return fiscalYears;
	}

}

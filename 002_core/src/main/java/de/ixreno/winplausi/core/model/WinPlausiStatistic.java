/*
 * Collects figures for a run over Betriebe: error-free, major-error and warning counters, text
 * lines per Betrieb, and how often each error number occurred. Callers set betriebsCount and raise
 * the other counters themselves.
 */
package de.ixreno.winplausi.core.model;

import de.ixreno.winplausi.core.ErrorResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WinPlausiStatistic {

	private int betriebsCount = 0;

	private int errorFreeCount = 0;

	private int totalMajorErrorCount = 0;

	private int totalWarnCount = 0;

	private Map<String, Integer> errorMap = new HashMap<String, Integer>();

	private List<String> betriebsList = new ArrayList<String>();

	public int getBetriebsCount() {
		return betriebsCount;
	}

	public void setBetriebsCount(int betriebsCount) {
		this.betriebsCount = betriebsCount;
	}

	public int getErrorFreeCount() {
		return errorFreeCount;
	}

	public void raiseErrorFreeCount() {
		errorFreeCount++;
	}

	public int getTotalMajorErrorCount() {
		return totalMajorErrorCount;
	}

	public void raiseTotalMajorErrorCount() {
		totalMajorErrorCount++;
	}

	public int getTotalWarnCount() {
		return totalWarnCount;
	}

	public void raiseTotalWarnCount() {
		totalWarnCount++;
	}

	public Map<String, Integer> getErrorMap() {

		// Returns a copy sorted by error number, so changes to it do not reach the statistic.
		return new TreeMap<String, Integer>(errorMap);
	}

	public List<String> getBetriebsList() {
		return betriebsList;
	}

	public void addBetriebsLine(String betriebsLine) {
		betriebsList.add(betriebsLine);
	}

	public void raiseOrAddError(ErrorResult error) {

		// The first occurrence of a number maps to 1 and each later one adds 1; for example, three
		// results with the same number give 3.
		if (errorMap.containsKey(error.getErrorNumber())) {
			int count = errorMap.get(error.getErrorNumber());
			errorMap.remove(error.getErrorNumber());
			errorMap.put(error.getErrorNumber(), ++count);
		}
		else {
			errorMap.put(error.getErrorNumber(), 1);
		}
	}

}

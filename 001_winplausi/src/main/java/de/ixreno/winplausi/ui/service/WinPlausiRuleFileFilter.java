package de.ixreno.winplausi.ui.service;

import java.io.File;

/**
 * Filters files ending in ".c" as well as directories when using the file chooser.
 */
public class WinPlausiRuleFileFilter extends WinPlausiWorkDirFilter {

	@Override
	public boolean accept(final File file) {
		// Directories follow the parent's drive C: rule so that navigation still works. Files must
		// end in ".c", case-sensitive.
		if (file.isDirectory()) {
			return isValidDirectory(file);
		} else {
			if (file.getName().endsWith(".c")) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return "CSV-Dateien (*.csv)";
	}

}

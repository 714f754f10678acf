package de.ixreno.winplausi.ui.service;

import de.ixreno.winplausi.core.constants.WinPlausiConstants;

import java.io.File;

/**
 * Filters files ending in ".csv" (any case) as well as directories when using the file chooser.
 */
public class WinPlausiCsvFileFilter extends WinPlausiWorkDirFilter {

	@Override
	public boolean accept(final File file) {
		if (file.isDirectory()) {
			// Directories are listed only when the work directory check accepts them, so the
			// chooser can still navigate.
			return isValidDirectory(file);
		}
		// Lower-casing the name also accepts ".CSV".
		return file.getName().toLowerCase().endsWith(WinPlausiConstants.CSV_FILE_EXTENSION);
	}

	@Override
	public String getDescription() {
		return WinPlausiConstants.CSV_FILE_FILTER_DESCRIPTION;
	}

}

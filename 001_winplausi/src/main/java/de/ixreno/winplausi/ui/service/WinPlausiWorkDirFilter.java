package de.ixreno.winplausi.ui.service;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter that accepts only directories; on drive C: only user and WinPlausi directories.
 */
public class WinPlausiWorkDirFilter extends FileFilter {

	@Override
	public boolean accept(final File file) {
		if (file.isDirectory()) {
			return isValidDirectory(file);
		} else {
			return false;
		}
	}

	protected static boolean isValidDirectory(final File file) {
		// Paths not starting with "C:" are always accepted. On C:, the whole path must contain
		// Users, Benutzer, winplausi or Winplausi somewhere. Both matches are case-sensitive.
		if (file.getPath().matches("^C:(.*)")) {
			return file.getPath().matches("^C:(.*)Users(.*)||^C:(.*)Benutzer(.*)||^C:(.*)winplausi(.*)||^C:(.*)Winplausi(.*)");
		}
		return true;
	}

	@Override
	public String getDescription() {
		return "Verzeichnisse";
	}

}

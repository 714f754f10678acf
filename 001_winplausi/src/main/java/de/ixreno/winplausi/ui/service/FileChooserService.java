/*
 * Drives the Swing file dialogs that open, create, save, merge, import and export the program's
 * CSV data files, and keeps the shared session, Betrieb repository, menus and windows in step with
 * whichever file is current. Most entry points first settle unsaved edits through
 * checkForOpenChanges or closePlausiFile, then show a chooser through openFileChooser. The chooser
 * writes its result into the shared fields selectedDir, selectedFile and approved, which the
 * caller reads right away because the next dialog overwrites them. Opening a file runs close, then
 * load (validation, then loading through winPlausiFileService), then setCurrentSessionFile, which
 * picks the variable plan and enables menu entries. Every collaborator arrives through a setter
 * and is dereferenced without a null check, so all must be injected before any dialog method runs.
 */
package de.ixreno.winplausi.ui.service;

import de.ixreno.winplausi.core.exception.InvalidRechtsformException;
import de.ixreno.winplausi.core.exception.ValidationException;
import de.ixreno.winplausi.core.model.WinPlausiFile;
import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.betrieb.BetriebsKennung;
import de.ixreno.winplausi.core.model.betrieb.BetriebsSchluessel;
import de.ixreno.winplausi.core.service.BetriebService;
import de.ixreno.winplausi.core.service.VariablenPlanService;
import de.ixreno.winplausi.core.service.betrieb.BetriebFileService;
import de.ixreno.winplausi.core.service.betrieb.WinPlausiFileService;
import de.ixreno.winplausi.core.service.betrieb.WinPlausiFileValidator;
import de.ixreno.winplausi.core.util.DataUtil;
import de.ixreno.winplausi.core.util.FileLoaderException;
import de.ixreno.winplausi.core.util.FileUtil;
import de.ixreno.winplausi.ui.BetriebEditWindow;
import de.ixreno.winplausi.ui.BetriebSelectionWindow;
import de.ixreno.winplausi.ui.BetriebskennungWindow;
import de.ixreno.winplausi.ui.MainMenu;
import de.ixreno.winplausi.ui.MainWindow;
import de.ixreno.winplausi.ui.ProgressBarWindow;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class FileChooserService {

	/**
	 * Token in exception messages that is replaced with the absolute path of the file being loaded
	 * before the message is shown.
	 */
	private static final String PLACEHOLDER_FILENAME = "FILENAME";
	private static final String UNGUELTIGE_WERTE = "Ungültige Werte in der Datei!";
	private static final String UNGUELTIGE_RECHTSFORM = "Ungültige Rechtsform in der Datei!";
	private static final String ERROR_SELECT_FILES = "Fehler bei der Dateiauswahl";
	private static final String MESSAGE_SELECT_MULTIPLE_FILES = "Bitte drücken Sie die Strg-Taste, halten Sie die Strg-Taste gedrückt und wählen Sie mindestens 2 Dateien aus, die zusammengeführt werden sollen!";
	/**
	 * UIManager key that createFileChooser sets to true only while it constructs a chooser.
	 */
	private static final String FILE_CHOOSER_READ_ONLY = "FileChooser.readOnly";
	/**
	 * Token in the variable-plan resource paths that is replaced with the fiscal year taken from
	 * the settings.
	 */
	private static final String WJ = "{wj}";
	private static final String ERROR_CHECK_FOR_OPEN_CHANGES = "Fehler: checkForOpenChanges";
	private static final String TITLE_FILE_FOR_CONCATENATION = "Legen Sie eine Datei fest, in die die ausgewählten Dateien zusammengeführt werden.";
	/**
	 * Lower-case suffixes that accessDenied compares against FileNotFoundException messages,
	 * covering both the English and the German wording.
	 */
	private static final String ACCESS_DENIED = "(access denied)";
	private static final String ZUGRIFF_VERWEIGERT = "(zugriff verweigert)";
	private static final String ERROR_SAVE_PLAUSI_FILE = "Fehler: savePlausiFileAs";
	private static final String CONTENT_TYPE_TEXT_HTML = "text/html";
	private static final String ERROR_REOPEN_PLAUSI_FILE = "Fehler: reopenWinPlausiFile";
	private static final String TITLE_NO_FIRM_IN_FILE = "Die Datei enthält keine Betriebe";
	private static final String MESSAGE_NO_FIRMS_IMPORTED = "Es wurden keine Betriebe eingelesen!";
	private static final String ERROR_LOAD_FILE = "Fehler beim Laden der Datei";
	/**
	 * Token replaced with a count in the import and export messages; for example, 3 gives "Es
	 * wurden 3 Betriebe exportiert".
	 */
	private static final String VAL = "{val}";
	private static final String MESSAGE_EXPORT_FIRM ="Es wurde 1 Betrieb exportiert";
	private static final String MESSAGE_EXPORT_FIRMS = "Es wurden "+VAL+" Betriebe exportiert";
	private static final String TITLE_NO_EXPORT = "Keine Betriebe exportiert";
	private static final String MESSAGE_NO_EXPORT = "Es wurden keine Betriebe exportiert.";
	/**
	 * Result of the last chooser dialog. In directory mode selectedFile is null and selectedDir
	 * holds the full path of the chosen directory. approved is false after a cancel.
	 */
	private String selectedDir;
	private String selectedFile;
	private boolean approved;
	private WinPlausiSession session;
	private MainWindow mainWindow;
	private BetriebSelectionWindow betriebSelectionWindow;
	private BetriebskennungWindow betriebskennungWindow;
	private BetriebEditWindow betriebEditWindow;
	private MessageDialogService messageDialogService;
	private MainMenu mainMenuBar;
	private ProgressBarWindow progressBar;
	private BetriebService betriebService;
	private WinPlausiFileService winPlausiFileService;

	public String getSelectedDir() {
		return selectedDir;
	}

	public void setSelectedDir(String selectedDir) {
		this.selectedDir = selectedDir;
	}

	public String getSelectedFile() {
		return selectedFile;
	}

	public void setSelectedFile(String selectedFile) {
		this.selectedFile = selectedFile;
	}

	/**
	 * Returns the absolute path of a .log file chosen in the work directory, or null on cancel.
	 */
	public String openStatisticsFile() {
		openStatisticsFileChooser();
		if (approved) {
			return new File(selectedDir, selectedFile).getAbsolutePath();
		}
		return null;
	}

	private void openStatisticsFileChooser() {
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Statistikdateien (*.log)", "log");
		openFileChooser(false, "Statistikdatei öffnen", true,
				                               session.getSettings().getWorkDirectory(), filter);
	}

	/**
	 * Same flow as openStatisticsFile, restricted to .pcp files.
	 */
	public String openErrorFile() {
		openErrorFileChooser();
		if (approved) {
			return new File(selectedDir, selectedFile).getAbsolutePath();
		}
		return null;
	}

	private void openErrorFileChooser() {
		FileNameExtensionFilter filter = new FileNameExtensionFilter("Fehlerdateien (*.pcp)", "pcp");
		openFileChooser(false, "Fehlerdatei öffnen", true,
				session.getSettings().getWorkDirectory(), filter);
	}
	
	/**
	 * Reads every Betrieb from the chosen CSV into a list before asking for confirmation. If
	 * reading throws an IOException, an error is shown and the flow continues with whatever was
	 * read before the failure. After a Yes, each entry replaces the stored one, and the current
	 * session file is saved so the import persists.
	 */
	public void openImportFileChooser() {
		openCsvFileChooser(false, "Datei öffnen");
		if (approved) {
			String filename = new StringBuilder( selectedDir).append(FileUtil.FILE_SEPARATOR).append(selectedFile).toString();
			List<Betrieb> toImport = new ArrayList<Betrieb>();
			try {
				BetriebFileService manager = new BetriebFileService(filename);
				Iterator<Betrieb> iterator = manager.getBetriebIterator();
				while (iterator.hasNext()) {
					toImport.add(iterator.next());
				}
			} catch (IOException exception) {
				messageDialogService.showError("Fehler", ERROR_LOAD_FILE);
			}
			int reply = JOptionPane.showConfirmDialog(null, "Evtl. gleiche Betriebe werden überschrieben. Fortfahren?", "Importieren",
					JOptionPane.YES_NO_OPTION);
			if (reply == JOptionPane.YES_OPTION) {
				int importCounter = 0;
				Iterator<Betrieb> importIt = toImport.iterator();
				while(importIt.hasNext()) {
					Betrieb current = importIt.next();
					// Removing the Betrieb from the repository and from the key cache before
					// storing it makes the store replace any existing entry for the same Betrieb,
					// as the confirm dialog announces.
					betriebService.removeBetrieb(current);
					session.removeBetriebFromSchluesselCache(current);
					betriebService.storeBetrieb(current);
					addBetriebToSchluesselCache(current);
					importCounter++;
				}
				if (importCounter == 0) {
					messageDialogService.showWarning("Kein Betrieb gefunden", "In der angegebenen Datei sind keine importierbaren Betriebe vorhanden.");
				} else {
					messageDialogService.showPlainMessage("Importieren", "Es wurden {val} Betriebe importiert".replace(VAL, ""+importCounter));
				}
				
				try {
					winPlausiFileService.saveFile(session.getCurrentFile());
				} catch (IOException e) {
					messageDialogService.showError("Fehler", "Beim Speichern der Datei ist ein Fehler aufgetreten");
				}
			}
		}
	}

	/**
	 * Builds a BetriebsKennung from the Betrieb's Schluessel (Betriebsart, Rechtsform) and its
	 * number, Buchstelle, Land and WaldBesitzArt, so that the session's key cache also knows the
	 * imported Betrieb.
	 */
	private void addBetriebToSchluesselCache(Betrieb betrieb) {
		BetriebsKennung kennung = new BetriebsKennung();
		kennung.setBetriebsart(betrieb.getSchluessel().getBetriebsart());
		kennung.setBetriebsnummer(betrieb.getBetriebsnummer());
		kennung.setBuchstelle(betrieb.getBuchstelle());
		kennung.setLand(betrieb.getLand());
		kennung.setWaldBesitzArt(betrieb.getWaldBesitzArt());
		kennung.setRechtsform(betrieb.getSchluessel().getRechtsform());
		session.addToSchluesselCache(kennung);
	}
	
	/**
	 * Shows a save-mode chooser and exports the given keys. If the target exists, the user is
	 * asked to overwrite it; a No reply or a cancelled chooser reaches export with false and shows
	 * the "no export" dialog.
	 */
	public void openExportFileChooser(List<BetriebsSchluessel> exportBetriebe) {
		openCsvFileChooser(true, "Datei öffnen");
		// The file is built only for an approved choice, so the existence check never looks at a
		// previous dialog's result.
		File f = approved ? new File(selectedDir, selectedFile) : null;
		int reply = -1;
		if (approved && f.exists()) {
			reply = JOptionPane.showConfirmDialog(null, "Die angegebene Datei ist bereits vorhanden. Überschreiben?", "Überschreiben?",
					JOptionPane.YES_NO_OPTION);
			export(reply == JOptionPane.YES_OPTION, exportBetriebe);	
		} else {
			export(approved, exportBetriebe);
		}
	}
	
	
	/**
	 * Writes the listed keys to a new WinPlausiFile at the selected location. Counts above 1 use
	 * the plural text with VAL replaced (for example, 4 gives "Es wurden 4 Betriebe exportiert");
	 * any other count uses the singular text.
	 */
	private void export(boolean export, List<BetriebsSchluessel> exportBetriebe) {
		if (export) {
			WinPlausiFile wpf = new WinPlausiFile(selectedDir, selectedFile, session, betriebService);
			try {
				winPlausiFileService.saveBetriebeToFile(wpf, exportBetriebe);
				messageDialogService.showPlainMessage("Information", exportBetriebe.size()>1?
						  MESSAGE_EXPORT_FIRMS.replace(VAL, ""+exportBetriebe.size()):MESSAGE_EXPORT_FIRM);
			} catch (IOException e) {
				messageDialogService.showError("Fehler", "Beim Speichern der Datei ist ein Fehler aufgetreten");
			}
			
		} else {
			JOptionPane.showMessageDialog(null, MESSAGE_NO_EXPORT, TITLE_NO_EXPORT, JOptionPane.ERROR_MESSAGE);
		}
		
	}
	
	/**
	 * A null from checkForOpenChanges means the user cancelled, so no chooser is shown. Returns
	 * the loaded file, or null when cancelled.
	 */
	public WinPlausiFile openPlausiFileChooserForPlausiCheck() {
		Boolean check = true;
		if (session.getCurrentFile() != null) {
			check = checkForOpenChanges(session.getCurrentFile());
		}
		if (check != null) {
			openCsvFileChooser(false, "Datei öffnen");
			if (approved) {
				return openWinPlausiFileForCheck();
			}
		}
		return null;
	}
	
	/**
	 * Closes the current file and loads the selected one behind a progress bar. Unlike
	 * openWinPlausiFile, it does not branch on the number of Betriebe and does not catch load
	 * exceptions.
	 */
	public WinPlausiFile openWinPlausiFileForCheck() {
			if (session.getCurrentFile() != null) {
				close(session.getCurrentFile());
			}
			WinPlausiFile plausiFile = new WinPlausiFile(selectedDir, selectedFile, session, betriebService);
			mainWindow.changeWindowTitle(plausiFile);
			if(plausiFile != null) {
				progressBar.show("Betriebe werden geladen...");
				load(plausiFile);
				setCurrentSessionFile(plausiFile);
				progressBar.dispose();
			}
			return plausiFile;
	}

	/**
	 * Settles unsaved changes, then replaces the current file with the chosen one and shows the
	 * selection window.
	 */
	public void openPlausiFileChooser() {
		Boolean checkReturn = true;
		if (session.getCurrentFile() != null) {
			checkReturn = checkForOpenChanges(session.getCurrentFile());
		}
		if (checkReturn != null) {
			openCsvFileChooser(false, "Datei öffnen");
			if (approved) {
				close(session.getCurrentFile());
				openWinPlausiFile(true);
			} else if (session.getCurrentFile() == null) {
				// A cancel with no file open still runs the null branch of setCurrentSessionFile,
				// so selections are cleared and the marked menu entries are disabled.
				setCurrentSessionFile(null);
			}
		}
	}

	/**
	 * Multi-select merge entry point: at least two files must be chosen, otherwise an instruction
	 * dialog is shown. approved is reset first so a failed or cancelled merge leaves it false.
	 */
	public void concatenateFiles() {
		Boolean checkReturn = true;
		if (session.getCurrentFile() != null) {
			checkReturn = checkForOpenChanges(session.getCurrentFile());
		}
		if (checkReturn != null) {
			approved = false;
			String dir = session.getSettings().getWorkDirectory();
			JFileChooser c = createFileChooser(dir);
			c.setFileSelectionMode(JFileChooser.FILES_ONLY);
			c.setMultiSelectionEnabled(true);
			c.setFileFilter(new WinPlausiCsvFileFilter());
			c.setDialogTitle("Datei öffnen");
			int rVal = c.showOpenDialog(mainWindow.getWindow());
			if (rVal == JFileChooser.APPROVE_OPTION) {
				// The array is only sized here; concatenateMultipleFiles fills it with the chosen
				// files.
				selectedFiles = new File[c.getSelectedFiles().length];
				if (selectedFiles.length > 1) {
					concatenateMultipleFiles(dir, c.getSelectedFiles());
				}
				else {
					JOptionPane.showMessageDialog(null, MESSAGE_SELECT_MULTIPLE_FILES, ERROR_SELECT_FILES,
							JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}
			
	/**
	 * The chooser UI reads FileChooser.readOnly when it is built, so setting the key only around
	 * construction keeps the global default unchanged afterwards. getBoolean yields false for an
	 * unset key, so in that case the restore stores FALSE.
	 */
	private JFileChooser createFileChooser(String dir) {
		Boolean old = UIManager.getBoolean(FILE_CHOOSER_READ_ONLY);
		UIManager.put(FILE_CHOOSER_READ_ONLY, Boolean.TRUE);
		JFileChooser fc = new JFileChooser(dir);
		UIManager.put(FILE_CHOOSER_READ_ONLY, old);
		return fc;
	}
	
	/**
	 * Same flow as openPlausiFileChooser. It returns null in every path; the opened file is
	 * reachable through the session.
	 */
	public WinPlausiFile openSinglePlausiFileChooser() {
		Boolean checkReturn = true;
		if (session.getCurrentFile() != null) {
			checkReturn = checkForOpenChanges(session.getCurrentFile());
		}
		if (checkReturn != null) {
			openCsvFileChooser(false, "Datei öffnen");
			if (approved) {
				close(session.getCurrentFile());
				openWinPlausiFile(true);
			} else if (session.getCurrentFile() == null) {
				setCurrentSessionFile(null);
			}
		}
		return null;
	}
	
	/**
	 * Acts only when a file is currently open; with no file open it shows no dialog. It returns
	 * null in every path.
	 */
	public WinPlausiFile openPlausiFileChooserNew() {
		Boolean checkReturn = true;
		if (session.getCurrentFile() != null) {
			checkReturn = checkForOpenChanges(session.getCurrentFile());

			if (checkReturn != null) {
				openCsvFileChooser(false, "Datei öffnen");
				if (approved) {
					close(session.getCurrentFile());
					openWinPlausiFile(true);
				} else if (session.getCurrentFile() == null) {
					setCurrentSessionFile(null);
				}
			}
		}
		return null;
	}
	
	/**
	 * Goes on to the chooser only if closePlausiFile reports the file closed; a cancel or a failed
	 * save stops here.
	 */
	public void closeAndOpenPlausiFileChooser() {
		if (session.getCurrentFile() == null) {
			openPlausiFileChooser();
		}
		else {
			if (closePlausiFile()) {
				openPlausiFileChooser();
			}
		}
	}
	
	/**
	 * Loads the selected file and branches on how many Betriebe were loaded. With 0 an error is
	 * shown and the file is not made current. With 1 the file becomes current and that Betrieb is
	 * loaded directly. With more the file becomes current and, if showSelection is set, the
	 * selection window opens. An InvalidRechtsformException makes the method return null; an
	 * IllegalStateException is shown but the file is still returned. The progress bar is disposed
	 * in both cases.
	 */
	public WinPlausiFile openWinPlausiFile(boolean showSelection) {
		// close the currently open file first
		if (session.getCurrentFile() != null) {
			close(session.getCurrentFile());
		}
		WinPlausiFile plausiFile = new WinPlausiFile(selectedDir, selectedFile, session, betriebService);
		mainWindow.changeWindowTitle(plausiFile);
		if(plausiFile != null) {
			try {
				progressBar.show("Betriebe werden geladen...");
				load(plausiFile);
				// The count is read from the service after load has filled it.
				if(winPlausiFileService.getCountBetriebe() == 0) {
					JOptionPane.showMessageDialog(null, MESSAGE_NO_FIRMS_IMPORTED, TITLE_NO_FIRM_IN_FILE,
							JOptionPane.ERROR_MESSAGE);
				} else if(winPlausiFileService.getCountBetriebe() == 1) {
					// Only one betriebe in file => load directly in BetriebSelectionWindow
					setCurrentSessionFile(plausiFile);

					Betrieb betrieb = winPlausiFileService.getBetrieb();
					session.setSelectedBetrieb(betrieb);
					betriebSelectionWindow.loadBetrieb(betrieb);
				} else {
					setCurrentSessionFile(plausiFile);
					if (showSelection) {
						betriebSelectionWindow.reload();
						betriebSelectionWindow.showWindow();	
					}
				}
				// Reached only when loading threw neither exception.
				messageDialogService.showMessageMove2810_2839();
			} catch(InvalidRechtsformException e) {
				JOptionPane.showMessageDialog(null, e.getMessage().replace(PLACEHOLDER_FILENAME,plausiFile.getFile().getAbsolutePath()), UNGUELTIGE_RECHTSFORM,
	                    JOptionPane.ERROR_MESSAGE);
				plausiFile = null;
			} catch (IllegalStateException ise) {
				JOptionPane.showMessageDialog(null, ise.getMessage(), ERROR_LOAD_FILE,
                        JOptionPane.ERROR_MESSAGE);
			}
			progressBar.dispose();	
		}
		return plausiFile;
	}
	
	private WinPlausiFileValidator winPlausiFileValidator = new WinPlausiFileValidator();

	private File[] selectedFiles;

	/**
	 * Calls closePlausiFile first, which may prompt to save and which resets the current file, the
	 * repository and the key cache. A ValidationException only shows a dialog;
	 * winPlausiFileService.load still runs afterwards.
	 */
	private void load(WinPlausiFile plausiFile) {
		// Reload file and reset repository to get new data.
		try {
			closePlausiFile();
			winPlausiFileValidator.validate(plausiFile.getCompletePath());
		} catch (ValidationException e) {
			JOptionPane.showMessageDialog(null, e.getMessage().replace(PLACEHOLDER_FILENAME, plausiFile.getFile().getAbsolutePath()), UNGUELTIGE_WERTE,
                    JOptionPane.ERROR_MESSAGE);
		}
		winPlausiFileService.load(plausiFile);
		
	}

	/**
	 * With open changes, the user is warned that saving overwrites the CSV and is asked whether to
	 * keep the carried-over previous-year data. Yes saves it and sets the flag on the main window;
	 * No clears the flag. Both clear openChanges. The file is then reread from disk, so after a No
	 * the in-memory changes are dropped. Finally the Betrieb matching buchstelle, betriebsnummer
	 * and land is selected and loaded.
	 */
	public void reopenWinPlausiFile(int buchstelle, int betriebsnummer, int land) {
		WinPlausiFile file = session.getCurrentFile();
		if (file.isOpenChanges()) {
			JTextPane textPane = new JTextPane();
			textPane.setContentType(CONTENT_TYPE_TEXT_HTML);
			textPane.setText("<HTML>Bitte beachten Sie, dass bei einer Speicherung die verwendete CSV-Datei überschrieben wird. <br/>"
					+ "<font color=\"#FF0000\">Es wird daher empfohlen, diese Datei vor der Nutzung der Funktion „Vorjahresdaten“ mit einem <br/>"
					+ "neuen Namen fÜr das aktuelle Wirtschaftsjahr zu speichern (z. B. Über die MenÜpunkte „Datei“ <br/>"
					+ "und „Speichern unter“). </font>Bei einer Übernahme der Vorjahresdaten werden in allen Tabellen, <br/>"
					+ "welche Angaben fÜr das Geschäfts- und Vorjahr (V10, V11, V21, V25, V28, V37, V38, V39) <br/>"
					+ "enthalten oder Anfangs- und Endbestände (V31, V32, V50, V51), die Werte entsprechend verschoben. <br/>"
					+ "Alle anderen Angaben in den Spalten dieser Tabellen (außer bei V39) und in den verbleibenden <br/>"
					+ "Tabellen (V12, V30, V40, V41, V42, V60, V62, V70, V80, V81) werden gelöscht. Bei der Verwendung <br/>"
					+ "der Funktion „Vorjahresdaten“ werden automatisch fÜr alle Betriebe in einer CSV-Datei die <br/>"
					+ "Angaben entsprechend geändert.</HTML>");				
			Object[] msg = {"Möchten Sie die Übernahme der Vorjahresdaten speichern?", textPane};
			int reply = JOptionPane.showConfirmDialog(null, msg, "Vorjahresdaten",
					JOptionPane.YES_NO_OPTION);
			if (reply == JOptionPane.YES_OPTION) {
				try {
					save(file);
					mainWindow.setVorjahresdatenUebernommen(true);
					file.setOpenChanges(false);
				} catch (IOException e) {
					handleError(ERROR_REOPEN_PLAUSI_FILE);
				}
			}else {
				mainWindow.setVorjahresdatenUebernommen(false);
				file.setOpenChanges(false);
			}
		}
		if (file != null) {
			close(file);
		}
		// Reopen the file
		file = new WinPlausiFile(file.getDir(), file.getFileName(), session, betriebService);
		if (file != null) {
			try {
				load(file);
				setCurrentSessionFile(file);
	
				
				betriebSelectionWindow.reload();
				Betrieb betrieb = file.getWinBetriebByCharacteristics(buchstelle, betriebsnummer, land);
				// Set the Betrieb that was changed by opening the Vorjahresdaten
				session.setSelectedBetrieb(betrieb);
				betriebSelectionWindow.loadBetrieb(betrieb);
			} catch (IllegalStateException ise) {
				JOptionPane.showMessageDialog(null, ise.getMessage(), ERROR_LOAD_FILE,
                        JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private void handleError(String message) {
	}

	/**
	 * Splits the path at its last '/' or, if it has none, at its last backslash; for example,
	 * "C:\daten\b.csv" gives dir "C:\daten" and file "b.csv". A path with neither separator makes
	 * substring(0, -1) throw StringIndexOutOfBoundsException.
	 */
	public WinPlausiFile openWinPlausiFile(String path) {
		char usedFileDelim = '/';
		if (path.indexOf(usedFileDelim) < 0) {
			usedFileDelim = '\\';
		}
		selectedDir = path.substring(0, path.lastIndexOf(usedFileDelim));
		selectedFile = path.substring(path.lastIndexOf(usedFileDelim) + 1);
		return openWinPlausiFile(true);
	}

	/**
	 * Moves the in-memory file to the chosen location, adding the file extension if needed, then
	 * saves it. For an existing target, a Yes also deletes that target's .pcp, .html and .log
	 * files; a No leaves the file where it was. The window title is refreshed for any approved
	 * choice.
	 */
	public void savePlausiFileAs() {
		WinPlausiFile file = session.getCurrentFile();
		openCsvFileChooser(true, "Datei speichern unter...");
		if (approved) {
			if (FileUtil.isFileExisting(selectedDir, file.addFileExtensionIfNeeded(selectedFile))) {
				int reply = JOptionPane.showConfirmDialog(null, "Die angegebene Datei ist bereits vorhanden. Überschreiben?", "Überschreiben?",
						JOptionPane.YES_NO_OPTION);
				if (reply == JOptionPane.YES_OPTION) {
					file.moveFile(selectedDir, file.addFileExtensionIfNeeded(selectedFile));
					// Runs after moveFile, so the path it derives names the overwritten target's
					// companion files.
					removeOldErrorAndStatistics(file);
					try {
						save(file);
					} catch (IOException e) {
						handleError(ERROR_SAVE_PLAUSI_FILE);
					}
				}
			}
			else {
				file.moveFile(selectedDir, file.addFileExtensionIfNeeded(selectedFile));
				try {
					save(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mainWindow.changeWindowTitle(file);
		}
	}

	/**
	 * Shows exactly one dialog and then rethrows. An access-denied FileNotFoundException gets the
	 * permissions dialog, any other FileNotFoundException gets the not-found dialog, and any other
	 * IOException gets the generic save error. Callers therefore always see the exception.
	 */
	private void save(WinPlausiFile file) throws IOException {
		try {
			winPlausiFileService.saveFile(file);
		} catch (FileNotFoundException e) {
			if (accessDenied(e)) {
				showAccessDeniedDialog(e);
			} else {
				showFileNotFoundMessage();
				throw e;
			}
		} catch (IOException e) {
			showFileSaveMessage();
			throw e;
		}
	}

	private void showFileSaveMessage() {
		JOptionPane.showMessageDialog(null, "Beim Speichern der Datei ist ein Fehler aufgetreten", "Fehler",
				JOptionPane.ERROR_MESSAGE);
	}

	private void showFileNotFoundMessage() {
		JOptionPane.showMessageDialog(null, "Datei oder Verzeichnis nicht gefunden!", "Fehler",
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Compares the trimmed, lower-cased message; for example, "x.csv (Access Denied)" ends with
	 * "(access denied)" and matches.
	 */
	private boolean accessDenied(FileNotFoundException e) {
		return e.getMessage().trim().toLowerCase().endsWith(ZUGRIFF_VERWEIGERT) || e.getMessage().trim().toLowerCase().endsWith(ACCESS_DENIED);
	}

	/**
	 * Shows the permissions dialog, then rethrows, so the access-denied branch of save still
	 * propagates the exception.
	 */
	private void showAccessDeniedDialog(FileNotFoundException e) throws FileNotFoundException {
		showAccessDeniedDialog();
		throw e;
	}

	private void showAccessDeniedDialog() {
		JOptionPane.showMessageDialog(null, "Keine Zugriffsrechte für dieses Verzeichnis oder Datei gesperrt. \nBitte speichern Sie an einem anderen Ort!", "Fehler",
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Cuts the path at the first ".csv", matched case-insensitively; for example,
	 * "D:\x\Betriebe.CSV" gives the prefix "D:\x\Betriebe", so Betriebe.pcp, .html and .log are
	 * deleted. delete results are ignored, so missing files are fine. A path without ".csv" makes
	 * substring throw.
	 */
	private void removeOldErrorAndStatistics(WinPlausiFile file) {
		String namePrefix = file.getCompletePath().substring(0,
				file.getCompletePath().toLowerCase().indexOf(".csv"));
		File errorFile = new File(namePrefix + ".pcp");
		File htmlFile = new File(namePrefix + ".html");
		File statisticsFile = new File(namePrefix + ".log");
		errorFile.delete();
		htmlFile.delete();
		statisticsFile.delete();
	}

	public void changeMainWindowTitle() {
		mainWindow.changeWindowTitle();
	}

	/**
	 * Creates a file only if no file is open or if closePlausiFile reports the current one closed.
	 */
	public void closeAndCreatePlausiFile() {
		if (session.getCurrentFile() == null) {
			createPlausiFile();
		} else {
			if (closePlausiFile()) {
				createPlausiFile();
			}
		}
	}

	/**
	 * Shows a chooser titled "Neue Datei"; if the name, with .csv added, already exists, the user
	 * must confirm the overwrite. The new WinPlausiFile then becomes current and the
	 * Betriebskennung window is shown.
	 */
	public void createPlausiFile() {
		boolean createFile = false;
		Boolean checkReturn = true;
		if (session.getCurrentFile() != null) {
			checkReturn = checkForOpenChanges(session.getCurrentFile());
		}
		if (checkReturn != null) {
			openCsvFileChooser(false, "Neue Datei");
			if (approved) {
				if (session.getCurrentFile() != null) {
					// The current file is closed before the overwrite question, so a No reply
					// leaves no file open.
					close(session.getCurrentFile());
				}
				if (FileUtil.isFileExisting(selectedDir, FileUtil.getFilenameWithSuffix(new File(selectedFile), ".csv"))) {
					int reply = JOptionPane.showConfirmDialog(null, "Die angegebene Datei ist bereits vorhanden. Überschreiben?", "Überschreiben?",
							JOptionPane.YES_NO_OPTION);
					if (reply == JOptionPane.YES_OPTION) {
						createFile = true;
					}
				} else {
					createFile = true;
				}
				if (createFile) {
					// De-/Activate the Menuitems only when a new file is created
					// (not when an existing file is edited.)
					WinPlausiFile currentFile = new WinPlausiFile(selectedDir, selectedFile, session, betriebService);
					setCurrentSessionFile(currentFile);
					mainWindow.changeWindowTitle(currentFile);
					betriebskennungWindow.showWindow(true);
				}
			}
		}
	}
	
	/**
	 * Skips the open-changes check, makes the chosen file current and shows the edit window;
	 * returns null on cancel.
	 */
	public WinPlausiFile editFile() {
		openCsvFileChooser(false, "Betriebe bearbeiten");
		if (approved) {
			WinPlausiFile currentFile = new WinPlausiFile(selectedDir, selectedFile, session, betriebService);
			mainWindow.changeWindowTitle(currentFile);
			setCurrentSessionFile(currentFile);
			betriebEditWindow.showWindow();
			return currentFile;
		}
		return null;		
	}
	
	/**
	 * Directory-only chooser starting in the configured PDF directory, or in "" when there are no
	 * settings. On approval, selectedDir becomes the current directory plus
	 * FileUtil.FILE_SEPARATOR plus the chosen directory's name, and selectedFile is null.
	 */
	public void openPdfFileChooser(boolean saveMode, String windowTitle, Component component) {
		String dir = "";
		if(session != null && session.getSettings() != null) {
			dir = session.getSettings().getPdfDirectory();
		}
		JFileChooser c = createFileChooser(dir);
		FileNameExtensionFilter filter = new FileNameExtensionFilter("PDF-Dateien (*.pdf)", "pdf", "PDF");
		c.setFileFilter(filter);
		c.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		c.setAcceptAllFileFilterUsed(false);
		if (filter != null)
		{
		    c.setFileFilter ( filter );
		}
		c.setDialogTitle(windowTitle);
		int rVal = c.showOpenDialog(component);
		if (rVal == JFileChooser.APPROVE_OPTION && c.getSelectedFile() != null) {
			selectedFile = null;
			selectedDir = new StringBuilder(c.getCurrentDirectory().toString()).append( FileUtil.FILE_SEPARATOR).append( c.getSelectedFile().getName()).toString();
			approved = true;
		} else {
			approved = false;
		}
	}

	/**
	 * File-mode chooser in the work directory, with the CSV filter.
	 */
	private void openCsvFileChooser(boolean saveMode, String windowTitle) {
		FileFilter filter = new WinPlausiCsvFileFilter();
		openFileChooser(saveMode, windowTitle, true,
				session.getSettings().getWorkDirectory(), filter);
	}
	
	public File[] getSelectedFiles ()
	{
	    return selectedFiles;
	}
	
	/**
	 * A single chosen file is handled like the single chooser; two or more are merged into a
	 * target chosen next, and approved reflects the merge.
	 */
	private void openMultipleCsvFileChooser(boolean saveMode, String windowTitle) {
		approved = false;
		String dir = session.getSettings().getWorkDirectory();
		JFileChooser c = createFileChooser(dir);
		c.setFileSelectionMode(JFileChooser.FILES_ONLY);
		c.setMultiSelectionEnabled(true);
		c.setFileFilter(new WinPlausiCsvFileFilter());
		c.setDialogTitle(windowTitle);
		int rVal = c.showOpenDialog(mainWindow.getWindow());
		if (rVal == JFileChooser.APPROVE_OPTION) {
			// Copy selected files to attribute so they can be concatenated later
			selectedFiles = new File[c.getSelectedFiles().length];
			if (selectedFiles.length > 1) {
				concatenateMultipleFiles(dir, c.getSelectedFiles());
			}
			else if (selectedFiles.length == 1) {
				selectedFile = c.getSelectedFile().getName();
				selectedDir = c.getCurrentDirectory().toString();
				approved = true;
			}
		}
	}

	/**
	 * Copies the files into selectedFiles, which needs at least files.length slots, then asks for
	 * the target name (with .csv added via FileUtil) and concatenates. approved becomes true only
	 * after a successful merge. Both callers reset it to false first, so an IOException leaves it
	 * false.
	 */
	private void concatenateMultipleFiles(String dir, File[] files) {
		int i = 0;
		for (File file : files) {
			selectedFiles[i] = file;
			i++;
		}
		JFileChooser c = createFileChooser(dir);
		// Set result file name
		c.setFileSelectionMode(JFileChooser.FILES_ONLY);
		c.setAcceptAllFileFilterUsed(true);
		c.setFileFilter(new WinPlausiCsvFileFilter());
		c.setDialogTitle(TITLE_FILE_FOR_CONCATENATION);
		int rVal = c.showOpenDialog(mainWindow.getWindow());
		if (rVal == JFileChooser.APPROVE_OPTION) {
			selectedFile = FileUtil.getFilenameWithSuffix(c.getSelectedFile(), ".csv");
			selectedDir = c.getCurrentDirectory().toString();

			try {
                FileUtil.concatFiles(selectedFiles, selectedDir, selectedFile);
                approved = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
		} else {
			approved = false;
		}
	}

	/**
	 * Central chooser used by most dialogs. In file mode, selectedFile is the chosen name and
	 * selectedDir the chooser's current directory. With acceptFiles false it switches to directory
	 * mode, and selectedDir is built as in openPdfFileChooser. approved is written on every call.
	 */
	private void openFileChooser(boolean saveMode, String windowTitle, boolean acceptFiles, String dir, FileFilter filter) {
		JFileChooser c = createFileChooser(dir);
		if (!acceptFiles) {
			c.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			c.setAcceptAllFileFilterUsed(false);
		}
		if (filter != null) {
			c.setFileFilter(filter);
		}
		c.setDialogTitle(windowTitle);
		int rVal;
		if(saveMode) {
			rVal = c.showSaveDialog(mainWindow.getWindow());
		}
		else {
			rVal = c.showOpenDialog(mainWindow.getWindow());
		}

		if (rVal == JFileChooser.APPROVE_OPTION) {
			if (acceptFiles) {
				selectedFile = c.getSelectedFile().getName();
				selectedDir = c.getCurrentDirectory().toString();
			} else {
				selectedFile = null;
				selectedDir = new StringBuilder(c.getCurrentDirectory().toString()).append( FileUtil.FILE_SEPARATOR).append( c.getSelectedFile().getName()).toString();
			}
			approved = true;
		} else {
			approved = false;
		}
	}

	/**
	 * This method checks if there have been changes in the currently open file and opens a dialog to ask
	 * the user to save the changes.
	 * 
	 * @param file the currently open file
	 * @return true if the changes are saved or if there are no changes.
	 * 		   false if the user discards the changes or the file could not be saved.
	 * 		   null if cancel was clicked.
	 */
	public Boolean checkForOpenChanges(WinPlausiFile file) {
		if (file.isOpenChanges()) {
			int reply = JOptionPane.showConfirmDialog(null, "Möchten Sie die Änderungen speichern?",
					"Änderungen speichern?", JOptionPane.YES_NO_CANCEL_OPTION);

			switch (reply) {
				case JOptionPane.YES_OPTION:
					// Retries until the save succeeds. After each failure a save-as chooser is
					// offered; an approved target moves the file and the loop retries, while a
					// cancel returns false.
					while (true) {
						try {
							save(file);
							return true;
						} catch (IOException e) {
							handleError(ERROR_CHECK_FOR_OPEN_CHANGES);
							openCsvFileChooser(true, "Datei speichern unter...");
							if (approved) {
								file.moveFile(selectedDir, selectedFile);
								continue;
							} else {
								return false;							
							}
						}
					}
				case JOptionPane.NO_OPTION:
					// No discards the changes by reloading the file from disk.
					reopen(file);
					return false;
				// Cancel, and closing the dialog, both return null, which callers treat as abort.
				default:
					return null;
			}
		}
		return true;
	}

	/**
	 * This method tries to save the current file which is in memory, but not on disk.
	 * @return true if the file was saved.
	 */
	public boolean savePlausiFile() {
		// Returns false also when there were no changes to save. Unlike save, it reports failures
		// through messageDialogService and does not rethrow.
		if (session.getCurrentFile().isOpenChanges()) {
			try {
				winPlausiFileService.saveFile(session.getCurrentFile());
				return true;
			} catch (FileNotFoundException e) {
				if (accessDenied(e)) {
					messageDialogService.showError("Fehler", 
							"Keine Zugriffsrechte für dieses Verzeichnis oder Datei gesperrt. \nBitte speichern Sie an einem anderen Ort!");
				} else {
					messageDialogService.showError("Fehler", "Datei oder Verzeichnis nicht gefunden!");
				}
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				messageDialogService.showError("Fehler", "Beim Speichern der Datei ist ein Fehler aufgetreten");
				return false;
			}
		}
		return false;
	}
	
	/**
	 * This method tries to close the current file in memory. If it can't be saved,
	 * the user is asked if he still want to close it.
	 * @return False if the file was not closed (cancelled, or it could not be saved).
	 * 		   True if the file could be closed.
	 */
	public boolean closePlausiFile() {
		WinPlausiFile file = session.getCurrentFile();
		if (file != null && file.isOpenChanges()) {
			int reply = JOptionPane.showConfirmDialog(null, "Möchten Sie die Änderungen speichern?",
					"Änderungen speichern?", JOptionPane.YES_NO_CANCEL_OPTION);
			switch (reply) {
				case JOptionPane.YES_OPTION:
					try {
						winPlausiFileService.saveFile(file);
						close(session.getCurrentFile());
						return true;
					} catch (FileNotFoundException e) {
						// When the file is write-protected, the user can still close it and lose
						// the changes; closing this dialog counts as No.
						int save = JOptionPane.showConfirmDialog(null, 
								"<HTML>Die Datei konnte nicht gespeichert werden, da die Datei<br>oder das Arbeitsverzeichnis schreibgeschützt sind.<br>Wählen Sie bitte einen anderen Speicherort aus!<br><b><font color=red>Wenn Sie mit \"Ja\" bestätigen, gehen alle Änderungen verloren!</font></b><br>Wollen Sie die Datei trotzdem schliessen?",
								"Fehler beim Speichern",
								JOptionPane.YES_NO_OPTION);
						switch (save) {
							case JOptionPane.YES_OPTION:
					        	close(session.getCurrentFile());
								return true;
							case JOptionPane.NO_OPTION:
								return false;
							default:
								return false;
						}
					} catch (IOException e) {
						messageDialogService.showError("Fehler", "Beim Speichern der Datei ist ein Fehler aufgetreten");
						return false;
					}
				case JOptionPane.NO_OPTION:
					close(session.getCurrentFile());
					return true;
				// Cancel, or closing the dialog, keeps the file open and returns false.
				default:
					return false;
			}
		} else {
			// Without changes, or with no file, close still runs and resets the session, cache and
			// repository.
			close(session.getCurrentFile());
		}
		return true;
	}

	/**
	 * This method reopens an already opened file, without asking the user to save changes
	 * before. It is used when the user discards the changes.
	 * @param file The current file.
	 * @return True, if the file could be reopened.
	 */
	public boolean reopen(WinPlausiFile file) {
		// openChanges is cleared before load, so load's closePlausiFile closes without asking
		// again before the data is reread.
		if (session != null && mainWindow != null) {
	        mainWindow.setWindowTitle("");
	        session.resetSchluesselCache(); // remove old content from cache
	    }
		betriebService.resetRepository();
		file.setOpenChanges(false);
		load(file);
		return true;
	}

	/**
	 * This method closes the current file and resets the session and the repository.
	 * 
	 * @param file The current file.
	 * @return True, if the file could be closed.
	 */
	public boolean close(WinPlausiFile file) {
		// The session file is cleared first, which disables the menu entries, and then the title,
		// key cache, repository and result pane are reset. mainWindow is needed for hideResultPane
		// even when the title step is skipped.
		setCurrentSessionFile(null);
	    if (session != null && mainWindow != null) {
	        mainWindow.setWindowTitle("");
	        session.resetSchluesselCache( ); // remove old content from cache
	    }
	    betriebService.resetRepository();
	    mainWindow.hideResultPane();
		return true;
	}

	/**
	 * For a null file, selections are cleared and the marked menu and toolbar entries are
	 * disabled. Otherwise the variable plan is chosen by session type (fsn, fis, or ldw for all
	 * others) for the configured fiscal year. The file's directory then becomes the work
	 * directory, where the next chooser starts. On FileLoaderException the file stays current, but
	 * the menus are not enabled and the work directory is unchanged.
	 */
	public void setCurrentSessionFile(WinPlausiFile file) {
		session.setCurrentFile(file);
		if (file == null) {
			session.setActiveBereich(null);
			session.setSelectedBetrieb(null);
			session.setSelectedForm(null);
			mainMenuBar.changeActiveForMarkedEntries(false);
			mainWindow.getToolBar().changeActiveForMarkedEntries(false);
			mainWindow.getToolBar().getPageSelection().removeAllItems();
			mainWindow.hideMainTable();
		} else {
			try {
				if (session.isFsnSession()) {
					session.setActiveBereich(VariablenPlanService.getBereichFromFile("variablenplan/{wj}/fsn.xml".replace(WJ, DataUtil.getFiscalYearFromString(session.getSettings().getFiscalYear()))));
				}
				else if (session.isFisSession()) {
					session.setActiveBereich(VariablenPlanService.getBereichFromFile("variablenplan/{wj}/fis.xml".replace(WJ, DataUtil.getFiscalYearFromString(session.getSettings().getFiscalYear()))));
				} else {
					session.setActiveBereich(VariablenPlanService.getBereichFromFile("variablenplan/{wj}/ldw.xml".replace(WJ, DataUtil.getFiscalYearFromString(session.getSettings().getFiscalYear()))));
				}
				mainMenuBar.changeActiveForMarkedEntries(true);
				mainWindow.getToolBar().changeActiveForMarkedEntries(true);
				mainWindow.changeWindowTitle(file);
				session.getSettings().setWorkDirectory(file.getDir());
			} catch (FileLoaderException fle) {
				messageDialogService.showError("Fehler", "Der Variablenplan fÜr das angegebene Wirtschaftsjahr konnte nicht gefunden werden." );
			}
		}
	}

	/**
	 * The dialog shown is the one openFileChooser builds, in directory mode with
	 * WinPlausiWorkDirFilter. Returns the chosen directory's full path, or dir on cancel.
	 */
	public String openWorkingDirectoryChooser(String dir) {
		JFileChooser c = createFileChooser(session.getSettings().getWorkDirectory());
		FileFilter filter = new WinPlausiWorkDirFilter();
		c.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		c.setFileFilter(filter);
		openFileChooser(false, "Arbeitsverzeichnis wählen...", false, session.getSettings().getWorkDirectory(), filter);
		if(approved) {
			return selectedDir;
		}
		return dir;
	}

	/**
	 * Starts the chooser at the given path and returns the chosen directory plus separator plus
	 * file name, or filename unchanged on cancel.
	 */
	public String openRuleFileChooser(String filename) {
		FileFilter filter = new WinPlausiRuleFileFilter();
		openFileChooser(false, "Regelwerk wählen...", true, filename, filter);
		if(approved) {
			return new StringBuilder(selectedDir).append(FileUtil.FILE_SEPARATOR).append(selectedFile).toString();
		}
		return filename;
	}

	/**
	 * A null component shows the dialog without a parent window; returns dir unchanged on cancel.
	 */
	public String openPdfDirectoryChooser(String dir) {
		openPdfFileChooser(false, "PDF-Verzeichnis wählen...", null);
		if(approved) {
			return selectedDir;
		}
		return dir;
	}

	public void setSession(WinPlausiSession session) {
		this.session = session;
	}

	public void setMainWindow(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	public void setBetriebSelectionWindow(BetriebSelectionWindow betriebSelectionWindow) {
		this.betriebSelectionWindow = betriebSelectionWindow;
	}

	public void setBetriebskennungWindow(BetriebskennungWindow betriebsKennungWindow) {
		this.betriebskennungWindow = betriebsKennungWindow;
	}

	public void setBetriebEditWindow(BetriebEditWindow betriebEditWindow) {
		this.betriebEditWindow = betriebEditWindow;
	}

	public void setMessageDialogService(MessageDialogService messageDialogService) {
		this.messageDialogService = messageDialogService;
	}

	public void setMainMenuBar(MainMenu mainMenuBar) {
		this.mainMenuBar = mainMenuBar;
	}

	public void setProgressBar(ProgressBarWindow progressBar) {
		this.progressBar = progressBar;
	}

	public void setBetriebService(BetriebService betriebService) {
		this.betriebService = betriebService;
	}

	public void setWinPlausiFileService(WinPlausiFileService winPlausiFileService) {
		this.winPlausiFileService = winPlausiFileService;
	}
}

/*
 * After a file check, offers to print the current file's error messages for all Betriebe. print()
 * can pad the error HTML so that each Betrieb starts on a new page. It then clears the selected
 * Betrieb and sends a landscape print with no forms. Afterwards it restores the selected Betrieb
 * and the original error text and closes the window. setMainWindow and setPrintService must be
 * called before init and print.
 */
package de.ixreno.winplausi.ui.print.impl;

import de.ixreno.winplausi.core.constants.WinPlausiConstants.Ui;
import de.ixreno.winplausi.core.model.WinPlausiFile;
import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.ui.MainWindow;
import de.ixreno.winplausi.ui.impl.AbstractWindow;
import de.ixreno.winplausi.ui.listeners.EnableMainWindowOnCloseListener;
import de.ixreno.winplausi.ui.print.ErrorPrintSelectionWindow;
import de.ixreno.winplausi.ui.print.PrintService;

import java.awt.BorderLayout;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Bietet nach der Dateipruefung den Druck der Fehlermeldungen an.
 */
public class ErrorPrintSelectionWindowImpl extends AbstractWindow implements ErrorPrintSelectionWindow {

	/**
	 * Page height in error lines; withPageBreaks pads the text to multiples of this number.
	 */
	private static final int ERROR_LINES_PER_PAGE = 33;
	private static final String LINE_BREAK = "<br />";
	/**
	 * Marks where each Betrieb begins in the error HTML and serves as the split point.
	 */
	private static final String BETRIEB_HEADING = "<span style='color:#FF0000'><b>BETRIEB&nbsp;";

	private MainWindow mainWindow;
	private PrintService printService;
	private final JLabel mainText = new JLabel();
	private final JCheckBox pageBreakBox = new JCheckBox(Ui.LABEL_PRINT_ERRORS_ADD_PAGEBREAK);

	public ErrorPrintSelectionWindowImpl() {
		setWindow(new JFrame(Ui.TITLE_PRINT_ERRORS_WINDOW));
	}

	@Override
	protected void init() {
		super.init();
		JButton print = new JButton(Ui.LABEL_PRINT);
		print.addActionListener(e -> print());
		getWindow().add(mainText, BorderLayout.NORTH);
		getWindow().add(pageBreakBox, BorderLayout.CENTER);
		getWindow().add(print, BorderLayout.SOUTH);
		// mainWindow must be set before init, or the listener gets null.
		getWindow().addWindowListener(new EnableMainWindowOnCloseListener(mainWindow));
	}

	@Override
	public void show() {
		// Requires a current file in the session.
		mainText.setText(Ui.LABEL_PRINT_ERRORS_MAIN_TEXT + session.getCurrentFile().getCompletePath());
		getWindow().pack();
		getWindow().setVisible(true);
	}

	private void print() {
		WinPlausiFile file = session.getCurrentFile();
		String errors = file.getErrorFileContents();
		if (pageBreakBox.isSelected()) {
			// The padded text replaces the file's error text only for this print and is put back
			// below.
			file.setErrorFileContents(withPageBreaks(errors));
		}
		Betrieb selected = session.getSelectedBetrieb();
		// ohne gewaehlten Betrieb druckt printLandscape die Fehler aller Betriebe
		session.setSelectedBetrieb(null);
		printService.setPrintErrors(true);
		printService.printLandscape(Collections.emptySet(), session);
		// Restoring here leaves the session as it was before the print.
		session.setSelectedBetrieb(selected);
		file.setErrorFileContents(errors);
		close();
	}

	// fuellt die Zeilen vor jedem weiteren Betrieb auf volle Seiten auf (Seitenumbruch wie WinPlausiFile.getErrorLinesPerPage)
	private String withPageBreaks(String errors) {
		// The lookahead split keeps each heading at the start of its piece. Text before the first
		// heading stays in piece 0.
		String[] betriebe = errors.split("(?=" + BETRIEB_HEADING + ")");
		StringBuilder result = new StringBuilder(betriebe[0]);
		for (int i = 1; i < betriebe.length; i++) {
			// Counts the line breaks so far. For example, 40 lines gives 40 % 33 = 7, so 26 breaks
			// are added to reach 66; at exactly 33 lines none are added.
			int lines = result.toString().split(LINE_BREAK, -1).length - 1;
			result.append(LINE_BREAK.repeat((ERROR_LINES_PER_PAGE - lines % ERROR_LINES_PER_PAGE) % ERROR_LINES_PER_PAGE));
			result.append(betriebe[i]);
		}
		return result.toString();
	}

	public void setMainWindow(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	public void setPrintService(PrintService printService) {
		this.printService = printService;
	}
}

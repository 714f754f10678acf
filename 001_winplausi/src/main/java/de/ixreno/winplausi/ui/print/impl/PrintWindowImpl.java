/*
 * Lists the current editor's forms as check boxes, marking forms with no rows as not printed and
 * forms with more than five columns as landscape. The selection then goes to the preview window or
 * to the print service in portrait or landscape. The box-to-form map is rebuilt on every show, so
 * ticks do not survive reopening the window. Each action first checks that something printable is
 * selected for its orientation, then passes on the error flag and the chosen forms. The
 * dependencies come in through setters and must be set before show.
 */
package de.ixreno.winplausi.ui.print.impl;

import de.ixreno.winplausi.core.constants.WinPlausiConstants.Ui;
import de.ixreno.winplausi.core.model.variable.Formular;
import de.ixreno.winplausi.ui.MainWindow;
import de.ixreno.winplausi.ui.impl.AbstractWindow;
import de.ixreno.winplausi.ui.listeners.EnableMainWindowOnCloseListener;
import de.ixreno.winplausi.ui.print.PrintService;
import de.ixreno.winplausi.ui.print.PrintWindow;
import de.ixreno.winplausi.ui.service.MessageDialogService;
import de.ixreno.winplausi.ui.util.TableHelper;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Auswahl der Formulare des geoeffneten Betriebs fuer Voransicht und Druck.
 */
public class PrintWindowImpl extends AbstractWindow implements PrintWindow {

	private MainWindow mainWindow;
	private PrintService printService;
	private PrintPreviewWindowImpl printPreviewWindow;
	private MessageDialogService messageDialogService;
	/**
	 * Insertion order keeps the boxes in the editor's form order; selectedForms re-sorts them into
	 * a TreeSet.
	 */
	private final Map<JCheckBox, Formular> formBoxes = new LinkedHashMap<JCheckBox, Formular>();
	private final JCheckBox printErrorsBox = new JCheckBox(Ui.LABEL_PRINT_ERRORS);

	public PrintWindowImpl() {
		setWindow(new JFrame(Ui.LABEL_PRINT));
	}

	@Override
	protected void init() {
		super.init();
		getWindow().addWindowListener(new EnableMainWindowOnCloseListener(mainWindow));
	}

	@Override
	public void show() {
		// The main window stays disabled while this window is open.
		mainWindow.getWindow().setEnabled(false);
		JPanel formPanel = new JPanel();
		formPanel.setLayout(new BoxLayout(formPanel, BoxLayout.PAGE_AXIS));
		formBoxes.clear();
		for (Formular form : session.getCurrentEditor().getFormulare()) {
			// The label suffix is the not-printed marker when no rows of the form are found,
			// otherwise the landscape marker for forms with more than five data columns, otherwise
			// empty.
			JCheckBox box = new JCheckBox(form + (TableHelper.findRowsInForm(form, session).isEmpty() ? Ui.LABEL_NOT_PRINTED
					: PrinterUtil.isLandscape(form, session) ? Ui.TEXT_PRINT_LANDSCAPE : ""));
			formBoxes.put(box, form);
			formPanel.add(box);
		}
		JScrollPane scroller = new JScrollPane(formPanel);
		scroller.setPreferredSize(Ui.PRINTWINDOW_SCROLLER_DIMENSION);
		JPanel buttons = new JPanel();
		buttons.add(button(Ui.LABEL_ALL, e -> selectAll(true)));
		buttons.add(button(Ui.LABEL_NONE, e -> selectAll(false)));
		buttons.add(printErrorsBox);
		buttons.add(button(Ui.LABEL_PRINT_PREVIEW, e -> preview()));
		buttons.add(button(Ui.LABEL_PRINT_PORTRAIT, e -> printPortrait()));
		buttons.add(button(Ui.LABEL_PRINT_LANDSCAPE, e -> printLandscape()));
		// Clears the previous panels, because show can run again on the same frame.
		getWindow().getContentPane().removeAll();
		getWindow().add(scroller, BorderLayout.CENTER);
		getWindow().add(buttons, BorderLayout.SOUTH);
		getWindow().pack();
		getWindow().setVisible(true);
	}

	private JButton button(String text, ActionListener listener) {
		JButton button = new JButton(text);
		button.addActionListener(listener);
		return button;
	}

	private void selectAll(boolean selected) {
		for (JCheckBox box : formBoxes.keySet()) {
			box.setSelected(selected);
		}
	}

	private Set<Formular> selectedForms() {
		// A TreeSet without a comparator requires Formular to be Comparable; equal forms collapse
		// into one entry.
		Set<Formular> forms = new TreeSet<Formular>();
		for (Map.Entry<JCheckBox, Formular> entry : formBoxes.entrySet()) {
			if (entry.getKey().isSelected()) {
				forms.add(entry.getValue());
			}
		}
		return forms;
	}

	// meldet, wenn fuer den Ausdruck weder ein Formular noch die Fehler gewaehlt sind
	private boolean nothingToPrint(Set<Formular> forms, boolean errors, String format) {
		// Errors count as printable content only where the caller passes the error flag as true.
		if (forms.isEmpty() && !errors) {
			messageDialogService.showPlainMessage(Ui.LABEL_PRINT, "Es ist kein Formular für den Druck" + format + " ausgewählt.");
			return true;
		}
		return false;
	}

	private void preview() {
		// The preview checks all selected forms, whatever their orientation.
		if (!nothingToPrint(selectedForms(), printErrorsBox.isSelected(), "")) {
			printPreviewWindow.setPrintErrors(printErrorsBox.isSelected());
			printPreviewWindow.printPreview(selectedForms(), session, getWindow(), this);
		}
	}

	@Override
	public void printPortrait() {
		// The portrait check passes false for errors, so ticking only the errors with no portrait
		// form shows the message. For example, with forms of 4 and 8 columns selected, the
		// 4-column form lets the print go ahead. The service still receives every selected form
		// and the error flag.
		if (!nothingToPrint(PrinterUtil.getPortraitForms(selectedForms(), session), false, " im Hochformat")) {
			printService.setPrintErrors(printErrorsBox.isSelected());
			printService.printPortrait(selectedForms(), session);
		}
	}

	@Override
	public void printLandscape() {
		// The landscape check counts the error list as printable on its own, so ticking only the
		// errors passes.
		if (!nothingToPrint(PrinterUtil.getLandscapeForms(selectedForms(), session), printErrorsBox.isSelected(), " im Querformat")) {
			printService.setPrintErrors(printErrorsBox.isSelected());
			printService.printLandscape(selectedForms(), session);
		}
	}

	public void setMainWindow(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	public void setPrintService(PrintService printService) {
		this.printService = printService;
	}

	public void setPrintPreviewWindow(PrintPreviewWindowImpl printPreviewWindow) {
		this.printPreviewWindow = printPreviewWindow;
	}

	@Override
	public void setMessageDialogService(MessageDialogService messageDialogService) {
		this.messageDialogService = messageDialogService;
	}
}

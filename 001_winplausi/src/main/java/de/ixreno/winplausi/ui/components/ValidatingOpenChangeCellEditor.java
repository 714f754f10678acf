/*
 * Cell editor for the main table that edits a value as text or, for variables whose name starts
 * with one of three prefixes, through a combo box of allowed values. On commit, stopCellEditing
 * checks the text against the column's format. If the check fails, it shows an error and cancels
 * the edit. Otherwise it writes a changed value into the selected Betrieb's data, marks the file
 * as having open changes and stores the Betrieb. The row and column recorded in
 * getTableCellEditorComponent drive the format lookup in validate, and the component field decides
 * how getCellEditorValue reads the input.
 */
package de.ixreno.winplausi.ui.components;

import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.variable.Spaltenueberschrift;
import de.ixreno.winplausi.core.model.variable.Variable;
import de.ixreno.winplausi.core.service.BetriebService;
import de.ixreno.winplausi.core.service.betrieb.ValidationService;
import de.ixreno.winplausi.ui.MainWindow;
import de.ixreno.winplausi.ui.models.MainTableModel;
import de.ixreno.winplausi.ui.models.UndoManagerTableModel;
import de.ixreno.winplausi.ui.service.MessageDialogService;
import de.ixreno.winplausi.ui.util.TableHelper;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class ValidatingOpenChangeCellEditor extends DefaultCellEditor {

	private static final char HYPHEN = '-';

	private static final String FORMAT_12_4 = "12,4";

	private static final long serialVersionUID = 1L;

	private JTable table;

	private final MainWindow mainWindow;

	private MainTableModel model;

	private WinPlausiSession session;

	private ValidationService validationService;

	/**
	 * Set from outside; when it is true, gaining focus leaves the text selection unchanged.
	 */
	private boolean keyTriggered;

	private int editingRow;

	private int editingCol;

	private ValidatingOpenChangeCellEditorCutCopyPasteListener cutCopyListener;

	private BetriebService betriebService;

	private MessageDialogService messageDialogService;

	private String value = "";

	/**
	 * The component handed out most recently, either the shared text field or a new combo box;
	 * getCellEditorValue reads from it.
	 */
	private Component component = null;
	
	public static final String VAR_LAND = "0003";
	public static final String VAR_BETRIEBSART = "0019";
	public static final String VAR_RECHTSFORM = "0020";
	public static final int ROW_BETRIEBSART = 10;
	public static final int COL_CODES = 1;
	

	public ValidatingOpenChangeCellEditor(MainWindow mainWindow, JTable table, WinPlausiSession session, ValidationService validationService,
			BetriebService betriebService, MessageDialogService messageDialogService) {
		super(new JTextField());
		this.mainWindow = mainWindow;
		this.table = table;
		this.model = (MainTableModel) table.getModel();
		this.session = session;
		this.validationService = validationService;
		this.betriebService = betriebService;
		this.messageDialogService = messageDialogService;

		// The text field given to super is reused for every non-combo edit, so the key bindings
		// below are registered only once.
		final JTextField textField = (JTextField) getComponent();

		/*
		 * Listeners for cut / copy / paste
		 */
		cutCopyListener = new ValidatingOpenChangeCellEditorCutCopyPasteListener(textField, session);
		KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK, false);

		// Keystroke for copy
		textField.registerKeyboardAction(cutCopyListener, "Copy", copy, JComponent.WHEN_FOCUSED);

		KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false);

		// Keystroke for paste
		textField.registerKeyboardAction(cutCopyListener, "Paste", paste, JComponent.WHEN_FOCUSED);

		KeyStroke cut = KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK, false);

		// Keystroke for cut
		textField.registerKeyboardAction(cutCopyListener, "Cut", cut, JComponent.WHEN_FOCUSED);
		// invokeLater queues the select-all behind the current event, so it runs after the focus
		// change has been processed.
		textField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if (!keyTriggered)
							textField.selectAll();
					}
				});
			}
		});
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		Variable v = model.getVariableByRowAndColumn(row, column);
		editingRow = row;
		editingCol = column;
		
		// A new JComboBox is built on each call for the three name prefixes; the list for
		// VAR_BETRIEBSART also depends on session.isFisSession().
		if (v.getName().startsWith(VAR_LAND)) {
			return comboBox(validationService.getAllowedValuesLand());
		} else if (v.getName().startsWith(VAR_BETRIEBSART)) {
			return comboBox(validationService.getAllowedValuesBetriebsart(session.isFisSession()));
		} else if (v.getName().startsWith(VAR_RECHTSFORM)) {
			return comboBox(validationService.getAllowedValuesRechtsform());
		} else {
			JTextField textField = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
			component = textField;
			// The font size follows the main window, and the zero margin and empty border let the
			// field fill the cell.
			textField.setFont(textField.getFont().deriveFont(mainWindow.getFontsize()));
			textField.setMargin(new Insets(0, 0, 0, 0));
			textField.setBorder(new EmptyBorder(0, 0, 0, 0));
			textField.selectAll();
			return textField;
		}
	}

	private Component comboBox(List<String> list) {
		JComboBox<String> box = new JComboBox<String>(list.toArray(new String[0]));
		component = box;
		box.setBorder(new EmptyBorder(0, 0, 0, 0));
		return box;
	}

	@Override
	public Object getCellEditorValue() {
		if (component instanceof JTextField) {
			return ((JTextField) component).getText();
		} else if (component instanceof JComboBox) {
			System.out.println("JComboBox -> " + component);
			// For an entry such as "12 - x", the text before the first hyphen, trimmed, is
			// returned ("12"); an entry without a hyphen falls through to the empty string.
			value = (String) ((JComboBox) component).getSelectedItem();
			if (value.indexOf(HYPHEN) > -1)
				return value.substring(0, value.indexOf(HYPHEN)).trim();
		}
		System.out.println("other ->" + component);
		return "";
	}

	public void setKeyTriggered(boolean keyTriggered) {
		this.keyTriggered = keyTriggered;
	}

	public int getEditingRow() {
		return editingRow;
	}

	public int getEditingCol() {
		return editingCol;
	}

	public ValidatingOpenChangeCellEditorCutCopyPasteListener getCutCopyListener() {
		return cutCopyListener;
	}

	@Override
	public boolean stopCellEditing() {
		int selectedRow = table.getEditingRow();
		int selectedCol = table.getEditingColumn();

		Spaltenueberschrift colHeading = TableHelper
				.getMainTableColumnHeadersForForm(session.getSelectedForm())[selectedCol];

		if (!validate(getCellEditorValue().toString().trim())) {
			messageDialogService.showError("Fehler",
					"Der eingegebene Wert entspricht nicht dem Format " + colHeading.getFormat());
			// On invalid input, the model value is written back unchanged and the edit is
			// cancelled.
			model.setValueAt(model.getValueAt(selectedRow, selectedCol), selectedRow, selectedCol);
			super.cancelCellEditing();
		} else {
			// Only a value that differs from the model's current one counts as a change; an equal
			// value skips all persistence.
			if (!model.getValueAt(selectedRow, selectedCol).equals(getCellEditorValue().toString().trim())) {
				session.getCurrentFile().setOpenChanges(true);
				Betrieb betrieb = session.getSelectedBetrieb();

				if (getCellEditorValue() != null && ((String) getCellEditorValue()).trim().length() > 0) {

					try {
						// Commas are turned into points, so "1,5" becomes 1.5, which is stored
						// under the variable's name.
						BigDecimal value = new BigDecimal(((String) getCellEditorValue()).trim().replace(',', '.'));
						betrieb.getBetriebsdatenManager().addField(
								model.getVariableByRowAndColumn(selectedRow, selectedCol).getName(), value);

						messageDialogService.showMessageMove2810_2839();

						// Editing is stopped before recalculation so that the table commits the
						// new value first; with auto-calculate on, the correlated cells are
						// updated, otherwise the Betrieb is only stored.
						boolean stopCellEditingReturnval = super.stopCellEditing();

						if (session.getSettings().isAutoCalculate()) {
							mainWindow.updateCorrelatedCells(betrieb, Arrays
									.asList(model.getVariableByRowAndColumn(selectedRow, selectedCol)));
						} else {
							betriebService.storeBetrieb(betrieb);
						}

						return stopCellEditingReturnval;

					} catch (NumberFormatException e) {
					}
				} else {
					// An empty entry removes the variable's field: the Betrieb is removed from the
					// service, the field is dropped and the Betrieb is stored again.
					Variable variable = model.getVariableByRowAndColumn(selectedRow, selectedCol);
					if (variable != null) {
						betriebService.removeBetrieb(betrieb);
						betrieb.getBetriebsdatenManager()
								.removeField(model.getVariableByRowAndColumn(selectedRow, selectedCol).getName());
						betriebService.storeBetrieb(betrieb);
					}
				}
				// Both the removal path and a number that fails to parse end here, storing the
				// Betrieb and setting it as the selected one again.
				betriebService.storeBetrieb(betrieb);
				session.setSelectedBetrieb(betrieb);
			}
		}

		return super.stopCellEditing();
	}

	UndoManagerTableModel manager = null;

	/**
	 * Uses the format of the column recorded when editing started, or "12,4" when the header has
	 * none; the flag true is passed on unchanged to validateFormat.
	 */
	private boolean validate(String value) {

		Spaltenueberschrift colHeading = TableHelper
				.getMainTableColumnHeadersForForm(session.getSelectedForm())[editingCol];

		String format = colHeading.getFormat();

		if (format == null || format.isEmpty()) {
			format = FORMAT_12_4;
		}

		return validationService.validateFormat(value, format, true);
	}

}

/*
 * Binds Ctrl+C, Ctrl+V and Ctrl+X on a JTable to this listener and moves cell values between the
 * table and the system clipboard as text, with tabs between cells and newlines between rows. Copy
 * and cut serialize a contiguous selection or the editing cell; cut also clears editable cells and
 * removes their fields from the selected Betrieb, storing it after each one. Paste parses each
 * token as a number, writes it through the UndoManagerTableModel and adds it to the Betrieb. Cut
 * and paste both collect changed variables when auto-calculate is on and pass them to
 * mainWindow.updateCorrelatedCells.
 */
package de.ixreno.winplausi.ui.adapters;

import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.variable.Variable;
import de.ixreno.winplausi.core.service.BetriebService;
import de.ixreno.winplausi.ui.MainWindow;
import de.ixreno.winplausi.ui.models.MainTableModel;
import de.ixreno.winplausi.ui.models.UndoManagerTableModel;
import de.ixreno.winplausi.ui.service.MessageDialogService;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CutCopyPasteAdapter implements ActionListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(CutCopyPasteAdapter.class);

    /**
     * Evaluated once when the class loads, so if debug logging is switched on later these guarded
     * log calls stay silent.
     */
    private static final boolean IS_DEBUG = LOGGER.isDebugEnabled();

    private static final String EXCLAMATION_MARK = "!";
    private static final String FORMAT_ERROR = "Fehler beim Formatieren von ";
    /**
     * Written on copy for null or empty cells so that every cell yields a token; StringTokenizer
     * drops empty tokens, so without the marker a blank cell would shift later values left on
     * paste. Paste turns the marker back into a cleared cell.
     */
    private static final String EMPTY_COPY = "{empty}";

    private final MainWindow mainWindow;
    /**
     * System clipboard, fetched in the constructor and fetched again before each write in
     * executeCutCopyAction.
     */
    private Clipboard system;

    private final JTable table;
    private final WinPlausiSession session;
	private final BetriebService betriebService;
	private final MessageDialogService messageDialogService;

    public CutCopyPasteAdapter(MainWindow mainWindow, WinPlausiSession session, BetriebService betriebService, MessageDialogService messageDialogService, JTable table) {
	this.messageDialogService = messageDialogService;
        this.mainWindow = mainWindow;
        this.table = table;
        this.session = session;
		this.betriebService = betriebService;

        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false);
        KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK, false);
        KeyStroke cut = KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK, false);

        // Drops any existing Ctrl+C entry from the focused input map and the action map and
        // unregisters an earlier keyboard action for it, before the three strokes are bound to
        // this listener with their command strings.
        InputMap im = table.getInputMap(JComponent.WHEN_FOCUSED);
        im.remove(copy);
        ActionMap am = table.getActionMap();
        am.remove(copy);
        table.unregisterKeyboardAction(copy);

        table.registerKeyboardAction(this, "Copy", copy, JComponent.WHEN_FOCUSED);
        table.registerKeyboardAction(this, "Paste", paste, JComponent.WHEN_FOCUSED);
        table.registerKeyboardAction(this, "Cut", cut, JComponent.WHEN_FOCUSED);

        // F8 is removed from the ancestor input map and from every parent map in its chain,
        // because a binding left in any parent would still be found on lookup.
        KeyStroke keyToRemove = KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0);
        for (InputMap imap = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT); imap != null; imap = imap
                .getParent()) {
            imap.remove(keyToRemove);
        }

        system = Toolkit.getDefaultToolkit().getSystemClipboard();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The command strings are the ones given to registerKeyboardAction in the constructor.
        // Only Cut marks the current file as changed at this point; paste marks it per written
        // cell.
        if (e.getActionCommand().compareTo("Copy") == 0) {
            cutCopy(e);
        } else if (e.getActionCommand().compareTo("Cut") == 0) {
            cutCopy(e);
            session.getCurrentFile().setOpenChanges(true);
        } else if (e.getActionCommand().compareTo("Paste") == 0) {
            paste();
        }
    }

    public void paste() {
        // The start cell is the top-left of the selection, since JTable returns selected indices
        // in ascending order; with no selection it falls back to the cell being edited, which is
        // -1,-1 when none is.
        int startRow = -1;
        int startCol = -1;
        if (table.getSelectedRowCount() > 0 && table.getSelectedColumnCount() > 0) {
            startRow = table.getSelectedRows()[0];
            startCol = table.getSelectedColumns()[0];
        } else {
            startRow = table.getEditingRow();
            startCol = table.getEditingColumn();
        }
        paste(startRow, startCol);
        // Called after every paste attempt, whether or not any cell changed.
        messageDialogService.showMessageMove2810_2839();
    }

    /**
     * Writes the clipboard grid into the table from the given cell, each token going one column
     * further right and each line one row further down.
     */
    public void paste(int startRow, int startCol) {
        Betrieb betrieb = session.getSelectedBetrieb();
        // Assumes the original model behind the UndoManagerTableModel is a MainTableModel; any
        // other model throws ClassCastException here, outside the try.
        MainTableModel model = (MainTableModel)UndoManagerTableModel.getOriginalModel();

        List<Variable> variables = new ArrayList<Variable>();

        try {
            // Any failure from here on, such as clipboard content that is not text, is caught
            // below and reported in an error dialog; cells written before the failure keep their
            // new values.
            String transferText = (String) system.getContents(this).getTransferData(DataFlavor.stringFlavor);
            if (IS_DEBUG) {
                LOGGER.debug("trstring=" + transferText);
            }

            // Rows are split on newlines and cells on tabs; StringTokenizer skips empty tokens, so
            // "5\t\t7" yields two values that land in adjacent columns.
            StringTokenizer rowTokenizer = new StringTokenizer(transferText, "\n");

            int rowOffset, colOffset;
            ((UndoManagerTableModel) table.getModel()).startPaste();
            rowOffset = 0;
            colOffset = 0;
            while (rowTokenizer.hasMoreTokens()) {
                String rowstring = rowTokenizer.nextToken();
                if (IS_DEBUG) {
                    LOGGER.debug("CutCopyPasteAdapter.paste: rowstring=" + rowstring);
                }
                StringTokenizer cellTokenizer = new StringTokenizer(rowstring, "\t");
                colOffset = 0;
                while (cellTokenizer.hasMoreTokens()) {
                    String value = cellTokenizer.nextToken();
                    if (IS_DEBUG) {
                        LOGGER.debug("CutCopyPasteAdapter.paste: value=" + value);
                    }
                    // Tokens outside the table or on non-editable cells are skipped, but colOffset
                    // still advances, so the clipboard grid keeps its shape relative to the start
                    // cell.
                    if (startRow + rowOffset < table.getRowCount() && startCol + colOffset < table.getColumnCount()) {
                        if (table.getModel().isCellEditable(startRow + rowOffset, startCol + colOffset)) {
                            Variable v = model.getVariableByRowAndColumn(startRow + rowOffset, startCol + colOffset);
                            if (!EMPTY_COPY.equals(value)) {
                                try {
                                    // Number text is read in German style: all dots are dropped
                                    // and the comma becomes the decimal point, so "1.234,5"
                                    // becomes 1234.5. Parsing comes before any model write, so
                                    // unparseable text leaves the cell unchanged and is only
                                    // logged.
                                    BigDecimal number = new BigDecimal(value.replace(".", "").replace(',', '.'));
                                    ((UndoManagerTableModel)table.getModel()).paste(value, startRow + rowOffset, startCol + colOffset);
                                    // The table receives the original text while the Betrieb
                                    // receives the parsed BigDecimal, and the Betrieb is stored
                                    // after every single cell.
                                    betrieb.getBetriebsdatenManager().addField(v.getName(), number);
                                    betriebService.storeBetrieb(betrieb);
                                    session.getCurrentFile().setOpenChanges(true);
                                    session.setSelectedBetrieb(betrieb);
                                    model.fireTableCellUpdated(startRow + rowOffset, startCol + colOffset);
                                } catch (NumberFormatException nfe) {
                                    if (IS_DEBUG) {
                                        LOGGER.debug(new StringBuffer(FORMAT_ERROR).append(value).append(EXCLAMATION_MARK).toString());
                                    }
                                }
                            } else {
                                ((UndoManagerTableModel)table.getModel()).paste("", startRow + rowOffset, startCol + colOffset);
                                // The empty marker clears the cell and removes the variable's
                                // field from the Betrieb rather than storing a zero.
                                betrieb.getBetriebsdatenManager().removeField(v.getName());
                                betriebService.storeBetrieb(betrieb);
                                session.getCurrentFile().setOpenChanges(true);
                                session.setSelectedBetrieb(betrieb);
                            }
                            // Collected for every editable in-range cell visited, including cells
                            // whose text failed to parse.
                            if (session.getSettings().isAutoCalculate()) {
                                variables.add(v);
                            }
                        }
                    }
                    ++colOffset;
                }
                ++rowOffset;
            }
        } catch (Exception e) {
            messageDialogService.showError("Fehler", "Beim Einfügen ist ein Fehler aufgetreten");
        }
        // Runs after the try, so a paste that failed partway still recalculates the variables
        // collected up to that point.
        if (!variables.isEmpty()) {
            mainWindow.updateCorrelatedCells(session.getSelectedBetrieb(), variables);
        }
    }

    public void cutCopy(ActionEvent e) {
        int numcols = table.getSelectedColumnCount();
        int numrows = table.getSelectedRowCount();
        int[] rowsselected = table.getSelectedRows();
        int[] colsselected = table.getSelectedColumns();

        boolean isSelected = rowsselected.length > 0 && colsselected.length > 0;

        // With no selection the editing cell becomes a 1x1 block; its indices are -1 when nothing
        // is being edited.
        if (!isSelected) {
            numcols = 1;
            numrows = 1;
            rowsselected = new int[1];
            rowsselected[0] = table.getEditingRow();
            colsselected = new int[1];
            colsselected[0] = table.getEditingColumn();
        }

        // A selection is a solid block only if its count equals the span from its first to its
        // last index. Rows {2,3,5} have count 3, but last minus first is 3 while count minus one
        // is 2, so checkRows is true.
        boolean checkRows = (numrows - 1) != (rowsselected[rowsselected.length - 1] - rowsselected[0])
                || numrows != rowsselected.length;
        boolean checkCols = (numcols - 1) != (colsselected[colsselected.length - 1] - colsselected[0])
                || numcols != colsselected.length;

        // Non-contiguous selections are ignored silently, and nothing goes to the clipboard.
        if (isSelected && (checkRows || checkCols)) {
            return;
        }

        executeCutCopyAction(numrows, rowsselected, numcols, colsselected, e);
    }

    public void executeCutCopyAction(int numrows, int[] rowsselected, int numcols, int[] colsselected, ActionEvent e) {
        StringBuilder sbf = new StringBuilder();
        List<Variable> variables = new ArrayList<Variable>();

        // Walks the block row by row, with tabs between cells and a newline after every row, the
        // last one included; a 2x2 block with one empty cell gives "1\t{empty}\n3\t4\n".
        for (int rowIndex = 0; rowIndex < numrows; rowIndex++) {
            for (int colIndex = 0; colIndex < numcols; colIndex++) {
                // The cast requires the table to return String values for these cells.
                String value = (String) table.getValueAt(rowsselected[rowIndex], colsselected[colIndex]);
                if (IS_DEBUG) {
                    LOGGER.debug("executeCutCopyAction: value=" + value);
                }

                if (value == null || value.isEmpty()) {
                    value = EMPTY_COPY;
                } else {
                    if (IS_DEBUG) {
                        LOGGER.debug("executeCutCopyAction after format: value=" + value);
                    }
                }

                // The value is appended before a cut clears the cell, so the clipboard receives
                // the old text.
                sbf.append(value);
                if (e.getActionCommand().compareTo("Cut") == 0
                        && table.isCellEditable(rowsselected[rowIndex], colsselected[colIndex])) {
                    // Cut clears the cell through the table's undo-wrapped model, then removes the
                    // variable's field from the selected Betrieb and stores it, once per cleared
                    // cell; non-editable cells are copied but left intact.
                    MainTableModel model = (MainTableModel)UndoManagerTableModel.getOriginalModel();
                    table.getModel().setValueAt("", rowsselected[rowIndex], colsselected[colIndex]);
                    Variable v = model.getVariableByRowAndColumn(rowsselected[rowIndex], colsselected[colIndex]);
                    session.getSelectedBetrieb().getBetriebsdatenManager().removeField(v.getName());
                    betriebService.storeBetrieb(session.getSelectedBetrieb());
                    if (session.getSettings().isAutoCalculate()) {
                        variables.add(v);
                    }
                }
                if (colIndex < numcols - 1) {
                    sbf.append("\t");
                }
            }
            sbf.append("\n");
        }
        // Recalculation runs once for all cut cells, before the clipboard is written.
        if (!variables.isEmpty()) {
            mainWindow.updateCorrelatedCells(session.getSelectedBetrieb(), variables);
        }

        StringSelection stsel = new StringSelection(sbf.toString());
        system = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The same StringSelection is passed as both the contents and the owner.
        system.setContents(stsel, stsel);
    }
}

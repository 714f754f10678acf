/*
 * Contract for the main frame: beyond the shared WinPlausiWindow operations it exposes the main
 * JTable with its MainTableModel and cell editor, the toolbar, menu bar and result bar, and the
 * session, shell, file chooser and message dialog services that other classes reach through it.
 * The remaining methods build the table for a Formular, load a Betrieb or an iterator of Zeile
 * rows into it, zoom and report the font size, change the window title, and raise or hide the
 * result pane.
 */
package de.ixreno.winplausi.ui;

import de.ixreno.winplausi.core.Shell;
import de.ixreno.winplausi.core.model.WinPlausiFile;
import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.variable.Formular;
import de.ixreno.winplausi.core.model.variable.Variable;
import de.ixreno.winplausi.core.model.variable.Zeile;
import de.ixreno.winplausi.ui.impl.DataMover;
import de.ixreno.winplausi.ui.models.MainTableModel;
import de.ixreno.winplausi.ui.service.FileChooserService;
import de.ixreno.winplausi.ui.service.MessageDialogService;

import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JFrame;
import javax.swing.JTable;

public interface MainWindow extends WinPlausiWindow {

    DataMover getDataMover();

    ToolBar getToolBar();

    JFrame getWindow();

    void showMainWindow();

    JTable getMainTable();

    void updateMainTable(boolean updateTable);

    void hideMainTable();

    void setWindowTitle(String text);

    PlausiResultBar getResultBar();

    MainTableModel getTableModel();

    void changeSelection(int row, int col);

    void raiseResultPane();

    void hideResultPane();

    boolean isResultBarRaised();

    ActionListener getCutCopyPasteAdapter();

    DefaultCellEditor getTableCellEditor();

    /**
     * CutCopyPasteAdapter calls this after a cut or paste with the variables it changed, only when
     * auto-calculate is on and at least one variable was collected.
     */
    void updateCorrelatedCells(Betrieb betrieb, List<Variable> modifiedVariables);

    void updateCurrentForm();

    void saveColumnWidth();

    void uebernehmeVorjahresdaten();

    void zoom(int zoomFactor);

    void createTable(Formular formular);

    void createTable();

    void zoomOut();

    void zoomIn();

    void loadBetrieb(Betrieb betrieb);

    void setVorjahresdatenUebernommen(boolean flag);

    boolean isVorjahresdatenUebernommen();

    void loadDataIntoTable(Iterator<Zeile> betriebsdaten, Formular formular);

    void changeWindowTitle();

    void changeWindowTitle(WinPlausiFile winPlausiFile);

    float getFontsize();

    void checkForUnusedVariables();

    MainMenu getMainMenuBar();

    FileChooserService getFileChooserService();

    MessageDialogService getMessageDialogService();

    WinPlausiSession getSession();

    Shell getShell();
}

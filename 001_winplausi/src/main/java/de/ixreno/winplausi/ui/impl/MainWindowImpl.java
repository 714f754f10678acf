/*
 * Builds and runs the main Swing window: a frame with a menu bar, a toolbar, a table of the
 * selected form's lines with a row number header, and a result bar below it in a vertical split
 * pane. Edits to cells go through the undo-aware table model listener into the selected Betrieb's
 * data manager and the Betrieb service. When auto calculation is on, they also queue a background
 * recalculation, and its result reloads the form's values. Each call to updateMainTable rebuilds
 * the table, the row header and the scroll pane on the event dispatch thread, while zoom changes
 * the shared font size and row height that later rebuilds read. init uses the injected toolbar,
 * menu bar, result bar and table model, so the setters must run before it.
 */
package de.ixreno.winplausi.ui.impl;

import de.ixreno.winplausi.WinPlausi;
import de.ixreno.winplausi.core.Shell;
import de.ixreno.winplausi.core.constants.WinPlausiConstants;
import de.ixreno.winplausi.core.model.WinPlausiFile;
import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.betrieb.BetriebsSchluessel;
import de.ixreno.winplausi.core.model.betrieb.Betriebsdaten;
import de.ixreno.winplausi.core.model.betrieb.BetriebsdatenManager;
import de.ixreno.winplausi.core.model.variable.Editor;
import de.ixreno.winplausi.core.model.variable.Formular;
import de.ixreno.winplausi.core.model.variable.Variable;
import de.ixreno.winplausi.core.model.variable.VariablenPlan;
import de.ixreno.winplausi.core.model.variable.Zeile;
import de.ixreno.winplausi.core.service.BetriebService;
import de.ixreno.winplausi.core.service.VariablenPlanService;
import de.ixreno.winplausi.core.service.betrieb.ValidationService;
import de.ixreno.winplausi.core.service.betrieb.WinPlausiFileService;
import de.ixreno.winplausi.core.util.DataUtil;
import de.ixreno.winplausi.core.util.IntegerVariablesUtil;
import de.ixreno.winplausi.core.util.WinPlausiCloser;
import de.ixreno.winplausi.ui.MainMenu;
import de.ixreno.winplausi.ui.MainWindow;
import de.ixreno.winplausi.ui.PlausiResultBar;
import de.ixreno.winplausi.ui.ProgressBarWindow;
import de.ixreno.winplausi.ui.ToolBar;
import de.ixreno.winplausi.ui.adapters.CutCopyPasteAdapter;
import de.ixreno.winplausi.ui.components.JPlausiFrame;
import de.ixreno.winplausi.ui.components.MainTable;
import de.ixreno.winplausi.ui.components.RowNumberTable;
import de.ixreno.winplausi.ui.components.ValidatingOpenChangeCellEditor;
import de.ixreno.winplausi.ui.models.MainTableModel;
import de.ixreno.winplausi.ui.models.UndoManagerTableModel;
import de.ixreno.winplausi.ui.service.FileChooserService;
import de.ixreno.winplausi.ui.service.MessageDialogService;
import de.ixreno.winplausi.ui.util.TableHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also registered as the key listener of each built table, so releasing Delete or Backspace clears
 * the selected cells.
 */
public class MainWindowImpl extends AbstractWindow implements MainWindow, KeyListener {

	private static final String V70 = "V70";

	/**
	 * UIManager key of the look-and-feel border that header cells are given.
	 */
	private static final String TABLE_HEADER_CELL_BORDER = "TableHeader.cellBorder";

	/**
	 * Key under which the Ctrl+G catalogue toggle is put into the action map and input map of each
	 * newly built table.
	 */
	private static final String WHOLE_CAT_TOGGLE = "WholeCatToggle";

	/**
	 * Logger instance
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(MainWindowImpl.class);
	private MainMenu mainMenuBar;
	private ProgressBarWindow progressBarWindow;
	private ToolBar toolBar;
	private JTable mainTable;
	private MainTableModel tableModel;
	private JScrollPane scrollPane;
	private JPanel innerPanel;
	private PlausiResultBar resultBar;
	/**
	 * When true, the next rebuild in updateMainTableWithSelectedBetrieb restores the selected cell
	 * and the vertical scroll position; set by updateMainTable and by changeSelection.
	 */
	private boolean keepSelectionAfterTableUpdate = false;
	private JSplitPane splitPane;
	private FileChooserService fileChooserService;
	private ValidationService validationService;
	/**
	 * Replaced by a new editor on each non-empty createTable(Formular); the new table is
	 * constructed with the previous instance before the new one becomes its default String editor.
	 */
	private ValidatingOpenChangeCellEditor tableCellEditor;
	private MessageDialogService messageDialogService;
	/**
	 * Recreated for each non-empty table, so cut, copy and paste act on the current table.
	 */
	private CutCopyPasteAdapter ccpa;
	private BetriebService betriebService;
	private Shell shell;
	/**
	 * True after raiseResultPane and false after hideResultPane, whichever ran last.
	 */
	private boolean isResultBarRaised = false;

	/**
	 * The key codes currently down.
	 */
	private Set<Integer> currentKeys = new HashSet<>();

	/**
	 * Remembers the last position of the splitter.
	 */
	private int lastDividerPosition = -1;

	/**
	 * Per-form column widths keyed by form name and column index, filled by saveColumnWidth.
	 */
	private ColumnWidth columnWidth = new ColumnWidth();

	/**
	 * Row number header of the scroll pane; still null when init builds the first table, so that
	 * table's renderer is created with a null row table.
	 */
	private RowNumberTable rowTable = null;
	/**
	 * Current point size of the table font; only zoom changes it, and only within the configured
	 * minimum and maximum.
	 */
	private float fontsize = 12.0f;

	@Override
	public float getFontsize() {
		return fontsize;
	}

	/**
	 * Static, so shared by all instances; zoom sets it to 1.2 times the integer font size,
	 * truncated, and every rebuilt table uses it.
	 */
	private static float rowHeight = 14.0f;

	public static float getRowHeight() {
		return rowHeight;
	}

	public static void setRowHeight(float rowHeight) {
		MainWindowImpl.rowHeight = rowHeight;
	}

	/**
	 * Ratio of new to old font size from the last effective zoom step, e.g. 14 / 12 ≈ 1.17 when
	 * zooming from 12 to 14.
	 */
	private float faktor = 1.0f;

	public float getFaktor() {
		return faktor;
	}

	public void setFaktor(float faktor) {
		this.faktor = faktor;
	}

	/**
	 * Number of header text lines, recomputed after each data load and passed to
	 * TableHelper.setTableSizes; static and shared.
	 */
	private static int countLinesHeader = 2;
	/**
	 * Font derived by the last zoom that passed its range check; null until then.
	 */
	static Font newFont;

	/**
	 * Does no setup; the window is built in init, which needs the collaborators injected through
	 * the setters.
	 */
	public MainWindowImpl() {
		// nothing to do
	}

	@Override
	protected void init() {
		if (getSession().isFsnSession()) {
			setWindow(new JPlausiFrame("FsnPlausi"));
		} else if (getSession().isFisSession()) {
			setWindow(new JPlausiFrame("FisPlausi"));
		} else {
			setWindow(new JPlausiFrame("WinPlausi"));
		}

		super.init();

		getWindow().setLayout(new BorderLayout());
		// Closing is handled by the window listener below
		getWindow().setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		getWindow().setMinimumSize(new Dimension(WinPlausiConstants.Ui.INITIAL_WIDTH_MAINWINDOW, WinPlausiConstants.Ui.INITIAL_HEIGHT_MAINWINDOW));
		getWindow().setExtendedState(Frame.MAXIMIZED_BOTH);
		getWindow().addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closeWindow();
			}
		});

		de.ixreno.winplausi.core.util.Logger.debug("this.mainTable = createTable()");
		// scrollPane is still null during the first call, hence the null check below.
		createTable();
		mainTable.repaint();
		if (scrollPane != null) {
			scrollPane.repaint();
		}
		innerPanel = new JPanel();
		innerPanel.setLayout(new BorderLayout());
		innerPanel.add(toolBar.getToolBarPanel(), BorderLayout.NORTH);

		// This first scroll pane has no table in its viewport; updateMainTableWithSelectedBetrieb
		// later replaces it with one that wraps the rebuilt table.
		scrollPane = new JScrollPane();

		rowTable = new RowNumberTable(getMainTable(), getSession(), messageDialogService);
		scrollPane.setRowHeaderView(rowTable);
		scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, rowTable.getTableHeader());

		getWindow().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// Deferred to a later event so the viewport size read here follows the new layout;
				// the scrollPane field is read at run time, so the pane from the latest rebuild is
				// used.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						JViewport viewport = scrollPane.getViewport();
						Dimension d = viewport.getSize();
						mainTable.setSize(d);
						setScrollPaneDimension();
						resultBar.resize();
						scrollPane.revalidate();
						getWindow().revalidate();
					}
				});
			}
		});

		getWindow().addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				// When the frame gains focus, the result bar may take the focus back.
				resultBar.setFocusIfNeeded();
			}

			@Override
			public void focusLost(FocusEvent e) {
				// nothing to do
			}
		});

		innerPanel.add(scrollPane, BorderLayout.CENTER);

		/**
		 * {@link JSplitPane} containing the main window portion and the result
		 * bar. Is stretched over the whole window.
		 */
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Only divider moves count: the position is kept in lastDividerPosition, and the
				// inner panel and the scroll pane each get a minimum height of 100 pixels at their
				// current width.
				if (JSplitPane.DIVIDER_LOCATION_PROPERTY.equals(evt.getPropertyName())) {
					lastDividerPosition = (Integer) evt.getNewValue();
					debugDimension("scrollPane.getMinimumSize()", scrollPane.getMinimumSize());
					debugDimension("scrollPane.getPreferredSize()", scrollPane.getPreferredSize());
					debugDimension("scrollPane.getSize()", scrollPane.getSize());
					debugDimension("innerPanel.getMinimumSize()", innerPanel.getMinimumSize());
					debugDimension("innerPanel.getPreferredSize()", innerPanel.getPreferredSize());
					debugDimension("innerPanel.getSize()", innerPanel.getSize());
					innerPanel.setMinimumSize(new Dimension(innerPanel.getWidth(), 100));
					scrollPane.setMinimumSize(new Dimension(scrollPane.getWidth(), 100));
				}
			}
		});
		// Remove the split pane's default "startResize" key action
		ActionMap actionMap = splitPane.getActionMap();
		// The binding lives in the look-and-feel's parent action map, so it is removed there;
		// removing it from the pane's own map would leave it active.
		actionMap.getParent().remove("startResize");

		splitPane.add(innerPanel, JSplitPane.TOP);
		splitPane.add(resultBar.getBar(), JSplitPane.BOTTOM);

		// Restores a recorded divider position; on a fresh instance the value is still -1 and the
		// default position stays.
		if (lastDividerPosition != -1) {
			splitPane.setDividerLocation(lastDividerPosition);
		}

		getWindow().add(splitPane, BorderLayout.CENTER);
		getWindow().add(mainMenuBar.getMainMenu(), BorderLayout.NORTH);

		// The table area stays hidden until updateMainTable finds a selected Betrieb; zoom(0)
		// applies the current font size without changing it.
		scrollPane.setVisible(false);
		zoom(0);
	}

	/**
	 * Fixed margins: 30 pixels narrower and 150 pixels shorter than the frame, e.g. 1250 × 850 for
	 * a 1280 × 1000 frame.
	 */
	private void setScrollPaneDimension() {
		scrollPane.setSize(getWindow().getWidth() - 30, getWindow().getHeight() - 150);
	}

	private void debugDimension(String text, Dimension dim) {
	}

	/**
	 * The open file is closed through the file chooser service, and closing is allowed only if no
	 * file is left open afterwards. With no open file, the session's existing close flag decides.
	 * A failure to save the settings is printed and does not stop the exit, which resets the
	 * Betrieb repository first.
	 */
	private void closeWindow() {
		if (getSession() != null) {
			// File schliessen
			if (getSession().getCurrentFile() != null) {
				getFileChooserService().closePlausiFile();
				getSession().setCloseAllowed(getSession().getCurrentFile() == null);
			}

			if (getSession().isCloseAllowed()) {
				try {
					getSession().saveSettings();
				} catch (IOException e) {
					e.printStackTrace();
				}
				betriebService.resetRepository();
				WinPlausiCloser.exit(0);
			}
		}
	}

	/**
	 * @return {@link #mainMenuBar}
	 */
	@Override
	public MainMenu getMainMenuBar() {
		return this.mainMenuBar;
	}

	@Override
	public void createTable() {
		// Builds the table for the session's selected form, then binds Ctrl+G for the whole
		// window; every rebuild calls this method, so each new table gets the binding again.
		createTable(getSession().getSelectedForm());
		this.mainTable.setAutoCreateColumnsFromModel(true);

		Action action = new AbstractAction(WHOLE_CAT_TOGGLE) {
			private static final long serialVersionUID = 20981001542025270L;

			@Override
			public void actionPerformed(ActionEvent e) {
				getSession().getSettings()
						.setWholeCatalogue(!getSession().getSettings().isWholeCatalogue());
				getSession().retrieveRowsFromShortCatalogue(getSession().getSelectedForm());
				updateMainTable(false);
			}
		};
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_DOWN_MASK);

		mainTable.getActionMap().put(WHOLE_CAT_TOGGLE, action);
		mainTable.getInputMap(JTable.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, WHOLE_CAT_TOGGLE);

		supplyHeaderRenderer();

		// Passes the header line count from the last data load and the current font size for
		// sizing.
		TableHelper.setTableSizes(countLinesHeader, fontsize, mainTable);

		mainTable.repaint();
	}

	/**
	 * Lines of the most recently built table in set iteration order; replaced on every
	 * createTable(Formular).
	 */
	static Zeile[] lineArray = new Zeile[0];

	@Override
	public void createTable(Formular form) {
		de.ixreno.winplausi.core.util.Logger.debug("createTable(Formular form)");
		this.mainTable = null;

		// This is the final font of a non-empty table: it is applied after newFont below, so it
		// wins.
		Font font = WinPlausiConstants.Ui.FONT_MAIN_TABLE.deriveFont(fontsize);
		Set<Zeile> lineSet = TableHelper.getMainTableLines(getSession());
		lineArray = lineSet.toArray(new Zeile[lineSet.size()]);

		if (!lineSet.isEmpty()) {
			this.tableModel.setTableData(new String[lineSet.size()][TableHelper
					.getMainTableColumnHeadersForForm(getSession().getSelectedForm()).length]);
			// Receives the editor from the previous build (null the first time), which is replaced
			// as the default String editor further down.
			this.mainTable = new MainTable(this.tableModel, tableCellEditor);
			this.mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			this.mainTable.setDragEnabled(false);
			this.mainTable.getTableHeader().setReorderingAllowed(false);
			this.mainTable.getTableHeader().setFont(font);

			Iterator<Zeile> lineIterator = lineSet.iterator();
			loadDataIntoTable(lineIterator, form);
			addListenerToTable(this.mainTable);

			MainTableCellRenderer renderer = MainTableCellRendererFactory.getInstance(getSession(),
					this.mainTable, rowTable);

			this.mainTable.setDefaultRenderer(String.class, renderer);
			this.mainTable.setFont(newFont);
			this.mainTable.setRowHeight((int) rowHeight);

			this.tableCellEditor = new ValidatingOpenChangeCellEditor(this, mainTable, getSession(),
					this.validationService, this.betriebService, this.messageDialogService);
			this.mainTable.setDefaultEditor(String.class, this.tableCellEditor);

			this.ccpa = new CutCopyPasteAdapter(this, getSession(), betriebService,
					messageDialogService, mainTable);

			this.installUndoManagerOnTable(mainTable);
			this.mainTable.setFont(font);
		} else {
			this.mainTable = new JTable(null);
		}

	}

	/**
	 * Each cell change is copied into the selected Betrieb. Empty text removes the variable's
	 * field; other text is parsed with a comma taken as the decimal point, e.g. "1234,5" → 1234.5.
	 * Text that is not a number leaves the stored field as it was, but recalculation and storing
	 * still run. Cells without a mapped variable are ignored.
	 */
	private void installUndoManagerOnTable(JTable table) {
		UndoManagerTableModel.install(table, this.tableModel,
				new UndoManagerTableModel.UndoManagerCellChangeListener() {

					@Override
					public void valueChanged(int row, int column, Object changedToValue) {
						Variable variable = MainWindowImpl.this.tableModel
								.getVariableByRowAndColumn(row, column);
						if (variable == null) {
							return;
						}

						String value = MainWindowImpl.this.tableModel.getValueAt(row, column)
								.toString();
						Betrieb betrieb = getSession().getSelectedBetrieb();

						if ("".equals(value)) {
							betrieb.getBetriebsdatenManager().removeField(variable.getName());
						} else {
							try {

								betrieb.getBetriebsdatenManager().addField(variable.getName(),
										new BigDecimal(value.replace(',', '.')));
							} catch (NumberFormatException nfe) {
								// do nothing
							}
						}
						// The list holds only the changed variable; updateCorrelatedCells decides
						// from the settings which formulas are recomputed.
						if (getSession().getSettings().isAutoCalculate()) {
							updateCorrelatedCells(betrieb,
									Arrays.asList(new Variable[] { MainWindowImpl.this.tableModel
											.getVariableByRowAndColumn(row, column) }));
						}
						MainWindowImpl.this.betriebService.storeBetrieb(betrieb);
					}
				});
	}

	/**
	 * A click in the body switches back to single-cell selection, undoing the column mode that a
	 * header click sets; the window is added as key listener so it can handle Delete and
	 * Backspace.
	 */
	private void addListenerToTable(final JTable table) {
		this.mainTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				mainTable.setColumnSelectionAllowed(false);
				mainTable.setRowSelectionAllowed(false);
				mainTable.setCellSelectionEnabled(true);
			}
		});
		this.mainTable.addKeyListener(this);

		addTableHeaderMouseListener(table);
	}

	/**
	 * A header click selects the whole clicked column over all rows, from the first to the last
	 * view row converted to model indices.
	 */
	private void addTableHeaderMouseListener(final JTable table) {
		final JTableHeader header = this.mainTable.getTableHeader();
		header.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				mainTable.setColumnSelectionAllowed(true);
				mainTable.setRowSelectionAllowed(false);
				mainTable.clearSelection();
				int pick = header.columnAtPoint(e.getPoint());
				mainTable.requestFocus();
				mainTable.addColumnSelectionInterval(pick, pick);
				mainTable.addRowSelectionInterval(mainTable.convertRowIndexToModel(0),
						mainTable.convertRowIndexToModel(mainTable.getRowCount() - 1));

			}
		});
	}

	@Override
	public ValidatingOpenChangeCellEditor getTableCellEditor() {
		return tableCellEditor;
	}

	@Override
	public void loadDataIntoTable(Iterator<Zeile> lineIterator, Formular formular) {
		// Ab hier wird die Tabelle von den Daten des Betriebes befuellt
		int lineNum = 0;
		while (lineIterator.hasNext()) {
			Zeile currentLine = lineIterator.next();
			// set line description (first column)
			this.tableModel.setValueAt(currentLine, lineNum, 0);
			// fill rest of the row
			for (int i = 1; i < TableHelper.getMainTableColumnHeadersForForm(getSession().getSelectedForm()).length; i++) {
				boolean valueExists = false;
				Iterator<Variable> varIter = this.tableModel.getRowMappings().get(lineNum)
						.getVariablen().iterator();

				// Without a data manager the error is logged and the cell falls through to the
				// empty-string case.
				if (getSession().getSelectedBetrieb().getBetriebsdatenManager() == null) {
					LOGGER.error("getSession().getSelectedBetrieb()=" + getSession().getSelectedBetrieb() + "BetriebsdatenManager() == null!");

				} else {
					Map<String, Betriebsdaten> dataMappings = getSession().getSelectedBetrieb()
							.getBetriebsdatenManager().getDaten();

					while (varIter.hasNext()) {
						Variable currentVar = varIter.next();
						if (currentVar.getName().endsWith(formular
								.getSpalten().get(i - 1).getName())
								&& dataMappings.containsKey(currentVar.getName())) {

							BigDecimal value = dataMappings
									.get(currentVar.getName()).getWert();
							if (value != null) {

								// hier Fehlerbearbeitung
								if ("V99".equals(formular.getName())) {
									this.tableModel.setValueAt(
											enrichErrorCode(value.toPlainString()), lineNum, i);
								} else if (IntegerVariablesUtil.isInteger(currentVar)) {
									if(currentVar.getName().matches("00..s03")) {
										System.out.println(currentVar.getName() + "=" + value + "->" + IntegerVariablesUtil.getStringFrom(value));
									}
									
									this.tableModel.setValueAt(
											IntegerVariablesUtil.getStringFrom(value), lineNum, i);
								} else {
									this.tableModel.setValueAt(DataUtil.getStringFrom(value),
											lineNum, i);
								}

								valueExists = true;
							}

						}
					}
				}
				// Every cell is written, so values left over from a previous Betrieb are cleared.
				if (!valueExists) {
					this.tableModel.setValueAt("", lineNum, i);
				} else {
					valueExists = false;
				}
			}
			lineNum++;
		}

		// Recomputed from the filled table for the form name; later sizing in createTable and zoom
		// uses it.
		countLinesHeader = TableHelper.countLinesHeader(this.mainTable,
				this.session.getSelectedForm().getName());

	}

	@Override
	public void saveColumnWidth() {
		String formular = getSession().getSelectedFormName();
		for (int i = 0; i < this.mainTable.getColumnModel().getColumnCount(); i++) {
			columnWidth.setWidth(formular, i, this.mainTable.getColumnModel().getColumn(i)
					.getWidth());
		}
	}

	/**
	 * The row header is four times the table font size wide, e.g. 48 pixels at size 12. It is set
	 * as size, preferred and minimum on both the viewport and the column, so the header follows
	 * zoom.
	 */
	private void resizeRowTable() {
		if (this.rowTable != null) {
			int width = 4 * mainTable.getFont().getSize();
			Dimension dim = new Dimension(width, scrollPane.getRowHeader().getHeight());

			TableColumn tableColumn = this.rowTable.getColumnModel().getColumn(0);
			JViewport rowHeader = scrollPane.getRowHeader();
			LOGGER.debug("resizeRowTable: old=" + tableColumn.getWidth() + ", new=" + width);
			rowHeader.setSize(dim);
			rowHeader.setPreferredSize(dim);
			rowHeader.setMinimumSize(dim);
			tableColumn.setPreferredWidth(width);
			tableColumn.setWidth(width);
			tableColumn.setMinWidth(width);
			rowTable.repaint();
		}

	}

	@Override
	public void zoom(int in) {
		LOGGER.debug("zoom: in=" + in);
		Font oldFont = mainTable.getFont();
		float oldFontsize = fontsize;

		if (oldFontsize + in > WinPlausiConstants.Ui.MIN_FONT_SIZE && (oldFontsize + in) <= WinPlausiConstants.Ui.MAX_FONT_SIZE) {
			fontsize = oldFontsize + in;
			setFaktor(fontsize / oldFontsize);
			// Derived from the table's current font, so family and style carry over.
			newFont = oldFont.deriveFont(fontsize);

			rowHeight = (int) (newFont.getSize() * 1.2);

			mainTable.getTableHeader().setFont(newFont);
			mainTable.setFont(newFont);
			resizeRowTable();
			TableHelper.setTableSizes(countLinesHeader, fontsize, mainTable);

			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

			setScrollPaneDimension();

			resultBar.setFontsize(fontsize);

			mainTable.repaint();
			if (scrollPane != null) {
				scrollPane.repaint();
			}
		}
	}

	private void supplyHeaderRenderer() {
		// Header labels get the look-and-feel header border and the scroll pane's background, read
		// when rendering, and are top-aligned and centred.
		mainTable.getTableHeader().setDefaultRenderer(new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column) {
				Component c = super.getTableCellRendererComponent(table, value, isSelected,
						hasFocus, row, column);
				JLabel label = (JLabel) c;
				label.setBorder(UIManager.getBorder(TABLE_HEADER_CELL_BORDER));
				label.setBackground(scrollPane.getBackground());
				label.setVerticalAlignment(SwingConstants.TOP);
				label.setHorizontalAlignment(SwingConstants.CENTER);
				return c;
			}
		});
	}

	/**
	 * Splits the number at '.' or ',' into an integer part and a decimal part, pads the integer
	 * part with zeros on the left and the decimal part with zeros on the right to the configured
	 * lengths, and joins them with a comma. If those lengths were 4 and 2, "12.5" would give
	 * "0012,50" and "7" would give "0007,00". Parts longer than the configured lengths are kept
	 * whole. Null or empty input gives an empty string.
	 */
	private String enrichErrorCode(String errorCode) {
		if (null != errorCode && errorCode.length() > 0) {

			String[] codeParts = new String[2];
			StringBuilder buff = new StringBuilder(WinPlausiConstants.ERROR_CODE_TOTAL_LENGTH);
			if (errorCode.contains(".")) {
				codeParts = errorCode.split("\\.");
			} else if (errorCode.contains(",")) {
				codeParts = errorCode.split("\\,");
			} else {
				codeParts[0] = errorCode;
				codeParts[1] = "";
			}
			if (codeParts[0].length() < WinPlausiConstants.ERROR_CODE_INTEGER_LENGTH) {
				for (int i = codeParts[0].length(); i < WinPlausiConstants.ERROR_CODE_INTEGER_LENGTH; i++) {
					buff.append('0');
				}
			}
			buff.append(codeParts[0]);
			buff.append(',');
			buff.append(codeParts[1]);
			if (codeParts[1].length() < WinPlausiConstants.ERROR_CODE_DECIMAL_LENGTH) {
				for (int i = codeParts[1].length(); i < WinPlausiConstants.ERROR_CODE_DECIMAL_LENGTH; i++) {
					buff.append('0');
				}
			}

			return buff.toString();
		}
		return "";
	}

	@Override
	public void raiseResultPane() {

		this.isResultBarRaised = true;

		int initialSplitterLocation = 0;

		// Splitter mittig positionieren
		initialSplitterLocation = (splitPane.getSize().height - splitPane
				.getDividerSize()) / 2;

		splitPane.setDividerLocation(initialSplitterLocation);

		resultBar.getBar().setSize(resultBar.getBar().getWidth(), initialSplitterLocation);

		resultBar.getBar().setVisible(true);
		this.splitPane.revalidate();
	}

	@Override
	public void hideResultPane() {

		this.isResultBarRaised = false;

		this.resultBar.getBar().setVisible(false);

		this.splitPane.setDividerLocation(0);
		this.splitPane.revalidate();
	}

	/**
	 * Updates the main table {@link #mainTable} later on the event dispatch
	 * thread; hides it if no {@link Betrieb} is selected.
	 */
	@Override
	public void updateMainTable(final boolean keepSelectionAfterUpdate) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				if (getSession().getSelectedBetrieb() != null) {
					updateMainTableWithSelectedBetrieb();
					// The rebuild creates a new RowNumberTable, so it is sized afterwards.
					resizeRowTable();
					rowTable.repaint();
				} else {
					// Without a Betrieb the table area is hidden and the toolbar gets null page
					// selection values.
					MainWindowImpl.this.scrollPane.setVisible(false);
					MainWindowImpl.this.toolBar.setPageSelectionValues(null);
				}
			}
		});
		// Assigned after posting; the posted runnable runs in a later event, so when this is
		// called on the event dispatch thread the runnable already sees this value.
		this.keepSelectionAfterTableUpdate = keepSelectionAfterUpdate;
	}

	@Override
	public void zoomIn() {
		// The zoom applies to the current table at once; the rebuild posted first runs later and
		// reads the new font size and row height.
		updateMainTable(false);
		zoom(2);
	}

	@Override
	public void zoomOut() {
		updateMainTable(false);
		zoom(-2);
	}

	/**
	 * Looks through the active Bereich's editors for a form named like the selected form. On the
	 * first match it removes the old scroll pane, rebuilds the table, the row header and the
	 * scroll pane, and can restore the selection and the scroll position. If nothing matches, the
	 * old table stays and only gets the focus.
	 */
	private void updateMainTableWithSelectedBetrieb() {
		de.ixreno.winplausi.core.util.Logger.debug("updateMainTableWithSelectedBetrieb");
		editorLoop: for (Editor currentEdit : getSession().getActiveBereich().getEditoren()) {
			for (Formular currentForm : currentEdit.getFormulare()) {
				if (currentForm == null || getSession().getSelectedForm() == null) {
					continue;
				}
				if (currentForm.getName().equals(getSession().getSelectedFormName())) {
					int formerlySelectedRow = -1;
					int formerlySelectedCol = -1;
					int prevScrollPos = -1;

					// Remove scrollpane form innerpanel
					this.innerPanel.remove(this.scrollPane);

					// Remember selection for resetting if we should keep
					// selection
					if (this.keepSelectionAfterTableUpdate) {
						formerlySelectedRow = this.mainTable.getSelectedRow();
						formerlySelectedCol = this.mainTable.getSelectedColumn();
						prevScrollPos = scrollPane.getVerticalScrollBar().getValue();
					}

					de.ixreno.winplausi.core.util.Logger.debug("currentForm =" + currentForm);
					createTable();
					this.rowTable = new RowNumberTable(getMainTable(), getSession(),
							messageDialogService);
					this.scrollPane = new JScrollPane(this.mainTable) {
						private static final long serialVersionUID = 1L;

						@Override
						public JScrollBar getHorizontalScrollBar() {
							return horizontalScrollBar;
						}
					};
					this.scrollPane.setRowHeaderView(rowTable);
					this.scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER,
							rowTable.getTableHeader());

					// Add new scroll pane to inner panel
					this.innerPanel.add(this.scrollPane, BorderLayout.CENTER);
					scrollPane.setVisible(true);
					this.scrollPane.getViewport().setScrollMode(JViewport.BLIT_SCROLL_MODE);

					this.getWindow().revalidate();
					// Restored only when both a row and a column were selected; changeSelection
					// sets the keep flag again, so later rebuilds go on restoring.
					if (formerlySelectedCol > -1 && formerlySelectedRow > -1) {
						changeSelection(formerlySelectedRow, formerlySelectedCol);
						if (prevScrollPos > -1) {
							this.scrollPane.getVerticalScrollBar().setValue(prevScrollPos);
						}

					}
					break editorLoop;
				}
			}
		}
		this.getMainTable().setFocusable(true);
		this.getMainTable().requestFocusInWindow();
	}

	@Override
	public void changeSelection(int row, int col) {
		mainTable.requestFocus();
		mainTable.clearSelection();
		mainTable.setColumnSelectionAllowed(true);
		mainTable.setRowSelectionAllowed(true);
		mainTable.setCellSelectionEnabled(true);
		mainTable.changeSelection(row, col, true, false);
		this.keepSelectionAfterTableUpdate = true;
		mainTable.revalidate();
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Pressed keys are tracked until they are released.
		currentKeys.add(Integer.valueOf(e.getKeyCode()));
	}

	@Override
	public void keyReleased(KeyEvent event) {

		// Delete and Backspace both clear cells on release, not on press.
		if (event.getKeyCode() == KeyEvent.VK_DELETE) {
			deleteValue();
		}
		if (event.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
			deleteValue();
		}

		currentKeys.remove(Integer.valueOf(event.getKeyCode()));

	}

	/**
	 * Clears every selected editable cell outside column 0, removes the matching fields from the
	 * selected Betrieb and collects their variables for recomputation. The Betrieb is stored and
	 * the file marked changed even when no cell qualified. A running edit is stopped afterwards.
	 */
	private void deleteValue() {

		int[] cols = this.mainTable.getSelectedColumns();
		int[] rows = this.mainTable.getSelectedRows();
		List<Variable> variables = new ArrayList<>();
		for (int i = 0; i < cols.length; i++) {

			for (int j = 0; j < rows.length; j++) {
				if (rows[j] < 0 || cols[i] <= 0 || !this.mainTable.isCellEditable(rows[j], cols[i])) {
					continue;
				}
				this.mainTable.setValueAt("", rows[j], cols[i]);

				Variable variable = this.tableModel.getVariableByRowAndColumn(rows[j], cols[i]);
				getSession().getSelectedBetrieb().getBetriebsdatenManager()
						.removeField(variable.getName());

				variables.add(variable);
			}
		}
		if (getSession().getSettings().isAutoCalculate()) {
			updateCorrelatedCells(getSession().getSelectedBetrieb(), variables);
		}
		this.betriebService.storeBetrieb(getSession().getSelectedBetrieb());
		if (this.mainTable.isEditing()) {
			this.tableCellEditor.stopCellEditing();
		}
		getSession().getCurrentFile().setOpenChanges(true);

	}

	@Override
	public void hideMainTable() {
		this.scrollPane.setVisible(false);
	}

	@Override
	public void showMainWindow() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				getWindow().setVisible(true);
			}
		});

	}

	@Override
	public ToolBar getToolBar() {
		return this.toolBar;
	}

	@Override
	public JTable getMainTable() {
		return this.mainTable;
	}

	@Override
	public MainTableModel getTableModel() {
		return tableModel;
	}

	public void setTableModel(MainTableModel tableModel) {
		this.tableModel = tableModel;
	}

	public JScrollPane getScrollPane() {
		this.scrollPane.setBackground(Color.RED);
		return this.scrollPane;
	}

	public void setScrollPane(JScrollPane scrollPane) {
		this.scrollPane = scrollPane;
	}

	public JPanel getInnerPanel() {
		this.innerPanel.setBackground(Color.BLUE);
		return this.innerPanel;
	}

	public void setInnerPanel(JPanel innerPanel) {
		this.innerPanel = innerPanel;
	}

	public void setToolBar(ToolBar toolBar) {
		this.toolBar = toolBar;
	}

	public void setMainTable(JTable mainTable) {
		this.mainTable = mainTable;
	}

	@Override
	public void setWindowTitle(String title) {

		StringBuilder titleBuilder = new StringBuilder("WinPlausi");
		if (getSession().isFsnSession()) {
			titleBuilder = new StringBuilder("FsnPlausi");
		} else if(getSession().isFisSession()) {
			titleBuilder = new StringBuilder("FisPlausi");
		}
		if (title != null && !title.trim().equals("")) {
			getWindow().setTitle(titleBuilder.append(" - ").append(title).toString());
		} else {
			getWindow().setTitle(titleBuilder.toString());
		}
	}

	@Override
	public CutCopyPasteAdapter getCutCopyPasteAdapter() {
		return ccpa;
	}

	public void setResultBar(PlausiResultBar resultBar) {
		this.resultBar = resultBar;
	}

	@Override
	public PlausiResultBar getResultBar() {
		return this.resultBar;
	}

	public void setValidationService(ValidationService validationService) {
		this.validationService = validationService;
	}

	public void setMainMenuBar(MainMenu mainMenuBar) {
		this.mainMenuBar = mainMenuBar;
	}

	public void setFileChooserService(FileChooserService fileChooserService) {
		this.fileChooserService = fileChooserService;
	}

	@Override
	public void setMessageDialogService(MessageDialogService messageDialogService) {
		this.messageDialogService = messageDialogService;
	}

	public void setBetriebService(BetriebService betriebService) {
		this.betriebService = betriebService;
	}

	public void setShell(Shell shell) {
		this.shell = shell;
	}

	/**
	 * @see MainWindow#updateCorrelatedCells(Betrieb, List)
	 */
	@Override
	public void updateCorrelatedCells(Betrieb betrieb, List<Variable> updatedVariables) {

		VariablenPlan variablenPlan = VariablenPlanService
				.getVariablenPlan(getSession().getCurrentEditor());

		final Set<Variable> variables = new HashSet<>();

		final Collection<Variable> allWithFormula = variablenPlan.getVariablesWithFormula().values();

		if (getSession().getSettings().isFromCellOnly()) {
			for (Variable var : allWithFormula) {
				for (Variable variable : updatedVariables) {
					if (var.getFormel().indexOf(variable.getName()) >= 0) {
						variables.add(var);
					}
				}
			}
		} else {
			variables.addAll(allWithFormula);
		}
		if (!variables.isEmpty()) {

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					CalculateBetriebTask task = new CalculateBetriebTask(variables);
					task.execute();
				}
			});
		}
	}

	@Override
	public void updateCurrentForm() {
		// Writes fresh values into the existing table by row index, in the order getZeilen gives,
		// without rebuilding it.
		loadDataIntoTable(getZeilen().iterator(), getSession().getSelectedForm());
	}

	public List<Zeile> getZeilen() {
		// Gives the short catalogue rows unless the whole-catalogue setting is on, and then all
		// lines of the selected form.
		List<Zeile> zeilen;
		if (!getSession().getSettings().isWholeCatalogue()) {

			zeilen = getSession().getCurrentRowsFromShortCatalogue();
		} else {
			zeilen = getSession().getSelectedForm().getZeilen();
		}
		return zeilen;
	}

	/**
	 * Runs the calculation off the event dispatch thread and applies the result in done(). The
	 * variables are copied into its own list, so later changes to the caller's set do not reach
	 * it.
	 */
	private class CalculateBetriebTask extends SwingWorker<Void, Void> {

		private List<Variable> variables;

		private Betrieb betrieb;

		public CalculateBetriebTask(Collection<Variable> variables) {
			this.variables = new ArrayList<>(variables);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Void doInBackground() {
			progressBarWindow.show("Betriebsdaten werden berechnet...");

			// Uses the session's current editor and selected Betrieb as they are when the worker
			// runs, not when the task was created.
			betrieb = MainWindowImpl.this.shell.calculate(getSession().getCurrentEditor(),
					getSession().getSelectedBetrieb(), variables);

			return null;
		}

		/**
		 * Stores the calculated {@link Betrieb} and shows it, on the event dispatch thread.
		 */
		@Override
		public void done() {
			progressBarWindow.dispose();
			// A null result leaves the session, the stored Betrieb and the table as they were.
			if (betrieb != null) {
				getSession().setSelectedBetrieb(betrieb);
				betriebService.storeBetrieb(getSession().getSelectedBetrieb());
				getSession().getCurrentFile().setOpenChanges(true);
				updateCurrentForm();
			}
		}
	}

	public void setProgressBarWindow(ProgressBarWindow progressBarWindow) {
		this.progressBarWindow = progressBarWindow;
	}

	@Override
	public boolean isResultBarRaised() {
		return isResultBarRaised;
	}

	private DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmm");

	/**
	 * Does the previous-year transfer for uebernehmeVorjahresdaten.
	 */
	private DataMover dataMover = new DataMover();

	/**
	 * @return the {@link #dataMover}
	 */
	@Override
	public DataMover getDataMover() {
		return dataMover;
	}

	@Override
	public void uebernehmeVorjahresdaten() {

		if (isVorjahresdatenUebernommen()) {
			JOptionPane.showMessageDialog(null, "Vorjahresdaten wurden bereits übernommen",
					"Vorjahresdaten übernommen", JOptionPane.WARNING_MESSAGE);
		} else {

			Betrieb betrieb = getSession().getSelectedBetrieb();
			Formular form = getSession().getSelectedForm();
			WinPlausiFile file = getSession().getCurrentFile();

			int buchstelle = betrieb.getBuchstelle();
			int betriebsnummer = betrieb.getBetriebsnummer();
			int land = betrieb.getLand();

			try {
				this.dataMover.uebernehmeVorjahresdaten(this, getSession(), this.betriebService,
						shell);
			} catch (Exception e) {
				e.printStackTrace();
				messageDialogService.showError("Fehler", "Die Vorjahresdaten konnten nicht vollständig übernommen werden.");
			}

			file.setOpenChanges(true);
			fileChooserService.reopenWinPlausiFile(buchstelle, betriebsnummer, land);
			getSession().setSelectedForm(form);
			updateMainTable(false);
			zoom(0);
			showMainWindow();

			mainTable.setVisible(true);
			mainTable.repaint();
		}
	}

	/**
	 * Looked up by bean name from the application context on each call.
	 */
	public WinPlausiFileService getWinPlausiFileService() {
		return (WinPlausiFileService) WinPlausi.getContext().getBean("winPlausiFileService");
	}

	/**
	 * {@link #vorjahresdatenUebernommen}
	 */
	private boolean vorjahresdatenUebernommen = false;

	/**
	 * @return the {@link #vorjahresdatenUebernommen}
	 */
	@Override
	public boolean isVorjahresdatenUebernommen() {
		return vorjahresdatenUebernommen;
	}

	/**
	 * @param vorjahresdatenUebernommen
	 *            {@link #vorjahresdatenUebernommen}
	 */
	@Override
	public void setVorjahresdatenUebernommen(boolean vorjahresdatenUebernommen) {
		this.vorjahresdatenUebernommen = vorjahresdatenUebernommen;
	}

	@Override
	public void loadBetrieb(Betrieb betrieb) {
		if (betrieb != null) {
			getSession().setSelectedBetrieb(betrieb);

			if (!getSession().isFsnSession()
					&& !getSession().isFisSession()) {
				getSession().setCurrentEditor(
						VariablenPlanService.getEditorFromRechtsform(getSession().getActiveBereich(),
								getSession().getSelectedBetrieb().getSchluessel().getRechtsform()));
			} else {
				// Autonomous Editor ( FSN )
				getSession().setCurrentEditor(getSession().getActiveBereich().getEditoren().get(0));
			}
		}

	}

	@Override
	public void changeWindowTitle() {
		changeWindowTitle(session.getCurrentFile());
	}

	@Override
	public void changeWindowTitle(WinPlausiFile file) {
		String jahr = session.getSettings().getFiscalYear();
		int countBetriebe = file.getCountBetriebe();
		try {
			if (countBetriebe == 1) {

				setWindowTitle(jahr, file, "einen Betrieb");
			} else if (countBetriebe == 0) {
				setWindowTitle(jahr, file, "keinen Betrieb");
			} else {
				setWindowTitle(jahr, file, String.format("%s Betriebe", countBetriebe));
			}

		} catch (Exception e) {
			System.err.println("Titel kann nicht geändert werden!");
		}
	}

	private void setWindowTitle(String jahr, WinPlausiFile file, String betriebe) {
		// A non-writable work directory takes precedence over a read-only current file; if neither
		// applies, the notice is empty.
		String accessDeniedText = "";
		if (session.getSettings().getWorkDirectory() != null && !session.getSettings().isWorkDirectoryWritable()) {
			accessDeniedText = "Das Arbeitsverzeichnis ist schreibgeschützt!";
		} else if (session.getCurrentFile() != null) {
			if (!session.isCurrentFileWritable()) {

				accessDeniedText = "Die Datei ist schreibgeschützt!";
			}
		}

		setWindowTitle(String.format("Wirtschaftsjahr %s - %s - Die Datei enthält %s. %s", jahr,
				file.getFile().getPath(), betriebe, accessDeniedText));
	}

	@Override
	public void checkForUnusedVariables() {
		Set<String> variables = removeUnusedVariables();
		if (!variables.isEmpty()) {
			StringBuilder textBuilder = new StringBuilder();
			generateMessage(variables, textBuilder, WinPlausiConstants.Ui.VARIABLES_NOT_USED_TEXT,
					WinPlausiConstants.Ui.DO_NOT_USE_VARIABLES_TEXT);
			messageDialogService.showWarning("Warnung", textBuilder.toString());
		}
	}

	/**
	 * Lists values ten per line after start: a line break comes before the 1st, 11th, 21st value
	 * and so on. Each value gets two leading spaces, plus two more at the start of a line, and end
	 * follows on its own line.
	 */
	private void generateMessage(Set<String> values, StringBuilder textBuilder, String start,
			String end) {

		textBuilder.append(start);

		int i = 0;
		for (String value : values) {
			if (i == 0) {
				textBuilder.append("\n");
				textBuilder.append("  ");
			}
			i++;
			textBuilder.append("  ");

			textBuilder.append(value);
			if (i == 10) {
				i = 0;
			}

		}
		textBuilder.append("\n");
		textBuilder.append(end);
	}

	/**
	 * Scans every stored Betrieb, drops data keys that the Betrieb's variable plan lacks, and
	 * stores only the Betriebe that changed. Returns the removed names sorted and without
	 * duplicates across Betriebe. An exception ends the scan, but the names removed so far are
	 * still returned.
	 */
	public Set<String> removeUnusedVariables() {
		TreeSet<String> variables = new TreeSet<>();
		try {
			for (BetriebsSchluessel betriebsSchluessel : betriebService.findAllSchluessel()) {
				Betrieb betrieb = betriebService.findBySchluessel(betriebsSchluessel);

				// the selected Betrieb and its editor stay as the user chose them
				Editor editor;
				if (!session.isFsnSession() && !session.isFisSession()) {
					editor = VariablenPlanService.getEditorFromRechtsform(session.getActiveBereich(),
							betrieb.getSchluessel().getRechtsform());
				} else {
					// Autonomous Editor ( FSN )
					editor = session.getActiveBereich().getEditoren().get(0);
				}

				final VariablenPlan variablenPlan = VariablenPlanService.getVariablenPlan(editor);

				final List<String> removables = new ArrayList<>();
				BetriebsdatenManager manager = betrieb.getBetriebsdatenManager();

				// collect first, remove afterwards to avoid modifying the map while iterating
				for (String key : manager.getDaten().keySet()) {
					if (!variablenPlan.hasVariable(key)) {
						removables.add(key);
					}
				}
				if (removables.size() > 0) {
					for (String removable : removables) {
						manager.removeField(removable);
						variables.add(removable);
					}
					betriebService.storeBetrieb(betrieb);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return variables;
	}

	@Override
	public FileChooserService getFileChooserService() {
		return fileChooserService;
	}

	@Override
	public MessageDialogService getMessageDialogService() {
		return messageDialogService;
	}

	@Override
	public Shell getShell() {
		return shell;
	}

}

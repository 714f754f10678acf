/*
 * Shows a paged, zoomable preview of forms rendered as print tables, with optional error-text
 * pages, and sends the same content to a printer job in portrait or landscape. Both paths start
 * from the session and the selected forms: each form becomes a JTable, each table is wrapped in a
 * PageWrapper to learn its page count, and the tables are ordered by TablePrintOrderComparator.
 * Printing appends these wrappers to a Book with running page offsets and then stamps the final
 * total into every page. The preview instead splits each wrapper into per-page tables, indexed by
 * a hidden combo box that the back and forward buttons drive. Zoom rescales the shown page from
 * widths and heights captured before any scaling, and each print or preview run resets the shared
 * fields (book, totalPages, printables, pConf) left by the previous one.
 */
package de.ixreno.winplausi.ui.print.impl;

import de.ixreno.winplausi.core.constants.WinPlausiConstants;
import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.variable.Formular;
import de.ixreno.winplausi.core.model.variable.Spaltenueberschrift;
import de.ixreno.winplausi.core.model.variable.Zeile;
import de.ixreno.winplausi.core.util.TextUtils;
import de.ixreno.winplausi.ui.ProgressBarWindow;
import de.ixreno.winplausi.ui.adapters.PrintPreviewClosingAdapter;
import de.ixreno.winplausi.ui.impl.AbstractWindow;
import de.ixreno.winplausi.ui.impl.ProgressBarWindowImpl;
import de.ixreno.winplausi.ui.models.PrintTableModel;
import de.ixreno.winplausi.ui.print.PrintConfiguration;
import de.ixreno.winplausi.ui.print.PrintPreviewWindow;
import de.ixreno.winplausi.ui.print.PrintWindow;
import de.ixreno.winplausi.ui.service.MessageDialogService;
import de.ixreno.winplausi.ui.util.TableHelper;
import de.ixreno.winplausi.ui.util.TableModelUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.html.HTMLDocument;

/**
 * Acts as its own listener for the buttons, the zoom slider and the page combo box; the handlers
 * are registered in createTopPanel.
 */
public class PrintPreviewWindowImpl extends AbstractWindow implements
		PrintPreviewWindow, ActionListener, ChangeListener, ItemListener
{

	private JButton printPortrait;
	private JButton printLandscape;
	private JButton cancel;

	private JButton back;

	private JButton forward;

	private JSlider slider;

	/**
	 * Page selector: item i is page i, table pages first and then error pages; its selected index
	 * drives refreshPanel.
	 */
	private JComboBox<String> jcb;

	private CardLayout cl;

	/**
	 * Card panel created in init; sortPages adds one card per table page, but refreshTablePanel
	 * and refreshErrorPanel replace all of its children with the single page being shown.
	 */
	private JPanel pagePanel;

	private Page[] page = null;

	private PageFormat pf;

	private JPanel topPanel;

	/**
	 * Zoom factor where 1.0 means unscaled; set from the slider as value divided by 100 and
	 * clamped only when read through getScale.
	 */
	private double scale = WinPlausiConstants.Ui.DEFAULT_SCALE;

	private boolean printErrors = false;

	/**
	 * Per component, maps a page count to the Printable built for it; prepareTables and
	 * prepareForPreview replace it with a HashMap before filling it.
	 */
	private Map<JComponent, Map<Integer, Printable>> printables = new TreeMap<>();

	private MessageDialogService messageDialogService;

	/**
	 * Holds the forms, tables, page format and printer job of the current run; replaced at the
	 * start of prepareTables and prepareForPreview.
	 */
	private PrintConfiguration pConf = new PrintConfiguration();

	private List<JTable> tables = new ArrayList<>();

	/**
	 * Model of the most recently built print table; overwritten for every form.
	 */
	private PrintTableModel printModel;

	private ProgressBarWindow progressBarWindow = new ProgressBarWindowImpl();


	/**
	 * Receives the print button clicks; the window's closing adapter is bound to it as well.
	 */
	private PrintWindow printWindow = null;

	/**
	 * Builds the PDF preview frame and its widgets; printPreview later replaces this frame and the
	 * widgets with new ones.
	 */
	public PrintPreviewWindowImpl(PrintWindow printWindow)
	{
		this.printWindow = printWindow;
		setWindow(new JFrame("PDF-Voransicht"));
		getWindow().addWindowListener(new PrintPreviewClosingAdapter(printWindow));
		init();
	}

	private static ByteArrayInputStream resultStream = null;

	public static InputStream getStream()
	{
		return resultStream;
	}

	@Override
	protected void init()
	{
		setPrintPortrait(new JButton("Hochformat drucken"));
		setPrintLandscape(new JButton("Querformat drucken"));
		setCancel(new JButton("Schliessen"));
		setBack(new JButton("<<"));
		setForward(new JButton(">>"));
		setSlider(new JSlider());
		setJcb(new JComboBox<String>());
		setCl(new CardLayout());

		setPagePanel(new JPanel(getCl()));

	}

	/**
	 * Clamps the stored factor into the MIN_SCALE to MAX_SCALE range and writes the clamped value
	 * back, so every size computed through this getter stays inside that range.
	 */
	public double getScale()
	{
		if (scale < WinPlausiConstants.Ui.MIN_SCALE)
		{
			scale = WinPlausiConstants.Ui.MIN_SCALE;
		}
		if (scale > WinPlausiConstants.Ui.MAX_SCALE)
		{
			scale = WinPlausiConstants.Ui.MAX_SCALE;
		}
		return scale;
	}

	public void setScale(double scale)
	{
		this.scale = scale;
	}

	public Page[] getPage()
	{
		return page;
	}

	public void setPage(Page[] page)
	{
		// Stores a copy of the array itself; the Page elements stay shared with the caller.
		this.page = page.clone();
	}

	public JPanel getPagePanel()
	{
		return pagePanel;
	}

	public void setPagePanel(JPanel pagePanel)
	{
		this.pagePanel = pagePanel;
	}

	public JButton getPrintPortrait()
	{
		return printPortrait;
	}

	public void setPrintPortrait(JButton print)
	{
		this.printPortrait = print;
	}

	/**
	 * @param print
	 *            The printLandscape to set.
	 */
	public void setPrintLandscape(JButton print)
	{
		this.printLandscape = print;
	}

	public JButton getCancel()
	{
		return cancel;
	}

	public void setCancel(JButton cancel)
	{
		this.cancel = cancel;
	}

	public JButton getBack()
	{
		return back;
	}

	public void setBack(JButton back)
	{
		this.back = back;
	}

	public JButton getForward()
	{
		return forward;
	}

	public void setForward(JButton forward)
	{
		this.forward = forward;
	}

	public JSlider getSlider()
	{
		return slider;
	}

	public void setSlider(JSlider slider)
	{
		this.slider = slider;
	}

	public JComboBox<String> getJcb()
	{
		return jcb;
	}

	public void setJcb(JComboBox<String> jcb)
	{
		this.jcb = jcb;
	}

	public CardLayout getCl()
	{
		return cl;
	}

	public void setCl(CardLayout cl)
	{
		this.cl = cl;
	}

	public PageFormat getPf()
	{
		return pf;
	}

	public void setPf(PageFormat pf)
	{
		this.pf = pf;
	}

	public JPanel getTopPanel()
	{
		return topPanel;
	}

	public void setTopPanel(JPanel topPanel)
	{
		this.topPanel = topPanel;
	}

	public boolean isPrintErrors()
	{
		return printErrors;
	}

	/**
	 * Builds one printable JTable for a form: the form's column headings and its row set from the
	 * session fill a PrintTableModel, which is then copied into a table configured for print.
	 */
	private JTable createPrintTable(Formular currentForm)
	{
		Spaltenueberschrift[] headings = TableHelper.getMainTableColumnHeadersForForm(currentForm);
		Set<Zeile> lineSet = TableHelper.findRowsInForm(currentForm, session);
		// Tabelle-Instance erstellen
		printModel = new PrintTableModel(session);
		printModel.setForm(currentForm);

		// One extra row and one extra column beyond the data, so 3 rows and 4 headings give a 4 by
		// 5 model. Row 0 is later treated as the header row by countHeaderLines and by the
		// row-height calls.
		printModel.init(lineSet.size() + 1, headings.length + 1);
		TableModelUtil.fillTableModel(session, printModel, lineSet, currentForm, headings.length);

		// Tabelle erstellen und konfigurieren
		JTable table = TableHelper.copyTableToPrintTable(currentForm, session, TableHelper.createTableForPrint(printModel), printModel);
		// The form name is the key later used for initialColumnWidths and initialHeaderHeights and
		// is copied onto each page table, so forms with equal names share stored sizes.
		table.setName(currentForm.getName());
		return table;
	}

	/**
	 * Strips the three colored span openings and every closing span while keeping the inner text,
	 * so error pages print without color markup; all other tags stay.
	 */
	private String uncolorText(String text)
	{
		debug("uncolorText()");
		String uncoloredText = text.replace("<span style='color:#4169E1'>", "");
		uncoloredText = uncoloredText.replace("<span style='color:#FF0000'>", "");
		uncoloredText = uncoloredText.replace("<span style='color:#008000'>", "");
		uncoloredText = uncoloredText.replace("</span>", "");
		return uncoloredText;
	}

	JScrollPane scrollPane = new JScrollPane();

	/**
	 * Fills the Book for a printer run: builds a table per form, records its PageWrapper by page
	 * count, then appends one PrintableWrapper per table in comparator order with the running page
	 * offset. Expects initPrint to have reset book and totalPages first; otherwise pages are
	 * appended after those of the previous run.
	 */
	private void prepareTables(Set<Formular> forms, OrientationRequested orientationRequested, int orientation)

	{

		pConf = new PrintConfiguration();

		pConf.setFormsToPrint(forms);

		// Applies the orientation to the shared format that every PageWrapper below paginates
		// against, so page counts can differ between portrait and landscape.
		pConf.getFormat().setOrientation(orientation);

		pConf.getPrinterJob().defaultPage(pConf.getFormat());

		tables = new ArrayList<>();

		for (Formular form : pConf.getFormsToPrint())
		{
			tables.add(createPrintTable(form));
		}

		pConf.setTablesToPrint(tables);

		printables = new HashMap<>();

		for (JTable table : pConf.getTablesToPrint())
		{
			PageWrapper pw = new PageWrapper(table, session, pConf.getFormat());

			if (!printables.containsKey(table))
			{
				printables.put(table, new HashMap<Integer, Printable>());
			}
			printables.get(table).put(pw.getPages(), pw);
		}

		// The HashMap has no defined order, so the print order comes only from
		// TablePrintOrderComparator.
		Map<JComponent, Map<Integer, Printable>> sortedPrintables = new TreeMap<JComponent, Map<Integer, Printable>>(
				new TablePrintOrderComparator());

		sortedPrintables.putAll(printables);

		for (Entry<JComponent, Map<Integer, Printable>> entry : sortedPrintables.entrySet())
		{
			if (entry.getKey() instanceof JTable)
			{

				JTable table = (JTable) entry.getKey();
				PageWrapper pageWrapper = new PageWrapper(table, getSession(), pConf.getFormat());
				int pages = pageWrapper.getPages();
				// The offset passed to PrintableWrapper is the number of pages before this table:
				// tables of 3 and 2 pages get offsets 0 and 3 and leave totalPages at 5.
				book.append(new PrintableWrapper(pageWrapper, totalPages), pConf.getFormat(), pages);
				totalPages += pages;
				debug("pages=" + pages + " / totalPages=" + totalPages);
			}
		}

	}

	/**
	 * Empty body, so every debug call in this class has no effect.
	 */
	private void debug(String message)
	{
	}

	public void setProgressBarWindow(ProgressBarWindow progressBarWindow)
	{
	}

	/**
	 * @return Returns the printables.
	 */
	public Map<JComponent, Map<Integer, Printable>> getPrintables()
	{
		return printables;
	}

	/**
	 * @param printables
	 *            The printables to set.
	 */
	public void setPrintables(Map<JComponent, Map<Integer, Printable>> printables)
	{
		this.printables = printables;
	}

	/**
	 * @param messageDialogService
	 *            the messageDialogService to set
	 */
	@Override
	public void setMessageDialogService(MessageDialogService messageDialogService)
	{
		this.messageDialogService = messageDialogService;
	}

	public void setClosingAdapter(
			PrintPreviewClosingAdapter closingAdapter)
	{

	}

	@Override
	public void setPrintErrors(boolean printErrors)
	{
		this.printErrors = printErrors;
	}

	int totalPages = 0;

	private Set<Formular> selectedForms;

	/**
	 * Portrait run: collects the portrait forms, adds their table pages if there are any, then
	 * adds the error pages when enabled. The print dialog opens only if the Book has at least one
	 * page, and printing happens only when the user confirms. A NullPointerException anywhere in
	 * the run is reported through the message dialog instead of propagating.
	 */
	private void printPortrait() throws PrinterException
	{

		initPrint(OrientationRequested.PORTRAIT);

		try
		{

			Set<Formular> forms = PrinterUtil.getPortraitForms(selectedForms, session);

			if (forms.size() > 0)
			{

				prepareTables(forms, OrientationRequested.PORTRAIT, PageFormat.PORTRAIT);

			}

			if (isPrintErrors())
			{
				addErrorPages();
			}

			// The dialog comes after the pages are built, so it is skipped when neither forms nor
			// error pages produced a page. setCountPages must run before print so that every page
			// knows the final total.
			if (book.getNumberOfPages() > 0 && pConf.getPrinterJob().printDialog(printAttribs))
			{
				setCountPages(book);
				pConf.getPrinterJob().setPageable(book);
				pConf.getPrinterJob().print(printAttribs);

			}

		}
		catch (NullPointerException e)
		{
			e.printStackTrace();

			messageDialogService.showError("Fehler", "Beim Drucken ist ein Fehler aufgetreten");
		}

	}

	/**
	 * Resets the per-run state: the page counter, a new empty Book and an attribute set with the
	 * given orientation, and binds the job to that Book. Must precede prepareTables and
	 * addErrorPages, which append to book and advance totalPages.
	 */
	private void initPrint(OrientationRequested orientationRequested)
	{
		// init printing
		totalPages = 0;

		book = new Book();

		printAttribs = new HashPrintRequestAttributeSet();

		printAttribs.add(orientationRequested);

		pConf.getPrinterJob().setPageable(book);
	}

	/**
	 * Landscape run: unlike the portrait run, the print dialog comes before the tables are built
	 * and only when there are landscape forms, and no error pages are added.
	 */
	private void printLandscape() throws PrinterException
	{

		initPrint(OrientationRequested.LANDSCAPE);

		try
		{

			Set<Formular> forms = PrinterUtil.getLandscapeForms(selectedForms, session);

			if (forms.size() > 0 && pConf.getPrinterJob().printDialog(printAttribs))
			{

				prepareTables(forms, OrientationRequested.LANDSCAPE, PageFormat.LANDSCAPE);

				if (book.getNumberOfPages() > 0)
				{
					setCountPages(book);
					pConf.getPrinterJob().setPageable(book);
					pConf.getPrinterJob().print(printAttribs);
				}
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();

			messageDialogService.showError("Fehler", "Beim Drucken ist ein Fehler aufgetreten");
		}

	}

	HashPrintRequestAttributeSet printAttribs = new HashPrintRequestAttributeSet();

	Book book = new Book();

	/**
	 * Entry point for landscape printing; stores the session and forms for printLandscape() and
	 * reports a PrinterException through the message dialog.
	 */
	@Override
	public void printLandscape(Set<Formular> selectedForms, WinPlausiSession session)
	{
		totalPages = 0;
		this.session = session;
		this.selectedForms = selectedForms;
		try
		{
			printLandscape();
		}
		catch (PrinterException ex)
		{
			ex.printStackTrace();

			messageDialogService.showError("Fehler", "Beim Drucken ist ein Fehler aufgetreten");
		}
	}

	/**
	 * Portrait entry point; it catches every Exception, not only PrinterException, and reports it
	 * through the message dialog.
	 */
	@Override
	public void printPortrait(Set<Formular> selectedForms, WinPlausiSession session)
	{

		this.session = session;
		this.selectedForms = selectedForms;
		try
		{
			printPortrait();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();

			messageDialogService.showError("Fehler", "Beim Drucken ist ein Fehler aufgetreten");
		}
	}

	/**
	 * Writes the final page count into each page's painter so page headers can show the total. For
	 * each page index, Book.getPrintable returns the wrapper appended for it, so a wrapper
	 * spanning several pages is updated once per page with the same value. A painter that is not a
	 * PrintableWrapper raises a ClassCastException that is only logged, and that page keeps its
	 * old total.
	 */
	private void setCountPages(Book book)
	{
		int countPages = book.getNumberOfPages();

		for (int i = 0; i < countPages; i++)
		{

			try
			{
				Printable printable = ((PrintableWrapper) book.getPrintable(i)).getDelegate();

				if (printable instanceof ErrorPageWrapper)
				{
					((ErrorPageWrapper) printable).setTotalPages(countPages);
				}
				else if (printable instanceof PageWrapper)
				{
					((PageWrapper) printable).setTotalPages(countPages);
				}

			}
			catch (IndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}
			catch (ClassCastException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds all error pages of the current file as one ErrorPageWrapper spanning as many Book pages
	 * as there are page texts, placed after the table pages through the totalPages offset. With 5
	 * table pages and 2 texts, the error pages take indexes 5 and 6. The editors list is shared
	 * with the preview and is rebuilt here.
	 */
	private void addErrorPages() throws PrinterException
	{

		editors.clear();

		List<String> texte = getErrorLinesPerPage();

		for (String text : texte)
		{

			JEditorPane editor = getErrorEditorPane(text);

			editors.add(editor);
		}

		Printable printable = new ErrorPageWrapper(editors);

		int pages = editors.size();

		book.append(new PrintableWrapper(printable, totalPages), pConf.getFormat(), pages);

		totalPages += pages;
		debug("addErrorPages totalPages=" + totalPages + " / pages=" + pages);

	}

	/**
	 * Renders one error page text as read-only HTML at a fixed 750 by 550 size, with the body font
	 * taken from FONT_ERROR_PRINT unscaled, unlike createHtmlPane, which applies the zoom.
	 */
	private JEditorPane getErrorEditorPane(String text)
	{
		debug("getEditorPane()");
		JEditorPane pane = new JEditorPane();
		pane.setSize(750, 550);

		pane.setContentType("text/html");

		Font font = WinPlausiConstants.Ui.FONT_ERROR_PRINT;

		String bodyRule = "body { font-family: " + font.getFamily() + "; font-size: " + font.getSize() + "pt; }";

		((HTMLDocument) pane.getDocument()).getStyleSheet().addRule(bodyRule);

		pane.setEditable(false);
		pane.setText(uncolorText(text));
		return pane;
	}

	/**
	 * The session's current file supplies the error texts already split per page; element i is
	 * error page i.
	 */
	private List<String> getErrorLinesPerPage()
	{
		return getSession().getCurrentFile().getErrorLinesPerPage();
	}

	/**
	 * Returns a new PageWrapper for each JTable key of printables, in the map's own iteration
	 * order rather than the comparator order used elsewhere.
	 */
	public List<Printable> wrapTables()
	{
		List<Printable> result = new ArrayList<Printable>();

		for (Entry<JComponent, Map<Integer, Printable>> entry : printables.entrySet())
		{
			if (entry.getKey() instanceof JTable)
			{
				result.add(new PageWrapper((JTable) entry.getKey(), getSession(), pConf.getFormat()));
			}
		}
		return result;
	}

	Dimension size = null;

	/**
	 * Starts a preview: replaces the frame and all widgets by calling init again, so listeners and
	 * combo items from an earlier preview are not carried over, then builds the pages and shows
	 * them. Nothing is shown when there are no forms and error printing is off.
	 */
	public void printPreview(Set<Formular> selectedForms, WinPlausiSession session, JFrame window, PrintWindow printWindow)
	{
		setWindow(new JFrame("Voransicht"));
		getWindow().addWindowListener(new PrintPreviewClosingAdapter(printWindow));
		init();

		// Must be reset before prepareForPreview, which sums table pages into it; sortPages sizes
		// its arrays from that sum.
		totalPages = 0;
		this.session = session;
		this.selectedForms = selectedForms;

		try
		{
			if (selectedForms.size() > 0 || isPrintErrors())
			{
				prepareForPreview(selectedForms);
				this.show();
			}
		}
		catch (HeadlessException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Row height of the last table prepared, used as the unscaled base for every page in scale().
	 */
	private int initialRowHeight = 20;
	/**
	 * Unscaled preferred column widths per table name, captured in prepareForPreview after
	 * calcColumnWidths and reapplied times the zoom in scale().
	 */
	Map<String, int[]> initialColumnWidths = new HashMap<String, int[]>();
	/**
	 * Unscaled header row height per table name; scale() unboxes it, so every table that is shown
	 * needs an entry under its name.
	 */
	Map<String, Integer> initialHeaderHeights = new HashMap<String, Integer>();

	/**
	 * Always paginates in portrait. For each form it builds the table, adds its page count to
	 * totalPages, records it in printables, and captures the unscaled row height, column widths
	 * and header height that zooming later scales from. Error pages are not counted in totalPages;
	 * sortPages appends them to the page list separately.
	 */
	private void prepareForPreview(Set<Formular> forms)
	{

		debug("prepareForPreview 1");
		pConf = new PrintConfiguration();
		pConf.setFormsToPrint(forms);

		pConf.getFormat().setOrientation(PageFormat.PORTRAIT);

		pConf.getPrinterJob().defaultPage(pConf.getFormat());

		totalPages = 0;

		printAttribs = new HashPrintRequestAttributeSet();

		printAttribs.add(OrientationRequested.PORTRAIT);

		debug("prepareForPreview 2");
		tables = new ArrayList<>();

		for (Formular form : pConf.getFormsToPrint())
		{
			debug("form=" + form.getName());
			JTable table = createPrintTable(form);
			table.setName(form.getName());
			tables.add(table);
		}

		pConf.setTablesToPrint(tables);
		debug("prepareForPreview 3");
		printables = new HashMap<>();

		for (JTable table : pConf.getTablesToPrint())
		{
			PageWrapper pw = new PageWrapper(table, session, pConf.getFormat());

			totalPages += pw.getPages();

			debug("table: " + table.getName() + ", cols==" + table.getColumnCount() + ", rows=" + table.getRowCount());
			if (!printables.containsKey(table))
			{
				printables.put(table, new HashMap<Integer, Printable>());
			}
			debug("printables.size()=" + printables.size());
			printables.get(table).put(pw.getPages(), pw);

			initialRowHeight = table.getRowHeight();
			// Must run before the header height is measured, because it rewrites '|' to '<br />'
			// in the first two rows and countHeaderLines counts those breaks.
			calcColumnWidths(table);
			int[] colWidths = new int[table.getColumnCount()];
			debug("table.getName()=" + table.getName() + " / colWidths.length=" + colWidths.length);
			for (int i = 0; i < table.getColumnCount(); i++)
			{
				colWidths[i] = table.getColumnModel().getColumn(i).getPreferredWidth();
				debug("     i=" + i + " / colWidths[i]=" + colWidths[i]);
			}
			initialColumnWidths.put(table.getName(), colWidths);

			// Row 0 holds the column headings, so its height is raised to fit the largest number
			// of lines found there.
			table.setRowHeight(0, getColHeaderHeight(table));
			initialHeaderHeights.put(table.getName(), getColHeaderHeight(table));

		}

	}

	@Override
	public void show()
	{
		showPreview();
	}

	/**
	 * Builds the page list, closes the progress window, then hands the UI work to updateWindow.
	 */
	private void showPreview()
	{
		sortPages();
		progressBarWindow.close();
		updateWindow();
	}

	JTable[] pageTables = null;

	String[] pageHeaders = null;

	private static final int SLIDER_MINIMUM = 0;

	private static final int SLIDER_MAXIMUM = 500;

	private static final int SLIDER_VALUE = 100;

	private static final int SLIDER_MAJOR_TICK_SPACING = 100;

	private static final int SLIDER_MINOR_TICK_SPACING = 20;

	private static final double HUNDRED_DOUBLE = 100.0;

	private static final double TEMP_SCALE = 0.01;

	/**
	 * Flattens all tables into a page list in comparator order. The per-page tables of each
	 * PageWrapper fill pageTables and pageHeaders at the same index, and that index also becomes
	 * the card name and the combo item. Error pages get the following indexes through
	 * createErrorPrintPane. The arrays have length totalPages, so the wrappers here must yield as
	 * many page tables as prepareForPreview counted.
	 */
	private void sortPages()
	{
		int id = 0;

		pageTables = new JTable[totalPages];
		pageHeaders = new String[totalPages];

		Map<JComponent, Map<Integer, Printable>> sortedPrintables = new TreeMap<JComponent, Map<Integer, Printable>>(
				new TablePrintOrderComparator());
		sortedPrintables.putAll(printables);
		debug("printables.size()=" + printables.size() + ", sortedPrintables.size()=" + sortedPrintables.size());
		for (Entry<JComponent, Map<Integer, Printable>> entry : sortedPrintables.entrySet())
		{

			if (entry.getKey() instanceof JTable)
			{
				JTable table = (JTable) entry.getKey();

				PageWrapper pageWrapper = new PageWrapper(table, getSession(), pConf.getFormat());

				for (JTable pageTable : pageWrapper.getTables())
				{

					pageTable.setRowHeight(0, TableHelper.findHeaderHeight(pageTable));

					debug("getRowCount=" + pageTable.getRowCount() + " / getColumnCount=" + pageTable.getColumnCount());
					// Copying the source table's name lets scale() find the initial widths and
					// header height captured for that table.
					pageTable.setName(table.getName());
					pageTables[id] = pageTable;
					// The header text receives the page index and the number of table pages only.
					pageHeaders[id] = pageWrapper.createHeader(id, totalPages);
					pagePanel.add("" + id, new JScrollPane(pageTable));
					jcb.addItem("" + id);
					id++;
				}

			}
		}

		if (isPrintErrors())
		{

			createErrorPrintPane(id);

		}

	}

	/**
	 * Builds and shows the window on the event dispatch thread. The combo box selects its first
	 * added item automatically, so page 0 is drawn at once if any page exists; with no items,
	 * refreshPanel is skipped.
	 */
	protected void updateWindow()
	{
		debug("update Window");
		SwingUtilities.invokeLater(new Runnable()
		{

			@Override
			public void run()
			{
				debug("update Window.run()");
				createTopPanel();

				getWindow().getContentPane().add(pagePanel, 0);

				Dimension d = getWindow().getToolkit().getScreenSize();

				// Fills the full screen width and the screen height minus WINDOW_SIZE_REDUCER.
				getWindow().setSize(d.width, d.height - WinPlausiConstants.Ui.WINDOW_SIZE_REDUCER);

				slider.setSize(getWindow().getWidth() / 2, slider.getPreferredSize().height);

				int i = jcb.getSelectedIndex();

				if (i > -1)
				{
					refreshPanel();
				}

				progressBarWindow.dispose();
				getWindow().setVisible(true);
				getWindow().toFront();
				pagePanel.revalidate();
			}
		});

	}

	/**
	 * Registers this object as listener on every control, then lays out the zoom slider in grid
	 * column 0 and the button row across columns 1 and 2.
	 */
	protected void createTopPanel()
	{
		// The listener is attached before the range and value are set below, so those changes
		// already pass through stateChanged; after setValue the zoom ends at 100, a scale of 1.0.
		slider.addChangeListener(this);
		back.addActionListener(this);
		forward.addActionListener(this);
		printPortrait.addActionListener(this);
		printLandscape.addActionListener(this);
		cancel.addActionListener(this);

		jcb.addItemListener(this);

		FlowLayout fl = new FlowLayout();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		topPanel = new JPanel(gbl);

		JPanel buttonPanel = new JPanel(fl);

		slider.setBorder(new TitledBorder("Zoom"));
		slider.setPaintTicks(true);
		slider.setPaintLabels(true);

		slider.setMinimum(SLIDER_MINIMUM);
		slider.setMaximum(SLIDER_MAXIMUM);
		slider.setValue(SLIDER_VALUE);
		slider.setMinorTickSpacing(SLIDER_MINOR_TICK_SPACING);
		slider.setMajorTickSpacing(SLIDER_MAJOR_TICK_SPACING);

		// Navigation starts on the first page: back is disabled, and forward is enabled only when
		// a second page exists.
		back.setEnabled(false);

		forward.setEnabled(jcb.getItemCount() > 1);

		gbc.gridx = 0;
		gbc.gridwidth = 1;
		gbl.setConstraints(slider, gbc);

		topPanel.add(slider);

		buttonPanel.add(back);
		buttonPanel.add(jcb);

		// The combo box only holds the page index; users move with back and forward, which change
		// its selection.
		jcb.setVisible(false);

		buttonPanel.add(forward);
		buttonPanel.add(cancel);
		buttonPanel.add(printPortrait);
		buttonPanel.add(printLandscape);

		gbc.gridx = 1;
		gbc.gridwidth = 2;
		gbl.setConstraints(buttonPanel, gbc);

		topPanel.add(buttonPanel);

		getWindow().getContentPane().add(topPanel, BorderLayout.NORTH);
		getWindow().revalidate();
	}

	/**
	 * Shows the newly selected page and enables back and forward according to its position.
	 * JComboBox reports both the deselected and the selected item, so this runs twice per change,
	 * both times with the new index.
	 */
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		debug("itemStateChanged: " + jcb.getSelectedIndex() + "/" + jcb.getItemCount());
		refreshPanel();

		back.setEnabled(jcb.getSelectedIndex() > 0);
		forward.setEnabled(jcb.getSelectedIndex() < jcb.getItemCount() - 1);
		getWindow().validate();
	}

	/**
	 * Turns the slider value into a scale, so 150 becomes 1.5, and redraws only when the value
	 * changed. A value of 0 is replaced by 0.01, so a scale of zero is never stored.
	 */
	@Override
	public void stateChanged(ChangeEvent e)
	{
		debug("stateChanged");
		double temp = slider.getValue() / HUNDRED_DOUBLE;
		if (temp == scale)
		{
			return;
		}
		if (temp == 0.0)
		{
			temp = TEMP_SCALE;
		}
		scale = temp;
		refreshPanel();
		getWindow().validate();
	}

	/**
	 * Indexes below pageTables.length are table pages; higher ones are error pages, drawn only if
	 * createErrorPrintPane produced editors.
	 */
	private void refreshPanel()
	{
		debug("refrechPanel: scale=" + getScale());
		if (jcb.getSelectedIndex() > -1 && jcb.getSelectedIndex() < pageTables.length)
		{
			refreshTablePanel();
		}

		else if (editors.size() > 0)
		{
			refreshErrorPanel();
		}

	}

	/**
	 * Maps the combo index back to an error page: with 5 table pages, index 6 shows error text 1.
	 * A fresh HTML pane is built each time, so it picks up the current zoom.
	 */
	private void refreshErrorPanel()
	{
		pagePanel.removeAll();

		int i = jcb.getSelectedIndex() - pageTables.length;

		String text = getErrorLinesPerPage().get(i);

		pagePanel.add(new JScrollPane(createHtmlPane(text)));

		pagePanel.validate();
	}

	/**
	 * Replaces the panel content with the selected page table under its header label, then
	 * rescales the table for the current zoom.
	 */
	private void refreshTablePanel()
	{
		debug("jcb.getSelectedIndex() > -1 && jcb.getSelectedIndex() < pageTables.length");
		pagePanel.removeAll();

		JTable table = pageTables[jcb.getSelectedIndex()];

		JLabel header = new JLabel(pageHeaders[jcb.getSelectedIndex()]);

		header.setSize(new Dimension(30, 500));

		JPanel page = new JPanel(new BorderLayout());
		page.add(header, BorderLayout.NORTH);
		page.add(new JScrollPane(table));
		pagePanel.add(page);

		scale(table);
		pagePanel.validate();
	}

	/**
	 * Rescales the table from the stored unscaled values, never from its current sizes, so
	 * repeated zooming does not compound. At scale 1.5 a row height of 20 becomes 30 and a stored
	 * width of 120 becomes 180; the casts truncate, so 25 at scale 0.75 gives 18.
	 */
	private void scale(JTable table)
	{
		table.setFont(WinPlausiConstants.Ui.FONT_PRINT.deriveFont((float) (WinPlausiConstants.Ui.FONT_PRINT.getSize() * getScale())));

		table.setRowHeight((int) (initialRowHeight * getScale()));

		table.setRowHeight(0, (int) (initialHeaderHeights.get(table.getName()) * getScale()));

		debug("table.getName()=" + table.getName());
		int[] colWidths = initialColumnWidths.get(table.getName());

		TableColumnModel columns = table.getColumnModel();

		// Widths are applied only when the stored array matches the current column count;
		// otherwise the columns keep their widths and only the font and heights scale.
		if (colWidths != null && colWidths.length == columns.getColumnCount())
		{
			for (int i = columns.getColumnCount() - 1; i >= 0; i--)
			{
				TableColumn column = columns.getColumn(i);

				debug("colWidths[" + i + "]" + colWidths[i] * getScale());

				TableHelper.setAllWidths(column, (int) (colWidths[i] * getScale()));

			}
		}

	}

	/**
	 * The header row height is one text line (ascent plus descent plus leading) times the line
	 * count, so a 15-pixel line with 4 lines gives 60.
	 */
	private int getColHeaderHeight(JTable table)
	{
		int countLines = countHeaderLines(table);
		FontMetrics fm = table.getFontMetrics(table.getFont());

		return (fm.getAscent() + fm.getDescent() + fm.getLeading()) * countLines;

	}

	/**
	 * Takes the largest number of '<br />' breaks in any cell of row 0 and adds 2: a heading with
	 * 2 breaks has 3 lines, and the result is 4. Each row 0 cell must be non-null because toString
	 * is called on it.
	 */
	private int countHeaderLines(JTable table)
	{
		int countLines = 0;

		for (int colIndex = 0; colIndex < table.getColumnCount(); colIndex++)
		{
			int i = TextUtils.countPattern(table.getValueAt(0, colIndex).toString(), "<br />");

			if (i > countLines)
			{
				countLines = i;
			}

		}

		countLines += 2;

		return countLines;
	}

	/**
	 * Sets each column's preferred width to the widest of its header renderer and every cell
	 * renderer, plus a 5-pixel margin. It also rewrites '|' to '<br />' in rows 0 and 1 and gives
	 * those renderer components a height of four times the font size. Widths are measured before
	 * the rewrite, so they reflect the single-line text, and cells in those two rows must be
	 * Strings because of the cast.
	 */
	public void calcColumnWidths(JTable table)
	{
		// Returns without changes for a null table or an empty top-left cell.
		if (table == null)
			return;
		if (table.getValueAt(0, 0) == null)
			return;
		if (table.getRowCount() < 1)
			return;

		JTableHeader header = table.getTableHeader();

		int fontsize = table.getFont().getSize();

		TableCellRenderer defaultHeaderRenderer = null;

		if (header != null)
			defaultHeaderRenderer = header.getDefaultRenderer();

		TableColumnModel columns = table.getColumnModel();
		TableModel data = table.getModel();
		int margin = 5;

		int rowCount = data.getRowCount();

		for (int i = columns.getColumnCount() - 1; i >= 0; i--)
		{
			TableColumn column = columns.getColumn(i);
			// Cell values are read from the model by model index, while renderers and setValueAt
			// use the view index i.
			int columnIndex = column.getModelIndex();

			int width = -1;

			TableCellRenderer h = column.getHeaderRenderer();
			if (h == null)
				h = defaultHeaderRenderer;
			if (h != null)
			{ // take into account the header size
				Component c = h.getTableCellRendererComponent(
						table, column.getHeaderValue(),
						false, false, -1, i);
				width = c.getPreferredSize().width;
			}

			for (int row = rowCount - 1; row >= 0; row--)
			{
				TableCellRenderer r = table.getCellRenderer(row, i);

				Component c = r.getTableCellRendererComponent(
						table, data.getValueAt(row, columnIndex),
						false, false, row, i);

				width = Math.max(width, c.getPreferredSize().width);
				if (row < 2)
				{

					table.setValueAt(((String) table.getValueAt(row, i))
							.replaceAll("\\|", "<br />"), row, i);
					TableHelper.setAllHeights(c, fontsize * 4);

				}
			}

			if (width >= 0)
			{

				column.setPreferredWidth(width + margin);
			}
		}

	}

	/**
	 * The print buttons hand off to printWindow. Back moves the selection one step and stops at
	 * the first page. Forward moves it one step and is disabled on the last page by
	 * itemStateChanged. Each selection change fires itemStateChanged, which redraws the page.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object o = e.getSource();

		if (o.equals(printPortrait))
		{
			printWindow.printPortrait();
		}
		else if (o.equals(printLandscape))
		{
			printWindow.printLandscape();
		}
		else if (o.equals(back))
		{
			jcb.setSelectedIndex(jcb.getSelectedIndex() == 0 ? 0 : jcb.getSelectedIndex() - 1);
		}
		else if (o.equals(forward))
		{
			jcb.setSelectedIndex(jcb.getSelectedIndex() + 1);
			if (jcb.getSelectedIndex() >= jcb.getItemCount() - 1)
			{
				jcb.setSelectedIndex(jcb.getItemCount() - 1);
			}
		}
		else if (o.equals(cancel))
		{
			close();
		}

	}

	private List<JEditorPane> editors = new ArrayList<JEditorPane>();

	/**
	 * Adds one combo item per error page text, numbered after the table pages: with table pages 0
	 * to 4 and two texts, items 5 and 6 are added. The editors built here only tell refreshPanel
	 * that error pages exist, because refreshErrorPanel builds its own pane.
	 */
	private void createErrorPrintPane(int id)
	{

		editors.clear();
		List<String> texte = getErrorLinesPerPage();

		for (String text : texte)
		{

			editors.add(createHtmlPane(text));

			jcb.addItem("" + id);
			id++;

		}

	}

	/**
	 * Builds a read-only HTML pane whose body font is FONT_ERROR_PRINT scaled by the zoom and
	 * truncated, so size 10 at scale 1.5 gives 15 pt. A null text leaves the pane empty; any other
	 * text is trimmed and stripped of its color spans.
	 */
	private JEditorPane createHtmlPane(String text)
	{
		JEditorPane htmlPane = new JEditorPane();
		htmlPane.setContentType(
				"text/html");

		String bodyRule = String.format("body { font-family: %s; font-size: %s pt; }", WinPlausiConstants.Ui.FONT_ERROR_PRINT.getFamily(),
				(int) (WinPlausiConstants.Ui.FONT_ERROR_PRINT.getSize() * getScale()));
		debug("bodyRule=" + bodyRule);
		((HTMLDocument) htmlPane.getDocument()).getStyleSheet().addRule(bodyRule);
		htmlPane.setEditable(false);

		if (text != null)
		{
			htmlPane.setText(uncolorText(text.trim()));
		}

		return htmlPane;
	}

}

/*
 * Builds print jobs for a set of forms and sends them to the printer. Each form becomes a print
 * table, and each table becomes a PageWrapper appended to a java.awt.print Book. The Book goes to
 * the printer job only after the print dialog is accepted. The public printPortrait and
 * printLandscape store the session and forms. The private variants then reset the book through
 * initPrint, keep only forms of their orientation via PrinterUtil and fill the book in
 * prepareTables. Only the landscape run appends error pages, and setCountPages gives every page
 * the final total before printing.
 */
package de.ixreno.winplausi.ui.print.impl;

import de.ixreno.winplausi.core.constants.WinPlausiConstants;
import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.variable.Formular;
import de.ixreno.winplausi.core.model.variable.Spaltenueberschrift;
import de.ixreno.winplausi.core.model.variable.Zeile;
import de.ixreno.winplausi.ui.adapters.PrintPreviewClosingAdapter;
import de.ixreno.winplausi.ui.models.PrintTableModel;
import de.ixreno.winplausi.ui.print.PrintConfiguration;
import de.ixreno.winplausi.ui.print.PrintService;
import de.ixreno.winplausi.ui.service.MessageDialogService;
import de.ixreno.winplausi.ui.util.TableHelper;
import de.ixreno.winplausi.ui.util.TableModelUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.text.html.HTMLDocument;

public class PrintServiceImpl implements PrintService {
	
	private Page[] page = null; 
	public Page[] getPage() { return page; }
	/**
	 * Stores a shallow copy of the array, so later writes to the caller's array do not reach this
	 * field; a null argument throws NullPointerException.
	 */
	public void setPage(Page[] page) { this.page = page.clone(); }
	
	private PageFormat pf;
	public PageFormat getPf() { return pf; }
	public void setPf(PageFormat pf) { this.pf = pf; }
	
	private boolean printErrors = false;
	public boolean isPrintErrors() { return printErrors; }
	
	/**
	 * 
	 * @param currentForm
	 * @return a JTable, containing the print model and the print cell render
	 */
	private JTable createPrintTable(Formular currentForm) {

		Spaltenueberschrift[] headings = TableHelper.getMainTableColumnHeadersForForm(currentForm);
		// Reads the form's rows from the session, so the session field must already be set by the
		// public print methods.
		Set<Zeile> lineSet = TableHelper.findRowsInForm(currentForm, session);
		// The printModel field is replaced for each form, so after prepareTables it holds only the
		// last form's model.
		printModel = new PrintTableModel(session);
		printModel.setForm(currentForm);
		// The model gets one row and one column more than the data, e.g. 20 rows and 5 headings
		// give a 21 x 6 model.
		printModel.init(lineSet.size()+1, headings.length+1);
		
		TableModelUtil.fillTableModel(session, printModel, lineSet, currentForm, headings.length);
		return TableHelper.copyTableToPrintTable(currentForm, session,
				TableHelper.createTableForPrint(printModel), printModel);
	}

	// strips the colour spans from the error text for printing
	private String uncolorText(String text) {
		debug("uncolorText()");
		// Only these three opening spans are removed, while every closing span tag is removed, so
		// a span with any other style keeps its opening tag.
		String uncoloredText = text.replace("<span style='color:#4169E1'>", "");
		uncoloredText = uncoloredText.replace("<span style='color:#FF0000'>", "");
		uncoloredText = uncoloredText.replace("<span style='color:#008000'>", "");
		uncoloredText = uncoloredText.replace("</span>", "");
		return uncoloredText;
	}
	
	JScrollPane scrollPane = new JScrollPane();
	
	/**
	 * for each form create a new table, then create a new PageWrapper for every
	 * table and add a new printable to a book
	 * 
	 * @param selectedForms
	 * @param or
	 * @param printerOrientation
	 */
	private void prepareTables(Set<Formular> selectedForms,
			OrientationRequested or, int printerOrientation) {

		// A new configuration per call drops the tables and format of any earlier run.
		pConf = new PrintConfiguration();
		pConf.setFormsToPrint(selectedForms);
		
		pConf.getFormat().setOrientation(printerOrientation);
		pConf.getPrinterJob().defaultPage(pConf.getFormat());

		tables = new ArrayList<JTable>();

		for (Formular form : pConf.getFormsToPrint()) {
			tables.add(createPrintTable(form));
		}

		pConf.setTablesToPrint(tables);

		// Keyed by table; each inner map holds that table's page count mapped to its PageWrapper.
		printables = new HashMap<JComponent, Map<Integer, Printable>>();

		for (JTable table : pConf.getTablesToPrint()) {
			PageWrapper pw = new PageWrapper(table, session, pConf.getFormat());

			// Each table is added once, so every inner map ends up with a single entry.
			if (!printables.containsKey(table)) {
				printables.put(table, new HashMap<Integer, Printable>());
			}

			printables.get(table).put(pw.getPages(), pw);
		}

		// The comparator fixes the order of tables in the book; tables it ranks as equal collapse
		// into one key and print once.
		Map<JComponent, Map<Integer, Printable>> sortedPrintables = new TreeMap<JComponent, Map<Integer, Printable>>(
				new TablePrintOrderComparator());

		sortedPrintables.putAll(printables);

		for (Map.Entry<JComponent, Map<Integer, Printable>> entry : sortedPrintables.entrySet()) {
			if (entry.getKey() instanceof JTable) {
				JTable table = (JTable) entry.getKey();
				// A fresh PageWrapper is built for the book rather than reusing the one stored in
				// the map.
				PageWrapper pw = new PageWrapper(table, session, pConf
						.getFormat());
				int pages = pw.getPages();

				// totalPages is the offset of this table's first page, e.g. a 3-page table
				// followed by a 2-page one gives offsets 0 and 3.
				book.append(new PrintableWrapper(pw, totalPages), pConf
						.getFormat(), pages);

				totalPages += pages;
			}
		}
	}
	
	@SuppressWarnings("unused")
	private void debug(String message) {
	}

	/**
	 * Returns the field itself, so callers see and can change the live map.
	 */
	public Map<JComponent, Map<Integer, Printable>> getPrintables() {
		return printables;
	}

	public void setPrintables(Map<JComponent, Map<Integer, Printable>> printables) {
		this.printables = printables;
	}

	@Override
	public void setMessageDialogService(MessageDialogService messageDialogService) {
		this.messageDialogService = messageDialogService;
	}
	
	public void setClosingAdapter(PrintPreviewClosingAdapter closingAdapter) {};
	
	@Override
	public void setPrintErrors(boolean printErrors) {
		this.printErrors = printErrors;
	}

	/**
	 * Running count of pages already appended to the book, used as the start offset of the next
	 * block.
	 */
	int totalPages = 0;
	
	private Set<Formular> selectedForms;

	private void printPortrait() throws PrinterException {

		initPrint(OrientationRequested.PORTRAIT);

		try {
			// The portrait path never adds error pages.
			Set<Formular> selectedPortraitForms = PrinterUtil.getPortraitForms(selectedForms, session);

			if (selectedPortraitForms.size() > 0) {
				prepareTables(selectedPortraitForms, OrientationRequested.PORTRAIT, PageFormat.PORTRAIT);
			}

			// An empty book skips the dialog, and a cancelled dialog returns false, so nothing is
			// printed in either case.
			if (book.getNumberOfPages() > 0
					&& pConf.getPrinterJob().printDialog(printAttribs)) {
				// Totals must be set before print, because each page asks for them while it
				// renders.
				setCountPages(book);
				pConf.getPrinterJob().setPageable(book);
				pConf.getPrinterJob().print(printAttribs);
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
			messageDialogService.showError("Fehler", "Beim Drucken ist ein Fehler aufgetreten");
		}
	}

	private HashPrintRequestAttributeSet printAttribs = new HashPrintRequestAttributeSet();
	private Book book = new Book();
	
	/**
	 * Resets the book, attributes and page offset, so each run must call it before prepareTables.
	 */
	private void initPrint(OrientationRequested or) {

		totalPages = 0;
		book = new Book();
		printAttribs = new HashPrintRequestAttributeSet();

		printAttribs.add(or);

		pConf.getPrinterJob().setPageable(book);
	}

	private void printLandscape() throws PrinterException {
		
		initPrint(OrientationRequested.LANDSCAPE);
		
		try {
			Set<Formular> selectedLandscapeForms = PrinterUtil.getLandscapeForms(selectedForms, session);
			
			if (selectedLandscapeForms.size() > 0) {
				prepareTables(selectedLandscapeForms, OrientationRequested.LANDSCAPE, PageFormat.LANDSCAPE);
			}

			// Error pages are appended after all form tables, so they start at the current
			// totalPages offset.
			if (isPrintErrors()) {
				addErrorPages();
			}

			if (book.getNumberOfPages() > 0
					&& pConf.getPrinterJob().printDialog(printAttribs)) {

				setCountPages(book);

				pConf.getPrinterJob().setPageable(book);
				pConf.getPrinterJob().print(printAttribs);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			messageDialogService.showError("Fehler", "Beim Drucken ist ein Fehler aufgetreten");
		}
	}

	@Override
	public void printLandscape(Set<Formular> selectedForms, WinPlausiSession session) {
		totalPages = 0;
		this.session = session;
		this.selectedForms = selectedForms;
		
		try {
			printLandscape();
		} catch (PrinterException ex) {
			ex.printStackTrace();
			messageDialogService.showError("Fehler", "Beim Drucken ist ein Fehler aufgetreten");
		}
	}

	@Override
	public void printPortrait(Set<Formular> selectedForms, WinPlausiSession session) {
		this.session = session;
		this.selectedForms = selectedForms;
		try {
			printPortrait();
		} catch (Exception ex) {
			ex.printStackTrace();
			messageDialogService.showError("Fehler", "Beim Drucken ist ein Fehler aufgetreten");
		}
	}

	// tells every wrapped page the total page count of the book
	private void setCountPages(Book book) {

		int countPages = book.getNumberOfPages();

		for (int i = 0; i < countPages; i++) {
			try {
				// A block appended with several pages returns the same wrapper for each of its
				// pages, so setTotalPages runs once per page with the same total.
				Printable printable = 
					((PrintableWrapper) book.getPrintable(i))
							.getDelegate();

				if (printable instanceof ErrorPageWrapper) {
					((ErrorPageWrapper) printable).setTotalPages(countPages);
				} 
				else if (printable instanceof PageWrapper) {
					((PageWrapper) printable)
							.setTotalPages(countPages);
				}

			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (ClassCastException e) {
				// A page whose printable is not a PrintableWrapper is logged and left without a
				// total.
				e.printStackTrace();
			}
		}
	}

	private void addErrorPages() throws PrinterException {
		// Cleared so that panes from an earlier run are not printed again.
		editors.clear();
		List<String> texte = getErrorLinesPerPage();
		
		for (String text : texte) {
			JEditorPane editor = getErrorEditorPane(text);
			editors.add(editor);

		}
		/**
		 * orientation for error pages
		 */
		pConf.getFormat().setOrientation(PageFormat.LANDSCAPE);
		Printable printable = new ErrorPageWrapper(editors);

		// One page per editor pane, e.g. four text chunks give four error pages.
		int pages = editors.size();

		book.append(new PrintableWrapper(printable, totalPages), pConf
				.getFormat(), pages);

		totalPages += pages;
	}

	private JEditorPane getErrorEditorPane(String text) {
		debug("getEditorPane()");	
		JEditorPane pane = new JEditorPane();
		// A fixed size gives the HTML layout a width to wrap to before it is printed.
		pane.setSize(750, 550);
		pane.setContentType("text/html");
		
		Font font = WinPlausiConstants.Ui.FONT_ERROR_PRINT;
		// Builds a CSS body rule from the print font, e.g. a 9-point font gives font-size: 9pt.
		String bodyRule = "body { font-family: " + font.getFamily() + "; " +
		                  "font-size: " + font.getSize() + "pt; }";
		((HTMLDocument)pane.getDocument()).getStyleSheet().addRule(bodyRule);
		
		pane.setEditable(false);
		pane.setText(uncolorText(text));
		return pane;
	}

	private List<String> getErrorLinesPerPage() {
		// Requires the session to have a current file.
		return session.getCurrentFile().getErrorLinesPerPage();
	}

	/**
	 * Builds new wrappers from the tables of the last prepareTables run, in the map's iteration
	 * order.
	 */
	public List<Printable> wrapTables() {
		List<Printable> result = new ArrayList<Printable>();

		for (Map.Entry<JComponent, Map<Integer, Printable>> entry : printables
				.entrySet()) {
			if (entry.getKey() instanceof JTable) {
				result.add(new PageWrapper((JTable) entry.getKey(), session,
						pConf.getFormat()));
			}
		}
		return result;
	}

	Dimension size = null;

	private PrintConfiguration pConf = new PrintConfiguration();
	private List<JTable> tables = new ArrayList<JTable>();
	private Map<JComponent, Map<Integer, Printable>> printables = new TreeMap<JComponent, Map<Integer, Printable>>();

	private MessageDialogService messageDialogService;
	
	protected static final int WINDOW_SIZE_REDUCER = 60;
	protected static final int ADDITIONAL_FONT_METRICS_HEIGHT = 10;

	private List<JEditorPane> editors = new ArrayList<JEditorPane>();
	
	private PrintTableModel printModel;

	private WinPlausiSession session;

}

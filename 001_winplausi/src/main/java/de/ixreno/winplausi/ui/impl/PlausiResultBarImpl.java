package de.ixreno.winplausi.ui.impl;

import de.ixreno.winplausi.core.PlausibilityResult;
import de.ixreno.winplausi.core.constants.WinPlausiConstants;
import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.service.plausibility.PlausibilityService;
import de.ixreno.winplausi.ui.MainWindow;
import de.ixreno.winplausi.ui.PlausiResultBar;
import de.ixreno.winplausi.ui.ProgressBarWindow;
import de.ixreno.winplausi.ui.listeners.AbstractMouseListener;
import de.ixreno.winplausi.ui.service.MessageDialogService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.springframework.beans.factory.InitializingBean;

public class PlausiResultBarImpl extends AbstractMouseListener implements PlausiResultBar, InitializingBean
{
	/** CSS: Pt */
	private static final String PT = "pt; }";

	/** CSS: Font size */
	private static final String FONT_SIZE = "; font-size: ";

	/** CSS: Body font family */
	private static final String BODY_FONT_FAMILY = "body { font-family: ";

	/** Java: Protocol handler */
	private static final String PROTOCOL_HANDLER_PROPERTY = "java.protocol.handler.pkgs";

	/** WinPlausi: Protocol */
	private static final String WINPLAUSI_PROTOCOL = "de.ixreno.winplausi.ui.util.protocol";
	
	/** Nachricht: Ladevorgang */
	private static final String MESSAGE_LOAD_RESULTS = "Lade Ergebnisse";
	
	private static final String ERROR_BAD_LOCATION = "BadLocationException: ";
	
	private static final String TEXT_HTML = "text/html";
	private static final String VARIABLE_PATTERN = "V\\d{4}S\\d{2}";
	/**
	 * Default sheet of a fresh HTMLEditorKit; setFontsize links it beneath each new sheet it
	 * installs so the standard HTML styles stay in effect.
	 */
	private static final StyleSheet DEFAULT_STYLE_SHEET = new HTMLEditorKit().getStyleSheet();
	private MainWindow mainWindow;
	private ProgressBarWindow progressBarWindow;
	private final JPanel mainPanel = new JPanel();
	private JScrollPane scrollPanel;
	private JEditorPane editor;
	private WinPlausiSession session;
	/**
	 * Starts as the screen size; resize keeps this width and overwrites the height, and the same
	 * object serves as preferred size of both panels.
	 */
	private final Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
	private PlausibilityService plausibilityService;
	private Font font;
	private MessageDialogService messageDialogService;
	private Pattern variablePattern;
	/**
	 * Static so that the static getStream can return it; replaced on every rendering.
	 */
	private static ByteArrayInputStream resultStream = null;
	private float fontsize;

	/**
	 * Öffentlicher Konstruktor für Spring, der die Resultbar instanziiert und initialisiert.
	 */
	public PlausiResultBarImpl()
	{
		editor = new JEditorPane();
		font = WinPlausiConstants.Ui.FONT_MONOSPACED;
		variablePattern = Pattern.compile(VARIABLE_PATTERN);
		fontsize = 12.0F;
		
		// Java looks up handlers for unfamiliar URL schemes in the packages named by this
		// property, here for the "inputstream" scheme used when rendering; this replaces any value
		// already set.
		System.setProperty(PROTOCOL_HANDLER_PROPERTY, WINPLAUSI_PROTOCOL);
	}
	
	private List<PlausibilityResult> results = null;
	
	@Override
	public List<PlausibilityResult> getResults()
	{
		return results;
	}
	
	@Override
	public void setFontsize(float fontsize)
	{
		this.fontsize = fontsize;
		// A new sheet replaces the kit's current one, then the body rule with the new size is
		// added to both the kit and the current document; for example 14 gives "font-size:
		// 14.0pt".
		StyleSheet styleSheet = new StyleSheet();
		styleSheet.addStyleSheet(DEFAULT_STYLE_SHEET);
		((HTMLEditorKit) editor.getEditorKit()).setStyleSheet(styleSheet);
		setBodyRuleForEditorKit();
		setBodyRuleForDocument();
		getBar().repaint();
	}

	@Override
	public void showResults(final List<PlausibilityResult> results)
	{
		this.results = results;
		try
		{
			// invokeAndWait blocks until rendering is done and throws an Error if called on the
			// event dispatch thread; a null list is stored and nothing is rendered.
			SwingUtilities.invokeAndWait(new Runnable()
			{
				@Override
				public void run()
				{
					if (results != null)
					{
						showResultsFromIterator(results.iterator());
					}
				}
			});
		}
		catch (InvocationTargetException | InterruptedException e)
		{
			e.printStackTrace();
			messageDialogService.showError("Fehler", "Beim Laden der angegebenen Datei ist ein Fehler aufgetreten");
		}
	}
	
	@Override
	public void showResults()
	{
		try
		{
			// Re-renders the stored list later on the event dispatch thread; the catch covers only
			// the queueing, not failures inside run.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					if (PlausiResultBarImpl.this.results != null)
					{
						showResultsFromIterator(PlausiResultBarImpl.this.results.iterator());
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			messageDialogService.showError("Fehler", "Beim Laden der angegebenen Datei ist ein Fehler aufgetreten");
		}
	}
	
	JFrame errorWindow = null;

	@Override
	public JFrame getErrorWindow()
	{
		return errorWindow;
	}
	
	public void setErrorWindow(JFrame errorWindow)
	{
		this.errorWindow = errorWindow;
	}
	
	boolean showResultsInWindow = true;

	private void showResultsFromIterator (Iterator<PlausibilityResult> resultsIt)
	{
		String url = "inputstream://" + PlausiResultBarImpl.class.getCanonicalName() + ".resultStream";
		resultStream = createResultStream(resultsIt);
		
		try
		{
			createEditor(url);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			messageDialogService.showError("Fehler", "Beim Laden der angegebenen Datei ist ein Fehler aufgetreten");
		}
		
		try
		{
			// Closing a ByteArrayInputStream has no effect, so getStream still hands out a
			// readable stream afterwards.
			resultStream.close();
		}
		catch (IOException e)
		{
		}
		
		// The display target is read anew from the settings on every rendering.
		if (session.getSettings().isShowResultsInWindow())
		{
			showResultInWindow();
		}
		else
		{
			showResultIntegrated();
		}
	}
	
	private void showResultIntegrated()
	{
		// finish drops any frame and wraps the new editor in a fresh pane; added without a
		// constraint it goes to the BorderLayout center, and resize sets its height.
		finish();
		mainPanel.add(scrollPanel);
		mainPanel.setVisible(true);
		resize();
		mainWindow.raiseResultPane();
	}
	
	private void showResultInWindow ()
	{
		finish();
		mainWindow.hideResultPane();
		// finish has just set errorWindow to null, so a new frame is created on every call.
		if (errorWindow == null)
		{
			errorWindow = new JFrame();
		}
		
		errorWindow.setTitle("Ergebnisse der Plausibilitätsprüfung");
		errorWindow.setSize(1000,600);
		errorWindow.setLocation(200,200);
		errorWindow.getContentPane().add(scrollPanel);
		errorWindow.setVisible(true);
		errorWindow.setFocusableWindowState(true);
		// Lets setFocusIfNeeded focus this frame exactly once.
		newErrorWindow = true;
	}

	@Override
	public void finish()
	{
		if (errorWindow != null)
		{
			errorWindow.dispose();
			errorWindow = null;
		}
		// Requires scrollPanel from initBar; wrapping the current editor in a new pane is what
		// attaches a newly created editor to the display.
		scrollPanel.removeAll();
		mainPanel.remove(scrollPanel);
		scrollPanel = new JScrollPane(editor);
	}

	private ByteArrayInputStream createResultStream (Iterator<PlausibilityResult> resultsIt)
	{
		// An empty iterator yields only the wrapper markup; each result's HTML is followed by a
		// line break.
		StringBuilder resultBuff = new StringBuilder("<html><body><font size='4pt' face='Monospace'>");
		
		while(resultsIt.hasNext())
		{
			PlausibilityResult currentResult = resultsIt.next();
			// The Betrieb is looked up in the current file by the result's key, so a current file
			// must be set in the session.
			Betrieb currentBetrieb = session.getCurrentFile().getBetrieb(currentResult.getBetriebsSchluessel());
			resultBuff.append(plausibilityService.getResultAsHtmlString(currentResult, currentBetrieb, WinPlausiConstants.EDITOR_LINE_LENGTH));
			resultBuff.append("<br />");
		}
		resultBuff.append("</font></body></html>");

		session.getCurrentFile().setErrorFileContents(resultBuff.toString());
		// getBytes encodes with the platform default charset.
		return new ByteArrayInputStream(resultBuff.toString().getBytes());
	}

	private void createEditor(String url) throws IOException
	{
		// A new pane replaces the old one, so getEditor returns a different object afterwards and
		// the mouse listener is attached again; body rules are set before setPage so the loaded
		// page uses them.
		editor = new JEditorPane();
		editor.addMouseListener(this);
		editor.setContentType(TEXT_HTML);
		editor.setEditable(false);
		editor.setSelectionColor(Color.WHITE);
		setBodyRuleForEditorKit();
		setBodyRuleForDocument();
		editor.setPage(url);
		editor.setCaretPosition(0);
	}
	
	private boolean newErrorWindow = false;
	
	@Override
	public void setFocusIfNeeded ()
	{
		// Focus is requested only once per frame opened by showResultInWindow.
		if (getErrorWindow() != null && newErrorWindow)
		{
			getErrorWindow().requestFocus();
			newErrorWindow = false;
		}
	}

	private void setBodyRuleForEditorKit()
	{
		((HTMLEditorKit) editor.getEditorKit()).getStyleSheet().addRule(createBodyRule());
	}

	public static InputStream getStream()
	{
		return resultStream;
	}

	@Override
	public void loadResults(String resultString)
	{
		// doInBackground does nothing; all work happens in done on the event dispatch thread,
		// which swaps the text in, disposes the progress window and re-enables the main window.
		progressBarWindow.show("Betrieb wird geladen...");
		LoadResultTask task = new LoadResultTask(resultString);
		task.execute();
	}
	
	@Override
	public void saveResults(List<PlausibilityResult> results)
	{
		try
		{
			plausibilityService.saveResults(session.getCurrentFile(), results);
		}
		catch (IOException e)
		{
			messageDialogService.showError("Fehler", "Beim Speichern der Datei ist ein Fehler aufgetreten");
		}
	}

	@Override
	public void afterPropertiesSet()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				initBar();
			}
		});
	}

	private void initBar()
	{
		editor.setContentType(TEXT_HTML);
		editor.setEditable(false);
		editor.setSelectionColor(Color.WHITE);
		setBodyRuleForDocument();
		editor.addMouseListener(this);

		mainPanel.setLayout(new BorderLayout());

		scrollPanel = new JScrollPane();
		scrollPanel.setViewportView(editor);

		mainPanel.add(scrollPanel, BorderLayout.CENTER);
		// Stays hidden until the first integrated display makes it visible.
		mainPanel.setVisible(false);
	}

	private void setBodyRuleForDocument()
	{
		((HTMLDocument) editor.getDocument()).getStyleSheet().addRule(createBodyRule());
	}

	private String createBodyRule()
	{
		// For example fontsize 12 gives "body { font-family: <family>; font-size: 12.0pt; }".
		return BODY_FONT_FAMILY + font.getFamily() + FONT_SIZE + fontsize + PT;
	}

	@Override
	public void resize()
	{
		// For example a main window 800 pixels high gives a height of 200, while the width stays
		// the screen width.
		dim.setSize(dim.getWidth(), mainWindow.getWindow().getSize().getHeight() / 4d);
		mainPanel.setPreferredSize(dim);
		scrollPanel.setPreferredSize(dim);
	}

	public void setSession(WinPlausiSession session)
	{
		this.session = session;
	}

	@Override
	public void mouseClicked(final MouseEvent e)
	{
		// Queued so the highlighting runs after the current click event has been handled.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				prepareHighlight(e);
			}
		});
	}

	private final DefaultHighlighter.DefaultHighlightPainter highlightPainter = new DefaultHighlighter.DefaultHighlightPainter(Color.RED);

	private void prepareHighlight(MouseEvent e)
	{
		// Any earlier selection is collapsed and red highlights are cleared before the new click
		// is evaluated.
		if (editor.getSelectedText() != null)
		{
			editor.setCaretPosition(editor.getSelectionStart());
		}

		editor.setSelectionColor(Color.WHITE);
		editor.setSelectedTextColor(null);

		editor.getHighlighter().removeAllHighlights();

		// Die Tabelle muss gefüllt sein
		if (mainWindow.getToolBar().getPageSelection().getItemCount() > 0)
		{
			if (SwingUtilities.isLeftMouseButton(e))
			{
				editor.setSelectionColor(Color.WHITE);
				// select-word selects the word at the caret; it is upper-cased before matching, so
				// "v0012s03" also fits V, four digits, S, two digits, and matches() requires the
				// whole word to fit.
				execute("select-word");
				String selectedText = editor.getSelectedText();
				Matcher matcher = variablePattern.matcher(selectedText != null ? selectedText.toUpperCase() : "");

				doHighlight(matcher, highlightPainter);
			}
		}
	}

	private void doHighlight(Matcher matcher, Highlighter.HighlightPainter highlightPainter)
	{
		if (editor.getSelectedText() != null && matcher.matches())
		{
			editor.setSelectionColor(Color.RED);
			editor.setSelectedTextColor(Color.WHITE);

			// The selected text is passed as shown, not upper-cased.
			mainWindow.getTableModel().selectVariableByName(editor.getSelectedText());
			
			try
			{
				editor.getHighlighter().addHighlight(editor.getSelectionStart(), editor.getSelectionEnd(), highlightPainter);
			}
			catch (BadLocationException e)
			{
				// A failed highlight is only logged; the variable has already been selected in the
				// table.
				System.err.println(ERROR_BAD_LOCATION + e.getMessage());
			}
		}
		else
		{
			editor.setSelectionColor(Color.WHITE);
			editor.setSelectedTextColor(null);
		}
	}

	@Override
	public void mousePressed (MouseEvent e)
	{}

	@Override
	public JEditorPane getEditor()
	{
		return editor;
	}

	@Override
	public JPanel getBar()
	{
		return mainPanel;
	}

	private void execute(Object action)
	{
		// Action names missing from the map are ignored.
		Action editorAction = editor.getActionMap().get(action);
		if (editorAction != null)
		{
			editorAction.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, null, 0));
		}
	}

	public void setPlausibilityService(PlausibilityService plausibilityService)
	{
		this.plausibilityService = plausibilityService;
	}

	/**
	 * Swing Arbeitsthread zum Laden der Ergebnisse.
	 */
	private class LoadResultTask extends SwingWorker<Void, Void>
	{
		private String resultString = "";

		public LoadResultTask(String resultString)
		{
			this.resultString = resultString;
		}

		@Override
		public Void doInBackground()
		{
			return null;
		}

		@Override
		public void done()
		{
			// The old pane leaves the panel and the same editor, now holding resultString, is
			// wrapped in a new pane that is added back.
			PlausiResultBarImpl.this.scrollPanel.remove(editor);
			PlausiResultBarImpl.this.scrollPanel.revalidate();
			PlausiResultBarImpl.this.mainPanel.remove(scrollPanel);
			PlausiResultBarImpl.this.mainPanel.revalidate();

			editor.setEditable(false);
			editor.setSelectionColor(Color.WHITE);
			editor.setText(resultString);
			PlausiResultBarImpl.this.scrollPanel = new JScrollPane(editor);
			PlausiResultBarImpl.this.scrollPanel.revalidate();
			editor.setCaretPosition(0);
			PlausiResultBarImpl.this.mainPanel.add(scrollPanel);
			PlausiResultBarImpl.this.mainPanel.revalidate();

			progressBarWindow.dispose();
			PlausiResultBarImpl.this.mainWindow.getWindow().setEnabled(true);
			PlausiResultBarImpl.this.mainWindow.getWindow().setVisible(true);
		}
	}

	public void setMainWindow(MainWindow mainWindow)
	{
		this.mainWindow = mainWindow;
	}

	public void setProgressBarWindow(ProgressBarWindow progressBarWindow)
	{
		this.progressBarWindow = progressBarWindow;
	}

	public void setMessageDialogService(MessageDialogService messageDialogService)
	{
		this.messageDialogService = messageDialogService;
	}
	
	@Override
	public float getFontsize()
	{
		return fontsize;
	}
}

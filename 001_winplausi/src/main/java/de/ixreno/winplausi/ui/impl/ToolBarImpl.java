package de.ixreno.winplausi.ui.impl;

import de.ixreno.winplausi.core.constants.WinPlausiConstants;
import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.betrieb.BetriebsSchluessel;
import de.ixreno.winplausi.core.model.variable.Editor;
import de.ixreno.winplausi.core.model.variable.Formular;
import de.ixreno.winplausi.core.model.variable.Rechtsform;
import de.ixreno.winplausi.core.service.VariablenPlanService;
import de.ixreno.winplausi.core.util.DataUtil;
import de.ixreno.winplausi.core.util.FileLoaderException;
import de.ixreno.winplausi.core.util.Logger;
import de.ixreno.winplausi.core.util.TextUtils;
import de.ixreno.winplausi.ui.MainWindow;
import de.ixreno.winplausi.ui.ToolBar;
import de.ixreno.winplausi.ui.service.MessageDialogService;
import de.ixreno.winplausi.ui.util.ImageUtil;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

import org.springframework.beans.factory.InitializingBean;

public class ToolBarImpl implements ToolBar, InitializingBean {

	private MainWindow mainWindow;

	private int toolBarButtonWidth = WinPlausiConstants.Ui.INITIAL_WIDTH_BUTTONS;
	
	private int toolBarButtonHeight = WinPlausiConstants.Ui.INITIAL_HEIGHT_BUTTONS;
	
	private ActionListener toolBarListener;
	
	private JComboBox<Formular> pageSelection;

	private JPanel toolBarPanel;

	private String toolBarConfigFile;
	
	private JToolBar toolBar;

	private List<JButton> deactivateIfNoFileIsLoaded = null;
	
	private WinPlausiSession session;

	private MessageDialogService messageDialogService;

	/**
	 * Spring calls this after all setters have run. The UI is built later on the Swing event
	 * thread, so getPageSelection and getToolBarPanel return null until that queued init has run.
	 */
	public void afterPropertiesSet() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				init();
			}
		});
	}

	/**
	 * Only buttons whose config line set the fourth field to true are in this list.
	 */
	public void changeActiveForMarkedEntries(boolean active) {
		final Iterator<JButton> itemIterator = deactivateIfNoFileIsLoaded.iterator();
		while (itemIterator.hasNext()) {
			final JButton item = itemIterator.next();
			item.setEnabled(active);
		}
	}

	/**
	 * The icon is scaled to the configured button size. Action command and tooltip are trimmed, so
	 * spaces around the semicolons in the config line do not matter.
	 */
	private JButton createToolBarButton(String imagePath, String tooltipText, String actionCommand) throws IOException {
		final JButton button = new JButton();
		button.setIcon(ImageUtil.getResizedImageIcon(imagePath, toolBarButtonWidth, toolBarButtonHeight));
		button.setText(null);
		button.setActionCommand(actionCommand.trim());
		button.setToolTipText(tooltipText.trim());
		button.addActionListener(toolBarListener);
		return button;
	}

	public JComboBox<Formular> getPageSelection() {
		return pageSelection;
	}

	public JPanel getToolBarPanel() {
		return toolBarPanel;
	}

	private void init() {
		// The list must exist before loadToolBarButtonsFromConfig adds to it.
		if (deactivateIfNoFileIsLoaded == null) {
			deactivateIfNoFileIsLoaded = new ArrayList<>();
		}
		pageSelection = new JComboBox<Formular>();
		pageSelection.setPreferredSize(new Dimension(WinPlausiConstants.Ui.INITIAL_WIDTH_PAGESELECTION, WinPlausiConstants.Ui.INITIAL_HEIGHT_PAGESELECTION));
		pageSelection.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				// The handling is queued so it runs after the combo box has finished firing.
				// removeAllItems and addItem in setPageSelectionValues also trigger this listener.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						// After removeAllItems the combo box is empty and has no selection.
						if (pageSelection.getSelectedItem() == null) {
							return;
						}
						// Choosing the form that is already selected does nothing. Column widths
						// are saved before the form changes, so they are stored for the previous
						// form.
						if (!session.getSelectedForm().equals(pageSelection.getSelectedItem())) {

							mainWindow.saveColumnWidth();
							session.setSelectedForm((Formular) pageSelection
									.getSelectedItem());

							mainWindow.updateMainTable(false);

							mainWindow.zoom(0);
						}
					}
					
				});
			}
		});

		toolBar = new JToolBar(JToolBar.HORIZONTAL);
		// The toolBar must exist before this call. Configured buttons come first, then a separator
		// and the page selection.
		loadToolBarButtonsFromConfig();
		toolBar.setFloatable(false);
		toolBar.addSeparator();
		toolBar.add(pageSelection);

		toolBarPanel = new JPanel();
		toolBarPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		toolBarPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		toolBarPanel.add(toolBar);
	}

	/**
	 * The list is always cleared first; with no Betrieb selected it stays empty. The plan file
	 * depends on the session type, and {wj} is replaced by the fiscal year taken from the
	 * settings.
	 */
	public void setPageSelectionValues(BetriebsSchluessel schluessel) {
		if (session.getSelectedBetrieb() != null) {
			pageSelection.removeAllItems();
			if (session.isFsnSession()) {
				setFsnOrFisPageSelectionValues("variablenplan/{wj}/fsn.xml");
			} else if (session.isFisSession()) {
				setFsnOrFisPageSelectionValues("variablenplan/{wj}/fis.xml");
			} else {
				setLdwPageSelectionValues(schluessel,"variablenplan/{wj}/ldw.xml");
			}
		} else {
			pageSelection.removeAllItems();
		}
	}


	/**
	 * The first form of the first editor becomes the session's selected form. Any failure,
	 * including a missing plan file, shows the plan-not-found error, and items added before the
	 * failure stay in the list.
	 */
	private void setFsnOrFisPageSelectionValues(
		String variablenPlanFilename) {
		boolean isFirst = true;
		try {

			Logger.debug("-------- setFsnOrFisPageSelectionValues - start ");

			session.setActiveBereich(VariablenPlanService
				.getBereichFromFile(variablenPlanFilename.replace("{wj}", 
				DataUtil.getFiscalYearFromString(
				session.getSettings().getFiscalYear()))));

			Iterator<Editor> editorIter = session.getActiveBereich()
				.getEditoren().iterator();

			Logger.debug("-------- Iterator<Editor> editorIter = " + editorIter);

			while (editorIter.hasNext()) {

				Editor current = editorIter.next();

				Logger.debug("-------- Editor = " + current);

				Iterator<Formular> formIter = current.getFormulare()
					.iterator();

				while (formIter.hasNext()) {

					Formular currentForm = formIter.next();

					Logger.debug("-------- Formular = " + currentForm);

					if (isFirst) {
						session.setSelectedForm(currentForm);
						isFirst = false;
					}

					pageSelection.addItem(currentForm);

					if (pageSelection.getItemCount() > 0) {
						pageSelection.setSelectedIndex(0);
						pageSelection.setMaximumRowCount(
							pageSelection.getItemCount());
					}

					mainWindow.updateMainTable(false);

				}
			}
		}
		catch (FileLoaderException fle) {
			Logger.debug("-------- FileLoaderException !!!!!" + fle.getMessage());
			messageDialogService.showError("Fehler", WinPlausiConstants.Error.ERROR_PLAN_NOT_FOUND);
		}
		catch (Exception ex) {
			Logger.debug("-------- Exception !!!!!" + ex.getMessage());
			messageDialogService.showError("Fehler", WinPlausiConstants.Error.ERROR_PLAN_NOT_FOUND);
		}
	}

	/**
	 * Only editors with a Rechtsform matching the key's Rechtsform contribute forms. If none
	 * matches, the list stays empty and the selected form is left unchanged.
	 */
	private void setLdwPageSelectionValues(BetriebsSchluessel schluessel, 
		String variablenPlanFilename){

		boolean isFirst = true;

		try {

			session.setActiveBereich(
				VariablenPlanService.getBereichFromFile(
				variablenPlanFilename.replace("{wj}",
				DataUtil.getFiscalYearFromString(
				session.getSettings().getFiscalYear()))));

			Iterator<Editor> editorIter = session.getActiveBereich()
				.getEditoren().iterator();

			while (editorIter.hasNext()) {

				Editor current = editorIter.next();
				Iterator<Rechtsform> rechtsformIter = current.getRechtsformen()
					.iterator();

				while (rechtsformIter.hasNext()) {

					Rechtsform currentRechtsform = rechtsformIter.next();

					if (currentRechtsform.getCode() == schluessel.getRechtsform()) {

						Iterator<Formular> formIter = current
							.getFormulare().iterator();

						while (formIter.hasNext()) {

							Formular currentForm = formIter.next();

							if (isFirst) {
								session.setSelectedForm(currentForm);
								isFirst = false;
							}
							pageSelection.addItem(currentForm);
						}
					}
				}
			}

			if (pageSelection.getItemCount() > 0) {
				pageSelection.setSelectedIndex(0);
				// This lets the dropdown show every entry without scrolling.
				pageSelection.setMaximumRowCount(pageSelection.getItemCount());
			}

			mainWindow.updateMainTable(false);

		} catch (FileLoaderException fle) {
			Logger.debug("-------- FileLoaderException !!!!!" + fle.getMessage());
			messageDialogService.showError("Fehler", WinPlausiConstants.Error.ERROR_PLAN_NOT_FOUND);
		} catch (Exception ex) {
			Logger.debug("-------- Exception !!!!!" + ex.getMessage());
			messageDialogService.showError("Fehler", WinPlausiConstants.Error.ERROR_PLAN_NOT_FOUND);
		}
	}

	/**
	 * Lines starting with # are skipped. A line whose first field is "sep" adds a separator. Every
	 * other line needs four fields: "tooltip;image;actionCommand;flag". The flag counts as true
	 * only for "true" in any case.
	 */
	private void loadToolBarButtonsFromConfig() {
		final InputStream in = getClass().getResourceAsStream(toolBarConfigFile);
		final Scanner scan = new Scanner(in);
		scan.useDelimiter(TextUtils.LINE_SEPARATOR);

		while (scan.hasNext()) {
			final String currentLine = scan.next();
			
			if (!currentLine.startsWith("#")) {
				final StringTokenizer tok = new StringTokenizer(currentLine, ";");
	
				final String tooltipToken = tok.nextToken();

				if ("sep".equalsIgnoreCase(tooltipToken.trim())) {
					toolBar.addSeparator();
				}
				else {
					try {
						final String imageToken = tok.nextToken();
						final String actionCommandToken = tok.nextToken();
						final boolean deactivateIfNoFileLoaded = Boolean.parseBoolean(tok.nextToken());
	
						final JButton button = createToolBarButton(imageToken.trim(), tooltipToken.trim(), actionCommandToken);
						toolBar.add(button);
						
						if (deactivateIfNoFileLoaded) {
							deactivateIfNoFileIsLoaded.add(button);
						}
					} 
					catch (IOException ioe) {
						// If the image fails to load, only this button is skipped and the
						// remaining lines are still read.
						messageDialogService.showError("Fehler", "Beim Laden der Toolbar ist ein Fehler aufgetreten");
					}
				}
			}
		}
		
		scan.close();
	}
	
	public void setToolBarButtonHeight(int toolBarButtonHeight) {
		this.toolBarButtonHeight = toolBarButtonHeight;
	}

	public void setToolBarButtonWidth(int toolBarButtonWidth) {
		this.toolBarButtonWidth = toolBarButtonWidth;
	}

	public void setToolBarConfigFile(String toolBarConfigFile) {
		this.toolBarConfigFile = toolBarConfigFile;
	}

	public void setToolBarListener(ActionListener toolBarListener) {
		this.toolBarListener = toolBarListener;
	}

	public void setSession(WinPlausiSession session) {
		this.session = session;
	}

	public void setMainWindow(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}

	public void setMessageDialogService(MessageDialogService messageDialogService) {
		this.messageDialogService = messageDialogService;
	}
}

/*
 * Edits the session's Settings in a frame: a fiscal-year spinner, five option checkboxes and a
 * read-only working-directory field that is filled through a file chooser. The MainWindow
 * constructor copies its collaborators from the main window and then builds the controls.
 * showWindow disables the main window, copies the stored settings into the controls and shows the
 * frame. Ok runs saveSettings, then refreshes the main table and closes; Cancel resets only the
 * directory text and closes.
 */
package de.ixreno.winplausi.ui.impl;

import de.ixreno.winplausi.core.Shell;
import de.ixreno.winplausi.core.constants.WinPlausiConstants.Ui;
import de.ixreno.winplausi.core.model.Settings;
import de.ixreno.winplausi.core.service.RuleService;
import de.ixreno.winplausi.core.util.FileUtil;
import de.ixreno.winplausi.ui.MainWindow;
import de.ixreno.winplausi.ui.PlausiResultBar;
import de.ixreno.winplausi.ui.SettingsWindow;
import de.ixreno.winplausi.ui.listeners.EnableMainWindowOnCloseListener;
import de.ixreno.winplausi.ui.models.FiscalYearSpinnerModel;
import de.ixreno.winplausi.ui.service.FileChooserService;
import de.ixreno.winplausi.ui.service.MessageDialogService;
import de.ixreno.winplausi.ui.util.ImageUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsWindowImpl extends AbstractWindow implements
        SettingsWindow {
    /**
     * Title and text of the error dialog shown by saveSettings when the fiscal year changes while
     * the open file still has unsaved changes.
     */
    private static final String TITLE_BITTE_DATEI_SPEICHERN = "Änderungen in Datei noch nicht gespeichert";
    private static final String MESSAGE_BITTE_DATEI_SPEICHERN = "Bitte speichern Sie die Änderungen in Datei, bevor sie das Wirtschaftsjahr ändern";
    private static final Logger LOGGER = LoggerFactory.getLogger(SettingsWindowImpl.class);
    /**
     * Read once when the class loads, so changing the log level at runtime does not affect the
     * guarded debug blocks.
     */
    private static final boolean IS_DEBUG = LOGGER.isDebugEnabled();
    private MainWindow mainWindow;
    private JSpinner fiscalYearSpinner;
    private JCheckBox wholeCatalogueBox;
    private JCheckBox disableErrorsBox;
    private JCheckBox autoCalculateBox;
    private JCheckBox showResultsInWindowBox;
    private JCheckBox fromCellOnlyBox;

    private JTextField workDirBox;
    private JCheckBox rulefileCheckBox;
    private JTextField ruleFileBox;

    private FileChooserService fileChooserService;
    private WindowListener closeListener;
    private MessageDialogService messageDialogService;
    private Shell shell;
    private PlausiResultBar resultBar;

    /**
     * Creates only the frame and does not call init; the collaborators come through the setters
     * below.
     */
    public SettingsWindowImpl() {
        setWindow(new JFrame("Einstellungen"));
    }

    /**
     * Collaborators are copied before init because building the panels already reads getSession()
     * and may use messageDialogService for icon warnings.
     */
    public SettingsWindowImpl(MainWindow mainWindow) {
        this.mainWindow = mainWindow;
        this.resultBar = mainWindow.getResultBar();
        this.fileChooserService = mainWindow.getFileChooserService();
        this.session = mainWindow.getSession();
        this.messageDialogService = mainWindow.getMessageDialogService();
        this.shell = mainWindow.getShell();
        setWindow(new JFrame("Einstellungen"));
        init();
        getWindow().addWindowListener(new EnableMainWindowOnCloseListener(mainWindow) {
            @Override public void windowClosing(WindowEvent e) {
                super.windowClosing(e);
            }
        });
    }

    protected void init() {
        super.init();
        // use screen resolution
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the initial bounds using the configured size, e.g. a 1920-pixel screen and an
        // 800-pixel width give x = 560; the pack below then resizes to the preferred size but
        // keeps this location.
        int x = (dim.width - Ui.INITIAL_WIDTH_SETTINGSWINDOW) / 2;
        int y = (dim.height - Ui.INITIAL_HEIGHT_SETTINGSWINDOW) / 2;
        getWindow().setBounds(x, y, Ui.INITIAL_WIDTH_SETTINGSWINDOW, Ui.INITIAL_HEIGHT_SETTINGSWINDOW);
        getWindow().setLayout(new BorderLayout());
        getWindow().add(createOptionsPanel(), BorderLayout.CENTER);
        getWindow().add(createButtons(), BorderLayout.SOUTH);
        getWindow().setResizable(false);
        getWindow().addWindowListener(closeListener);
        getWindow().pack();
    }

    /**
     * Stacks three rows from top to bottom: fiscal year, option checkboxes, working directory.
     */
    private JPanel createOptionsPanel() {
        JPanel optionsPanel = new JPanel();
        JPanel fiscPanel = createFiscalYearPanel();
        JPanel checkBoxPanel = createCheckBoxPanel();
        JPanel workDirPanel = createWorkDirPanel();

        optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.PAGE_AXIS));
        optionsPanel.add(fiscPanel);
        optionsPanel.add(checkBoxPanel);
        optionsPanel.add(workDirPanel);
        return optionsPanel;
    }

    /**
     * Only creates and labels the boxes; their checked states are loaded from the settings in
     * showWindow each time the window opens.
     */
    private JPanel createCheckBoxPanel() {
        JPanel checkBoxPanel = new JPanel();
        this.wholeCatalogueBox = new JCheckBox();
        this.wholeCatalogueBox.setText("Ganzer Katalog");
        this.disableErrorsBox = new JCheckBox();
        this.disableErrorsBox.setText("Fehlerabschaltung");
        autoCalculateBox = new JCheckBox();
        autoCalculateBox.setText("auto. Berechnung");
        showResultsInWindowBox = new JCheckBox();
        showResultsInWindowBox.setText("Ergebnisse der Plausi in eigenem Fenster");
        fromCellOnlyBox = new JCheckBox();
        fromCellOnlyBox.setText("Nur mit dieser Zelle");

        checkBoxPanel.add(this.wholeCatalogueBox);
        checkBoxPanel.add(this.disableErrorsBox);
        checkBoxPanel.add(autoCalculateBox);
        checkBoxPanel.add(showResultsInWindowBox);
        checkBoxPanel.add(fromCellOnlyBox);
        return checkBoxPanel;
    }

    private JPanel createWorkDirPanel() {
        JPanel workDirPanel = new JPanel();
        JLabel workDirLabel = new JLabel("Arbeitsverzeichnis");
        JButton browseWorkDirButton = new JButton();

        // Starts with the stored working directory and is not editable, so the path can only
        // change through the browse button.
        workDirBox = new JTextField(getSession().getSettings().getWorkDirectory());
        // The width is fixed to the configured constant while the field keeps its natural height.
        workDirBox.setPreferredSize(new Dimension(Ui.INITIAL_WIDTH_WORKDIRBOX, (int) workDirBox.getPreferredSize()
                .getHeight()));
        // Caret at 0 keeps the start of a long path visible.
        workDirBox.setCaretPosition(0);
        workDirBox.setEditable(false);

        // A missing icon only produces a warning; the button is still added without an image.
        try {
            browseWorkDirButton.setIcon(ImageUtil.getResizedImageIcon("/images/Open.gif", Ui.INITIAL_WIDTH_BUTTONS, Ui.INITIAL_HEIGHT_BUTTONS));
        } catch (IOException ex) {
            messageDialogService.showWarning("Warnung", "Das Icon konnte nicht geladen werden: "
                    + "/images/Open.gif");
        }
        browseWorkDirButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Whatever string the chooser returns becomes the field text; it reaches the
                // settings only when Ok saves.
                workDirBox.setText(fileChooserService
                        .openWorkingDirectoryChooser(workDirBox.getText()));
            }
        });
        workDirPanel.add(workDirLabel);
        workDirPanel.add(workDirBox);
        workDirPanel.add(browseWorkDirButton);
        return workDirPanel;
    }

    private JPanel createRuleFilePanel() {
        JPanel ruleFilePanel = new JPanel();
        JLabel ruleFileLabel = new JLabel("Externes Regelwerk");
        JButton browseRuleFileButton = new JButton();

        ruleFileBox = new JTextField(getSession().getSettings().getWorkDirectory());
        ruleFileBox.setPreferredSize(new Dimension(Ui.INITIAL_WIDTH_WORKDIRBOX, (int) ruleFileBox.getPreferredSize()
                .getHeight()));
        ruleFileBox.setCaretPosition(0);
        ruleFileBox.setEditable(false);

        try {
            browseRuleFileButton.setIcon(ImageUtil.getResizedImageIcon("/images/Open.gif", Ui.INITIAL_WIDTH_BUTTONS, Ui.INITIAL_HEIGHT_BUTTONS));
        } catch (IOException ex) {
            messageDialogService.showWarning("Warnung", "Das Icon konnte nicht geladen werden: "
                    + "/images/Open.gif");
        }
        browseRuleFileButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ruleFileBox.setText(fileChooserService.openRuleFileChooser(ruleFileBox.getText()));
            }
        });

        this.rulefileCheckBox = new JCheckBox();
        rulefileCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JCheckBox cb = (JCheckBox) e.getSource();
                browseRuleFileButton.setEnabled(cb.isSelected());
            }
        });
        this.rulefileCheckBox.setSelected(RuleService.hasExternalRulefile());
        browseRuleFileButton.setEnabled(RuleService.hasExternalRulefile());

        ruleFilePanel.add(this.rulefileCheckBox);
        ruleFilePanel.add(ruleFileLabel);
        ruleFilePanel.add(ruleFileBox);
        ruleFilePanel.add(browseRuleFileButton);
        return ruleFilePanel;
    }

    private JPanel createFiscalYearPanel() {
        JPanel panel = new JPanel();
        // The spinner model is built for the session type and then set to the stored fiscal year.
        this.fiscalYearSpinner = new JSpinner(new FiscalYearSpinnerModel(getSession()
                .getSessionType()));
        this.fiscalYearSpinner.setValue(getSession().getSettings().getFiscalYear());
        JComponent field = this.fiscalYearSpinner.getEditor();
        JLabel label;
        // The label text depends only on whether the session is an FSN session.
        if (getSession().isFsnSession()) {
            label = new JLabel("Forstwirtschaftsjahr");
        } else {
            label = new JLabel("Kalender-/ Wirtschaftsjahr");
        }
        // Overrides just the width of the spinner editor and keeps its natural height.
        Dimension prefSize = field.getPreferredSize();
        prefSize = new Dimension(Ui.INITIAL_WIDTH_FISCAL_YEAR_SPINNER, prefSize.height);
        field.setPreferredSize(prefSize);
        panel.add(label);
        panel.add(this.fiscalYearSpinner);
        return panel;
    }

    private JPanel createButtons() {
        JPanel buttonPanel = new JPanel();
        JButton helpButton = new JButton("Hilfe");
        JButton okButton = new JButton("Ok");
        JButton cancelButton = new JButton("Abbruch");

        helpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    FileUtil.openFileWithDefaultEditor("Hilfe.pdf");
                } catch (IOException ex) {
                    messageDialogService.showError("Fehler",
                            "Beim Laden der angegebenen Datei ist ein Fehler aufgetreten");
                }
            }
        });
        // When saveSettings returns false (fiscal year changed with unsaved file changes), the
        // window stays open so the user can cancel or save the file first.
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (saveSettings()) {
                    mainWindow.updateMainTable(false);
                    close();
                }
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only the directory text needs resetting here, because showWindow reloads the
                // checkboxes and spinner from the settings on every opening but does not reload
                // this field.
                workDirBox.setText(getSession().getSettings().getWorkDirectory());
                close();
            }
        });
        buttonPanel.add(helpButton);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        return buttonPanel;
    }

    @Override
    public void setResultBar(PlausiResultBar resultBar) {
        this.resultBar = resultBar;
    }

    @Override
    public PlausiResultBar getResultBar() {
        return this.resultBar;
    }

    /**
     * Each opening discards edits left from an earlier cancelled session by copying the current
     * settings into the controls.
     */
    @Override
    public void showWindow() {
        Settings settings = getSession().getSettings();
        if (IS_DEBUG) {
            LOGGER.debug("settings \t\t\t\t" + settings);
            LOGGER.debug("isWholeCatalogue()\t" + settings.isWholeCatalogue());
            LOGGER.debug("isDisableErrors()  \t" + settings.isDisableErrors());
            LOGGER.debug("isAutoCalculate()  \t" + settings.isAutoCalculate());
            LOGGER.debug("isFromCellOnly()   \t" + settings.isFromCellOnly());
            LOGGER.debug("isShowResultsInWindow() " + settings.isShowResultsInWindow());
            LOGGER.debug("year={}\t\t\t\t", settings.getFiscalYear());
        }
        try {
            // The main window is disabled before the controls are filled, so if a later step
            // throws, it stays disabled and the exception is only logged before the frame is
            // shown.
            mainWindow.getWindow().setEnabled(false);
            LOGGER.debug("mainWindow.getWindow().setEnabled(false)");
            wholeCatalogueBox.setSelected(settings.isWholeCatalogue());
            disableErrorsBox.setSelected(settings.isDisableErrors());
            autoCalculateBox.setSelected(settings.isAutoCalculate());
            fromCellOnlyBox.setSelected(settings.isFromCellOnly());
            showResultsInWindowBox.setSelected(settings.isShowResultsInWindow());
            // rulefileCheckBox is created only by createRuleFilePanel, so it may still be null
            // here.
            if (rulefileCheckBox != null) {
                rulefileCheckBox.setSelected(RuleService.hasExternalRulefile());
            }
            if (IS_DEBUG) {
                LOGGER.debug("if (getSession().isLdwSession())");
            }
            fiscalYearSpinner.setValue(settings.getFiscalYear());
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
        }
        getWindow().setVisible(true);
    }

    /**
     * Returns false only when the fiscal year differs and the current file has unsaved changes;
     * then nothing is changed. Otherwise the rules are updated, every control value is copied into
     * Settings and true is returned, even when writing the settings fails and an error dialog is
     * shown.
     */
    private boolean saveSettings() {
        boolean closed = true;
        // Compares the stored year with the spinner value, e.g. stored "2019" and spinner "2020"
        // take the year-change path; equal values skip the file checks entirely.
        if (!getSession().getSettings().getFiscalYear().equals(fiscalYearSpinner.getValue())) {
            if (getSession() != null && getSession().getCurrentFile() != null) {
                if (getSession().getCurrentFile().isOpenChanges()) {
                    JOptionPane.showMessageDialog(null, MESSAGE_BITTE_DATEI_SPEICHERN,
                            TITLE_BITTE_DATEI_SPEICHERN, JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // With no unsaved changes the open file is closed, and its result decides below
                // whether the settings are written to disk.
                closed = fileChooserService.closePlausiFile();
            }
        }
        // Rules are reloaded for the chosen year before that year is stored in the settings.
        shell.updateRules((String) fiscalYearSpinner.getValue());
        getSession().getSettings().setFiscalYear((String) fiscalYearSpinner.getValue());
        getSession().getSettings().setDisableErrors(disableErrorsBox.isSelected());
        getSession().getSettings().setWholeCatalogue(wholeCatalogueBox.isSelected());
        getSession().getSettings().setAutoCalculate(autoCalculateBox.isSelected());
        getSession().getSettings().setFromCellOnly(fromCellOnlyBox.isSelected());
        getSession().getSettings().setWorkDirectory(workDirBox.getText());
        // The result bar is only notified when the window-display option actually changes, and
        // before the new value is stored.
        if (getSession().getSettings().isShowResultsInWindow() != showResultsInWindowBox
                .isSelected()) {
            if (resultBar != null) {
                resultBar.showResults();
            }
            getSession().getSettings().setShowResultsInWindow(showResultsInWindowBox.isSelected());
        }
        try {
            // The settings are written only when no file had to be closed or closing succeeded;
            // otherwise the new values stay only in memory.
            if (closed) {
                getSession().saveSettings();
            }
        } catch (IOException e) {
            messageDialogService.showError("Fehler",
                    "Beim Speichern der Datei ist ein Fehler aufgetreten");
        }
        return true;
    }

    private void saveRuleFileSetting() {
        if (rulefileCheckBox.isSelected()) {
            String filename = ruleFileBox.getText();
            RuleService.setExternalRulefile(filename);
            getSession().getSettings().setExternalRuleFile(filename);
        } else {
            RuleService.resetExternalRulefile();
            getSession().getSettings().setExternalRuleFile("");
        }
    }

    /**
     * These setters supply the collaborators for a window built with the no-argument constructor.
     */
    public void setFileChooserService(FileChooserService fileChooserService) {
        this.fileChooserService = fileChooserService;
    }

    public void setCloseListener(WindowListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setMainWindow(MainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void setMessageDialogService(MessageDialogService messageDialogService) {
        this.messageDialogService = messageDialogService;
    }

    public void setShell(Shell shell) {
        this.shell = shell;
    }
}

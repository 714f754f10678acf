/*
 * Shows the licence text in a window with accept and decline buttons, and gates the start of the
 * application on the user's choice. Accepting stores the flag in the settings, closes this window
 * and opens the main window. It then opens either the file given on the command line or the file
 * chooser. Declining or closing the window ends the program. init builds the decline button that
 * show relies on, and the main window and message dialog service must be set before the buttons or
 * the error paths are used.
 */
package de.ixreno.winplausi.ui.impl;

import de.ixreno.winplausi.WinPlausi;
import de.ixreno.winplausi.core.constants.WinPlausiConstants;
import de.ixreno.winplausi.core.util.WinPlausiCloser;
import de.ixreno.winplausi.ui.EulaWindow;
import de.ixreno.winplausi.ui.MainWindow;
import de.ixreno.winplausi.ui.service.FileChooserService;
import de.ixreno.winplausi.ui.service.MessageDialogService;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class EulaWindowImpl extends AbstractWindow implements EulaWindow {

    private JButton                  declineButton;
    private MainWindow               mainWindow;
    private MessageDialogService     messageDialogService;
    
    /**
     * Konstruktor
     */
    public EulaWindowImpl() {
        setWindow(new JFrame());
    }

    /**
     * Initialisiert das Fenster.
     */
    @Override
    protected void init() {
        super.init();
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // The window is half the screen width and 300 pixels high.
        dim.setSize(dim.getWidth() / 2.0, 300);
        getWindow().setPreferredSize(dim);
        getWindow().setLayout(new BorderLayout());
        
        // Erzeugen des Editors
        initScrollableEditor();
        
        // Erzeugung der Button-Pane
        getWindow().add(createButtonPane(), BorderLayout.SOUTH);
       
        // Schliessen des Fensters beendet das Programm
        getWindow().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    /**
     * Initialisiert den Editor
     */
    private void initScrollableEditor() {
        JEditorPane editor = new JEditorPane();
        editor.setEditable(false);
        editor.setLocale(Locale.GERMAN);
        
        // eula.txt is loaded from the classpath.
        URL contentUrl = getClass().getClassLoader().getResource( "eula.txt" );
        try {
            editor.setPage(contentUrl);
            // Takes the loaded text's bytes in the platform default encoding and decodes them
            // again as UTF-8.
            editor.setText( new String( editor.getText().getBytes(), "UTF-8") );
        } catch (IOException e) {
            // A load failure only shows a dialog, and the window still opens with whatever text
            // the editor holds.
            messageDialogService.showError("Fehler", "Beim Laden der angegebenen Datei ist ein Fehler aufgetreten");
        }
        editor.setFont(WinPlausiConstants.Ui.FONT_EULA);

        JScrollPane scroller = new JScrollPane(editor);
        getWindow().remove(scroller);
        getWindow().add(scroller, BorderLayout.CENTER);
    }

    /**
     * Erzeugeung der Button-Paneel
     * 
     * @return Das Paneel
     */
    private JPanel createButtonPane() {
        JPanel buttonPanel = new JPanel();
        JButton acceptButton = new JButton("Akzeptieren");
        acceptButton.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                acceptEula();
            }
        });

        declineButton = new JButton("Ablehnen");
        declineButton.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                // Declining ends the program with exit status 0.
                WinPlausiCloser.exit(0);
            }
        });

        buttonPanel.add(acceptButton);
        buttonPanel.add(declineButton);
        return buttonPanel;
    }

    /**
     * Hilfsmethode: Markiert den Eula als akzeptiert, schliesst dieses Fenster und oeffnet das Hauptfenster.
     */
    private void acceptEula() {
        // The flag is set before saving, so if saving fails it stays set in memory and the main
        // window still opens.
        getSession().getSettings().setEulaAccepted( true );

        try {
            getSession().saveSettings();
        } catch (IOException e1) {
            messageDialogService.showError("Fehler", "Beim Speichern der Datei ist ein Fehler aufgetreten");
        }

        close();        
        mainWindow.showMainWindow();
        // A command-line file that is not blank is opened directly; otherwise the file chooser is
        // shown.
        if ( WinPlausi.getCmdLineFile() != null && WinPlausi.getCmdLineFile().trim().length() > 0 ) {
            openFile();
        } else {
            openFileChooser();            
        }
   }

    /**
     * Oeffnet direkt den FileChooser
     */
    private void openFileChooser() {
        // The file chooser service is fetched by bean name from the application context.
        FileChooserService fileChooserService = (FileChooserService)WinPlausi.getContext().getBean( "fileChooserHelper" );
        fileChooserService.openPlausiFileChooser();        
    }

    /**
     * Oeffnet eine Datei direkt
     */
    private void openFile() {
        FileChooserService fileChooserService = (FileChooserService) WinPlausi.getContext().getBean( "fileChooserHelper" );
        fileChooserService.openWinPlausiFile( WinPlausi.getCmdLineFile() );
    }

    /**
     * Implementierung des Standardverhaltens, dass der Defaultbutton Decline auch selektiert ist.
     * Zudem wird das Fenster gezeigt.
     */
    @Override
    public void show() {
        // Making decline the default button means Enter declines unless focus is elsewhere.
        // declineButton exists only after init has run.
        declineButton.setDefaultCapable( true );
        getWindow().getRootPane().setDefaultButton( declineButton );
        getWindow().setVisible( true );
        getWindow().pack();
        declineButton.requestFocusInWindow();
    }

    public void setMainWindow(MainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void setMessageDialogService(MessageDialogService messageDialogService) {
        this.messageDialogService = messageDialogService;
    }

}

/*
 * Provides a Swing dialog that either creates a new Betrieb or rewrites the identifying key of an
 * already loaded one, depending on which showWindow overload opened it. The fields shown depend on
 * the session. FSN sessions show Waldbesitzart, Betriebsnummer and Land; all other sessions show
 * Buchstelle, Betriebsnummer, Land, Betriebsart and Rechtsform. Document and item listeners
 * re-check single fields as the user types, and validate() rechecks everything and also rejects
 * keys that already exist. On Ok, the Betrieb is built or updated, stored through BetriebService,
 * added to the session key cache and saved to the current file, after which the edit window is
 * reloaded and the main window is enabled again.
 */
package de.ixreno.winplausi.ui.impl;

import de.ixreno.winplausi.core.constants.WinPlausiConstants.Ui;
import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.betrieb.BetriebsKennung;
import de.ixreno.winplausi.core.model.betrieb.BetriebsSchluessel;
import de.ixreno.winplausi.core.service.BetriebService;
import de.ixreno.winplausi.core.service.betrieb.ValidationService;
import de.ixreno.winplausi.core.service.betrieb.WinPlausiFileService;
import de.ixreno.winplausi.core.util.Converter;
import de.ixreno.winplausi.core.util.DataUtil;
import de.ixreno.winplausi.ui.BetriebEditWindow;
import de.ixreno.winplausi.ui.BetriebskennungWindow;
import de.ixreno.winplausi.ui.MainWindow;
import de.ixreno.winplausi.ui.service.MessageDialogService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Ein Fenster, welches die Möglichkeit bietet einen neuen Betrieb in der
 * bestehenden WinPlausi-Datei zu erzeugen oder die Betriebskennung eines
 * ausgewählten Betriebs zu verändern.
 */
public class BetriebskennungWindowImpl extends AbstractWindow implements BetriebskennungWindow {

	
	/**
	 * The main window is disabled while this dialog is shown and enabled again by a successful Ok.
	 */
	private MainWindow mainWindow;
	/**
	 * Gets reloaded after Ok, and is brought to the front after cancel when it is visible.
	 */
	private BetriebEditWindow betriebEditWindow;
	
	
	private final JTextField buchstellenValue = new JTextField();
	/**
	 * The combo boxes are built in initializeComboBoxes during init. In FSN sessions
	 * rechtsFormValue and betriebsArtValue stay null, and waldArtValue stays null otherwise, so
	 * every access to them sits behind an isFsnSession branch.
	 */
	private JComboBox<String> landValue;
	private final JTextField betriebsNrValue = new JTextField();
	private JComboBox<String> rechtsFormValue;
	private JComboBox<String> betriebsArtValue;
	private JComboBox<String> waldArtValue;
	
	// Ist es nur ein neuer Betrieb? Oder soll der alte ersetzt werden?
	private boolean replaceBetrieb = true;

	// Das Betrieb Objekt, welches geladen wurde und ersetzt werden soll. Nur
	// relevant bei replaceBetrieb = true
	private Betrieb loadedBetrieb = null;

	/**
	 * It is registered on the frame in init, so it must be set before init runs.
	 */
	private WindowListener closeListener;
	
	/**
	 * A read-only, disabled text area with the window's background colour, used as a wrapping
	 * error line above the data panel.
	 */
	private final JTextArea errorLabel = new JTextArea();
	
	// Soll der Betrieb nach der Erzeugung ausgewählt werden?
	private boolean selectAfterCreation = true;


	/**
	 * Injected services. init and the validators read validationService, so it must be set before
	 * init.
	 */
	private ValidationService validationService;
	private MessageDialogService messageDialogService;
	private WinPlausiFileService winPlausiFileService;
	private BetriebService betriebService;
	private ActionListener helpMenuListener;
	

	/**
	 * Create the frame.
	 */
	public BetriebskennungWindowImpl() {
		setWindow(new JFrame("Betriebskennung"));
	}

	/**
	 * Initialisiere das Fenster
	 */
	protected void init() {
		// The combo boxes are created before the data panels are built, because both panel
		// builders add the combo box fields to the layout.
		super.init();
	    
		initializeComboBoxes();
		
		
	    getWindow().setLayout(new BorderLayout());
	    
	    errorLabel.setText("");
	    errorLabel.setEditable(false);
	    errorLabel.setEnabled(false);
	    errorLabel.setBackground(getWindow().getBackground());
	    errorLabel.setForeground(Color.RED);
	    getWindow().add(errorLabel, BorderLayout.NORTH);
	    
	    // Only one of the two data panels is built per session, so the listeners and fields of the
	    // other layout are never created.
	    if (getSession().isFsnSession()) {
	    	getWindow().add(createFsnDataPanel(), BorderLayout.CENTER);
	    }else {
	    	getWindow().add(createWinDataPanel(), BorderLayout.CENTER);
	    }
	    
	    getWindow().add(createButtonPanel(), BorderLayout.SOUTH);

	    // It registers whatever closeListener holds at this moment, so a later setCloseListener
	    // call has no effect on this frame.
	    getWindow().addWindowListener(closeListener);
	    
	    getWindow().pack();
	}
	
	private void initializeComboBoxes() {
		// Every list comes from ValidationService. The Betriebsart choices also depend on whether
		// the session is a FIS session. Each list is assumed to be non-empty, because
		// setSelectedIndex(0) would fail on an empty box.
		if (getSession().isFsnSession()) {
			waldArtValue = new JComboBox<String>(validationService.getAllowedValuesWaldart().toArray(new String[0]));
		}else {
			betriebsArtValue = new JComboBox<String>(validationService.getAllowedValuesBetriebsart(getSession().isFisSession()).toArray(new String[0]));
			betriebsArtValue.setSelectedIndex(0); 
		
			rechtsFormValue = new JComboBox<String>(validationService.getAllowedValuesRechtsform().toArray(new String[0]));
			rechtsFormValue.setSelectedIndex(0); 
		}

	    landValue = new JComboBox<String>(validationService.getAllowedValuesLand().toArray(new String[0]));
	    landValue.setSelectedIndex(0); 

	}

	
	/**
	 * All label and value pairs share one GridBagConstraints. The label goes in column 0 and the
	 * value in column 1, and gridy sets the row: Buchstelle, Betriebsnummer, Land, Betriebsart,
	 * then Rechtsform.
	 */
	private JPanel createWinDataPanel() {
		JPanel dataPanel = new JPanel();
		
		GridBagConstraints c = new GridBagConstraints();
		dataPanel.setLayout(new GridBagLayout());
		
		JLabel buchstellenLabel = new JLabel("Buchstelle");  		
		JLabel landLabel = new JLabel("Land");  		
		JLabel betriebsNrLabel = new JLabel("Betriebsnummer");  		
		JLabel betriebsArtLabel = new JLabel("Betriebsart");  		
		JLabel rechtsFormLabel = new JLabel("Rechtsform");  		
		
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(Ui.BETRIEBKENNUNG_DATAPANEL_INSET_TOP, Ui.BETRIEBKENNUNG_DATAPANEL_INSET_LEFT, 0, 0); 
		
		c.gridx = 0;
		c.gridy = 0;
		dataPanel.add(buchstellenLabel, c);
		
		c.gridx = 1;
		c.gridy = 0;
		dataPanel.add(buchstellenValue, c);
		
		// Any text change re-checks only this field's border. The error line at the top is updated
		// only by validate().
		buchstellenValue.getDocument().addDocumentListener(new DocumentListener() {
			 public void changedUpdate(DocumentEvent e) {
				 validateBuchstelle();
		    }
		    public void removeUpdate(DocumentEvent e) {
		    	validateBuchstelle();
		    }
		    public void insertUpdate(DocumentEvent e) {
		    	validateBuchstelle();
		    }
		});

		
		c.gridx = 0;
		c.gridy = 1;
		dataPanel.add(betriebsNrLabel, c);
		
		c.gridx = 1;
		c.gridy = 1;
		dataPanel.add(betriebsNrValue, c);
		betriebsNrValue.getDocument().addDocumentListener(new DocumentListener() {
		    public void changedUpdate(DocumentEvent e) {
		    	validateBetriebsNr();
		    }
		    public void removeUpdate(DocumentEvent e) {
		    	validateBetriebsNr();
		    }
		    public void insertUpdate(DocumentEvent e) {
		    	validateBetriebsNr();
		    }
		});
		
		c.gridx = 0;
		c.gridy = 2;
		dataPanel.add(landLabel, c);
		
		c.gridx = 1;
		c.gridy = 2;
		dataPanel.add(landValue, c);
		// Changing the selection re-checks only the Land border. There is no such listener on
		// Rechtsform, so its border changes only when validate() runs.
		landValue.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent arg0) {
				validateLand();
			}
		});
		
		c.gridx = 0;
		c.gridy = 3;
		dataPanel.add(betriebsArtLabel, c);
		
		c.gridx = 1;
		c.gridy = 3;
		dataPanel.add(betriebsArtValue, c);
		betriebsArtValue.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent arg0) {
				validateBetriebsArt();
			}
		});

		
		c.gridx = 0;
		c.gridy = 4;
		dataPanel.add(rechtsFormLabel, c);
		
		c.gridx = 1;
		c.gridy = 4;
		dataPanel.add(rechtsFormValue, c);

		return dataPanel;
	}

	/**
	 * This is the FSN layout. It has no Buchstelle row, and Waldbesitzart takes row 0.
	 * Waldbesitzart has no listener, so its red or black border is set only by validateFsn.
	 */
	private JPanel createFsnDataPanel() {
		JPanel dataPanel = new JPanel();
		
		GridBagConstraints c = new GridBagConstraints();
		dataPanel.setLayout(new GridBagLayout());

		JLabel landLabel = new JLabel("Land");  		
		JLabel betriebsNrLabel = new JLabel("Betriebsnummer");  		
		JLabel waldArtLabel = new JLabel("Waldbesitzart");  		
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(Ui.BETRIEBKENNUNG_DATAPANEL_INSET_TOP, Ui.BETRIEBKENNUNG_DATAPANEL_INSET_LEFT, 0, 0); 
		
		c.gridx = 0;
		c.gridy = 0;
		dataPanel.add(waldArtLabel, c);
		
		c.gridx = 1;
		c.gridy = 0;
		dataPanel.add(waldArtValue, c);

		c.gridx = 0;
		c.gridy = 1;
		dataPanel.add(betriebsNrLabel, c);
		
		c.gridx = 1;
		c.gridy = 1;
		dataPanel.add(betriebsNrValue, c);
		betriebsNrValue.getDocument().addDocumentListener(new DocumentListener() {
		    public void changedUpdate(DocumentEvent e) {
		    	validateBetriebsNr();
		    }
		    public void removeUpdate(DocumentEvent e) {
		    	validateBetriebsNr();
		    }
		    public void insertUpdate(DocumentEvent e) {
		    	validateBetriebsNr();
		    }
		});
		
		c.gridx = 0;
		c.gridy = 2;
		dataPanel.add(landLabel, c);
		
		c.gridx = 1;
		c.gridy = 2;
		dataPanel.add(landValue, c);
		landValue.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent arg0) {
				validateLand();
			}
		});


		return dataPanel;
	}

	
	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());

	    JButton helpButton = new JButton("Hilfe");
	    helpButton.setActionCommand("Inhalt");
	    // The listener registered is the value helpMenuListener holds when the panel is built. The
	    // action command "Inhalt" is what that listener receives.
	    helpButton.addActionListener(helpMenuListener);
	    JButton okButton = new JButton("Ok");
	    okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okAction();
			}
		});
	    
	    JButton cancelButton = new JButton("Abbruch");
	    cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelAction();
			}
		});

	    
	    buttonPanel.add(helpButton);
	    buttonPanel.add(okButton);
	    buttonPanel.add(cancelButton);
	    
	    return buttonPanel;
	}

	
	/**
	 * The dialog is closed first. The file's open-changes flag is then forced to true. When the
	 * edit window is visible, a later event-queue task brings it to the front and restores the
	 * flag's earlier value. When the edit window is not visible, the flag stays true.
	 */
	private void cancelAction() {
		//Abbrechen
		close();
		
		// das Speichern der Datei muss nun wieder aktiv sein:
		final boolean originalChangeLevel = getSession().getCurrentFile().isOpenChanges();
		getSession().getCurrentFile().setOpenChanges(true);

		if (betriebEditWindow.getWindow().isVisible()) {
			EventQueue.invokeLater(new Runnable() {

				@Override
				public void run() {
					betriebEditWindow.getWindow().toFront();
					betriebEditWindow.getWindow().repaint();
					getSession().getCurrentFile().setOpenChanges(originalChangeLevel);
				}
			});
		}

	}
	
	/**
	 * Nothing happens unless validate() passes, and in that case the dialog stays open with red
	 * borders. When replacing, the freshly built Betrieb is discarded. The old one is removed from
	 * the service and the cache while it still carries its old key, and only then does
	 * getBetriebForUpdate overwrite that key in place.
	 */
	private void okAction() {
		if (validate()) {
			
			Betrieb betrieb = createNewBetrieb();

			if (replaceBetrieb) {
				// wenn der alte Betrieb ersetzt werden soll:
				betriebService.removeBetrieb(loadedBetrieb);
				getSession().removeBetriebFromSchluesselCache(loadedBetrieb);
				betrieb = getBetriebForUpdate();
			}

			addBetriebToFile(betrieb);

			// Der geänderte Betrieb ist natürlich jetzt selektiert
			// (sofern statt dessens nicht anders gewünscht)
			betriebEditWindow.reload();
			mainWindow.getWindow().setEnabled(true);
			
			getWindow().setVisible(false);
		}
	}

	/*
	 * Fügt einen neuen Betrieb in das Datenmodell
	 */
	private void addBetriebToFile(Betrieb betrieb) {
		// Both branches store the Betrieb and add it to the key cache. When replacing, the
		// selection moves to the updated Betrieb only if the old one was the selected Betrieb.
		// selectAfterCreation keeps the value from the last showWindow(boolean) call, because
		// showWindow(Betrieb) does not set it.
		if (replaceBetrieb) {
			// wenn der alte Betrieb ersetzt werden soll:
			betriebService.storeBetrieb(betrieb);
			addBetriebToSchluesselCache(betrieb);
			if ((getSession().getSelectedBetrieb() != null)
					&& (getSession().getSelectedBetrieb().equals(loadedBetrieb)) && selectAfterCreation) {
				getSession().setSelectedBetrieb(betrieb);
			}
		} else {
			// Wenn ein neuer Betrieb angelegt wurde
			betriebService.storeBetrieb(betrieb);
			addBetriebToSchluesselCache(betrieb);
			if (selectAfterCreation) {
				// der neue Betrieb wurde natürlich direkt ausgewählt
				// (sofern statt dessens nicht anders gewünscht)
				getSession().setSelectedBetrieb(betrieb);
			}
		}
		
		// A failed save only shows an error dialog. The Betrieb stays stored and the toolbar is
		// still updated below.
		try {
			winPlausiFileService.saveFile(getSession().getCurrentFile());
		} catch (IOException e) {
			messageDialogService.showError("Fehler", "Beim Speichern der Datei ist ein Fehler aufgetreten");
		}

		mainWindow.getToolBar().setPageSelectionValues(betrieb.getSchluessel());

	}

	/**
	 * Fügt einen Betrieb der Auswahl Liste hinzu
	 * 
	 * @param betrieb
	 */
	private void addBetriebToSchluesselCache(Betrieb betrieb) {
		// Builds a cache entry from the stored Betrieb. Betriebsart and Rechtsform come from its
		// key, and the other identifying values come from the Betrieb's own getters. Two further
		// values are copied from its data fields "0029s02" and "0016s02".
		BetriebsKennung kennung = new BetriebsKennung();
		kennung.setBetriebsart(betrieb.getSchluessel().getBetriebsart());
		kennung.setBetriebsnummer(betrieb.getBetriebsnummer());
		kennung.setBuchstelle(betrieb.getBuchstelle());
		kennung.setLand(betrieb.getLand());
		kennung.setWaldBesitzArt(betrieb.getWaldBesitzArt());
		kennung.setRechtsform(betrieb.getSchluessel().getRechtsform());
		
		kennung.setFehlerKennzeichen(betrieb.getBetriebsdatenManager().getField("0029s02"));
		kennung.setLastCheck(betrieb.getBetriebsdatenManager().getField("0016s02"));
		getSession().addToSchluesselCache(kennung);
	}

	/**
	 * Changes loadedBetrieb in place rather than copying it. Each key value is written both to the
	 * BetriebsSchluessel and to the matching data field. The field "0001s02" receives the
	 * Waldbesitzart in FSN sessions and the Buchstelle otherwise.
	 */
	private Betrieb getBetriebForUpdate() {
		Betrieb betrieb;
		betrieb = loadedBetrieb;
		if (getSession().isFsnSession()) {
			betrieb.getSchluessel().setWaldBesitzArt(getWaldBesitzArtFromSelection());
			betrieb.getBetriebsdatenManager().addField("0001s02", new BigDecimal(getWaldBesitzArtFromSelection()));
		}else {
			// Converter parses the text, so entered leading zeros, such as "0042" for 42, still
			// give the same int stored in the key.
			betrieb.getSchluessel().setBuchstelle(Converter.stringToBigDec(buchstellenValue.getText()).intValue());
			betrieb.getBetriebsdatenManager().addField("0001s02", Converter.stringToBigDec(buchstellenValue.getText()));
			betrieb.getSchluessel().setBetriebsart(getBetriebsartIdFromSelection());
			betrieb.getBetriebsdatenManager().addField("0019s02", new BigDecimal(getBetriebsartIdFromSelection()));
			betrieb.getSchluessel().setRechtsform(getRechtsformIdFromSelection());
			betrieb.getBetriebsdatenManager().addField("0020s02", new BigDecimal(getRechtsformIdFromSelection()));
		}

		betrieb.getSchluessel().setBetriebsnummer(Converter.stringToBigDec(betriebsNrValue.getText()).intValue());
		betrieb.getBetriebsdatenManager().addField("0002s02", Converter.stringToBigDec(betriebsNrValue.getText()));
		betrieb.getSchluessel().setLand(getLandIdFromSelection());
		betrieb.getBetriebsdatenManager().addField("0003s02", new BigDecimal(getLandIdFromSelection()));
	
		return betrieb;
	}

	/**
	 * The FSN and Win keys come from different factory methods. Both parse the Betriebsnummer with
	 * Integer.parseInt, which relies on validate() having already accepted the text.
	 * Betriebsnummer and Land are then written again below, in the same form used by
	 * getBetriebForUpdate.
	 */
	private Betrieb createNewBetrieb() {
		Betrieb betrieb;
		
		if (getSession().isFsnSession()) {
			BetriebsSchluessel schluessel = BetriebsSchluessel.createFsnSchluessel(
					Integer.parseInt(betriebsNrValue.getText()),
					getWaldBesitzArtFromSelection(),
					getLandIdFromSelection());
    		betrieb = new Betrieb(schluessel); 		
    		betrieb.getBetriebsdatenManager().addField("0001s02", new BigDecimal(getWaldBesitzArtFromSelection()));

		}else {
			BetriebsSchluessel schluessel = BetriebsSchluessel.createWinSchluessel(Integer.parseInt(betriebsNrValue.getText()), Integer.parseInt(buchstellenValue.getText()),
					getLandIdFromSelection());
			schluessel.setBetriebsart(getBetriebsartIdFromSelection());
			schluessel.setRechtsform(getRechtsformIdFromSelection());
    		betrieb = new Betrieb(schluessel); 		
    		betrieb.getBetriebsdatenManager().addField("0001s02", Converter.stringToBigDec(buchstellenValue.getText()));
    		betrieb.getBetriebsdatenManager().addField("0019s02", new BigDecimal(getBetriebsartIdFromSelection()));
    		betrieb.getBetriebsdatenManager().addField("0020s02", new BigDecimal(getRechtsformIdFromSelection()));

		}
		
		betrieb.getSchluessel().setBetriebsnummer(Converter.stringToBigDec(betriebsNrValue.getText()).intValue());
		betrieb.getBetriebsdatenManager().addField("0002s02", Converter.stringToBigDec(betriebsNrValue.getText()));
		betrieb.getSchluessel().setLand(getLandIdFromSelection());
		betrieb.getBetriebsdatenManager().addField("0003s02", new BigDecimal(getLandIdFromSelection()));
	
		return betrieb;
	}

	/**
	 * The number before the first '-' in the selected item is taken. For example, an item "5 - x"
	 * gives the substring "5 ", which trims to 5. An item without '-' is parsed whole, and if that
	 * fails the result is -1 instead of an exception.
	 */
	private int getLandIdFromSelection() {
		String landString = (String) landValue.getSelectedItem();
		if (landString.indexOf('-') > -1) {
			return Integer.parseInt(landString.substring(0, landString.indexOf('-')).trim());
		}else {
			try {
				return Integer.parseInt(landString);
			}catch (NumberFormatException e) {
			}
		}
		return -1;
	}
	/**
	 * Uses the same prefix rule as getLandIdFromSelection, except that an item that is not a
	 * number throws NumberFormatException here.
	 */
	private int getWaldBesitzArtFromSelection() {
		String waldString = (String) waldArtValue.getSelectedItem();
		if (waldString.indexOf('-') > -1) {
			return Integer.parseInt(waldString.substring(0, waldString.indexOf('-')).trim());
		}else {
			return Integer.parseInt(waldString);
		}
	}
	
	/**
	 * Uses the same prefix rule. This box exists only outside FSN sessions.
	 */
	private int getBetriebsartIdFromSelection() {
		String betriebsartString = (String) betriebsArtValue.getSelectedItem();
		if (betriebsartString.indexOf('-') > -1) {
			return Integer.parseInt(betriebsartString.substring(0, betriebsartString.indexOf('-')).trim());
		}else {
			return Integer.parseInt(betriebsartString);
		}
	}

	private int getRechtsformIdFromSelection() {
		String rechtsformString = (String) rechtsFormValue.getSelectedItem();
		if (rechtsformString.indexOf('-') > -1) {
			return Integer.parseInt(rechtsformString.substring(0, rechtsformString.indexOf('-')).trim());
		}else {
			return Integer.parseInt(rechtsformString);
		}
	}


	/**
	 * Fills the Win fields from the Betrieb's key. DataUtil formats the Betriebsnummer and
	 * Buchstelle for display, and the combo boxes are matched by the numeric prefix of their
	 * items. The validators then run, so the borders reflect the loaded values before the window
	 * is shown.
	 */
	private void loadWinBetrieb(Betrieb betrieb) {
	    BetriebsSchluessel schluessel = betrieb.getSchluessel(); 
	    betriebsNrValue.setText(DataUtil.enrichBetriebsNummer(schluessel.getBetriebsnummer()));
	    buchstellenValue.setText(DataUtil.enrichBuchstelle(schluessel.getBuchstelle()));
	    
	    preselect(Integer.toString(schluessel.getBetriebsart()), betriebsArtValue);

	    preselect(Integer.toString(schluessel.getRechtsform()), rechtsFormValue);

	    preselect(Integer.toString(schluessel.getLand()), landValue);

	    preselect(Integer.toString(schluessel.getBetriebsart()), betriebsArtValue);

	    validateBetriebsNr();
	    validateBuchstelle();
	    validateLand();
	    validateBetriebsArt();

	    loadedBetrieb = betrieb;
	}
	
	/**
	 * Index 0 is selected first, so it remains the selection when no item matches. The scan stops
	 * at the first item that starts with value. It is a plain prefix test, so value "1" would also
	 * match an item "12 - x" if that item came first.
	 */
	private void preselect(final String value, JComboBox<String> comboBox) {
		boolean notSet = true;
		comboBox.setSelectedIndex(0);
		int i = 0;
		do {
			if ((comboBox != null) && (comboBox.getItemAt(i) != null) && (comboBox.getItemAt(i).startsWith(value))) {
				comboBox.setSelectedIndex(i);
				notSet = false;
			}
			i++;
		}while (notSet && (i < comboBox.getItemCount()));
	}

	/**
	 * Unlike preselect, both loops run to the end and keep the last matching index. Land items
	 * must start with the number followed by a space, so 1 matches "1 - x" but not "12 - x".
	 */
	private void loadFsnBetrieb(Betrieb betrieb) {
	    BetriebsSchluessel schluessel = betrieb.getSchluessel(); 
	    betriebsNrValue.setText(Integer.toString(betrieb.getSchluessel().getBetriebsnummer()));
	    
	    for (int i = 0; i < waldArtValue.getItemCount(); i++) {
	    	if (waldArtValue.getItemAt(i).startsWith(DataUtil.enrichBuchstelle(schluessel.getWaldBesitzArt()))) {
	    		waldArtValue.setSelectedIndex(i);
	    	}
	    }

	    for (int i = 0; i < landValue.getItemCount(); i++) {
	    	if (landValue.getItemAt(i).startsWith(Integer.toString(betrieb.getSchluessel().getLand()) + " ")) {
	    		landValue.setSelectedIndex(i);
	    	}
	    }
	    
	    loadedBetrieb = betrieb;
		
	}
	
	/**
	 * Clears the text fields and puts each combo box of the current layout back to index 0, which
	 * validation treats as no choice.
	 */
	private void resetValueFields() {
		betriebsNrValue.setText("");
		landValue.setSelectedIndex(0);
		if (getSession().isFsnSession()) {
			waldArtValue.setSelectedIndex(0);
		}else {
		    buchstellenValue.setText("");
			betriebsArtValue.setSelectedIndex(0);
			rechtsFormValue.setSelectedIndex(0);
		}
	}
	
	/**
	 * Create mode. It clears the fields and any loaded Betrieb, then disables the main window.
	 * validate() runs before showing, so the empty required fields are already marked red when the
	 * dialog appears.
	 */
	@Override
	public void showWindow(final boolean selectAfterCreation) {
		this.selectAfterCreation = selectAfterCreation;
		replaceBetrieb = false;
		loadedBetrieb = null;
		resetValueFields();
		mainWindow.getWindow().setEnabled(false);
		validate();
		getWindow().setVisible(true);
		
	}
	
	/**
	 * Replace mode. It loads the Betrieb into the fields, and loadedBetrieb lets the duplicate
	 * check accept the Betrieb's own unchanged key.
	 */
	@Override
	public void showWindow(final Betrieb betrieb) {
		replaceBetrieb = true;
		if (getSession().isFsnSession()) {
			loadFsnBetrieb(betrieb);
		}else {
			loadWinBetrieb(betrieb);
		}
		mainWindow.getWindow().setEnabled(false);
		validate();
		getWindow().setVisible(true);
		
	}
	/**
	 * setCloseListener.
	 * 
	 * @param closeListener
	 */
	public void setCloseListener(final WindowListener closeListener) {
		this.closeListener = closeListener;
	}

	/**
	 * Checks the fields first. Index 0 of Waldbesitzart counts as not chosen. Only when all fields
	 * pass are all existing keys scanned. A key with the same Betriebsnummer, Land and
	 * Waldbesitzart is a duplicate, unless the entered values equal those of loadedBetrieb.
	 */
	private boolean validateFsn(){
		boolean noErrorBetriebsnr = validateBetriebsNr();
		boolean noErrorLand = validateLand();
		boolean errorFree = noErrorBetriebsnr && noErrorLand;
		if (waldArtValue.getSelectedIndex() == 0) {
			errorFree = false;
			waldArtValue.setBorder(BorderFactory.createLineBorder(Color.red));
		}else {
			waldArtValue.setBorder(BorderFactory.createLineBorder(Color.black));
		}
		if (errorFree) {
			int betrNr = Converter.stringToBigDec(betriebsNrValue.getText()).intValue();
			int land = getLandIdFromSelection();
			int waldBesitzArt = getWaldBesitzArtFromSelection();
			boolean isSameKey = loadedBetrieb != null && loadedBetrieb.getBetriebsnummer() == betrNr
					&& loadedBetrieb.getLand() == land && loadedBetrieb.getWaldBesitzArt() == waldBesitzArt;
			for (BetriebsSchluessel schluessel : betriebService.findAllSchluessel()) {
				if (!isSameKey && schluessel.getBetriebsnummer() == betrNr && schluessel.getLand() == land
						&& schluessel.getWaldBesitzArt() == waldBesitzArt) {
					errorFree = false;
					betriebsNrValue.setBorder(BorderFactory.createLineBorder(Color.red));
					landValue.setBorder(BorderFactory.createLineBorder(Color.red));
				}
			}
		}

		return errorFree;
	}

	/**
	 * All five field validators always run, because the results are stored before being combined,
	 * so every faulty field gets its red border. The duplicate check asks BetriebService by
	 * Betriebsnummer, Land and Buchstelle. A match is allowed only when the entered key equals the
	 * key of loadedBetrieb.
	 */
	private boolean validateWin(ValidationService validationService){
		boolean errorFree = true;

		boolean noErrorBuchstelle = validateBuchstelle();
		boolean noErrorBetriebsnr = validateBetriebsNr();
		boolean noErrorLand = validateLand();
		boolean noErrorBetriebsArt = validateBetriebsArt();
		boolean noErrorRechtsform = validateRechtsform();
		
		if (noErrorBuchstelle && noErrorBetriebsnr && noErrorLand && noErrorBetriebsArt && noErrorRechtsform) {
			BetriebsSchluessel schluessel;
			errorFree = true;
			int betrNr = Converter.stringToBigDec(betriebsNrValue.getText()).intValue(); 
			int land = getLandIdFromSelection();
			int buchstelle = Converter.stringToBigDec(buchstellenValue.getText()).intValue();
			boolean isSameKey = false; 
			if (loadedBetrieb != null) {
				schluessel = BetriebsSchluessel.createWinSchluessel(betrNr, buchstelle, land);
				if (schluessel.equals(loadedBetrieb.getSchluessel())) {
					isSameKey = true;
				}
			}
			
			// Black borders are set on the three key fields here, which clears red borders left by
			// an earlier duplicate result.
			if (betriebService.isBetriebExisting(betrNr, land, buchstelle) && !isSameKey) {
				errorFree = false;
				betriebsNrValue.setBorder(BorderFactory.createLineBorder(Color.red));
				buchstellenValue.setBorder(BorderFactory.createLineBorder(Color.red));
				landValue.setBorder(BorderFactory.createLineBorder(Color.red));
			}else {
				betriebsNrValue.setBorder(BorderFactory.createLineBorder(Color.black));
				buchstellenValue.setBorder(BorderFactory.createLineBorder(Color.black));
				landValue.setBorder(BorderFactory.createLineBorder(Color.black));
			}

		}else {
			errorFree = false;
		}
		return errorFree;
	}
	
	/**
	 * It is shared between validate() and validateRechtsform. validate() resets it to true, and
	 * validateRechtsform can set it to false.
	 */
	private boolean errorFree = true;

	/**
	 * The result is false if the session-specific check fails or if errorFree was cleared during
	 * it. It shows or hides the error line to match, so it is also called when the window opens.
	 */
	private boolean validate(){
		errorFree = true;
		boolean subErrorFree = true;
		
		if (getSession().isFsnSession()) {
			subErrorFree = validateFsn();
		}else {
			subErrorFree = validateWin(validationService);
		}
		
		if (errorFree && subErrorFree) {
			errorLabel.setText("");
			errorLabel.setWrapStyleWord(true);
			errorLabel.setLineWrap(true);
		    errorLabel.setEditable(false);
		    errorLabel.setEnabled(false);	 
		    errorLabel.setVisible(false);
		}else {
			errorFree = false;
			errorLabel.setText("Bitte beheben Sie die markierten Fehler um fortzufahren.");
			errorLabel.setWrapStyleWord(true);
			errorLabel.setLineWrap(true);
		    errorLabel.setEditable(false);
		    errorLabel.setEnabled(true);	    
		    errorLabel.setVisible(true);
		}
		return errorFree;
	}

	/**
	 * validateRechtsform.
	 */
	private boolean validateRechtsform() {
		// Index 0 counts as not chosen. Besides returning false, it also clears the shared
		// errorFree field.
		if (rechtsFormValue.getSelectedIndex() == 0) {
			errorFree = false;
			rechtsFormValue.setBorder(BorderFactory.createLineBorder(Color.red));
			return false; 
		}else {
			rechtsFormValue.setBorder(BorderFactory.createLineBorder(Color.black));
		}		
		return true;
	}
	/**
	 * validateBuchstelle.
	 */
	private boolean validateBuchstelle() {
		// Each '0' is replaced by a space before trimming, so text that is empty or all zeros,
		// such as "000", counts as missing. For example, "0100" becomes " 1  ", which trims to
		// "1", and is passed on to ValidationService.
		if (buchstellenValue.getText().replace('0', ' ').trim().equals("")) {
			buchstellenValue.setBorder(BorderFactory.createLineBorder(Color.red));
			return false; 
		}else {
			if (!validationService.validateBuchstelle(buchstellenValue.getText())) {
				buchstellenValue.setBorder(BorderFactory.createLineBorder(Color.red));
				return false; 
			}
			buchstellenValue.setBorder(BorderFactory.createLineBorder(Color.black));
		}		
		return true;
	}
	/**
	 * validateBetriebsNr.
	 */
	private boolean validateBetriebsNr() {
		// Uses the same all-zeros test as validateBuchstelle. The non-zero text is then checked by
		// ValidationService.validateBetriebsnr.
		if (betriebsNrValue.getText().replace('0', ' ').trim().equals("")) {
			betriebsNrValue.setBorder(BorderFactory.createLineBorder(Color.red));
			return false; 
		}else {
			if (!validationService.validateBetriebsnr(betriebsNrValue.getText())) {
				betriebsNrValue.setBorder(BorderFactory.createLineBorder(Color.red));
				return false; 
			}
			betriebsNrValue.setBorder(BorderFactory.createLineBorder(Color.black));
		}		
		return true;
	}
	/**
	 * validateLand.
	 */
	private boolean validateLand() {
		// Index 0 counts as not chosen and gets a red border. Any other index gets a black border.
		if (landValue.getSelectedIndex() == 0) {
			landValue.setBorder(BorderFactory.createLineBorder(Color.red));
			return false; 
		}else {
			landValue.setBorder(BorderFactory.createLineBorder(Color.black));
		}		
		return true;
	}
	/**
	 * validateBetriebsArt.
	 */
	private boolean validateBetriebsArt() {
		// Index 0 counts as not chosen, as in validateLand. This is only called outside FSN
		// sessions, where the box exists.
		if (betriebsArtValue.getSelectedIndex() == 0) {
			betriebsArtValue.setBorder(BorderFactory.createLineBorder(Color.red));
			return false; 
		}else {
			betriebsArtValue.setBorder(BorderFactory.createLineBorder(Color.black));
		}		
		return true;
	}
	/**
	 * The setters only store references. The dialog needs them all before init and before any
	 * showWindow call.
	 */
	public void setValidationService(ValidationService validationService) {
		this.validationService = validationService;
	}
	public void setMainWindow(MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}
	public void setMessageDialogService(MessageDialogService messageDialogService) {
		this.messageDialogService = messageDialogService;
	}
	public void setBetriebEditWindow(BetriebEditWindow betriebEditWindow) {
		this.betriebEditWindow = betriebEditWindow;
	}
	public void setWinPlausiFileService(WinPlausiFileService winPlausiFileService) {
		this.winPlausiFileService = winPlausiFileService;
	}
	public void setBetriebService(BetriebService betriebService) {
		this.betriebService = betriebService;
	}

	public void setHelpMenuListener(ActionListener helpMenuListener) {
		this.helpMenuListener = helpMenuListener;
	}
}

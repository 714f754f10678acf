/*
 * Carries one year's data forward for every Betrieb whose compressed key sits in the session's key
 * cache. The public entry point first builds per-form column move and clean rules. Then, for each
 * Betrieb, it selects the Betrieb, picks the editor for its Rechtsform, applies those rules form
 * by form and does fixed moves on row 3298. It then recalculates formula variables, nulls whole
 * forms and selected V00 rows, and stores the Betrieb again. Every helper reads and writes through
 * the shared manager field, which must point at the Betrieb being processed. The session's
 * selected Betrieb and form are overwritten during the run and restored afterwards.
 */
package de.ixreno.winplausi.ui.impl;

import de.ixreno.winplausi.core.Shell;
import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.betrieb.BetriebsKennung;
import de.ixreno.winplausi.core.model.betrieb.Betriebsdaten;
import de.ixreno.winplausi.core.model.betrieb.BetriebsdatenManager;
import de.ixreno.winplausi.core.model.variable.Formular;
import de.ixreno.winplausi.core.model.variable.Variable;
import de.ixreno.winplausi.core.model.variable.VariablenPlan;
import de.ixreno.winplausi.core.model.variable.Zeile;
import de.ixreno.winplausi.core.service.BetriebService;
import de.ixreno.winplausi.core.service.VariablenPlanService;
import de.ixreno.winplausi.core.util.ObjectCompressionUtil;
import de.ixreno.winplausi.ui.MainWindow;
import de.ixreno.winplausi.ui.impl.DataMoverConstants.Col;
import de.ixreno.winplausi.ui.impl.DataMoverConstants.Copy;
import de.ixreno.winplausi.ui.impl.DataMoverConstants.Form;
import de.ixreno.winplausi.ui.impl.DataMoverConstants.Line;
import de.ixreno.winplausi.ui.models.MainTableModel;
import de.ixreno.winplausi.ui.util.TableHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static de.ixreno.winplausi.ui.impl.DataMoverConstants.Col.*;
import static de.ixreno.winplausi.ui.impl.DataMoverConstants.Copy.*;
import static de.ixreno.winplausi.ui.impl.DataMoverConstants.Form.*;
import static de.ixreno.winplausi.ui.impl.DataMoverConstants.Line.*;

public class DataMover {
    private static final Logger             LOGGER   = LoggerFactory.getLogger(DataMover.class);
    private static final boolean            IS_DEBUG = LOGGER.isDebugEnabled();
    private WinPlausiSession                session  = null;
    /**
     * Data manager of the Betrieb currently being processed; moveValue, specialMoves, setValue,
     * initValue and the clean methods all act on it.
     */
    BetriebsdatenManager                    manager  = null;
    /**
     * Rules rebuilt by initializeMovers on each run; movers run in insertion order for their form.
     */
    List<ColumnMover>                       columnMovers   = new ArrayList<>();
    List<ColumnCleaner>                     columnCleaners = new ArrayList<>();
    private MainWindow mainWindow;
    private Shell shell;
    private MainTableModel tableModel;

    public void uebernehmeVorjahresdaten( MainWindow mainWindow, WinPlausiSession session, BetriebService betriebService, Shell shell ) {
        this.session    = session;
        this.mainWindow = mainWindow; 
        this.shell      = shell;
        tableModel      = mainWindow.getTableModel();
        initializeMovers();

        // The selection is saved here because verarbeiteBetrieb changes the session's selected
        // Betrieb and form for each cached key.
        Betrieb currentBetrieb = session.getSelectedBetrieb();
        Formular currentForm = session.getSelectedForm();
        if ( session.getSchluesselCache() != null && !session.getSchluesselCache().isEmpty() ) {
            Iterator<byte[]> it = session.getSchluesselCache().iterator();
            while( it.hasNext() ) {
                // Each cache entry must decompress to a BetriebsKennung, or the cast fails.
                BetriebsKennung current = (BetriebsKennung)ObjectCompressionUtil.uncompressObject( it.next() );
                verarbeiteBetrieb( session, betriebService, shell, betriebService.findBySchluessel( current )  );
            }
        }
        // The selection is restored even when the cache is null or empty and nothing was
        // processed.
        session.setSelectedBetrieb( currentBetrieb );
        session.setSelectedForm( currentForm );

        manager = currentBetrieb.getBetriebsdatenManager();

        TableHelper.getMainTableLines( session );

    }

    private void initializeMovers() {

        // Clearing first keeps rules from piling up when the entry point is called more than once.
        columnMovers.clear();
        columnCleaners.clear();

        // V10 only
        addColumnMove( V10, S02_TO_S03 );
        addColumnCleaner( V10, S02, S04 );

        // V11 only
        addColumnMove( V11, S02_TO_S03 );
        addColumnCleaner( V11, S02, S04 );

        // V21 only
        addColumnMove( V21, S05_TO_S06 );
        addColumnCleaner( V21, S02, S03, S04, S05 );

        // V25 only
        addColumnMove( V25, S05_TO_S06 );
        addColumnCleaner( V25, S02, S03, S04, S05 );

        // V28 only
        addColumnMove( V28, S05_TO_S06 );
        addColumnCleaner( V28, S02, S03, S04, S05 );

        // V30 only
        addColumnMove( V30, S14_TO_S15 );
        addColumnCleaner( V30, S02, S03, S04, S05, S06, S07, S08, S09, S10, S11, S12, S13, S14 );

        // V31 only
        addColumnMove( V31, S05_TO_S02 );
        addColumnMove( V31, S06_TO_S03 );
        addColumnCleaner( V31, S09 );

        // V32 only
        addColumnMove( V32, S05_TO_S02 );
        addColumnMove( V32, S06_TO_S03 );

        // V37 only
        addColumnMove( V37, S02_TO_S05 );
        addColumnMove( V37, S03_TO_S06 );
        addColumnCleaner( V37, S02, S03, S04, S07 );

        // V38 only
        addColumnMove( V38, S02_TO_S05 );
        addColumnMove( V38, S03_TO_S06 );
        addColumnMove( V38, S04_TO_S07 );

        // V39 only
        addColumnMove( V39, S07_TO_S08 );
        addColumnCleaner( V39, S04, S06, S07, S09 );

        // V50 only
        addColumnMove( V50, S10_TO_S02 );
        addColumnCleaner( V50, S03, S04, S05, S06, S07, S08, S09, S10 );

        // V51 only
        addColumnMove( V51, S10_TO_S02 );
        addColumnCleaner( V51, S03, S04, S05, S06, S07, S08, S09, S10 );

    }

    /**
     * Runs the full carry-over for one Betrieb: rules first, then the row 3298 moves, then
     * recalculation, then blanking, then storing.
     */
    private void verarbeiteBetrieb( WinPlausiSession session, BetriebService betriebService, Shell shell, Betrieb betrieb ) {

        session.setSelectedBetrieb( betrieb );

        manager = betrieb.getBetriebsdatenManager();

        // The editor, chosen from the active Bereich and the Betrieb's Rechtsform, sets which
        // forms and formula variables the later steps visit.
        session.setCurrentEditor( VariablenPlanService.getEditorFromRechtsform( session.getActiveBereich(), betrieb.getSchluessel().getRechtsform() ) );

        verarbeiteFormulareDesBetriebs( session.getCurrentEditor().getFormulare() );

        calculateAllForms( session, shell );

        // Every form not named here has all its variables set to null; the named forms keep the
        // values the rules left.
        cleanAllExcept( V00, V10, V11, V21, V25, V28, V30, V31, V32, V37, V38, V39, V50, V51 );
        cleanFormular( V00, L24, L29, L40, L41, L42, L43, L44 );
        // calculateAllForms put the calculation result into the session selection; this selects
        // again the betrieb object that is stored below.
        session.setSelectedBetrieb( betrieb );
        // An existing stored copy is removed first, so the store call replaces it.
        if ( betriebService.hasBetrieb( betrieb ) ) {
            betriebService.removeBetrieb( betrieb );
        }
        betriebService.storeBetrieb( betrieb );

    }

    private void verarbeiteFormulareDesBetriebs( List<Formular> formulare ) {

        for (Formular formular : formulare) {
            String form = formular.getName();
            session.setSelectedForm( formular );

            // For each form all movers run before any cleaner. A cleaner that listed a mover's
            // target column would therefore erase the moved value; none of the configured lists
            // do.
            for (ColumnMover columnMover : columnMovers) {
                if ( form.equals( columnMover.getFormname() ) ) {
                    if( form.startsWith( "V00" ) && IS_DEBUG ) {
                        LOGGER.debug( "    " + columnMover.getFrom() + "-" + columnMover.getTo() );
                    }
                    moveValue( formular, columnMover.getFrom(), columnMover.getTo() );
                }
            }
            for (ColumnCleaner columnCleaner : columnCleaners) {
                if ( form.equals( columnCleaner.getFormname() ) ) {
                    if ( IS_DEBUG ) {
                        LOGGER.debug( "    " + columnCleaner.getFormname() + "-" + columnCleaner.getVars() );
                    }
                    cleanValue( formular, columnCleaner.getVars() );
                }                
            }
        }    

        // These moves use full variable names and work on the manager directly, not on one form,
        // so they run once after the form loop.
        specialMoves( "3298", "05", "02" );
        specialMoves( "3298", "06", "03" );
        specialMoves( "3298", "07", "04" );

    }

    /**
     * Moves the value of row zeile from column from to column to. For example, "3298", "05", "02"
     * reads 3298s05 and writes 3298s02. A missing or null source leaves both fields null, and a
     * present source is nulled after copying.
     */
    private void specialMoves( String zeile, String from, String to ) {
        String nameFrom = zeile + "s" + from;
        String nameTo = zeile + "s" + to;
        BigDecimal value = null;
        if ( manager.getDaten().containsKey( nameFrom ) ) {
            value = manager.getField( nameFrom );
        }
        if (value != null) {
            setValue( nameTo, value );
            initValue( nameFrom );
        } else {
            initValue( nameTo );
            initValue( nameFrom );
        }
    }

    private void calculateAllForms( WinPlausiSession session, Shell shell ) {
        VariablenPlan variablenPlan = VariablenPlanService.getVariablenPlan( session.getCurrentEditor() );
        // Only variables that carry a formula are passed to the shell. Its result becomes the
        // session's selected Betrieb.
        List<Variable> variables = new ArrayList<>( variablenPlan.getVariablesWithFormula().values() );
        session.setSelectedBetrieb( shell.calculate( session.getCurrentEditor(), session.getSelectedBetrieb(), variables ) );
    }

    /**
     * Moves values between columns by name suffix. For each variable ending in from, the target
     * name replaces every occurrence of from. For example, 3298s02 with s02 to s03 gives 3298s03.
     * A missing or null source sets both the target and the source to null.
     */
    private void moveValue( Formular formular, String from, String to ) {
        for (Zeile zeile : formular.getZeilen()) {
            for (Variable variable : zeile.getVariablen()) {
                String nameFrom = variable.getName();
                if ( nameFrom.endsWith( from ) ) {
                    String nameTo = nameFrom.replace( from, to );
                    BigDecimal value = null;
                    if ( manager.getDaten().containsKey( nameFrom ) ) {
                        value = manager.getField( nameFrom );
                    }
                    if (value != null) {
                        setValue( nameTo, value );
                        initValue( nameFrom );
                    } else {
                        initValue( nameTo );
                        initValue( nameFrom );
                    }
                }
            }    
        }

    }

    /**
     * Updates an existing entry in place, or adds a new Betriebsdaten through the modifiable view
     * when the name is absent.
     */
    private void setValue( String name, BigDecimal value) {
        if ( manager.getDaten().containsKey( name ) ) {
            manager.getDaten().get( name ).setWert( value );
        } else {
            manager.getModifiableDaten().put( name, new Betriebsdaten( name, value ) );
        }

    }

    /**
     * Like setValue with a null value: the field ends up present with no value, not removed.
     */
    private void initValue( String name) {
        if ( manager.getDaten().containsKey( name ) ) {
            manager.getDaten().get( name ).setWert( null );
        } else {
            manager.getModifiableDaten().put( name, new Betriebsdaten( name, null ) );
        }
    }

    /**
     * Turns the Col constants into their lowercase suffix strings, for example S02 into "s02", for
     * suffix matching in cleanValue.
     */
    private void addColumnCleaner( Form form, Col... cols ) {
        List<String> list = new ArrayList<>();
        for (Col col : cols) {
            list.add( col.toString() );
        }        
        String [] vars = new String[list.size()];
        vars = list.toArray( vars );
        columnCleaners.add( new ColumnCleaner( form.toString(), vars ) );

    }

    /**
     * The extra cleaner nulls the source column again after all movers of the form have run.
     */
    private void addColumnMove( Form form, Copy copy ) {
        columnMovers.add( new ColumnMover( form.toString(), copy.getFrom(), copy.getTo() ) );
        columnCleaners.add( new ColumnCleaner( form.toString(), copy.getFrom() ) );
    }

    private void cleanAllExcept( Form... forms ) {
        for ( Formular formular : session.getCurrentEditor().getFormulare() ) {
            boolean skip = false;
            for (Form form : forms) {
                // The match is exact, so a form name with extra whitespace is blanked, not kept.
                if ( formular.getName().equals( form.toString() ) ) {
                    skip = true;
                }
            }
            if ( skip ) {
                continue;
            }

            for ( Zeile zeile : formular.getZeilen() ) {
                if ( formular.getName().startsWith( "V00" ) ) {
                    System.err.println( "    " + zeile.getName() );
                }
                for ( Variable variable : zeile.getVariablen() ) {
                    manager.addField( variable.getName(), null );
                }

            }
        }

    }

    private void cleanFormular( Form form, Line... lines ) {
        for ( Formular formular : session.getCurrentEditor().getFormulare() ) {
            // The form name is trimmed before the compare, unlike in cleanAllExcept.
            if ( formular.getName().trim().equals( form.toString() ) ) {
                if (IS_DEBUG) {
                    LOGGER.debug( "form=" + form + "/" + formular.getName() );
                }                
                for ( Zeile zeile : formular.getZeilen() ) {
                    if (IS_DEBUG) {
                        LOGGER.debug( "Beschreibung=" + zeile.getBeschreibung() + " / Name=" + zeile.getName() + " / Code=" + zeile.getCode());
                    }
                    for (Line line : lines) {
                        if (IS_DEBUG) {
                            LOGGER.debug( "cleanFormular: line="+ line.toString() + ", zeile=" + zeile.getName());
                        }                        
                        // Row names match Line values exactly, for example "24". Every variable of
                        // a matching row is set to null.
                        if ( zeile.getName().equals( line.toString() ) ) {
                            for (Variable variable : zeile.getVariablen()) {
                                manager.addField( variable.getName(), null );
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * One cleaning rule: a form name and the column suffixes whose variables cleanValue sets to
     * null.
     */
    private class ColumnCleaner {
        private String formname = "";
        private String[] vars = null;

        public ColumnCleaner( String formname, String... vars ) {
            this.formname = formname;
            this.vars = vars;
        }

        /**
         * @return the formname
         */
        public String getFormname() {
            return formname;
        }

        /**
         * @return the vars
         */
        public String[] getVars() {
            return vars;
        }
    }

    /**
     * One moving rule: a form name and the source and target column suffixes passed to moveValue.
     */
    private class ColumnMover {

        private String formname = "";
        private String from     = "";
        private String to       = "";

        public ColumnMover( String formname, String from, String to ) {
            this.formname  = formname;
            this.from      = from;
            this.to        = to;
        }

        public String getFormname() {
            return formname;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }

    }

    /**
     * Sets to null every variable of the form whose name ends in any of the given suffixes. A name
     * that matches several suffixes is set to null once for each of them.
     */
    private void cleanValue( Formular formular, String... vars ) {
        for (Zeile zeile : formular.getZeilen()) {
            for (Variable variable : zeile.getVariablen()) {
                String name = variable.getName();
                if ( name.startsWith( "00" )) {
                    LOGGER.info( "name=" + name );
                }
                for( String var : vars ) {
                    if ( name.endsWith( var ) ) {
                        manager.addField( name, null );
                    }
                }                
            }
            
        }

    }

}

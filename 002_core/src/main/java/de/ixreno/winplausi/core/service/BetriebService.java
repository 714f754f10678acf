package de.ixreno.winplausi.core.service;

import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.betrieb.BetriebsSchluessel;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * Stellt Betriebe aus der DB zur Verf&uuml;gung.
 */
public interface BetriebService {

    /**
     * Prueft und speichert die Betriebsdaten.
     * @param betrieb Betrieb.
     * @return Betriebsdaten
     */
    @Transactional
    Betrieb storeBetrieb(Betrieb betrieb);

    /**
     * Ermittelt alle Betriebe.
     * @return Alle Betriebe.
     */
    @Transactional(readOnly = true)
    List<Betrieb> findAll();

    /**
     * Liefert den Betrieb, der dem &uuml;bergebenen Schl&uuml;ssel entspricht.
     * @param schluessel Betriebsschl&uuml;ssel
     * @return Betrieb
     */
    @Transactional(readOnly = true)
    Betrieb findBySchluessel(BetriebsSchluessel schluessel);

    /**
     * Liefert die BetriebsSchl&uuml;ssel des Repositories.
     * @return Liste aller BetriebsSchl&uuml;ssel.
     */
    @Transactional(readOnly = true)
    List<BetriebsSchluessel> findAllSchluessel();

    /**
     * Loescht den uebergebenen Betrieb.
     * @param betrieb Betrieb
     */
    @Transactional
    void removeBetrieb(Betrieb betrieb);

    /**
     * Loescht alle Daten.
     */
    @Transactional
    void resetRepository();

    /**
     * Ermittelt die Anzahl der Betriebe im Repository.
     * @return Anzahl
     */
    @Transactional(readOnly = true)
    int getBetriebsCount();

    /**
     * Prueft, ob der Betrieb im Repository enthalten ist.
     * @param betrieb Betrieb.
     * @return True - der Betrieb ist im Repository, sonst False.
     */
    @Transactional(readOnly = true)
    boolean hasBetrieb(Betrieb betrieb);

    /**
     * Liefert einen WIN-Betrieb mithilfe der uebergebenen Daten.
     * @param buchstelle Buchstelle
     * @param betriebsNr Betriebsnummer
     * @param land Land
     * @return Betrieb oder null.
     */
    @Transactional(readOnly = true)
    Betrieb getWinBetriebByCharacteristics(int buchstelle, int betriebsNr, int land);

    /**
     * Liefert einen FSN-Betrieb mithilfe der &uuml;bergebenen Daten.
     * @param waldBesitzArt Waldbesitzart
     * @param betriebsNr Betriebsnummer
     * @param land Land
     * @return Betrieb oder null.
     */
    @Transactional(readOnly = true)
    Betrieb getFsnBetriebByCharacteristics(int waldBesitzArt, int betriebsNr, int land);

    /**
     * Prueft, ob die &uuml;bergebene Betriebsnummer schon einmal gespeichert wurde.
     * @param betriebsNr Betriebsnummer
     * @return True - die Betrieb ist schon gespeichert, sonst False.
     */
    boolean isBetriebsNrExisting(int betriebsNr);

    /**
     * Prueft, ob der Betrieb mit der &uuml;bergebenen Betriebsnummer, dem Land und der Buchstelle schon einmal gespeichert wurde.
     * @param betriebsNr Betriebsnummer
     * @param land Bundesland
     * @param buchstelle Buchstelle
     * @return True - der Betrieb ist schon gespeichert, sonst False.
     */
    boolean isBetriebExisting(int betriebsNr, int land, int buchstelle);

}

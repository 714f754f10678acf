package de.ixreno.winplausi.core.service;

import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.betrieb.BetriebsSchluessel;

import java.util.List;

/**
 * Repository f&uuml;r Betriebe.
 */
public interface BetriebRepository {

    /**
     * Speichert den uebergebenen Betrieb.
     * @param betrieb Betrieb
     * @return Der gespeicherte Betrieb.
     */
    Betrieb storeBetrieb(Betrieb betrieb);

    /**
     * Laedt alle Betriebe aus der Datenbank.
     * @return Alle Betriebe.
     */
    List<Betrieb> findAll();

    /**
     * Liest den uebergebenen Betrieb aus der Datenbank.
     * @param schluessel Betriebsschluessel
     * @return Der Betrieb &quot;schluessel&quot;.
     */
    Betrieb findBySchluessel(BetriebsSchluessel schluessel);

    /**
     * Liest die BetriebsSchluessel aus der Datenbank.
     * @return Liste aller BetriebsSchluessel.
     */
    List<BetriebsSchluessel> findAllSchluessel();

    /**
     * Loescht den uebergebenen Betrieb.
     * @param betrieb Betrieb
     */
    void removeBetrieb(Betrieb betrieb);

    /**
     * L&ouml;scht alle Betriebe.
     */
    void resetRepository();

    /**
     * Ermittelt die Anzahl der gespeicherten Betriebe.
     * @return Anzahl der Betriebe.
     */
    int getBetriebsCount();

    /**
     * Prueft, ob der uebergebene Betrieb in der Datenbank gespeichert ist.
     * @param betrieb Betrieb
     * @return True - der Betrieb ist gespeichert, sonst False.
     */
    boolean hasBetrieb(Betrieb betrieb);

    /**
     * Liefert den bestehenden WIN-Betrieb mit den uebergebenen Charakteristika.
     * @param buchstelle Buchstelle
     * @param betriebsnummer Betriebsnummer
     * @param land Land
     * @return Betrieb oder null.
     */
    Betrieb getWinBetriebByCharacteristics(int buchstelle, int betriebsnummer, int land);

    /**
     * Liefert den bestehenden FSN-Betrieb mit den uebergebenen Charakteristika
     * @param waldBesitzArt Waldbesitzart.
     * @param betriebsnummer Betriebsnummer
     * @param land Land
     * @return Betrieb oder null.
     */
    Betrieb getFsnBetriebByCharacteristics(int waldBesitzArt, int betriebsnummer, int land);

    /**
     * Prueft, ob die uebergebene Betriebsnummer bereits in der Datenbank gespeichert ist.
     * @param betriebsNr Betriebsnummer.
     * @return True - die Betriebsnummer ist schon in der Datenbank gespeichert, sonst False.
     */
    boolean isBetriebsNrExisting(int betriebsNr);

    /**
     * Prueft, ob die Kombination aus Buchstelle, Betriebsnummer und Waldbesitzart bereits in der Datenbank gespeichert ist.
     * @param buchstelle Buchstelle
     * @param betriebsNr Betriebsnummer
     * @param waldBesitzArt Waldbesitzart
     * @return True - diese Kombination der obigen Daten ist schon in der Datenbank gespeichert, sonst False.
     */
    boolean isBetriebExisting(int buchstelle, int betriebsNr, int waldBesitzArt);

}

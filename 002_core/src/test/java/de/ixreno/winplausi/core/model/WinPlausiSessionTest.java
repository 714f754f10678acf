/*
 * Checks that removing a Betriebskennung from the session's key cache finds an equal but separate
 * instance and leaves the other entry in place. Entries are stored compressed, so the remaining
 * one is uncompressed before comparison.
 */
package de.ixreno.winplausi.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.ixreno.winplausi.core.model.betrieb.BetriebsKennung;
import de.ixreno.winplausi.core.util.ObjectCompressionUtil;

import org.junit.jupiter.api.Test;

/**
 * Betriebskennungen im Schluessel-Cache der Session.
 */
class WinPlausiSessionTest {

    private static BetriebsKennung kennung(int betriebsnummer) {
        BetriebsKennung kennung = new BetriebsKennung();
        kennung.setBetriebsnummer(betriebsnummer);
        kennung.setBuchstelle(101);
        kennung.setLand(9);
        return kennung;
    }

    @Test
    void kennungIsRemovedFromTheSchluesselCache() {
        WinPlausiSession session = new WinPlausiSession();
        // Empties the cache first so the count starts from zero.
        session.resetSchluesselCache();
        session.addToSchluesselCache(kennung(123456));
        session.addToSchluesselCache(kennung(654321));

        // A newly built kennung with the same fields, so removal has to match by value, not by
        // reference.
        session.removeFromSchluesselCache(kennung(123456));

        assertEquals(1, session.getCountBetriebe());
        assertEquals(kennung(654321), ObjectCompressionUtil.uncompressObject(session.getSchluesselCache().get(0)));
    }
}

/*
 * Spring service implementing BetriebService by handing each call unchanged to the injected
 * BetriebRepository, with no checks or conversion of its own. The @Transactional settings that
 * apply to these calls are declared on the BetriebService interface, not on this class. Lookups,
 * counts and deletions therefore behave exactly as the repository implementation defines them,
 * including null results for missing Betriebe.
 */
package de.ixreno.winplausi.core.service.betrieb;

import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.betrieb.BetriebsSchluessel;
import de.ixreno.winplausi.core.service.BetriebRepository;
import de.ixreno.winplausi.core.service.BetriebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stellt die Betriebe aus der DB zur Verf&uuml;gung.
 */
@Service
public class BetriebDBServiceImpl implements BetriebService {

    /**
     * Filled by Spring field injection; an instance created with new outside the container has a
     * null repository, and every method would then throw a NullPointerException.
     */
    @Autowired
    private BetriebRepository betriebRepository;

    @Override
    public List<Betrieb> findAll() {
        return betriebRepository.findAll();
    }

    @Override
    public List<BetriebsSchluessel> findAllSchluessel() {
        return betriebRepository.findAllSchluessel();
    }

    @Override
    public Betrieb findBySchluessel(final BetriebsSchluessel betriebsSchluessel) {
        return betriebRepository.findBySchluessel(betriebsSchluessel);
    }

    @Override
    public void removeBetrieb(final Betrieb betrieb) {
        betriebRepository.removeBetrieb(betrieb);
    }

    @Override
    public Betrieb storeBetrieb(final Betrieb betrieb) {
        return betriebRepository.storeBetrieb(betrieb);
    }

    /**
     * Deletes all stored Betriebe through the repository; BetriebService declares this as a
     * read-write transaction.
     */
    @Override
    public void resetRepository() {
        betriebRepository.resetRepository();
    }

    @Override
    public int getBetriebsCount() {
        return betriebRepository.getBetriebsCount();
    }

    @Override
    public boolean hasBetrieb(final Betrieb betrieb) {
        return betriebRepository.hasBetrieb(betrieb);
    }

    /**
     * Returns null when the repository finds no WIN-Betrieb with these three values.
     */
    @Override
    public Betrieb getWinBetriebByCharacteristics(final int buchstelle, final int betriebsNr, final int land) {
        return betriebRepository.getWinBetriebByCharacteristics(buchstelle, betriebsNr, land);
    }

    @Override
    public Betrieb getFsnBetriebByCharacteristics(final int waldBesitzArt, final int betriebsNr, final int land) {
        return betriebRepository.getFsnBetriebByCharacteristics(waldBesitzArt, betriebsNr, land);
    }

    @Override
    public boolean isBetriebsNrExisting(final int betriebsNr) {
        return betriebRepository.isBetriebsNrExisting(betriebsNr);
    }

    @Override
    public boolean isBetriebExisting(final int betriebsNr, final int land, final int buchstelle) {
        return betriebRepository.isBetriebExisting(betriebsNr, land, buchstelle);
    }

}

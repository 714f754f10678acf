/*
 * Runs JdbcBetriebRepository against an H2 database placed in the temporary directory. The tests
 * cover storing and finding Betriebe with their key and values, replacing a Betrieb on a second
 * store, emptying the repository, and closing connections. Each test gets a fresh data source with
 * a redirected URL and an empty repository. The database is shut down afterwards.
 */
package de.ixreno.winplausi.core.service.betrieb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixreno.winplausi.core.datasource.WinPlausiDataSource;
import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.betrieb.BetriebsSchluessel;

import java.math.BigDecimal;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Betriebe in der H2-Datenbank (URL-Optionen von WinPlausiDataSource, Schema aus sql/*.sql).
 */
class JdbcBetriebRepositoryTest {

    @TempDir
    Path dir;

    private WinPlausiDataSource dataSource;
    private JdbcBetriebRepository repository;

    @BeforeEach
    void createRepository() {
        dataSource = new WinPlausiDataSource();
        dataSource.setDatabaseName("winplausi");
        // Replaces the URL part from "nio:" through "/.plausi/" with the temporary directory, so
        // the database file does not land in the default .plausi directory. Backslashes become
        // slashes so Windows paths still form a valid URL.
        dataSource.setUrl(dataSource.getUrl().replaceFirst("nio:[^;]*/\\.plausi/", "nio:" + dir.toString().replace('\\', '/') + "/"));
        repository = new JdbcBetriebRepository(dataSource);
        // Starts each test from an empty repository.
        repository.resetRepository();
    }

    @AfterEach
    void shutdown() {
        // H2's SHUTDOWN closes the database and all its connections, so the next test starts with
        // none open.
        new JdbcTemplate(dataSource).execute("SHUTDOWN");
    }

    private static Betrieb betrieb(String betriebsnummer, String wert) {
        Betrieb betrieb = new Betrieb();
        // Rows go through BetriebFactory.addRow, the same path used when reading files, so the key
        // rows are stored as values too, e.g. 0002s02 = 123456.
        for (String row : new String[] {"1;101", "2;" + betriebsnummer, "3;9", "19;1", "20;11", "1001;" + wert}) {
            BetriebFactory.addRow(row, betrieb);
        }
        // The key used for lookups is built and set separately from the rows.
        BetriebsSchluessel schluessel = BetriebsSchluessel.createWinSchluessel(Integer.parseInt(betriebsnummer), 101, 9);
        schluessel.setBetriebsart(1);
        schluessel.setRechtsform(11);
        schluessel.setWaldBesitzArt(101);
        betrieb.setSchluessel(schluessel);
        return betrieb;
    }

    @Test
    void storedBetriebIsFoundWithItsData() {
        // storeBetrieb returns the Betrieb with its assigned id.
        Betrieb stored = repository.storeBetrieb(betrieb("123456", "25,5"));
        repository.storeBetrieb(betrieb("654321", "3"));

        assertNotNull(stored.getId());
        assertEquals(2, repository.getBetriebsCount());
        Betrieb found = repository.findBySchluessel(stored.getSchluessel());
        assertEquals(stored.getId(), found.getId());
        assertEquals(11, found.getSchluessel().getRechtsform());
        assertEquals(new BigDecimal("25.5"), found.getBetriebsdatenManager().getField("1001s02"));
        assertEquals(new BigDecimal("123456"), found.getBetriebsdatenManager().getField("0002s02"));
        // The argument order here is Betriebsnummer, 9, 101, unlike createWinSchluessel. Changing
        // the last argument from 101 to 102 finds nothing.
        assertTrue(repository.isBetriebExisting(123456, 9, 101));
        assertFalse(repository.isBetriebExisting(123456, 9, 102));
        assertTrue(repository.hasBetrieb(stored));
    }

    @Test
    void storingAgainReplacesAndResetEmpties() {
        Betrieb betrieb = repository.storeBetrieb(betrieb("123456", "25,5"));
        betrieb.getBetriebsdatenManager().addField("1001s02", new BigDecimal("7"));
        // Storing the same Betrieb again replaces it: the count stays 1 and the new value 7 is
        // read back.
        repository.storeBetrieb(betrieb);

        assertEquals(1, repository.getBetriebsCount());
        assertEquals(new BigDecimal("7"),
                repository.getWinBetriebByCharacteristics(101, 123456, 9).getBetriebsdatenManager().getField("1001s02"));

        repository.resetRepository();
        assertEquals(0, repository.getBetriebsCount());
    }

    @Test
    void resetClosesItsConnection() {
        repository.resetRepository();

        // nur die Verbindung dieser Abfrage ist offen
        assertEquals(1, new JdbcTemplate(dataSource).queryForList("select id from information_schema.sessions").size());
    }
}

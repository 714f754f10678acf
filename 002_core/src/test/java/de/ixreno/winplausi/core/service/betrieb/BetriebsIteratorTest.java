/*
 * Runs CSV text through BetriebsIterator to check how rows become Betriebe and variables. It also
 * writes files with a fixed key block to check what WinPlausiFileValidator returns or throws. A
 * line is "row;value;value..."; the first value becomes column s02 and the later values s03, s04
 * and so on, the row number is padded to four digits, and a comma is the decimal separator.
 */
package de.ixreno.winplausi.core.service.betrieb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixreno.winplausi.core.exception.InvalidBetriebskennungException;
import de.ixreno.winplausi.core.exception.InvalidRechtsformException;
import de.ixreno.winplausi.core.exception.ValidationException;
import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.betrieb.BetriebsSchluessel;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CSV-Datei lesen (BetriebsIterator, BetriebFactory) und pruefen (WinPlausiFileValidator, FormularValidator).
 */
class BetriebsIteratorTest {

    /**
     * Key rows that start every validated file; each test's extra rows are appended after them. As
     * the iterator test shows, rows 2, 19 and 20 supply Betriebsnummer, Betriebsart and
     * Rechtsform.
     */
    private static final List<String> KENNUNG = List.of("1;101", "2;123456", "3;9", "19;1", "20;11");

    private static List<Betrieb> read(String csv) {
        List<Betrieb> betriebe = new ArrayList<>();
        // forEachRemaining drains the iterator, adding one element per Betrieb.
        new BetriebsIterator(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8))).forEachRemaining(betriebe::add);
        return betriebe;
    }

    private static List<String> validate(Path dir, String... extraRows) throws Exception {
        List<String> rows = new ArrayList<>(KENNUNG);
        rows.addAll(List.of(extraRows));
        Path file = dir.resolve("test.csv");
        Files.write(file, rows);
        // Returns the validation messages for a file that passes; a file with a fatal error throws
        // instead, as invalidFilesAreRejected shows.
        return new WinPlausiFileValidator().validate(file.toString());
    }

    @Test
    void everyRowOneStartsANewBetriebWithItsKey() {
        // Row 1 starts the second Betrieb. The blank line before it and the leading zeros of
        // "0001" do not change that.
        List<Betrieb> betriebe = read("0001;101\n2;123456\n3;9\n19;1\n20;11\n1001;25,5;24\n\n"
                + "1;102\n2;654321\n3;9\n19;2\n20;62\n1002;3\n");

        assertEquals(2, betriebe.size());
        BetriebsSchluessel first = betriebe.get(0).getSchluessel();
        assertEquals(BetriebsSchluessel.createWinSchluessel(123456, 101, 9), first);
        assertEquals(11, first.getRechtsform());
        assertEquals(1, first.getBetriebsart());
        BetriebsSchluessel second = betriebe.get(1).getSchluessel();
        assertEquals(654321, second.getBetriebsnummer());
        assertEquals(62, second.getRechtsform());
        assertEquals(2, second.getBetriebsart());
        // Values do not carry over, so the second Betrieb has no 1001s02 even though the first has
        // one.
        assertNull(betriebe.get(1).getBetriebsdatenManager().getField("1001s02"));
    }

    @Test
    void fieldsBecomeVariablesWithDecimalComma() {
        // "1002;abc" is not numeric and "10001" has five digits, so neither yields a variable. The
        // empty field between 25,5 and 24 leaves 1001s03 unset.
        Betrieb betrieb = read("1;101\n2;123456\n3;9\n1001;25,5;;24\n1002;abc\n10001;7\n").get(0);

        assertEquals(Set.of("0001s02", "0002s02", "0003s02", "1001s02", "1001s04"),
                betrieb.getBetriebsdatenManager().getDaten().keySet());
        assertEquals(new BigDecimal("25.5"), betrieb.getBetriebsdatenManager().getField("1001s02"));
        // Lookup ignores case, so 1001S04 finds 1001s04.
        assertEquals(new BigDecimal("24"), betrieb.getBetriebsdatenManager().getField("1001S04"));
    }

    @Test
    void lineWithoutRowNumberIsSkipped() {
        // A header line like "Nr.;Wert" has no numeric row number; it is skipped without ending
        // the Betrieb.
        List<Betrieb> betriebe = read("1;101\n2;123456\n3;9\nNr.;Wert\n1001;3\n");

        assertEquals(1, betriebe.size());
        assertEquals(new BigDecimal("3"), betriebe.get(0).getBetriebsdatenManager().getField("1001s02"));
    }

    @Test
    void validFileHasNoErrors(@TempDir Path dir) throws Exception {
        // Trailing semicolons, an empty first value and a blank line are all accepted.
        assertTrue(validate(dir, "1001;25,5;24;", "", "1002;;3;").isEmpty());
    }

    @Test
    void invalidFilesAreRejected(@TempDir Path dir) {
        // Each call adds one bad row to an otherwise valid key block; Rechtsform 99 has its own
        // exception type.
        assertThrows(InvalidRechtsformException.class, () -> validate(dir, "20;99"));
        InvalidBetriebskennungException kennung = assertThrows(InvalidBetriebskennungException.class, () -> validate(dir, "2;"));
        // An empty Betriebsnummer is reported with its row number and label.
        assertTrue(kennung.getMessage().contains("0002 Betriebsnummer"), kennung.getMessage());
        // Value 0 in row 3 is rejected just like an empty one.
        assertThrows(InvalidBetriebskennungException.class, () -> validate(dir, "3;0"));
        ValidationException wert = assertThrows(ValidationException.class, () -> validate(dir, "1001;abc;1;"));
        // A non-numeric value in a data row raises a plain ValidationException, not the key-row
        // subtype.
        assertFalse(wert instanceof InvalidBetriebskennungException);
        assertTrue(wert.getMessage().contains("Nichtnumerischer Wert"), wert.getMessage());
    }
}

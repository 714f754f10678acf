/*
 * Tests that rule scripts loaded by ShellImpl fire on a small in-memory CSV of two Betriebe. They
 * check which error numbers result, the error texts and assertion values, and the plausibility
 * codes. They also cover fallback to the previous year's rules, the failure when no rules exist
 * for a year, the rounding in FunctionHelper.mod, and a run of the shipped rule file.
 */
package de.ixreno.winplausi.core.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixreno.winplausi.core.ErrorLevel;
import de.ixreno.winplausi.core.ErrorResult;
import de.ixreno.winplausi.core.PlausibilityResult;
import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.service.betrieb.BetriebsIterator;
import de.ixreno.winplausi.core.util.FileLoaderException;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Regelpruefung ueber ShellImpl, aufgebaut wie im Spring-Kontext (rules/1999/shell.c).
 */
class ShellImplTest {

    /**
     * Each "1;" line starts a new Betrieb, so this yields two records. In the first, V1001s02 +
     * V1002s02 = 25.5 + 10 = 35.5 against V1099s02 = 40, and V1003s03 = -2.
     */
    private static final String CSV = String.join("\n",
            "1;101", "2;123456", "3;9", "19;1", "20;11",
            "1001;25,5;-1", "1002;10;9,5", "1003;;-2", "1099;40",
            "1;102", "2;654321", "3;9", "19;1", "20;12",
            "1001;3", "1002;2", "1099;5");

    /**
     * The setters must run before afterPropertiesSet, matching the order a Spring container uses
     * to initialise the bean.
     */
    private static ShellImpl createShell(String year) {
        ShellImpl shell = new ShellImpl();
        shell.setPath("shell.c");
        shell.setYear(year);
        shell.afterPropertiesSet();
        return shell;
    }

    private static List<PlausibilityResult> check(ShellImpl shell) {
        // A fresh stream is built on every call, because the iterator consumes it.
        BetriebsIterator iterator = new BetriebsIterator(new ByteArrayInputStream(CSV.getBytes(StandardCharsets.UTF_8)));
        return shell.evaluate(iterator, 1999, false, Collections.emptyList());
    }

    /**
     * Keeps the errors' order, so the list comparisons below also check the order in which rules
     * fire.
     */
    private static List<String> numbers(PlausibilityResult result) {
        return result.getErrors().stream().map(ErrorResult::getErrorNumber).collect(Collectors.toList());
    }

    @Test
    void rulesFireOnlyWhereTheAssertionFails() {
        List<PlausibilityResult> results = check(createShell("1999"));

        // One result per Betrieb in the CSV.
        assertEquals(2, results.size());
        // 1000.001 (Betriebsnummer > 0) nie, 3000.001 durch s-Bedingung (Betriebsart 9) abgeschaltet
        assertEquals(List.of("1000.003", "2000.001", "2000.003"), numbers(results.get(0)));
        // fehlende Werte (V100#s03) zaehlen als 0
        assertEquals(List.of("1000.002"), numbers(results.get(1)));
    }

    @Test
    void eqErrorCarriesDifferenceAndLoopErrorsTheirNumber() {
        PlausibilityResult result = check(createShell("1999")).get(0);

        ErrorResult eq = result.getErrors().get(0);
        assertEquals(ErrorLevel.MAJOR, eq.getErrorLevel());
        // 40 - 35.5 = 4.5 gives the difference quoted in the text.
        assertEquals("V1001s02 + V1002s02 weicht mit 4.5 von V1099s02 ab", eq.getDifferenceText());
        assertEquals(new BigDecimal("40"), eq.getAssertionValues().get("V1099s02"));

        // Index 2 is the third error, 2000.003, which is raised by the V1003s03 check.
        ErrorResult loop = result.getErrors().get(2);
        assertEquals(ErrorLevel.MINOR, loop.getErrorLevel());
        assertEquals("Der Vorjahreswert in Zeile 1003 ist negativ.", loop.getErrorText());
        assertEquals("V1003s03 >= 0", loop.getAssertion());
    }

    @Test
    void plausibilityCodeForMajorAndMinorErrors() {
        List<PlausibilityResult> results = check(createShell("1999"));

        // 7 comes from one (***+) and two (*) errors, while a single (*) gives 4.
        assertEquals(7, results.get(0).getPlausibilityCode()); // ein (***+) und zwei (*)
        assertEquals(4, results.get(1).getPlausibilityCode()); // ein (*)
    }

    @Test
    void rulesOfThePreviousYearAreUsedWhenTheYearHasNone() {
        ShellImpl shell = createShell("1999/2000");
        // "1999/2000" still yields the five requests defined for 1999.
        assertEquals(5, shell.getRequests().size());

        shell.updateRules("1999/2000");
        // Reloading the same year keeps the count at 5, so the rules are not added twice.
        assertEquals(5, shell.getRequests().size());
        assertEquals(List.of("1000.003", "2000.001", "2000.003"), numbers(check(shell).get(0)));
    }

    @Test
    void yearWithoutRulesForItAndThePreviousYearIsReported() {
        ShellImpl shell = createShell("1999");

        // 1990 has rules neither for itself nor for the year before.
        assertThrows(FileLoaderException.class, () -> shell.updateRules("1990"));
    }

    @Test
    void modRoundsTheDividendBeforeTheDivision() {
        // 2.5 rounds to 3, and 3 mod 2 = 1. Without that rounding the result would not be 1.
        assertEquals(1, FunctionHelper.mod(new BigDecimal("2.5"), 2));
    }

    @Test
    void shippedRulesAreParsedAndRun() {
        ShellImpl shell = new ShellImpl();
        shell.setPath(ShellImpl.WINPLAUSI);
        shell.setYear("2025/2026");
        shell.afterPropertiesSet();
        // Only the first and sole Betrieb of this input is evaluated.
        Betrieb betrieb = new BetriebsIterator(new ByteArrayInputStream(
                "1;101\n2;123456\n3;0\n19;1\n20;11\n24;31122025\n".getBytes(StandardCharsets.UTF_8))).next();

        // erste und letzte Regel der Datei: alle Scripte wurden geparst und laufen
        List<String> numbers = numbers(shell.evaluate(betrieb, 2026, false, Collections.emptyList()));
        // contains is used rather than equality, because the shipped file may raise further errors
        // for this record.
        assertTrue(numbers.contains("0003.001"), numbers.toString());
        assertTrue(numbers.contains("0024.002"), numbers.toString());
    }
}

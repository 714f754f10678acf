/*
 * Reads a small rule file from the class path with RuleService and checks the Request objects it
 * returns. The checks cover error number and level, joined text, the Groovy generated for
 * conditions, EQ, IN and loops, and replacing the rules with an external file. The external file
 * is kept statically in RuleService, so it is reset after every test.
 */
package de.ixreno.winplausi.core.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixreno.winplausi.core.ErrorLevel;
import de.ixreno.winplausi.core.model.rules.Request;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Regeldatei lesen und in Groovy-Scripte umsetzen (RuleService + RuleConverter).
 */
class RuleServiceTest {

    /**
     * Rule file for 1999 on the test class path. It yields six requests, which the tests address
     * by index.
     */
    private static final String RULES = "rules/1999/test.c";

    @AfterEach
    void resetExternalRulefile() {
        // Without this, an external file set by a test that failed before its own reset would
        // replace the class-path rules in the following tests.
        RuleService.resetExternalRulefile();
    }

    @Test
    void errorLineGivesNumberAndLevelAndTextLinesAreJoined() {
        List<Request> requests = RuleService.getRulesFromClassPath(RULES);

        assertEquals(6, requests.size());
        assertEquals("1000.001", requests.get(0).getErrorNumber());
        assertEquals(ErrorLevel.MAJOR, requests.get(0).getErrorLevel());
        assertEquals(ErrorLevel.MAJOR_DEACTIVABLE, requests.get(1).getErrorLevel());
        assertEquals(ErrorLevel.MINOR, requests.get(2).getErrorLevel());
        assertEquals("Die Betriebsnummer muss groesser als 0 sein.", requests.get(0).getErrorText());
        assertEquals("V0002s02 > 0", requests.get(0).getConstraint());
        assertFalse(requests.get(0).hasPlaceHolder());
    }

    @Test
    void conditionsAreAndedAndBlankLineClosesTheConditionBlock() {
        List<Request> requests = RuleService.getRulesFromClassPath(RULES);

        // Leerzeile nach s- und z-Zeilen: der if-Block ist vor der Bedingung geschlossen
        String closed = requests.get(1).getScript();
        assertTrue(closed.matches("(?s)if \\(V0019s02 > 0 && V0020s02 > 0\\) \\{\\s*summe = V1001s02 \\+ V1002s02\\s*\\}\\s*try.*"), closed);
        // ohne Leerzeile steht die Bedingung im if-Block
        String open = requests.get(2).getScript();
        assertTrue(open.matches("(?s)if \\(V0019s02 > 0\\) \\{\\s*try.*\\}\\s*\\}\\s*"), open);
    }

    @Test
    void eqAndInAreConvertedToFunctionCalls() {
        List<Request> requests = RuleService.getRulesFromClassPath(RULES);

        Request eq = requests.get(2);
        assertTrue(eq.hasEquivalence());
        assertTrue(eq.getScript().contains("EQ(V1001s02 + V1002s02, V1099s02)"), eq.getScript());
        // The right side is subtracted in brackets, so a right side that is itself a sum would
        // still be subtracted as a whole.
        assertTrue(eq.getScript().contains("V1001s02 + V1002s02 - (V1099s02)"), eq.getScript());
        // The %s stays in the text as a slot for the difference.
        assertEquals("V1001s02 + V1002s02 weicht mit %s von V1099s02 ab", eq.getDifferenceText());

        Request eqTolerance = requests.get(3);
        // A third argument, here 5, is passed on to EQ and also named in the difference text.
        assertTrue(eqTolerance.getScript().contains("EQ(V1001s02, V1099s02, 5)"), eqTolerance.getScript());
        assertEquals("V1001s02 weicht mit %s um mehr als 5 von V1099s02 ab", eqTolerance.getDifferenceText());

        Request in = requests.get(5);
        assertFalse(in.hasEquivalence());
        assertTrue(in.getScript().contains("IN(1, 100, V1001s02)"), in.getScript());
        // No '#' is left in the IN script, unlike the loop request, whose script keeps it.
        assertFalse(in.getScript().contains("#"), in.getScript());
    }

    @Test
    void loopLineIsExpandedWithPlaceHolder() {
        Request loop = RuleService.getRulesFromClassPath(RULES).get(4);

        // The '#' stays in the error number of the loop rule, which has exactly one placeholder.
        assertEquals("2000.00#", loop.getErrorNumber());
        assertTrue(loop.hasPlaceHolder());
        assertEquals(1, loop.getPlaceHolderSize());
        // The Groovy list [*1..2,4] spreads the range, so the loop runs over 1, 2 and 4. Each
        // value is formatted with formatIt, passed to V.setIteratorValue, and V100#s03 keeps its
        // '#' in the script.
        assertTrue(loop.getScript().contains("[*1..2,4].each {"), loop.getScript());
        assertTrue(loop.getScript().contains("s=formatIt(it,1)"), loop.getScript());
        assertTrue(loop.getScript().contains("V.setIteratorValue(s)"), loop.getScript());
        assertTrue(loop.getScript().contains("V100#s03 >= 0"), loop.getScript());
    }

    @Test
    void externalRulefileReplacesTheClassPathRules(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("eigene.c");
        // A one-rule file in the same line syntax; its f line gives the error number 4711.001.
        Files.write(file, List.of("f 4711.001(*)", "t Externe Regel", "b V1001s02 > 0"));

        RuleService.setExternalRulefile(file.toString());
        assertTrue(RuleService.hasExternalRulefile());
        // Although a class path name is passed, the external file is read instead.
        List<Request> requests = RuleService.getRulesFromClassPath(RULES);
        assertEquals(1, requests.size());
        assertEquals("4711.001", requests.get(0).getErrorNumber());

        RuleService.resetExternalRulefile();
        assertFalse(RuleService.hasExternalRulefile());
        // After the reset, the class path file is read again and gives back its six requests.
        assertEquals(6, RuleService.getRulesFromClassPath(RULES).size());
    }
}

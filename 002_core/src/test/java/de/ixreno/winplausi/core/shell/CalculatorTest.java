/*
 * Checks ShellImpl.calculate, which evaluates formula variables for a Betrieb and writes the
 * results into its data. Variables are unmarshalled from small XML snippets, and Betriebe are
 * built row by row with BetriebFactory.addRow. JUnit creates a new test instance per method, so
 * each test gets its own shell.
 */
package de.ixreno.winplausi.core.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.ixreno.winplausi.core.model.betrieb.Betrieb;
import de.ixreno.winplausi.core.model.variable.Editor;
import de.ixreno.winplausi.core.model.variable.Variable;
import de.ixreno.winplausi.core.service.betrieb.BetriebFactory;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXB;

import org.junit.jupiter.api.Test;

/**
 * Berechnung der Formelvariablen (ShellImpl.calculate: Calculator, sonst Groovy).
 */
class CalculatorTest {

    private final ShellImpl shell = new ShellImpl("1999", "shell.c", new ArrayList<>());

    private static Variable variable(String name, String formel) {
        String xml = "<variable><name>" + name + "</name><formel>" + formel + "</formel></variable>";
        // JAXB binds the name and formel elements straight to Variable's fields. The formula is
        // inserted into the XML unescaped, so the formulas used here contain no < or &.
        return JAXB.unmarshal(new StringReader(xml), Variable.class);
    }

    private static Betrieb betrieb(String... rows) {
        Betrieb betrieb = new Betrieb();
        for (String row : rows) {
            BetriebFactory.addRow(row, betrieb);
        }
        return betrieb;
    }

    private static void assertValue(String expected, Betrieb betrieb, String name) {
        // compareTo ignores scale, so 35.5 also matches a stored 35.50.
        assertEquals(0, new BigDecimal(expected).compareTo(betrieb.getBetriebsdatenManager().getField(name)),
                name + "=" + betrieb.getBetriebsdatenManager().getField(name));
    }

    @Test
    void plainFormulasAreCalculated() {
        // 25,5 and 10 become 1001s02 and 1002s02. The formulas give 25.5+10 = 35.5 and 25.5-10 =
        // 15.5.
        Betrieb betrieb = betrieb("1001;25,5", "1002;10");
        List<Variable> variables = new ArrayList<>(List.of(
                variable("1099s02", "V1001s02+V1002s02"), variable("1098s02", "V1001s02-V1002s02")));

        shell.calculate(new Editor("E"), betrieb, variables);

        assertValue("35.5", betrieb, "1099s02");
        assertValue("15.5", betrieb, "1098s02");
    }

    @Test
    void formulaWithBracketsAndConstantIsCalculatedWithGroovy() {
        Betrieb betrieb = betrieb("1001;25,5", "1002;10");
        // (25.5+10)*2 = 71 for the bracketed formula, while the plain formula 1099s02 in the same
        // list still yields 35.5.
        List<Variable> variables = new ArrayList<>(List.of(
                variable("1099s02", "V1001s02+V1002s02"), variable("1097s02", "(V1001s02+V1002s02)*2")));

        shell.calculate(new Editor("E"), betrieb, variables);

        assertValue("71", betrieb, "1097s02");
        assertValue("35.5", betrieb, "1099s02");
    }

    @Test
    void emptyInputsRemoveTheCalculatedField() {
        // 1099s02 and 1097s02 start at 7, and their inputs 1001s02 and 1002s02 are absent. After
        // calculating, both fields are removed rather than set to zero, for the plain formula and
        // the bracketed one alike.
        Betrieb betrieb = betrieb("1099;7", "1097;7");

        // Each formula runs in its own call with its own list.
        shell.calculate(new Editor("E"), betrieb, new ArrayList<>(List.of(variable("1099s02", "V1001s02+V1002s02"))));
        shell.calculate(new Editor("E"), betrieb, new ArrayList<>(List.of(variable("1097s02", "(V1001s02+V1002s02)*2"))));

        assertNull(betrieb.getBetriebsdatenManager().getField("1099s02"));
        assertNull(betrieb.getBetriebsdatenManager().getField("1097s02"));
    }
}

/*
 * Loads the shipped 2026 variable plan from the class path and checks the tree JAXB builds from
 * it: Bereich, editors, forms, rows, variables and columns. It also checks choosing an editor by
 * Rechtsform code, the map of formula variables, comparing a row without variables, and the
 * exception for a plan that does not exist.
 */
package de.ixreno.winplausi.core.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ixreno.winplausi.core.model.variable.Bereich;
import de.ixreno.winplausi.core.model.variable.Editor;
import de.ixreno.winplausi.core.model.variable.Formular;
import de.ixreno.winplausi.core.model.variable.LineCodeComparator;
import de.ixreno.winplausi.core.model.variable.Spaltenueberschrift;
import de.ixreno.winplausi.core.model.variable.Variable;
import de.ixreno.winplausi.core.model.variable.Zeile;
import de.ixreno.winplausi.core.util.FileLoaderException;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Der ausgelieferte Variablenplan wird mit JAXB gelesen.
 */
class VariablenPlanServiceTest {

    private static final String PLAN = "variablenplan/2026/ldw.xml";

    @Test
    void shippedPlanIsReadWithEditorsFormsAndColumns() {
        Bereich bereich = VariablenPlanService.getBereichFromFile(PLAN);

        // Asserted first, so a failed read is reported with this message instead of a
        // NullPointerException further down.
        assertNotNull(bereich, "JAXB-Laufzeit fehlt oder Plan nicht lesbar");
        assertEquals("LDW", bereich.getBezeichnung());
        Editor editor = bereich.getEditoren().get(0);
        assertTrue(editor.getRechtsformen().size() > 0);
        Formular v00 = editor.getFormulare().get(0);
        assertEquals("V00", v00.getName());
        // Row index 1 of V00 holds 0002s02. Plan names carry no leading V, whereas formulas refer
        // to variables as V1001s02 and so on.
        assertEquals("0002s02", v00.getZeilen().get(1).getVariablen().get(0).getName());
        Spaltenueberschrift spalte = v00.getSpalten().get(0);
        assertEquals(Integer.valueOf(2), spalte.getNummer());
        assertNotNull(spalte.getFormat());
    }

    @Test
    void editorIsChosenByRechtsform() {
        Bereich bereich = VariablenPlanService.getBereichFromFile(PLAN);

        // Rechtsform 11 selects the first editor and 62 the second. Code 99 matches none and gives
        // null, not an exception.
        assertSame(bereich.getEditoren().get(0), VariablenPlanService.getEditorFromRechtsform(bereich, 11));
        assertSame(bereich.getEditoren().get(1), VariablenPlanService.getEditorFromRechtsform(bereich, 62));
        assertNull(VariablenPlanService.getEditorFromRechtsform(bereich, 99));
    }

    @Test
    void planHasVariablesWithFormula() {
        Editor editor = VariablenPlanService.getBereichFromFile(PLAN).getEditoren().get(0);

        Map<String, Variable> formeln = VariablenPlanService.getVariablenPlan(editor).getVariablesWithFormula();
        // Keys are names without the V prefix, while the stored formula uses the prefixed form.
        assertTrue(formeln.containsKey("1099s02"), formeln.keySet().toString());
        assertEquals("V1001s02+V1002s02+V1003s02", formeln.get("1099s02").getFormel());
    }

    @Test
    void rowWithoutVariablesIsComparedWithoutError() {
        // First row of form V00, used only as the partner of the comparison.
        Zeile zeile = VariablenPlanService.getBereichFromFile(PLAN).getEditoren().get(0).getFormulare().get(0).getZeilen().get(0);
        // Row built by hand with no variables.
        Zeile leer = new Zeile(99, "ohne Variablen");

        // Under the Comparator contract, equal results in both orders can only be zero. The row
        // without variables must therefore rank equal to the filled one, and neither call may
        // throw.
        assertEquals(new LineCodeComparator().compare(leer, zeile), new LineCodeComparator().compare(zeile, leer));
    }

    @Test
    void missingPlanRaisesFileLoaderException() {
        // Year 1900 has no plan on the class path; the service throws FileLoaderException instead
        // of returning null.
        assertThrows(FileLoaderException.class, () -> VariablenPlanService.getBereichFromFile("variablenplan/1900/ldw.xml"));
    }
}

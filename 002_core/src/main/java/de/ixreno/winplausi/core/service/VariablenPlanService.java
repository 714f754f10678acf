/*
 * Static helpers that load a Bereich from a classpath XML resource with JAXB, pick the Editor
 * whose Rechtsformen contain a given code, and wrap an Editor in a VariablenPlanImpl.
 * getEditorFromRechtsform accepts whatever getBereichFromFile returns, including null, and both
 * return null instead of throwing when loading fails or nothing matches.
 */
package de.ixreno.winplausi.core.service;

import de.ixreno.winplausi.core.model.variable.Bereich;
import de.ixreno.winplausi.core.model.variable.Editor;
import de.ixreno.winplausi.core.model.variable.Rechtsform;
import de.ixreno.winplausi.core.model.variable.VariablenPlan;
import de.ixreno.winplausi.core.service.variable.VariablenPlanImpl;
import de.ixreno.winplausi.core.util.FileUtil;
import de.ixreno.winplausi.core.util.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public final class VariablenPlanService {

    private VariablenPlanService() {}

    /**
     * A JAXBException is only logged at debug level, so a null result means the resource could not
     * be unmarshalled.
     */
    public static Bereich getBereichFromFile(final String filename) {
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(Bereich.class);

            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            return (Bereich) unmarshaller.unmarshal(FileUtil.getStreamFromClassPath(filename));

        } catch (JAXBException exception) {
            Logger.debug("-------- JAXBException = " + exception.getMessage());
        }
        return null;
    }

    public static VariablenPlan getVariablenPlan(final Editor editor) {
        return new VariablenPlanImpl(editor);
    }

    /**
     * Editors are searched in list order and the first whose Rechtsformen include the code wins,
     * so a code shared by two editors resolves to the earlier one; a null Bereich or no match
     * gives null.
     */
    public static Editor getEditorFromRechtsform(final Bereich bereich, final int rechtsformCode) {
        if (bereich != null) {
            for (Editor editor : bereich.getEditoren()) {
                for (Rechtsform rechtsform : editor.getRechtsformen()) {
                    if (rechtsform.getCode() == rechtsformCode) return editor;
                } 
            }
        }
        return null;
    }

}

/*
 * Contract for the panel that handles PlausibilityResult lists: results can be shown, saved,
 * loaded from a named file and read back, with font size access, resizing, focus handling, an
 * editor pane, a separate error JFrame and a finish call.
 */
package de.ixreno.winplausi.ui;

import de.ixreno.winplausi.core.PlausibilityResult;

import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;

public interface PlausiResultBar {

    void showResults(List<PlausibilityResult> fehler);

    void showResults();

    void saveResults(List<PlausibilityResult> fehler);

    JPanel getBar();

    void resize();

    JEditorPane getEditor();

    void loadResults(String filename);

    float getFontsize();

    void setFontsize(float fontsize);

    List<PlausibilityResult> getResults();

    JFrame getErrorWindow();

    void setFocusIfNeeded();

    void finish();
}

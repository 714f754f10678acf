/*
 * Contract for the main menu bar: exposes the JMenuBar, one ActionListener each for the file,
 * edit, plausi, help and view menus, a boolean changeActiveForMarkedEntries switch, and
 * afterPropertiesSet.
 */
package de.ixreno.winplausi.ui;

import java.awt.event.ActionListener;

import javax.swing.JMenuBar;

public interface MainMenu {
    void afterPropertiesSet();

    void changeActiveForMarkedEntries(boolean enabled);

    JMenuBar getMainMenu();

    ActionListener getFileMenuListener();

    ActionListener getEditMenuListener();

    ActionListener getPlausiMenuListener();

    ActionListener getHelpMenuListener();

    ActionListener getViewMenuListener();
}

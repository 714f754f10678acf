/*
 * Main window frame: a JFrame that only passes the given title on to its superclass.
 */
package de.ixreno.winplausi.ui.components;

import javax.swing.JFrame;

/**
 * Rahmen des Hauptfensters.
 */
public class JPlausiFrame extends JFrame {

	private static final long serialVersionUID = -3305418520390775092L;

	public JPlausiFrame(String title) {
		super(title);
	}

}

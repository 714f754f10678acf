/*
 * Shows an undecorated, screen-centred dialog holding an indeterminate progress bar with a text
 * message. Every Swing change is queued with SwingUtilities.invokeLater, so the layout work posted
 * by the constructor and later show or close calls run on the event dispatch thread in the order
 * they were posted.
 */
package de.ixreno.winplausi.ui.impl;

import de.ixreno.winplausi.ui.ProgressBarWindow;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * @see de.ixreno.winplausi.ui.ProgressBarWindow
 */
public class ProgressBarWindowImpl implements ProgressBarWindow {
	private JProgressBar progBar = new JProgressBar();
	private JDialog window = new JDialog();
	private static final int BAR_DIMENSION_WIDTH = 300;
	private static final int BAR_DIMENSION_HEIGHT = 10;
	private static final int WINDOW_DIMENSION_WIDTH = 310;
	private static final int WINDOW_DIMENSION_HEIGHT = 30;
	private static final int RIGID_SPACE = 5;
	/**
	 * Spacer used on both sides of the bar: 5 + 300 + 5 = 310, which matches the window width.
	 */
	private static final Dimension RIGID_AREA = new Dimension(RIGID_SPACE, RIGID_SPACE);

	public ProgressBarWindowImpl() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				init();
			}
		});
	}

	protected void init() {
		window.setLayout(new BoxLayout(window.getContentPane(), BoxLayout.LINE_AXIS));
		// Must run before the dialog is packed or shown, because Swing rejects changing decoration
		// on a displayable window.
		window.setUndecorated(true);
		progBar.setIndeterminate(true);
		Dimension progBarDim = new Dimension(BAR_DIMENSION_WIDTH, BAR_DIMENSION_HEIGHT);
		Dimension windowDim = new Dimension(WINDOW_DIMENSION_WIDTH, WINDOW_DIMENSION_HEIGHT);
		progBar.setPreferredSize(progBarDim);
		window.getContentPane().add(Box.createRigidArea(RIGID_AREA));
		window.getContentPane().add(progBar);
		window.getContentPane().add(Box.createRigidArea(RIGID_AREA));
		window.setPreferredSize(windowDim);
		// Pack first so getWidth and getHeight hold real sizes for centring; on a 1920x1080 screen
		// a 310x30 window lands at x = 805, y = 525.
		window.pack();
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        int x = (dim.width - window.getWidth()) / 2;
        int y = (dim.height - window.getHeight()) / 2;
        window.setBounds(x, y, window.getWidth(), window.getHeight());
	}

	@Override
	public void show(final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				progBar.setString(message);
				// Without string painting the message set above would not be drawn on the bar.
				progBar.setStringPainted(true);
				window.pack();
				window.setVisible(true);
			}
		});
	}

	@Override
	public void dispose() {
		close();
	}

	@Override
	public void close() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				window.setVisible(false);
				window.dispose();		
			}
		});
	}
}

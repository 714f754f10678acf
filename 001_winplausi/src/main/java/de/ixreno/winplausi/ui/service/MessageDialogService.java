/*
 * Shows modal JOptionPane dialogs parented to the main window. Each dialog is posted through
 * SwingUtilities.invokeLater, so the caller returns at once and the dialog opens on the event
 * dispatch thread. mainWindow is read only when a queued task runs, so setMainWindow must have
 * been called by then. showErrorOnce suppresses repeats with a flag, and the move warning is shown
 * only while Status holds it and is cleared afterwards.
 */
package de.ixreno.winplausi.ui.service;

import de.ixreno.winplausi.core.model.Status;
import de.ixreno.winplausi.core.model.Status.Warning;
import de.ixreno.winplausi.ui.MainWindow;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Service class to display messages to the user
 */
public final class MessageDialogService {
	private MainWindow mainWindow;
	/**
	 * Read and written only inside queued tasks, so it is accessed only on the event dispatch
	 * thread.
	 */
	private boolean dialogShown = false;

	public void showErrorOnce(final String title, final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// A modal dialog keeps dispatching events, so error calls queued while it is open
				// run then, find the flag set, and are dropped.
				if (!dialogShown) {
					dialogShown = true;
					JOptionPane.showMessageDialog(mainWindow.getWindow(), message, title, JOptionPane.ERROR_MESSAGE);
					try {
						// The sleep runs on the event dispatch thread, so the interface pauses for
						// 500 ms; if it is interrupted, the flag stays true and later calls are
						// dropped.
						Thread.sleep(500);
						dialogShown = false;
					} catch (final InterruptedException e) {
					}
				}
			}
		});
	}

	public void showError(final String title, final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JOptionPane.showMessageDialog(mainWindow.getWindow(), message, title, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	/**
	 * Displays a list of errors.
	 * 
	 * @param title the title to display
	 * @param header the header to display
	 * @param messages the messages to display
	 */
	public void showErrors(final String title, final String header, final List<String> messages) {
		// The header comes first and each message follows on its own line; an empty list shows
		// only the header. The text is fixed at call time, before the task is queued.
		final StringBuilder sb = new StringBuilder(header);
		for (final String message : messages) {
			sb.append("\n");
			sb.append(message);
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JOptionPane.showMessageDialog(mainWindow.getWindow(), sb.toString(), title, JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	public void showWarning(final String title, final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JOptionPane.showMessageDialog(mainWindow.getWindow(), message, title, JOptionPane.WARNING_MESSAGE);
			}
		});
	}

	public void showMessageMove2810_2839() {
		// The check runs on the calling thread, but the warning is removed only after the user
		// closes the dialog.
		if (Status.hasWarning(Warning.MOVE_2810_2839)) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					JOptionPane.showMessageDialog(mainWindow.getWindow(),
							"Für die Zeilen 2810 bis 2839 werden keine Werte in Spalte 3 eingetragen.\n" + "Tragen Sie die Werte in Zukunft immer in Spalte 2 ein.\n"
									+ "Addieren Sie diese ggf. mit den bereits in Spalte 2 eingetragenen Werten.", "Eintrag in falscher Spalte", JOptionPane.WARNING_MESSAGE);
					Status.removeWarning(Warning.MOVE_2810_2839);
				}
			});
		}
	}

	public void showPlainMessage(final String title, final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JOptionPane.showMessageDialog(mainWindow.getWindow(), message, title, JOptionPane.PLAIN_MESSAGE);
			}
		});
	}

	public void setMainWindow(final MainWindow mainWindow) {
		this.mainWindow = mainWindow;
	}
}

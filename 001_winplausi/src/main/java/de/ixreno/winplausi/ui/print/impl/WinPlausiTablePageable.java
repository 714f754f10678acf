/*
 * Supplies a print or preview job with the pages of one table. It finds the page count by
 * rendering PageWrapper printables onto a throwaway image until one reports no page. It caches
 * each page's printable in the shared map, keyed by the table and then by page index. getPrintable
 * only reads that cache, so getNumberOfPages must run first for the same table. Every page uses
 * the single PageFormat given at construction.
 */
package de.ixreno.winplausi.ui.print.impl;

import de.ixreno.winplausi.core.model.WinPlausiSession;
import de.ixreno.winplausi.ui.service.MessageDialogService;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Implementation of class Pageable for printing a table.
 */
public final class WinPlausiTablePageable implements Pageable {

	private JTable table;
	/**
	 * Supplied by the caller and shared with it; getNumberOfPages adds this table's per-page
	 * printables here.
	 */
	private Map<JComponent, Map<Integer, Printable>> printables;
	private MessageDialogService messageDialogService;
	private PageFormat pageFormat;
	private WinPlausiSession session;

	/**
	 * @param table the JTable
	 * @param session the WinPlausiSession
	 * @param printables the Printables
	 * @param messageDialogService the MessageDialogService to show errors to the user if required
	 * @param pageFormat the PageFormat
	 */
	public WinPlausiTablePageable(final JTable table, final WinPlausiSession session, final Map<JComponent, Map<Integer, Printable>> printables,
			final MessageDialogService messageDialogService, final PageFormat pageFormat) {
		debug("WinPlausiTablePageable()");
		this.table = table;
		this.session = session;
		this.printables = printables;
		this.messageDialogService = messageDialogService;
		this.pageFormat = pageFormat;
	}

	private void debug(final String message) {
	}

	/**
	 * Counts the number of pages by fake graphics.
	 */
	@Override
	public int getNumberOfPages() {
		// The 2x2 image is only a drawing target, so print() can report whether a page exists
		// without producing real output.
		final Graphics g = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB).createGraphics();
		int n = 0;
		try {
			Printable printable = null;
			while (true) {
				printable = new PageWrapper(table, session, pageFormat);
				if (!printables.containsKey(table))
					printables.put(table, new HashMap<Integer, Printable>());
				// Counting stops at the first index whose result is not PAGE_EXISTS; for a
				// three-page table, indexes 0 to 2 are cached and 3 is returned.
				final int e = printable.print(g, pageFormat, n);
				if (e != Printable.PAGE_EXISTS)
					break;

				printables.get(table).put(n, printable);
				n++;
			}
		} catch (final Exception ex) {
			// n then holds the number of pages cached before the failure, and that count is
			// returned.
			messageDialogService.showError("Fehler", "Beim Erstellen der Vorschau ist ein Fehler aufgetreten");
		} finally {
			g.dispose();
		}
		return n;
	}

	@Override
	public PageFormat getPageFormat(final int x) {
		return pageFormat;
	}

	@Override
	public Printable getPrintable(final int x) {
		// x must be below the count that getNumberOfPages returned for this table; other indexes
		// find no entry.
		return printables.get(table).get(x);
	}
}

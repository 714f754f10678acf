package de.ixreno.winplausi.ui.print.impl;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * Haengt einen Printable ab Seite <code>offset</code> in ein Book: rechnet den
 * Seitenindex des Books in den Seitenindex des Printables um.
 */
public class PrintableWrapper implements Printable {

	private final Printable delegate;
	private final int offset;

	public PrintableWrapper(Printable delegate, int offset) {
		this.delegate = delegate;
		this.offset = offset;
		// Hands the offset to the page wrappers, so their printed page numbers count from the
		// start of the book.
		if (delegate instanceof PageWrapper) {
			((PageWrapper) delegate).setOffset(offset);
		} else if (delegate instanceof ErrorPageWrapper) {
			((ErrorPageWrapper) delegate).setOffset(offset);
		}
	}

	public Printable getDelegate() {
		return delegate;
	}

	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		// Book page offset maps to delegate page 0. With offset 5, book page 7 becomes delegate
		// page 2.
		return delegate.print(g, pf, pageIndex - offset);
	}
}

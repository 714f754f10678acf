/*
 * Prints one page per editor pane, chosen by the page index passed in, with a page-number line
 * above the scaled editor content. The shown number adds an offset to the index and gives a total.
 * Both are set from outside before printing; PrintableWrapper sets the offset when it wraps this
 * object.
 */
package de.ixreno.winplausi.ui.print.impl;

import de.ixreno.winplausi.core.constants.WinPlausiConstants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.List;

import javax.swing.JEditorPane;

/**
 * Druckt die Fehlermeldungen: eine Seite je Editor, mit "Seite x von y" darueber.
 */
public class ErrorPageWrapper implements Printable {

	private final List<JEditorPane> editors;
	private int totalPages;
	private int offset;

	public ErrorPageWrapper(List<JEditorPane> editors) {
		this.editors = editors;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex) {
		if (pageIndex >= editors.size()) {
			return NO_SUCH_PAGE;
		}
		JEditorPane editor = editors.get(pageIndex);
		Graphics2D g2 = (Graphics2D) g;
		g2.translate(pf.getImageableX(), pf.getImageableY());
		g2.setColor(Color.BLACK);
		g2.setFont(WinPlausiConstants.Ui.FONT_ERROR_PRINT);
		// Reserves two font lines: one for the page text and one as a gap.
		int headerHeight = 2 * g2.getFontMetrics().getHeight();
		g2.drawString("Seite " + (pageIndex + 1 + offset) + " von " + totalPages, 0, g2.getFontMetrics().getAscent());
		g2.translate(0, headerHeight);
		// Scales by the same factor in both directions to fit the width and the height left below
		// the header. The editor must already have a size that is not zero.
		double scale = Math.min(pf.getImageableWidth() / editor.getWidth(),
				(pf.getImageableHeight() - headerHeight) / editor.getHeight());
		g2.scale(scale, scale);
		editor.print(g2);
		return PAGE_EXISTS;
	}
}

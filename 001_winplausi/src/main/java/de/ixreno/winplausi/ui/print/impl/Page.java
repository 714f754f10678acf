package de.ixreno.winplausi.ui.print.impl;

/**
 * Eine Druckseite (Elementtyp der Seitenfelder von PrintServiceImpl und PrintPreviewWindowImpl).
 */
public class Page {
}

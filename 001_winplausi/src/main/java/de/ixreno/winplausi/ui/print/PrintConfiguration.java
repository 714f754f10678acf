/*
 * Mutable holder of print settings: the forms, tables and editor panes to print, the printer job
 * and page format, and flags for page breaks and error printing. Getters return the live
 * collections and setters keep the caller's objects, so changes made on either side are shared.
 */
package de.ixreno.winplausi.ui.print;

import de.ixreno.winplausi.core.model.variable.Formular;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JEditorPane;
import javax.swing.JTable;

public class PrintConfiguration {
	/**
	 * A TreeSet keeps forms in their natural order, so Formular values must be mutually Comparable
	 * or add throws ClassCastException.
	 */
	private Set<Formular> formsToPrint = new TreeSet<Formular>();
	private List<JTable> tablesToPrint = new ArrayList<JTable>();
	private List<JEditorPane> editorsToPrint = new ArrayList<JEditorPane>();
	private boolean addPageBreaks;
	private PrinterJob printerJob = PrinterJob.getPrinterJob();
	/**
	 * Taken from the default page of the job created here; setPrinterJob does not refresh it.
	 */
	private PageFormat format = printerJob.defaultPage();
	private boolean printErrors;
	
	public Set<Formular> getFormsToPrint() {
		return formsToPrint;
	}
	public void setFormsToPrint(Set<Formular> formsToPrint) {
		this.formsToPrint = formsToPrint;
	}
	public void setFormToPrint(Formular formToPrint) {
		// Clears whatever set is held, including one handed in through setFormsToPrint.
		this.formsToPrint.clear();
		this.formsToPrint.add(formToPrint);
	}
	public PageFormat getFormat() {
		return format;
	}
	public void setFormat(PageFormat format) {
		this.format = format;
	}
	public List<JTable> getTablesToPrint() {
		return tablesToPrint;
	}
	public void setTablesToPrint(List<JTable> tablesToPrint) {
		this.tablesToPrint = tablesToPrint;
	}
	public boolean isPrintErrors() {
		return printErrors;
	}
	public void setPrintErrors(boolean printErrors) {
		this.printErrors = printErrors;
	}
	public boolean isAddPageBreaks() {
		return addPageBreaks;
	}
	public void setAddPageBreaks(boolean addPageBreaks) {
		this.addPageBreaks = addPageBreaks;
	}
	public PrinterJob getPrinterJob() {
		return printerJob;
	}
	public void setPrinterJob(PrinterJob printerJob) {
		this.printerJob = printerJob;
	}
	public List<JEditorPane> getEditorsToPrint() {
		return editorsToPrint;
	}
	public void setEditorsToPrint(List<JEditorPane> editorsToPrint) {
		this.editorsToPrint = editorsToPrint;
	}

}

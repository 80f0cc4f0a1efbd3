package com.fr.base.core;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.ImageIcon;

import com.fr.report.ReportPage;

/**
 * Drawing and printing helpers.
 */
public class GraphHelper {
	private GraphHelper() {
	}

	/**
	 * Fills the shape with the current paint.
	 */
	public static void fill(Graphics2D g2d, Shape shape) {
		g2d.fill(shape);
	}

	/**
	 * Waits until the image is loaded.
	 */
	public static void waitForImage(Image image) {
		if(image != null && !(image instanceof BufferedImage)) {
			new ImageIcon(image);
		}
	}

	/**
	 * The names of the printers this machine knows.
	 */
	public static List getSystemPrinterNameList() {
		List nameList = new ArrayList();
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		for(int i = 0; i < services.length; i++) {
			nameList.add(services[i].getName());
		}
		return nameList;
	}

	/**
	 * Prints the ReportPages on the default printer.
	 */
	public static void print(Iterator reportPageIterator, boolean isShowDialog) throws PrinterException {
		print(reportPageIterator, isShowDialog, null);
	}

	/**
	 * Prints the ReportPages on the printer of that name (the default one when null), each page on
	 * paper of its own size; the print dialog is shown only when asked and a screen is there.
	 */
	public static void print(Iterator reportPageIterator, boolean isShowDialog, String printerName) throws PrinterException {
		PrinterJob job = PrinterJob.getPrinterJob();
		if(printerName != null) {
			PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
			PrintService service = null;
			for(int i = 0; i < services.length && service == null; i++) {
				if(printerName.equals(services[i].getName())) {
					service = services[i];
				}
			}
			if(service == null) {
				throw new PrinterException("No printer named " + printerName);
			}
			job.setPrintService(service);
		} else if(job.getPrintService() == null) {
			throw new PrinterException("No printer");
		}
		Book book = new Book();
		while(reportPageIterator.hasNext()) {
			final ReportPage reportPage = (ReportPage)reportPageIterator.next();
			Paper paper = new Paper();
			paper.setSize(reportPage.getWidth(), reportPage.getHeight());
			paper.setImageableArea(0, 0, reportPage.getWidth(), reportPage.getHeight());
			PageFormat pageFormat = new PageFormat();
			pageFormat.setPaper(paper);
			book.append(new Printable() {
				public int print(Graphics g, PageFormat format, int pageIndex) {
					reportPage.paint((Graphics2D)g);
					return PAGE_EXISTS;
				}
			}, pageFormat);
		}
		job.setPageable(book);
		if(isShowDialog && !GraphicsEnvironment.isHeadless() && !job.printDialog()) {
			return;
		}
		job.print();
	}
}

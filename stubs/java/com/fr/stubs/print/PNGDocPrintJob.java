/*
 * Renders each page of a pageable or printable document to its own PNG file at twice the page size
 * in points, in place of sending it to a device.
 */
package com.fr.stubs.print;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;

/**
 * Stand-in printer (a device, not rebuilt): one print job of the PNG printer. Each page is drawn
 * at 144 dots to the inch into job&lt;time&gt;-page&lt;n&gt;.png.
 */
public class PNGDocPrintJob implements DocPrintJob {
	private static final double SCALE = 2;

	private PrintService printService;

	public PNGDocPrintJob(PrintService printService) {
		this.printService = printService;
	}

	public PrintService getPrintService() {
		return printService;
	}

	public PrintJobAttributeSet getAttributes() {
		return new HashPrintJobAttributeSet();
	}

	/**
	 * Listeners are dropped, so no job events are ever sent, unlike a real print job that reports
	 * its progress to them.
	 */
	public void addPrintJobListener(PrintJobListener listener) {
	}

	public void removePrintJobListener(PrintJobListener listener) {
	}

	public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
	}

	public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
	}

	public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
		File folder = new File(System.getProperty("fr.printer.dir", new File(System.getProperty("java.io.tmpdir"), "fr-printer").getPath()));
		folder.mkdirs();
		String job = "job" + System.currentTimeMillis();
		try {
			Object data = doc.getPrintData();
			if(data instanceof Pageable) {
				Pageable pageable = (Pageable)data;
				for(int i = 0; i < pageable.getNumberOfPages(); i++) {
					printPage(pageable.getPrintable(i), pageable.getPageFormat(i), i, new File(folder, job + "-page" + (i + 1) + ".png"));
				}
			} else if(data instanceof Printable) {
				PageFormat pageFormat = new PageFormat();
				for(int i = 0; printPage((Printable)data, pageFormat, i, new File(folder, job + "-page" + (i + 1) + ".png")); i++) {
				}
			} else {
				throw new PrintException("Unsupported document: " + doc.getDocFlavor());
			}
		} catch(PrintException e) {
			throw e;
		} catch(Exception e) {
			throw new PrintException(e);
		}
	}

	/**
	 * Draws one page and writes it; false when the printable has no such page.
	 */
	private static boolean printPage(Printable printable, PageFormat pageFormat, int index, File file) throws Exception {
		BufferedImage image = new BufferedImage((int)Math.ceil(pageFormat.getWidth() * SCALE),
				(int)Math.ceil(pageFormat.getHeight() * SCALE), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setColor(Color.white);
		g2d.fillRect(0, 0, image.getWidth(), image.getHeight());
		g2d.scale(SCALE, SCALE);
		g2d.setColor(Color.black);
		int result;
		try {
			result = printable.print(g2d, pageFormat, index);
		} catch(PrinterException e) {
			throw e;
		} finally {
			g2d.dispose();
		}
		if(result != Printable.PAGE_EXISTS) {
			return false;
		}
		ImageIO.write(image, "png", file);
		return true;
	}
}

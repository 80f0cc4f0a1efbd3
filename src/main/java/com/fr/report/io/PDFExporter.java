package com.fr.report.io;

import java.awt.Graphics2D;
import java.io.OutputStream;
import java.util.Iterator;

import com.fr.report.ReportPage;
import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Writes the pages of a report to PDF, each page drawn as it paints itself, its text kept as text.
 */
public class PDFExporter extends AbstractExporter {

	public PDFExporter() {
	}

	public PDFExporter(OutputStream outputStream) {
		super(outputStream);
	}

	public void exportReport(Iterator reportPageIterator) throws Exception {
		Document document = new Document();
		PdfWriter writer = PdfWriter.getInstance(document, getOutputStream());
		boolean opened = false;
		while(reportPageIterator.hasNext()) {
			ReportPage reportPage = (ReportPage)reportPageIterator.next();
			float width = (float)reportPage.getWidth();
			float height = (float)reportPage.getHeight();
			// pixels at 72 to the inch are PDF points
			document.setPageSize(new Rectangle(width, height));
			if(opened) {
				document.newPage();
			} else {
				document.open();
				opened = true;
			}
			PdfContentByte contentByte = writer.getDirectContent();
			Graphics2D g2d = contentByte.createGraphics(width, height);
			reportPage.paint(g2d);
			g2d.dispose();
		}
		if(!opened) {
			document.open();
			document.newPage();
			writer.setPageEmpty(false);
		}
		document.close();
	}
}

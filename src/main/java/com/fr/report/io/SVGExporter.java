/*
 * Paints every page into one Batik SVGGraphics2D built over a DOM document, shifting the origin
 * down by the total height of the pages before it. The canvas is then sized to the widest page and
 * the summed height, and the SVG is streamed as UTF-8.
 */
package com.fr.report.io;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.Document;

import com.fr.report.ReportPage;

/**
 * Writes the pages of a report into one SVG drawing, the pages one below the other, each drawn as
 * it paints itself.
 */
public class SVGExporter extends AbstractExporter {

	public SVGExporter() {
	}

	public SVGExporter(OutputStream outputStream) {
		super(outputStream);
	}

	public void exportReport(Iterator reportPageIterator) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation()
				.createDocument("http://www.w3.org/2000/svg", "svg", null);
		SVGGraphics2D g2d = new SVGGraphics2D(document);
		double width = 0;
		double y = 0;
		while(reportPageIterator.hasNext()) {
			ReportPage reportPage = (ReportPage)reportPageIterator.next();
			g2d.translate(0, y);
			reportPage.paint(g2d);
			// Undoing the shift keeps y an absolute offset: pages 800 and 600 high start at 0 and
			// 800.
			g2d.translate(0, -y);
			width = Math.max(width, reportPage.getWidth());
			y += reportPage.getHeight();
		}
		// Both sizes are rounded up to whole pixels, so a total height of 1400.5 gives 1401; with
		// no pages the canvas is 0 by 0.
		g2d.setSVGCanvasSize(new java.awt.Dimension((int)Math.ceil(width), (int)Math.ceil(y)));
		Writer writer = new OutputStreamWriter(getOutputStream(), "UTF-8");
		g2d.stream(writer, true);
		writer.flush();
	}
}

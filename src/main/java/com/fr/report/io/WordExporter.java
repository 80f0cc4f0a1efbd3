package com.fr.report.io;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

import javax.imageio.ImageIO;

import com.fr.report.ReportPage;

/**
 * Writes the pages of a report as a Word document (rich text), a page of the document for each
 * page, each drawn as it paints itself into a picture.
 */
public class WordExporter extends AbstractExporter {
	// the pictures are drawn at twice 72 dots to the inch
	private static final int SCALE = 2;
	// a pixel at 72 to the inch is 20 twips
	private static final int TWIPS = 20;

	public WordExporter() {
	}

	public WordExporter(OutputStream outputStream) {
		super(outputStream);
	}

	public void exportReport(Iterator reportPageIterator) throws Exception {
		Writer writer = new OutputStreamWriter(getOutputStream(), "US-ASCII");
		writer.write("{\\rtf1\\ansi\\deff0");
		boolean first = true;
		while(reportPageIterator.hasNext()) {
			ReportPage reportPage = (ReportPage)reportPageIterator.next();
			int width = (int)Math.ceil(reportPage.getWidth());
			int height = (int)Math.ceil(reportPage.getHeight());
			writer.write(first ? "" : "\\sect");
			writer.write("\\sectd\\pgwsxn" + width * TWIPS + "\\pghsxn" + height * TWIPS
					+ "\\marglsxn0\\margrsxn0\\margtsxn0\\margbsxn0\\pard\\plain ");
			BufferedImage image = new BufferedImage(width * SCALE, height * SCALE, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = image.createGraphics();
			g2d.setColor(Color.white);
			g2d.fillRect(0, 0, image.getWidth(), image.getHeight());
			g2d.scale(SCALE, SCALE);
			reportPage.paint(g2d);
			g2d.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			// the picture a little lower than the page, so that it does not push on to a new page
			writer.write("{\\pict\\pngblip\\picw" + image.getWidth() + "\\pich" + image.getHeight()
					+ "\\picwgoal" + width * TWIPS + "\\pichgoal" + (height - 2) * TWIPS + "\n");
			byte[] bytes = png.toByteArray();
			for(int i = 0; i < bytes.length; i++) {
				writer.write(Character.forDigit((bytes[i] >> 4) & 0xF, 16));
				writer.write(Character.forDigit(bytes[i] & 0xF, 16));
				if(i % 64 == 63) {
					writer.write('\n');
				}
			}
			writer.write("}");
			first = false;
		}
		writer.write("}");
		writer.flush();
	}
}

package com.fr.report.core.headerfooter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.fr.report.ReportHF;

/**
 * Draws a page header or footer of one page: the left, centre and right elements of a ReportHF,
 * each part from the top in lines (a NewLineHFElement starts a new one), with the page's number,
 * the number of pages, the date and time of drawing, texts, parameter values and pictures.
 */
public class ReportHFPaintable implements Serializable {
	private ReportHF reportHF;
	private int pageNumber;
	private int numberOfPage;
	private Map parameterMap;

	/**
	 * @param parameterMap the values of the parameters by name
	 */
	public ReportHFPaintable(ReportHF reportHF, int pageNumber, int numberOfPage, Map parameterMap) {
		this.reportHF = reportHF;
		this.pageNumber = pageNumber;
		this.numberOfPage = numberOfPage;
		this.parameterMap = parameterMap;
	}

	/**
	 * The height in pixels that the highest of the three parts needs.
	 */
	public double getPreferredHeight() {
		Graphics2D g2d = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		double height = Math.max(paintPart(g2d, reportHF.getLeftList(), 0, 0, false),
			Math.max(paintPart(g2d, reportHF.getCenterList(), 0, 0, false), paintPart(g2d, reportHF.getRightList(), 0, 0, false)));
		g2d.dispose();
		return height;
	}

	public void paint(Graphics2D g2d, Rectangle2D rect) {
		Graphics2D g = (Graphics2D)g2d.create();
		g.clip(rect);
		g.translate(rect.getX(), rect.getY());
		paintPart(g, reportHF.getLeftList(), 2, rect.getWidth(), true);
		paintPart(g, reportHF.getCenterList(), 0, rect.getWidth(), true);
		paintPart(g, reportHF.getRightList(), 4, rect.getWidth(), true);
		g.dispose();
	}

	/**
	 * Lays out (and draws when paint is true) one part, aligned 2 left, 0 centre or 4 right in the
	 * width; returns its height.
	 */
	private double paintPart(Graphics2D g2d, List elementList, int align, double width, boolean paint) {
		double y = 0;
		List line = new ArrayList();
		for(int i = 0; i <= elementList.size(); i++) {
			HFElement element = i < elementList.size() ? (HFElement)elementList.get(i) : null;
			if(element == null || element instanceof NewLineHFElement) {
				y += paintLine(g2d, line, align, width, y, paint);
				line.clear();
			} else {
				line.add(element);
			}
		}
		return y;
	}

	private double paintLine(Graphics2D g2d, List line, int align, double width, double y, boolean paint) {
		double lineWidth = 0;
		double ascent = 0;
		double height = 0;
		for(int i = 0; i < line.size(); i++) {
			HFElement element = (HFElement)line.get(i);
			Image image = element instanceof ImageHFElement ? ((ImageHFElement)element).getImage() : null;
			if(image != null) {
				lineWidth += image.getWidth(null);
				height = Math.max(height, image.getHeight(null));
			} else {
				FontMetrics metrics = g2d.getFontMetrics(element.getFRFont());
				lineWidth += metrics.stringWidth(getText(element));
				ascent = Math.max(ascent, metrics.getAscent());
				height = Math.max(height, metrics.getHeight());
			}
		}
		if(!paint) {
			return height;
		}
		double x = align == 4 ? width - lineWidth : (align == 0 ? (width - lineWidth) / 2 : 0);
		for(int i = 0; i < line.size(); i++) {
			HFElement element = (HFElement)line.get(i);
			Image image = element instanceof ImageHFElement ? ((ImageHFElement)element).getImage() : null;
			if(image != null) {
				g2d.drawImage(image, (int)x, (int)y, null);
				x += image.getWidth(null);
			} else {
				Font font = element.getFRFont();
				String text = getText(element);
				g2d.setFont(font);
				g2d.setColor(element.getFRFont().getForeground());
				g2d.drawString(text, (float)x, (float)(y + ascent));
				x += g2d.getFontMetrics().stringWidth(text);
			}
		}
		return height;
	}

	/**
	 * The text an element shows on this page.
	 */
	private String getText(HFElement element) {
		if(element instanceof PageNumberHFElement) {
			return String.valueOf(pageNumber);
		} else if(element instanceof NumberOfPageHFElement) {
			return String.valueOf(numberOfPage);
		} else if(element instanceof DateHFElement || element instanceof TimeHFElement) {
			return new SimpleDateFormat(element.getText()).format(new Date());
		} else if(element instanceof ParameterHFElement) {
			Object value = parameterMap == null ? null : parameterMap.get(element.getText());
			return value == null ? "" : value.toString();
		} else if(element instanceof ImageHFElement) {
			return "";
		}
		return element.getText();
	}
}

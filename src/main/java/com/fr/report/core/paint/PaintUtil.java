package com.fr.report.core.paint;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.text.Format;

import com.fr.base.FRFont;
import com.fr.base.Style;

/**
 * Drawing and showing cell values.
 */
public class PaintUtil {
	private PaintUtil() {
	}

	/**
	 * Draws the text on one line into a box of the given size at the origin, in the style's font
	 * and colour, placed by its alignments and indents.
	 */
	public static void paintCellStyleString(Graphics2D g2d, double width, double height, String text, Style style) {
		if(text == null) {
			return;
		}
		if(style == null) {
			style = Style.DEFAULT_STYLE;
		}
		FRFont font = style.getFRFont();
		g2d.setFont(font);
		g2d.setColor(font.getForeground());
		FontMetrics metrics = g2d.getFontMetrics();
		double x = style.getLeftIndent();
		if(style.getHorizontalAlignment() == 4) {
			x = width - style.getRightIndent() - metrics.stringWidth(text);
		} else if(style.getHorizontalAlignment() == 0) {
			x = (width - metrics.stringWidth(text)) / 2;
		}
		double y = (height - metrics.getHeight()) / 2 + metrics.getAscent();
		if(style.getVerticalAlignment() == 1) {
			y = metrics.getAscent();
		} else if(style.getVerticalAlignment() == 3) {
			y = height - metrics.getDescent();
		}
		g2d.drawString(text, (float)x, (float)y);
	}

	/**
	 * The text a value shows in a format; a value the format cannot take shows as itself.
	 */
	public static String valueToText(Object value, Format format) {
		if(value == null) {
			return "";
		}
		if(format != null) {
			try {
				return format.format(value);
			} catch(IllegalArgumentException e) {
				// shown unformatted
			}
		}
		return value.toString();
	}
}

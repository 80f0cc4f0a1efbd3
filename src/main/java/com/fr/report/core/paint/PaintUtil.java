package com.fr.report.core.paint;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.Format;

import com.fr.base.FRFont;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.report.io.core.IOHelper;
import com.fr.report.cellElement.Formula;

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
		if(value instanceof Formula) {
			value = ((Formula)value).getResult();
		}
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

	/**
	 * Draws a cell into a box of the given size at the origin: the style's background, the value
	 * and the borders.
	 */
	public static void paintCell(Graphics2D g2d, double width, double height, Object value, Style style) {
		if(style == null) {
			style = Style.DEFAULT_STYLE;
		}
		if(style.getBackground() != null) {
			style.getBackground().paint(g2d, new Rectangle2D.Double(0, 0, width, height));
		}
		paintValue(g2d, width, height, value, style);
		paintBorders(g2d, width, height, style);
	}

	/**
	 * Draws a value into a box of the given size at the origin: a formula by its result, a Painter
	 * (a chart, a number sequence...) by itself, an image at the top left, anything else as the
	 * text of the style's format.
	 */
	public static void paintValue(Graphics2D g2d, double width, double height, Object value, Style style) {
		if(value instanceof Formula) {
			value = ((Formula)value).getResult();
		}
		if(value == null) {
			return;
		}
		if(style == null) {
			style = Style.DEFAULT_STYLE;
		}
		if(value instanceof Painter) {
			((Painter)value).paint(g2d, width, height, style);
		} else if(value instanceof Image) {
			g2d.drawImage((Image)value, 0, 0, null);
		} else {
			paintCellStyleString(g2d, width, height, valueToText(value, style.getFormat()), style);
		}
	}

	/**
	 * Draws the style's borders on the edges of a box of the given size at the origin, as wide as
	 * IOHelper gives their line styles.
	 */
	public static void paintBorders(Graphics2D g2d, double width, double height, Style style) {
		paintLine(g2d, style.getBorderTop(), style.getBorderTopColor(), 0, 0, width, 0);
		paintLine(g2d, style.getBorderBottom(), style.getBorderBottomColor(), 0, height, width, height);
		paintLine(g2d, style.getBorderLeft(), style.getBorderLeftColor(), 0, 0, 0, height);
		paintLine(g2d, style.getBorderRight(), style.getBorderRightColor(), width, 0, width, height);
	}

	private static void paintLine(Graphics2D g2d, int lineStyle, Color color, double x1, double y1, double x2, double y2) {
		if(lineStyle <= 0) {
			return;
		}
		g2d.setColor(color);
		g2d.setStroke(new BasicStroke(IOHelper.getBorderWidth(lineStyle)));
		g2d.draw(new Line2D.Double(x1, y1, x2, y2));
	}
}

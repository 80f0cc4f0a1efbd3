package com.fr.report.io.core;

import java.awt.Color;
import java.awt.Font;

import com.fr.base.FRFont;
import com.fr.util.Utils;

/**
 * Helpers for writing styles out: border widths and CSS. Border line styles are Excel's codes:
 * 0 none, 2 medium, 3 dashed, 4 dotted, 5 thick, 6 double, others thin.
 */
public class IOHelper {
	private IOHelper() {
	}

	/**
	 * The width in pixels of a border of that line style.
	 */
	public static int getBorderWidth(int lineStyle) {
		if(lineStyle <= 0) {
			return 0;
		}
		if(lineStyle == 2) {
			return 2;
		}
		return lineStyle == 5 || lineStyle == 6 ? 3 : 1;
	}

	/**
	 * The CSS of one border: side -1 all, 1 top, 2 left, 3 bottom, 4 right; empty for no border.
	 */
	public static String createCSSBorder(int side, int lineStyle, Color color) {
		return createCSSBorder(side, lineStyle, Utils.javaColorToCSSColor(color == null ? Color.black : color));
	}

	/**
	 * The same, with the colour given as CSS.
	 */
	public static String createCSSBorder(int side, int lineStyle, String cssColor) {
		if(lineStyle <= 0) {
			return "";
		}
		String name = side == 1 ? "border-top" : (side == 2 ? "border-left" : (side == 3 ? "border-bottom" : (side == 4 ? "border-right" : "border")));
		String type = lineStyle == 3 ? "dashed" : (lineStyle == 4 ? "dotted" : (lineStyle == 6 ? "double" : "solid"));
		return name + ":" + getBorderWidth(lineStyle) + "px " + type + " " + cssColor + ";";
	}

	/**
	 * The CSS of a font: family, size in pixels (72 to the inch, as the page), weight, style and
	 * colour. The family goes unquoted: the CSS is put in style attributes and in quoted script
	 * strings alike.
	 */
	public static String createCSSFont(FRFont font) {
		if(font == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		sb.append("font-family:").append(font.getName()).append(";");
		sb.append("font-size:").append(font.getSize()).append("px;");
		if((font.getStyle() & Font.BOLD) != 0) {
			sb.append("font-weight:bold;");
		}
		if((font.getStyle() & Font.ITALIC) != 0) {
			sb.append("font-style:italic;");
		}
		if(font.getForeground() != null) {
			sb.append("color:").append(Utils.javaColorToCSSColor(font.getForeground())).append(";");
		}
		return sb.toString();
	}
}

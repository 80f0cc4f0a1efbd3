/*
 * An immutable cell appearance: font, optional background and format, four borders with colours,
 * alignments, wrap flag and indents. Instances come from readXML, which starts from the field
 * defaults and applies the element's attributes and child elements, or from deriveBorder, which
 * clones and replaces the border fields. writeXML leaves out attributes at their default values,
 * and readXML falls back to the same defaults, so those values are restored. equals compares every
 * field; hashCode mixes only some of them, which still gives equal styles equal hashes.
 */
package com.fr.base;

import java.awt.Color;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.fr.base.background.Background;
import com.fr.base.core.ComparatorUtils;
import com.fr.report.cellElement.TextFormat;

/**
 * How a cell looks: font, background, format, borders, alignment, wrapping and indents. A style is
 * not changed once made; derive... gives a changed copy. Alignments: 0 center, 2 left, 4 right,
 * 1 top, 3 bottom. Border values are line styles, 0 for none. Indents in pixels.
 */
public class Style implements Serializable, Cloneable {
	/**
	 * One shared instance serves all callers, as no method changes a Style in place.
	 */
	public static final Style DEFAULT_STYLE = new Style();

	private FRFont frFont = FRFont.getInstance();
	/**
	 * Null means no background; writeXML then writes no Background element.
	 */
	private Background background = null;
	/**
	 * Null means no format; writeXML then writes no Format element.
	 */
	private Format format = null;
	private int borderTop = 0;
	private int borderBottom = 0;
	private int borderLeft = 0;
	private int borderRight = 0;
	private Color borderTopColor = Color.black;
	private Color borderBottomColor = Color.black;
	private Color borderLeftColor = Color.black;
	private Color borderRightColor = Color.black;
	/**
	 * Left (2) is the default, matching readXML's fallback and the value writeXML omits.
	 */
	private int horizontalAlignment = 2;
	private int verticalAlignment = 0;
	// 0 wraps the text, 1 keeps it on one line
	private int textStyle = 0;
	private int leftIndent = 0;
	private int rightIndent = 0;

	/**
	 * Outside subclasses and the package, instances come only from DEFAULT_STYLE, readXML and
	 * deriveBorder.
	 */
	protected Style() {
	}

	public FRFont getFRFont() {
		return frFont;
	}

	public Background getBackground() {
		return background;
	}

	public Format getFormat() {
		return format;
	}

	public int getBorderTop() {
		return borderTop;
	}

	public int getBorderBottom() {
		return borderBottom;
	}

	public int getBorderLeft() {
		return borderLeft;
	}

	public int getBorderRight() {
		return borderRight;
	}

	public Color getBorderTopColor() {
		return borderTopColor;
	}

	public Color getBorderBottomColor() {
		return borderBottomColor;
	}

	public Color getBorderLeftColor() {
		return borderLeftColor;
	}

	public Color getBorderRightColor() {
		return borderRightColor;
	}

	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public int getVerticalAlignment() {
		return verticalAlignment;
	}

	public int getTextStyle() {
		return textStyle;
	}

	public int getLeftIndent() {
		return leftIndent;
	}

	public int getRightIndent() {
		return rightIndent;
	}

	/**
	 * A copy with the four borders (top, bottom, left, right) changed.
	 */
	public Style deriveBorder(int top, Color topColor, int bottom, Color bottomColor, int left, Color leftColor, int right, Color rightColor) {
		// The copy shares the font, background and format objects with this style; only the eight
		// border fields are replaced.
		Style style = copy();
		style.borderTop = top;
		style.borderTopColor = topColor;
		style.borderBottom = bottom;
		style.borderBottomColor = bottomColor;
		style.borderLeft = left;
		style.borderLeftColor = leftColor;
		style.borderRight = right;
		style.borderRightColor = rightColor;
		return style;
	}

	private Style copy() {
		try {
			// Style implements Cloneable, so Object.clone copies every field; the catch only wraps
			// a case that does not arise.
			return (Style)super.clone();
		} catch(CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}

	public boolean equals(Object obj) {
		if(!(obj instanceof Style)) {
			return false;
		}
		Style s = (Style)obj;
		// ComparatorUtils handles the font, background and format comparisons, the latter two of
		// which may be null.
		return ComparatorUtils.equals(frFont, s.frFont) && ComparatorUtils.equals(background, s.background)
			&& ComparatorUtils.equals(format, s.format) && borderTop == s.borderTop && borderBottom == s.borderBottom
			&& borderLeft == s.borderLeft && borderRight == s.borderRight && borderTopColor.equals(s.borderTopColor)
			&& borderBottomColor.equals(s.borderBottomColor) && borderLeftColor.equals(s.borderLeftColor)
			&& borderRightColor.equals(s.borderRightColor) && horizontalAlignment == s.horizontalAlignment
			&& verticalAlignment == s.verticalAlignment && textStyle == s.textStyle && leftIndent == s.leftIndent
			&& rightIndent == s.rightIndent;
	}

	public int hashCode() {
		// Borders are weighted so that sides differ, e.g. a top border of 1 adds 1 but a right
		// border of 1 adds 11. Fields left out, such as the colours, format and indents, only make
		// more styles share a hash.
		return frFont.hashCode() ^ (borderTop + 3 * borderBottom + 7 * borderLeft + 11 * borderRight)
			^ (horizontalAlignment * 13 + verticalAlignment) ^ (background == null ? 0 : background.hashCode());
	}

	/**
	 * &lt;Style halign="4" valign="0" textStyle="1" leftIndent="2" rightIndent="2"&gt; with FRFont,
	 * Background, &lt;Border top="1" topColor=".."/&gt; and &lt;Format class=".."&gt;pattern&lt;/Format&gt;;
	 * defaults are left out.
	 */
	public void writeXML(PrintWriter writer) {
		writer.print("<Style");
		if(horizontalAlignment != 2) {
			writer.print(" halign=\"" + horizontalAlignment + "\"");
		}
		if(verticalAlignment != 0) {
			writer.print(" valign=\"" + verticalAlignment + "\"");
		}
		if(textStyle != 0) {
			writer.print(" textStyle=\"" + textStyle + "\"");
		}
		if(leftIndent != 0) {
			writer.print(" leftIndent=\"" + leftIndent + "\"");
		}
		if(rightIndent != 0) {
			writer.print(" rightIndent=\"" + rightIndent + "\"");
		}
		writer.print(">");
		frFont.writeXML(writer);
		if(background != null) {
			background.writeXML(writer);
		}
		// The Border element is written only when the four widths sum to nonzero; with all widths
		// 0, the border colours are not saved and readXML restores black.
		if(borderTop + borderBottom + borderLeft + borderRight != 0) {
			writer.print("<Border top=\"" + borderTop + "\" topColor=\"" + borderTopColor.getRGB() + "\" bottom=\"" + borderBottom
				+ "\" bottomColor=\"" + borderBottomColor.getRGB() + "\" left=\"" + borderLeft + "\" leftColor=\"" + borderLeftColor.getRGB()
				+ "\" right=\"" + borderRight + "\" rightColor=\"" + borderRightColor.getRGB() + "\"/>");
		}
		if(format != null) {
			// The class name lets readXML pick the constructor; the pattern goes in CDATA so its
			// characters need no escaping.
			writer.print("<Format class=\"" + format.getClass().getName() + "\"><![CDATA[");
			// Other Format types, TextFormat among them, are written with an empty pattern.
			if(format instanceof DecimalFormat) {
				writer.print(((DecimalFormat)format).toPattern());
			} else if(format instanceof SimpleDateFormat) {
				writer.print(((SimpleDateFormat)format).toPattern());
			}
			writer.print("]]></Format>");
		}
		writer.println("</Style>");
	}

	public static Style readXML(Element element) {
		Style style = new Style();
		// Each fallback equals the value writeXML omits, so omitted attributes return as the same
		// defaults.
		style.horizontalAlignment = BaseUtils.getAttrValue(element, "halign", 2);
		style.verticalAlignment = BaseUtils.getAttrValue(element, "valign", 0);
		style.textStyle = BaseUtils.getAttrValue(element, "textStyle", 0);
		style.leftIndent = BaseUtils.getAttrValue(element, "leftIndent", 0);
		style.rightIndent = BaseUtils.getAttrValue(element, "rightIndent", 0);
		NodeList nodeList = element.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			// Whitespace and other non-element children are skipped.
			if(!(node instanceof Element)) {
				continue;
			}
			Element child = (Element)node;
			String name = child.getTagName();
			// If a child tag appears twice, the later one overwrites the earlier.
			if("FRFont".equals(name)) {
				style.frFont = FRFont.readXML(child);
			} else if("Background".equals(name)) {
				style.background = Background.readXML(child);
			} else if("Border".equals(name)) {
				style.borderTop = BaseUtils.getAttrValue(child, "top", 0);
				style.borderBottom = BaseUtils.getAttrValue(child, "bottom", 0);
				style.borderLeft = BaseUtils.getAttrValue(child, "left", 0);
				style.borderRight = BaseUtils.getAttrValue(child, "right", 0);
				// Alpha is kept, and a missing colour attribute gives opaque black.
				style.borderTopColor = new Color(BaseUtils.getAttrValue(child, "topColor", Color.black.getRGB()), true);
				style.borderBottomColor = new Color(BaseUtils.getAttrValue(child, "bottomColor", Color.black.getRGB()), true);
				style.borderLeftColor = new Color(BaseUtils.getAttrValue(child, "leftColor", Color.black.getRGB()), true);
				style.borderRightColor = new Color(BaseUtils.getAttrValue(child, "rightColor", Color.black.getRGB()), true);
			} else if("Format".equals(name)) {
				String cls = BaseUtils.getAttrValue(child, "class");
				String pattern = BaseUtils.getElementValue(child);
				// An unknown or missing class name leaves the format null.
				if(DecimalFormat.class.getName().equals(cls)) {
					style.format = new DecimalFormat(pattern);
				} else if(SimpleDateFormat.class.getName().equals(cls)) {
					style.format = new SimpleDateFormat(pattern);
				} else if(TextFormat.class.getName().equals(cls)) {
					// TextFormat takes no pattern; the element text is ignored here.
					style.format = TextFormat.getInstance();
				}
			}
		}
		return style;
	}
}

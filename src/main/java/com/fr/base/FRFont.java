/*
 * An AWT font that carries a foreground colour, which equals, hashCode and the XML form all
 * include; readXML fills each absent attribute from getInstance()'s defaults of Dialog, plain,
 * size 12, black.
 */
package com.fr.base;

import java.awt.Color;
import java.awt.Font;
import java.io.PrintWriter;

import org.w3c.dom.Element;

import com.fr.base.core.BaseXMLUtils;

/**
 * A font with its colour. XML: &lt;FRFont name="Dialog" style="1" size="12" foreground="-65536"/&gt;
 * (size in points, colour as an RGB int).
 */
public class FRFont extends Font {
	private Color foreground;

	protected FRFont(String name, int style, int size, Color foreground) {
		super(name, style, size);
		// A null colour becomes black, so equals, hashCode and writeXML never meet a null
		// foreground.
		this.foreground = foreground == null ? Color.black : foreground;
	}

	public static FRFont getInstance() {
		return new FRFont("Dialog", Font.PLAIN, 12, Color.black);
	}

	public static FRFont getInstance(String name, int style, int size, Color foreground) {
		return new FRFont(name, style, size, foreground);
	}

	public Color getForeground() {
		return foreground;
	}

	public boolean equals(Object obj) {
		// Both the font attributes checked by Font.equals and the colour must match.
		return obj instanceof FRFont && super.equals(obj) && foreground.equals(((FRFont)obj).foreground);
	}

	public int hashCode() {
		return super.hashCode() ^ foreground.hashCode();
	}

	public void writeXML(PrintWriter writer) {
		writer.print("<FRFont name=\"" + BaseXMLUtils.xmlAttrEncode(getName()) + "\" style=\"" + getStyle()
			+ "\" size=\"" + getSize() + "\" foreground=\"" + foreground.getRGB() + "\"/>");
	}

	public static FRFont readXML(Element element) {
		String name = BaseUtils.getAttrValue(element, "name");
		String style = BaseUtils.getAttrValue(element, "style");
		String size = BaseUtils.getAttrValue(element, "size");
		String color = BaseUtils.getAttrValue(element, "foreground");
		// new Color(int, true) keeps the alpha byte that getRGB writes, so a colour read back
		// equals the one written, transparency included.
		return getInstance(name == null ? "Dialog" : name, style == null ? Font.PLAIN : Integer.parseInt(style),
			size == null ? 12 : Integer.parseInt(size), color == null ? Color.black : new Color(Integer.parseInt(color), true));
	}
}

package com.fr.report.core.headerfooter;

import java.io.PrintWriter;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.FRFont;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;

/**
 * A piece of a page header or footer: its text (the text itself, a parameter's name or a date
 * pattern, as the kind reads it) and its font. XML inside &lt;HFElement class=".."&gt;:
 * &lt;Attr text=".."/&gt; and the FRFont.
 */
public abstract class HFElement implements XMLable, java.io.Serializable {
	private String text = "";
	private FRFont frFont = FRFont.getInstance();

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public FRFont getFRFont() {
		return frFont;
	}

	public void setFRFont(FRFont frFont) {
		this.frFont = frFont;
	}

	public void readXML(Element element) {
		Element child = BaseUtils.getChildElement(element, "Attr");
		if(child != null) {
			text = BaseUtils.getAttrValue(child, "text", "");
		}
		if((child = BaseUtils.getChildElement(element, "FRFont")) != null) {
			frFont = FRFont.readXML(child);
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.print("<Attr text=\"" + BaseXMLUtils.xmlAttrEncode(text) + "\"/>");
		frFont.writeXML(writer);
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}

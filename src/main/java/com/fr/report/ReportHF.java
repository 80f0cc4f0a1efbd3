/*
 * Groups a header's or footer's elements into left, centre and right lists, which PARTS and
 * lists() pair by index for reading and writing. The getters hand out the live lists, so callers
 * add to them directly, and ReportPage treats a header whose three lists are all empty as absent.
 * readXML adds to whatever the lists already hold, and clone copies the lists while sharing their
 * elements.
 */
package com.fr.report;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.FRFont;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.core.headerfooter.TextHFElement;

/**
 * A page header or footer: the elements on its left, centre and right. XML: &lt;Left&gt;,
 * &lt;Center&gt; and &lt;Right&gt;, each with &lt;HFElement class=".."&gt; children.
 */
public class ReportHF implements XMLable, java.io.Serializable {
	private static final String[] PARTS = {"Left", "Center", "Right"};

	private List leftList = new ArrayList();
	private List centerList = new ArrayList();
	private List rightList = new ArrayList();

	public List getLeftList() {
		return leftList;
	}

	public List getCenterList() {
		return centerList;
	}

	public List getRightList() {
		return rightList;
	}

	public void addCenterText(String text, FRFont frFont) {
		centerList.add(new TextHFElement(text, frFont));
	}

	private List[] lists() {
		return new List[] {leftList, centerList, rightList};
	}

	/**
	 * Appends without clearing; a missing part element or a child that reads as null adds nothing.
	 */
	public void readXML(Element element) {
		List[] lists = lists();
		for(int i = 0; i < PARTS.length; i++) {
			Element part = BaseUtils.getChildElement(element, PARTS[i]);
			List children = part == null ? new ArrayList() : BaseUtils.getChildElements(part);
			for(int j = 0; j < children.size(); j++) {
				Object hfElement = BaseXMLUtils.readXMLable((Element)children.get(j));
				if(hfElement != null) {
					lists[i].add(hfElement);
				}
			}
		}
	}

	/**
	 * All three parts are written even when empty, for example <Left></Left>.
	 */
	public void writeXML(PrintWriter writer) {
		List[] lists = lists();
		for(int i = 0; i < PARTS.length; i++) {
			writer.print("<" + PARTS[i] + ">");
			for(int j = 0; j < lists[i].size(); j++) {
				BaseXMLUtils.writeXMLable(writer, (HFElement)lists[i].get(j), "HFElement");
			}
			writer.println("</" + PARTS[i] + ">");
		}
	}

	/**
	 * The new lists hold the same element objects, so adding or removing is kept apart but changes
	 * to an element are seen by both copies.
	 */
	public Object clone() throws CloneNotSupportedException {
		ReportHF hf = (ReportHF)super.clone();
		hf.leftList = new ArrayList(leftList);
		hf.centerList = new ArrayList(centerList);
		hf.rightList = new ArrayList(rightList);
		return hf;
	}
}

/*
 * Keeps a cell's highlights in insertion order and round-trips them through XML, writing each one
 * under the Highlight tag that readXML looks for.
 */
package com.fr.report.highlight;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;

/**
 * The highlights of a cell. XML: &lt;HighlightGroup&gt; with &lt;Highlight class=".."&gt; children.
 */
public class HighlightGroup implements XMLable, java.io.Serializable {
	private List highlightList = new ArrayList();

	public int size() {
		return highlightList.size();
	}

	public Highlight getHighlight(int index) {
		return (Highlight)highlightList.get(index);
	}

	public void addHighlight(Highlight highlight) {
		highlightList.add(highlight);
	}

	/**
	 * Appends to the list already held instead of replacing it. Children with other tags, and
	 * those for which readXMLable returns null, are skipped.
	 */
	public void readXML(Element element) {
		List children = BaseUtils.getChildElements(element);
		for(int i = 0; i < children.size(); i++) {
			Element child = (Element)children.get(i);
			if("Highlight".equals(child.getTagName())) {
				Object highlight = BaseXMLUtils.readXMLable(child);
				if(highlight != null) {
					highlightList.add(highlight);
				}
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.print("<HighlightGroup>");
		for(int i = 0; i < size(); i++) {
			BaseXMLUtils.writeXMLable(writer, getHighlight(i), "Highlight");
		}
		writer.println("</HighlightGroup>");
	}

	public Object clone() throws CloneNotSupportedException {
		HighlightGroup group = (HighlightGroup)super.clone();
		// super.clone would share the list, so the copy gets its own list of cloned highlights,
		// and either group can change without touching the other.
		group.highlightList = new ArrayList();
		for(int i = 0; i < size(); i++) {
			group.highlightList.add(getHighlight(i).clone());
		}
		return group;
	}
}

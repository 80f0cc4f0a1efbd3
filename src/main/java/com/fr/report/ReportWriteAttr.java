/*
 * Holds the submitters and value verifiers for data entry, and reads and writes them as one
 * ReportWriteAttr element. readXML appends what it finds to the current lists. writeXML writes all
 * submitters before all verifiers, so any interleaving of the two kinds of child in the input is
 * not kept.
 */
package com.fr.report;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.write.Submiter;
import com.fr.report.write.ValueVerifier;

/**
 * Data entry: what the entered data is submitted to, and the checks it must pass. XML:
 * &lt;ReportWriteAttr&gt; with &lt;Submiter class=".."&gt; and &lt;ValueVerifier&gt; children.
 */
public class ReportWriteAttr implements XMLable, java.io.Serializable {
	private List submiterList = new ArrayList();
	private List valueVerifierList = new ArrayList();

	public int getSubmiterCount() {
		return submiterList.size();
	}

	public Submiter getSubmiter(int index) {
		return (Submiter)submiterList.get(index);
	}

	public void addSubmiter(Submiter submiter) {
		submiterList.add(submiter);
	}

	public int getValueVerifierCount() {
		return valueVerifierList.size();
	}

	public ValueVerifier getValueVerifier(int index) {
		return (ValueVerifier)valueVerifierList.get(index);
	}

	public void addValueVerifier(ValueVerifier valueVerifier) {
		valueVerifierList.add(valueVerifier);
	}

	public void readXML(Element element) {
		List children = BaseUtils.getChildElements(element);
		for(int i = 0; i < children.size(); i++) {
			Element child = (Element)children.get(i);
			if("Submiter".equals(child.getTagName())) {
				// When readXMLable returns null the child is skipped, so the count of submitters
				// can be lower than the number of Submiter elements.
				Object submiter = BaseXMLUtils.readXMLable(child);
				if(submiter != null) {
					submiterList.add(submiter);
				}
			} else if("ValueVerifier".equals(child.getTagName())) {
				// Every ValueVerifier child adds one verifier, which is built empty and then
				// filled from the element.
				ValueVerifier verifier = new ValueVerifier();
				verifier.readXML(child);
				valueVerifierList.add(verifier);
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<ReportWriteAttr>");
		for(int i = 0; i < submiterList.size(); i++) {
			// Each submitter is wrapped in a Submiter element by writeXMLable, the counterpart of
			// the readXMLable call in readXML.
			BaseXMLUtils.writeXMLable(writer, getSubmiter(i), "Submiter");
		}
		for(int i = 0; i < valueVerifierList.size(); i++) {
			getValueVerifier(i).writeXML(writer);
		}
		writer.println("</ReportWriteAttr>");
	}

	/**
	 * The copy has its own verifiers, whose outcome it keeps; submitters are shared.
	 */
	public Object clone() throws CloneNotSupportedException {
		ReportWriteAttr attr = (ReportWriteAttr)super.clone();
		// A new list, so that adding to the copy leaves this object's list as it was.
		attr.submiterList = new ArrayList(submiterList);
		attr.valueVerifierList = new ArrayList();
		for(int i = 0; i < valueVerifierList.size(); i++) {
			attr.valueVerifierList.add(getValueVerifier(i).clone());
		}
		return attr;
	}
}

package com.milatec.pf.reportcy.object.base;

import com.milatec.pf.reportcy.common.ifun.IReportBasicAttr;
import com.milatec.pf.reportcy.common.util.Log;
import com.milatec.pf.reportcy.common.util.TextXML;
import com.milatec.pf.reportcy.summary.util.AsXMLUtil;
import com.fr.base.BaseUtils;
import com.fr.base.core.FRCoreContext;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The base of the report models: holds the basic attribute, written as a ReportBasicAttr child
 * with a class attribute, as its subclasses write their parts.
 */
public class ReportExpansionAttr implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	protected IReportBasicAttr reportBasicAttr;

	public IReportBasicAttr getReportBasicAttr() {
		return reportBasicAttr;
	}

	public void setReportBasicAttr(IReportBasicAttr reportBasicAttr) {
		this.reportBasicAttr = reportBasicAttr;
	}

	/**
	 * A shallow copy; subclasses replace the parts with their clones.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public void asXML(StringBuffer buffer) {
		if (buffer == null || reportBasicAttr == null) {
			return;
		}
		buffer.append("<ReportBasicAttr");
		AsXMLUtil.appendClass(buffer, reportBasicAttr.getClass().getName()).append(">");
		reportBasicAttr.asXML(buffer);
		buffer.append("</ReportBasicAttr>");
	}

	public void writeXML(PrintWriter writer) {
		if (writer == null || reportBasicAttr == null) {
			return;
		}
		writer.print("<ReportBasicAttr");
		TextXML.appendClass(writer, reportBasicAttr.getClass().getName());
		writer.print(">");
		reportBasicAttr.writeXML(writer);
		writer.print("</ReportBasicAttr>");
	}

	/**
	 * A child without a class, of a wrong type or failing to load leaves the current value.
	 */
	public void readXML(Element element) {
		if (element == null) {
			return;
		}
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element && "ReportBasicAttr".equals(node.getNodeName())) {
				String className = BaseUtils.getAttrValue((Element)node, "class");
				if (className == null) {
					continue;
				}
				try {
					Object value = FRCoreContext.classForName(className).newInstance();
					if (value instanceof IReportBasicAttr) {
						IReportBasicAttr basicAttr = (IReportBasicAttr)value;
						basicAttr.readXML((Element)node);
						setReportBasicAttr(basicAttr);
					}
				} catch (Exception e) {
					Log.logger.error("", e);
				}
			}
		}
	}
}

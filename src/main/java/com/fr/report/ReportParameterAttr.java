/*
 * Holds a report's parameter list and its parameter-window settings, and moves them to and from
 * XML. readXML fills the fields from the element's attributes and from its Parameters and
 * ParameterForm children. writeXML writes the same layout back. clone gives a copy whose parameter
 * list and form sheet are separate objects, so editing one does not change the other.
 */
package com.fr.report;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

/**
 * The report's parameters and their window: whether it shows, its position (0 a dialog, 1 above the
 * report), whether the report waits for it, and a sheet of the user's own as its form. XML:
 * &lt;ReportParameterAttr showWindow=".." windowPosition=".." delayPlaying=".." userDefineWindow=".."&gt;
 * with &lt;Parameters&gt; and &lt;ParameterForm&gt;.
 */
public class ReportParameterAttr implements XMLable, java.io.Serializable {
	/**
	 * Holds Parameter objects in the order they were added or read; getParameter casts each entry,
	 * so only Parameter instances belong here.
	 */
	private List parameterList = new ArrayList();
	/**
	 * Null means the user has no form of their own, and writeXML then leaves out the ParameterForm
	 * element.
	 */
	private WorkSheet parameterForm = null;
	private int windowPosition = 0;
	private boolean showWindow = false;
	private boolean delayPlaying = false;
	private boolean userDefineWindow = false;

	public int getParameterCount() {
		return parameterList.size();
	}

	public Parameter getParameter(int index) {
		return (Parameter)parameterList.get(index);
	}

	public void addParameter(Parameter parameter) {
		parameterList.add(parameter);
	}

	public WorkSheet getParameterForm() {
		return parameterForm;
	}

	public void setParameterForm(WorkSheet parameterForm) {
		this.parameterForm = parameterForm;
	}

	public int getWindowPosition() {
		return windowPosition;
	}

	public void setWindowPosition(int windowPosition) {
		this.windowPosition = windowPosition;
	}

	public boolean isShowWindow() {
		return showWindow;
	}

	public void setShowWindow(boolean showWindow) {
		this.showWindow = showWindow;
	}

	public boolean isDelayPlaying() {
		return delayPlaying;
	}

	public void setDelayPlaying(boolean delayPlaying) {
		this.delayPlaying = delayPlaying;
	}

	public boolean isUserDefineWindow() {
		return userDefineWindow;
	}

	public void setUserDefineWindow(boolean userDefineWindow) {
		this.userDefineWindow = userDefineWindow;
	}

	public void readXML(Element element) {
		// Absent attributes reset the flags and the position to their defaults here, rather than
		// keeping the current values.
		showWindow = BaseUtils.getAttrValue(element, "showWindow", false);
		windowPosition = BaseUtils.getAttrValue(element, "windowPosition", 0);
		delayPlaying = BaseUtils.getAttrValue(element, "delayPlaying", false);
		userDefineWindow = BaseUtils.getAttrValue(element, "userDefineWindow", false);
		Element child = BaseUtils.getChildElement(element, "Parameters");
		if(child != null) {
			// The parameters read are appended after any already in the list, so reading into a
			// used object keeps the old ones; a null array adds nothing.
			Parameter[] parameters = ReportXMLUtils.readParameters(child);
			for(int i = 0; parameters != null && i < parameters.length; i++) {
				parameterList.add(parameters[i]);
			}
		}
		if((child = BaseUtils.getChildElement(element, "ParameterForm")) != null) {
			// The form is built as a fresh WorkSheet and filled from the child, replacing any
			// earlier form.
			parameterForm = new WorkSheet();
			parameterForm.readXML(child);
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<ReportParameterAttr showWindow=\"" + showWindow + "\" windowPosition=\"" + windowPosition
			+ "\" delayPlaying=\"" + delayPlaying + "\" userDefineWindow=\"" + userDefineWindow + "\">");
		// The Parameters element is written even when there are no parameters; reading that empty
		// element back adds nothing.
		writer.println("<Parameters>");
		for(int i = 0; i < parameterList.size(); i++) {
			ReportXMLUtils.writeParameter(writer, getParameter(i));
		}
		writer.println("</Parameters>");
		if(parameterForm != null) {
			writer.println("<ParameterForm>");
			parameterForm.writeXML(writer);
			writer.println("</ParameterForm>");
		}
		writer.println("</ReportParameterAttr>");
	}

	/**
	 * The copy has its own parameters and form.
	 */
	public Object clone() throws CloneNotSupportedException {
		ReportParameterAttr attr = (ReportParameterAttr)super.clone();
		// A fresh list is needed because super.clone copies only the reference, so adding to the
		// copy would otherwise add to this object too.
		attr.parameterList = new ArrayList();
		for(int i = 0; i < parameterList.size(); i++) {
			attr.parameterList.add(getParameter(i).clone());
		}
		attr.parameterForm = parameterForm == null ? null : (WorkSheet)parameterForm.clone();
		return attr;
	}
}

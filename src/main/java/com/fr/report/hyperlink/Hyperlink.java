package com.fr.report.hyperlink;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

/**
 * A link from a cell or a chart: the frame it opens in, the window features, and the parameters it
 * passes. XML inside &lt;Hyperlink class=".."&gt;: &lt;Attr target=".." features=".." .../&gt; and
 * &lt;Parameters&gt;.
 */
public abstract class Hyperlink implements XMLable, java.io.Serializable {
	private String targetFrame = "_blank";
	private String features = null;
	private Parameter[] parameters = null;

	/**
	 * The URL the link opens, for a page served to req.
	 */
	public abstract String createURL(HttpServletRequest req);

	protected abstract String getLinkText();

	protected abstract void setLinkText(String text);

	public String getTargetFrame() {
		return targetFrame;
	}

	public void setTargetFrame(String targetFrame) {
		this.targetFrame = targetFrame;
	}

	public String getFeatures() {
		return features;
	}

	public void setFeatures(String features) {
		this.features = features;
	}

	public Parameter[] getParameters() {
		return parameters;
	}

	public void setParameters(Parameter[] parameters) {
		this.parameters = parameters;
	}

	/**
	 * The parameters as "&amp;name=value" pairs.
	 */
	protected String parameterText() {
		StringBuffer sb = new StringBuffer();
		for(int i = 0; parameters != null && i < parameters.length; i++) {
			sb.append('&').append(parameters[i].getName()).append('=');
			sb.append(parameters[i].getValue() == null ? "" : parameters[i].getValue().toString());
		}
		return sb.toString();
	}

	public void readXML(Element element) {
		Element child = BaseUtils.getChildElement(element, "Attr");
		if(child != null) {
			targetFrame = BaseUtils.getAttrValue(child, "target");
			features = BaseUtils.getAttrValue(child, "features");
			setLinkText(BaseUtils.getAttrValue(child, "link"));
		}
		if((child = BaseUtils.getChildElement(element, "Parameters")) != null) {
			parameters = ReportXMLUtils.readParameters(child);
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.print("<Attr link=\"" + BaseXMLUtils.xmlAttrEncode(getLinkText()) + "\"");
		if(targetFrame != null) {
			writer.print(" target=\"" + BaseXMLUtils.xmlAttrEncode(targetFrame) + "\"");
		}
		if(features != null) {
			writer.print(" features=\"" + BaseXMLUtils.xmlAttrEncode(features) + "\"");
		}
		writer.print("/>");
		if(parameters != null) {
			writer.print("<Parameters>");
			for(int i = 0; i < parameters.length; i++) {
				ReportXMLUtils.writeParameter(writer, parameters[i]);
			}
			writer.print("</Parameters>");
		}
	}

	/**
	 * The copy has its own parameters, so that their values may be changed.
	 */
	public Object clone() throws CloneNotSupportedException {
		Hyperlink hyperlink = (Hyperlink)super.clone();
		if(parameters != null) {
			hyperlink.parameters = new Parameter[parameters.length];
			for(int i = 0; i < parameters.length; i++) {
				hyperlink.parameters[i] = (Parameter)parameters[i].clone();
			}
		}
		return hyperlink;
	}
}

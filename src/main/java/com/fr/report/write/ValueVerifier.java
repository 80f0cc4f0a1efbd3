package com.fr.report.write;

import java.io.PrintWriter;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;

/**
 * A check of entered data: a formula that must be true, the message shown when it is not, and the
 * outcome of the last check as its type (0 passed, 1 failed, 2 the formula gives an error). XML:
 * &lt;ValueVerifier&gt; with &lt;Expression&gt; and &lt;Message&gt; in CDATA.
 */
public class ValueVerifier implements XMLable, java.io.Serializable {
	private String expression = "";
	private String message = "";
	private int type = 0;

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void readXML(Element element) {
		Element child = BaseUtils.getChildElement(element, "Expression");
		if(child != null) {
			expression = BaseUtils.getElementValue(child);
		}
		if((child = BaseUtils.getChildElement(element, "Message")) != null) {
			message = BaseUtils.getElementValue(child);
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<ValueVerifier><Expression><![CDATA[" + expression + "]]></Expression><Message><![CDATA[" + message
			+ "]]></Message></ValueVerifier>");
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}

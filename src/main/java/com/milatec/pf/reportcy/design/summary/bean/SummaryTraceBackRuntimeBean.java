package com.milatec.pf.reportcy.design.summary.bean;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * The trace-back state a summary report carries at run time. It holds nothing itself; a
 * subclass writes and reads its own state, and is rebuilt from its class attribute.
 */
public class SummaryTraceBackRuntimeBean implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	public SummaryTraceBackRuntimeBean() {
	}

	public void asXML(StringBuffer buffer) {
	}

	public void readXML(Element element) {
	}

	public void writeXML(PrintWriter writer) {
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}

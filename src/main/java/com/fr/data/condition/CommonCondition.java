package com.fr.data.condition;

import java.io.PrintWriter;
import java.util.List;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.serializable.SerialableLocalCollator;
import com.fr.data.TableData;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;

/**
 * Compares one column of the row with a value. The value is a constant or a Parameter, whose
 * current value is taken at each test. Values are compared as SerialableLocalCollator does: a
 * number with numeric text by value.
 */
public class CommonCondition implements Condition, XMLable {
	public static final int EQUALS = 0;
	public static final int NOT_EQUAL = 1;
	public static final int GREATER = 2;
	public static final int GREATER_EQUAL = 3;
	public static final int LESS = 4;
	public static final int LESS_EQUAL = 5;

	private int columnIndex;
	private int op;
	private Object value;

	public CommonCondition() {
	}

	public CommonCondition(int columnIndex, int op, Object value) {
		this.columnIndex = columnIndex;
		this.op = op;
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public boolean eval(TableData tableData, Object[] rowValues, Calculator calculator) {
		Object right = value instanceof Parameter ? ((Parameter) value).getValue() : value;
		int result = new SerialableLocalCollator(FRContext.getFRContext().getLocale()).compare(rowValues[columnIndex], right);
		switch(op) {
			case EQUALS:
				return result == 0;
			case NOT_EQUAL:
				return result != 0;
			case GREATER:
				return result > 0;
			case GREATER_EQUAL:
				return result >= 0;
			case LESS:
				return result < 0;
			case LESS_EQUAL:
				return result <= 0;
			default:
				return false;
		}
	}

	/**
	 * XML: &lt;CommonCondition column="0" op="2"&gt; with the value's &lt;O&gt;.
	 */
	public void readXML(Element element) {
		columnIndex = BaseUtils.getAttrValue(element, "column", 0);
		op = BaseUtils.getAttrValue(element, "op", EQUALS);
		List children = BaseUtils.getChildElements(element);
		value = children.isEmpty() ? null : ReportXMLUtils.readObject((Element)children.get(0));
	}

	public void writeXML(PrintWriter writer) {
		writer.print("<CommonCondition column=\"" + columnIndex + "\" op=\"" + op + "\">");
		ReportXMLUtils.writeObject(writer, value);
		writer.print("</CommonCondition>");
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}

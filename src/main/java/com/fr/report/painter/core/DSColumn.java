/*
 * Holds the five settings of a data-column cell value and carries them through child elements of
 * the value element. readXML overwrites a field only when its child element is present, so missing
 * elements leave the defaults: no condition, a DefaultGroupCalculator and no select count.
 * writeXML always writes Attributes. It writes RG only for an XMLable calculator, so a calculator
 * of another class is not saved and reads back as the default. clone copies the group calculator
 * but shares column, condition and select count.
 */
package com.fr.report.painter.core;

import java.io.PrintWriter;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.data.condition.Condition;
import com.fr.report.io.xml.ReportXMLUtils;

/**
 * A cell value bound to a column of a named table data: the rows its condition passes, grouped by
 * its group calculator and chosen by its select count. XML inside the value element:
 * &lt;Attributes dsName=".." columnName=".."/&gt;, &lt;Condition&gt;, &lt;RG class=".."&gt; and
 * &lt;SelectCount/&gt;.
 */
public class DSColumn implements XMLable, java.io.Serializable {
	private String dsName = null;
	private Column column = null;
	private Condition condition = null;
	/**
	 * Defaults to a DefaultGroupCalculator with no GroupAttr.
	 */
	private AbstractGroupCalculator groupCalculator = new DefaultGroupCalculator();
	private SelectCount selectCount = null;

	public String getDSName() {
		return dsName;
	}

	public void setDSName(String dsName) {
		this.dsName = dsName;
	}

	public Column getColumn() {
		return column;
	}

	public void setColumn(Column column) {
		this.column = column;
	}

	public Condition getLiteCondition() {
		return condition;
	}

	public void setLiteCondition(Condition condition) {
		this.condition = condition;
	}

	public AbstractGroupCalculator getGroupCalculator() {
		return groupCalculator;
	}

	public void setGroupCalculator(AbstractGroupCalculator groupCalculator) {
		this.groupCalculator = groupCalculator;
	}

	public SelectCount getSelectCount() {
		return selectCount;
	}

	public void setSelectCount(SelectCount selectCount) {
		this.selectCount = selectCount;
	}

	public void readXML(Element element) {
		Element child = BaseUtils.getChildElement(element, "Attributes");
		if(child != null) {
			dsName = BaseUtils.getAttrValue(child, "dsName");
			// Column.readXML gives null when Attributes has neither columnName nor columnIndex.
			column = Column.readXML(child);
		}
		if((child = BaseUtils.getChildElement(element, "Condition")) != null) {
			condition = ReportXMLUtils.readCondition(child);
		}
		if((child = BaseUtils.getChildElement(element, "RG")) != null) {
			// The RG element chooses the calculator class; an object that is not an
			// AbstractGroupCalculator fails the cast with a ClassCastException.
			groupCalculator = (AbstractGroupCalculator)BaseXMLUtils.readXMLable(child);
		}
		if((child = BaseUtils.getChildElement(element, "SelectCount")) != null) {
			selectCount = new SelectCount();
			selectCount.readXML(child);
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.print("<Attributes dsName=\"" + BaseXMLUtils.xmlAttrEncode(dsName) + "\"");
		Column.writeXML(writer, column);
		writer.print("/>");
		ReportXMLUtils.writeCondition(writer, condition);
		// instanceof is false for null, so a null calculator writes no RG.
		if(groupCalculator instanceof XMLable) {
			BaseXMLUtils.writeXMLable(writer, (XMLable)groupCalculator, "RG");
		}
		if(selectCount != null) {
			selectCount.writeXML(writer);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		DSColumn dsColumn = (DSColumn)super.clone();
		// Copied so that changes to the clone's calculator, such as a new GroupAttr, do not reach
		// the original; DefaultGroupCalculator.clone also copies its GroupAttr.
		dsColumn.groupCalculator = groupCalculator == null ? null : (AbstractGroupCalculator)groupCalculator.clone();
		return dsColumn;
	}

	public String toString() {
		// Gives text such as orders.amount, or orders.#2 for a column known by index; a null part
		// prints as null.
		return dsName + "." + column;
	}
}

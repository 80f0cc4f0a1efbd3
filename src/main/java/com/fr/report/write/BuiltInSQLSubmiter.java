package com.fr.report.write;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.data.UpdateInsertRow;
import com.fr.report.Report;
import com.fr.report.io.xml.ReportXMLUtils;

/**
 * Writes entered data into a table of a named connection: the row's columns and the value of each
 * (a constant, a Parameter, a cell's ColumnRow or a Formula). XML inside &lt;Submiter class=".."&gt;:
 * &lt;Attr dbName=".." tableName=".."/&gt; and a &lt;Column name=".."&gt; with its value for each
 * column.
 */
public class BuiltInSQLSubmiter implements Submiter {
	private String dbName = "";
	private String tableName = "";
	private UpdateInsertRow updateInsertRow = new UpdateInsertRow();

	public String getDBName() {
		return dbName;
	}

	public void setDBName(String dbName) {
		this.dbName = dbName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public UpdateInsertRow getUpdateInsertRow() {
		return updateInsertRow;
	}

	public void setUpdateInsertRow(UpdateInsertRow updateInsertRow) {
		this.updateInsertRow = updateInsertRow;
	}

	/**
	 * The writing itself belongs to the data-entry job and is not here yet.
	 */
	public void execute(Report report, Map parameterMap) throws Exception {
		throw new UnsupportedOperationException("Writing to " + dbName + "." + tableName + " is not available yet.");
	}

	public void readXML(Element element) {
		List children = BaseUtils.getChildElements(element);
		updateInsertRow = new UpdateInsertRow();
		for(int i = 0; i < children.size(); i++) {
			Element child = (Element)children.get(i);
			if("Attr".equals(child.getTagName())) {
				dbName = BaseUtils.getAttrValue(child, "dbName", "");
				tableName = BaseUtils.getAttrValue(child, "tableName", "");
			} else if("Column".equals(child.getTagName())) {
				Element value = BaseUtils.getChildElement(child, "O");
				updateInsertRow.addColumnNameValue(BaseUtils.getAttrValue(child, "name"), value == null ? null : ReportXMLUtils.readObject(value));
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.print("<Attr dbName=\"" + BaseXMLUtils.xmlAttrEncode(dbName) + "\" tableName=\"" + BaseXMLUtils.xmlAttrEncode(tableName) + "\"/>");
		for(int i = 0; i < updateInsertRow.getColumnNameValueCount(); i++) {
			writer.print("<Column name=\"" + BaseXMLUtils.xmlAttrEncode(updateInsertRow.getColumnName(i)) + "\">");
			ReportXMLUtils.writeObject(writer, updateInsertRow.getColumnValue(i));
			writer.println("</Column>");
		}
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}

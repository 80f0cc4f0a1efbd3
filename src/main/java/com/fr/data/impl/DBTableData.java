/*
 * Turns the query into a prepared statement by swapping each ${...} marker for ?, binds values
 * looked up among its parameters, and caches the labels and rows of the result in two lists. Every
 * reading method calls loadData first, so the first read runs the query and later reads answer
 * from the lists. release drops the lists, so the next read runs the query again. readXML and
 * writeXML keep the connection name, parameters and query in a DBTableData element.
 */
package com.fr.data.impl;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.data.AbstractTableData;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

/**
 * The rows of a SQL query run on a named DatabaseConnection of the DatasourceManager.
 * The query names a parameter as ${name}, written without quotes (REGION = ${region}): each
 * marker is sent as a JDBC "?" bound to the value of this table data's parameter of that name
 * (null when it has none), so values never become SQL text.
 * All rows are read on first use and kept until release; a query that fails is logged and gives
 * no columns and no rows.
 */
public class DBTableData extends AbstractTableData {
	/**
	 * Group 1 is the text between ${ and the next }; for example, "A = ${a} AND B = ${b}" yields
	 * the names a then b, the same order as the ? markers.
	 */
	private static final Pattern PARAMETER_PATTERN = Pattern.compile("\\$\\{([^}]*)\\}");

	private String connectionName;
	private String query;
	private Parameter[] parameters = new Parameter[0];

	/**
	 * Both lists are null until loadData runs and again after release; a non-null rowList is what
	 * marks the data as loaded.
	 */
	private List columnNameList = null;
	private List rowList = null;

	public DBTableData() {
	}

	public DBTableData(String connectionName, String query, Parameter[] parameters) {
		this.connectionName = connectionName;
		this.query = query;
		this.parameters = parameters;
	}

	public String getConnectionName() {
		return connectionName;
	}

	public Parameter[] getParameters() {
		return parameters;
	}

	public int getColumnCount() {
		loadData();
		return columnNameList.size();
	}

	public String getColumnName(int columnIndex) {
		loadData();
		return (String) columnNameList.get(columnIndex);
	}

	public int getRowCount() {
		loadData();
		return rowList.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		loadData();
		return ((Object[]) rowList.get(rowIndex))[columnIndex];
	}

	public void release() throws Exception {
		columnNameList = null;
		rowList = null;
	}

	/**
	 * The lists are created before anything can fail, so after an error they stay non-null and
	 * empty, and the query is not retried until release.
	 */
	private void loadData() {
		if(rowList != null) {
			return;
		}
		columnNameList = new ArrayList();
		rowList = new ArrayList();
		List valueList = new ArrayList();
		StringBuffer sql = new StringBuffer();
		Matcher matcher = PARAMETER_PATTERN.matcher(query);
		// Each pass copies the text before a marker with ? in its place and adds that marker's
		// value in the same step, so list position i binds to placeholder i + 1.
		while(matcher.find()) {
			matcher.appendReplacement(sql, "?");
			valueList.add(getParameterValue(matcher.group(1)));
		}
		matcher.appendTail(sql);

		Connection conn = null;
		try {
			DatabaseConnection database = FRContext.getFRContext().getDatasourceManager().getConnection(connectionName);
			// Thrown here so the catch below logs it and leaves both lists empty.
			if(database == null) {
				throw new IllegalArgumentException("No connection named " + connectionName);
			}
			conn = database.createConnection();
			PreparedStatement stmt = conn.prepareStatement(sql.toString());
			for(int i = 0; i < valueList.size(); i++) {
				stmt.setObject(i + 1, valueList.get(i));
			}
			ResultSet rs = stmt.executeQuery();
			ResultSetMetaData metaData = rs.getMetaData();
			int columnCount = metaData.getColumnCount();
			for(int i = 1; i <= columnCount; i++) {
				columnNameList.add(metaData.getColumnLabel(i));
			}
			while(rs.next()) {
				Object[] row = new Object[columnCount];
				for(int i = 0; i < columnCount; i++) {
					row[i] = rs.getObject(i + 1);
				}
				rowList.add(row);
			}
			rs.close();
			stmt.close();
		} catch(Exception e) {
			FRCoreContext.log(e);
			// Clearing drops any rows read before the failure, so callers see no columns and no
			// rows instead of part of a result.
			columnNameList.clear();
			rowList.clear();
		} finally {
			// Closing the connection on success and on failure alike gives it back to the pool.
			if(conn != null) {
				try {
					conn.close();
				} catch(Exception e) {
					FRCoreContext.log(e);
				}
			}
		}
	}

	private Object getParameterValue(String name) {
		// The first parameter with a matching name wins, null entries are skipped, and an
		// unmatched name gives null.
		for(int i = 0; parameters != null && i < parameters.length; i++) {
			if(parameters[i] != null && name.equals(parameters[i].getName())) {
				return parameters[i].getValue();
			}
		}
		return null;
	}

	/**
	 * The clone has its own parameters and reads its own rows.
	 */
	public Object clone() throws CloneNotSupportedException {
		DBTableData cloned = (DBTableData) super.clone();
		if(parameters != null) {
			cloned.parameters = new Parameter[parameters.length];
			for(int i = 0; i < parameters.length; i++) {
				cloned.parameters[i] = parameters[i] == null ? null : (Parameter) parameters[i].clone();
			}
		}
		cloned.columnNameList = null;
		cloned.rowList = null;
		return cloned;
	}

	public void readXML(Element element) {
		connectionName = BaseUtils.getAttrValue(element, "connection");
		NodeList nodeList = element.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if(node instanceof Element) {
				Element tmpElem = (Element) node;
				if("Parameters".equals(tmpElem.getNodeName())) {
					// Children may come in any order; a repeated element overwrites the earlier
					// one, and a missing one keeps the current value.
					parameters = ReportXMLUtils.readParameters(tmpElem);
				} else if("Query".equals(tmpElem.getNodeName())) {
					query = BaseUtils.getElementValue(tmpElem);
				}
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<DBTableData connection=\"" + BaseXMLUtils.xmlAttrEncode(connectionName) + "\">");
		writer.println("<Parameters>");
		for(int i = 0; parameters != null && i < parameters.length; i++) {
			ReportXMLUtils.writeParameter(writer, parameters[i]);
		}
		writer.println("</Parameters>");
		// CDATA keeps characters such as < and & in the SQL as written.
		writer.println("<Query><![CDATA[" + query + "]]></Query>");
		writer.println("</DBTableData>");
	}
}

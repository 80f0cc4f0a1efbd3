/*
 * Turns a filled report into SQL DELETE, UPDATE and INSERT statements on one table, inside a
 * single transaction on the connection named dbName. execute first deletes the rows removed in the
 * browser. It then picks the cells that give one row each, evaluates every column's value with a
 * new Calculator, and writes each row as an update by its keys, or as an insert when the update
 * changes nothing. UpdateInsertRow holds the column order, and lists of column indexes keep the
 * values, the SQL text and the bound parameters in step.
 */
package com.fr.report.write;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.data.UpdateInsertRow;
import com.fr.data.impl.DatabaseConnection;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ExWorkSheet;
import com.fr.report.core.SheetFiller;
import com.fr.report.core.UploadedImage;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;

/**
 * Writes entered data into a table of a named connection: the row's columns and the value of each
 * (a constant, a Parameter, a cell's ColumnRow or a Formula). XML inside &lt;Submiter class=".."&gt;:
 * &lt;Attr dbName=".." tableName=".."/&gt; and a &lt;Column name=".."&gt; (key="true" for a key
 * column) with its value for each column.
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
	 * Writes one row for each instance of the cells the columns read: the instances of the cell
	 * filled deepest give the rows, and each column takes its value in that row. A row whose cells
	 * are all empty is skipped. The rows deleted in the browser are deleted first, by their keys.
	 */
	public void execute(Report report, Map parameterMap) throws Exception {
		DatabaseConnection database = FRContext.getFRContext().getDatasourceManager().getConnection(dbName);
		if(database == null) {
			throw new Exception("No connection named " + dbName);
		}
		// The finally block closes the connection after either commit or rollback.
		Connection conn = database.createConnection();
		try {
			// Auto-commit is off, so the deletes and all row writes commit together, or roll back
			// together on the first failure.
			conn.setAutoCommit(false);
			if(report instanceof ExWorkSheet) {
				List deletedList = ((ExWorkSheet)report).getDeletedDataList();
				for(int i = 0; i < deletedList.size(); i++) {
					// Deletes run before writes, so a row deleted and then entered again with the
					// same keys is inserted afresh.
					deleteRow(conn, (List)deletedList.get(i));
				}
			}
			List rowCellList = rowCells(report);
			for(int i = 0; i < rowCellList.size(); i++) {
				// Each row gets its own calculator whose current cell is the row's cell; for the
				// single null row that cell is set to null.
				Calculator calculator = report.createCalculator();
				calculator.setCurrentCellElement((CellElement)rowCellList.get(i));
				Object[] values = new Object[updateInsertRow.getColumnNameValueCount()];
				boolean empty = true;
				for(int j = 0; j < values.length; j++) {
					Object value = updateInsertRow.getColumnValue(j);
					values[j] = columnValue(value, calculator, parameterMap);
					// Only columns that read cells decide emptiness: a row whose cell columns all
					// give null or empty text is skipped even when constants or parameters have
					// values.
					if(value instanceof ColumnRow && values[j] != null && !"".equals(values[j])) {
						empty = false;
					}
				}
				// The null row, used when no column reads a filled cell, is always written.
				if(!empty || rowCellList.get(i) == null) {
					writeRow(conn, values);
				}
			}
			conn.commit();
		} catch(Exception e) {
			conn.rollback();
			// After the rollback, the same exception goes on to the caller.
			throw e;
		} finally {
			conn.close();
		}
	}

	// the cells filled from the deepest nested cell a column reads, one for each row; one null
	// row when no column reads a filled cell
	private List rowCells(Report report) {
		List rowCellList = new ArrayList();
		// Starts below zero so that the first column with any matching cells wins, even at depth
		// 0.
		int depth = -1;
		for(int i = 0; i < updateInsertRow.getColumnNameValueCount(); i++) {
			Object value = updateInsertRow.getColumnValue(i);
			if(!(value instanceof ColumnRow)) {
				continue;
			}
			List cellList = new ArrayList();
			int cellDepth = 0;
			Iterator it = report.cellIterator();
			while(it.hasNext()) {
				CellElement ce = (CellElement)it.next();
				// A cell belongs to this column when its SOURCE attribute equals the column's
				// ColumnRow.
				if(ce.getAttributes() != null && value.equals(ce.getAttributes().get(SheetFiller.SOURCE))) {
					cellList.add(ce);
					Object context = ce.getAttributes().get(SheetFiller.CONTEXT);
					// Depth is the largest CONTEXT map size among the matching cells, so a column
					// whose cells carry 2 context entries beats one with 1.
					cellDepth = Math.max(cellDepth, context instanceof Map ? ((Map)context).size() : 0);
				}
			}
			// Only a strictly greater depth replaces the chosen cells, so a tie keeps the earlier
			// column.
			if(!cellList.isEmpty() && cellDepth > depth) {
				rowCellList = cellList;
				depth = cellDepth;
			}
		}
		if(rowCellList.isEmpty()) {
			// This single null entry makes execute write exactly one row.
			rowCellList.add(null);
		}
		return rowCellList;
	}

	private static Object columnValue(Object value, Calculator calculator, Map parameterMap) throws Exception {
		if(value instanceof ColumnRow) {
			// The ColumnRow's text is evaluated as a cell reference.
			value = calculator.eval(value.toString());
		} else if(value instanceof Formula) {
			value = calculator.eval(((Formula)value).getContent());
		} else if(value instanceof Parameter) {
			Parameter parameter = (Parameter)value;
			// A value passed in parameterMap under the parameter's name wins over the parameter's
			// own value, even when the passed value is null.
			value = parameterMap != null && parameterMap.containsKey(parameter.getName()) ? parameterMap.get(parameter.getName()) : parameter.getValue();
		}
		if(value instanceof Object[]) {
			Object[] values = (Object[])value;
			// A range keeps only its first value, and an empty array gives null.
			value = values.length == 0 ? null : values[0];
		}
		return sqlValue(value);
	}

	private static Object sqlValue(Object value) {
		if(value instanceof Formula) {
			value = ((Formula)value).getResult();
		}
		if(value instanceof UploadedImage) {
			return ((UploadedImage)value).getBytes();
		} else if(value instanceof java.util.Date && !(value instanceof java.sql.Date || value instanceof java.sql.Timestamp)) {
			return new java.sql.Timestamp(((java.util.Date)value).getTime());
		} else if(value instanceof Primitive) {
			// Error values and Primitive.NULL are bound as SQL NULL.
			return null;
		}
		return value;
	}

	// updates the row its keys find, else inserts it
	private void writeRow(Connection conn, Object[] values) throws Exception {
		List keyList = new ArrayList();
		List otherList = new ArrayList();
		for(int i = 0; i < values.length; i++) {
			(updateInsertRow.isKey(i) ? keyList : otherList).add(new Integer(i));
		}
		// An update needs both key and non-key columns: without keys no row can be found, and with
		// only keys there is nothing to set, so both cases go straight to insert.
		if(!keyList.isEmpty() && !otherList.isEmpty()) {
			StringBuffer sql = new StringBuffer("UPDATE ").append(tableName).append(" SET ");
			appendColumns(sql, otherList, ", ");
			sql.append(" WHERE ");
			appendColumns(sql, keyList, " AND ");
			// The binding order matches the SQL text, SET values first and then WHERE keys: with
			// keys {0} and others {1, 2}, values 1, 2, 0 are bound.
			List order = new ArrayList(otherList);
			order.addAll(keyList);
			// When at least one row is updated the insert is skipped; zero updated rows fall
			// through to the insert.
			if(execute(conn, sql.toString(), values, order) > 0) {
				return;
			}
		}
		List all = new ArrayList(otherList);
		// The insert lists key columns first and then the others, the same order in which the
		// values are bound.
		all.addAll(0, keyList);
		StringBuffer sql = new StringBuffer("INSERT INTO ").append(tableName).append(" (");
		StringBuffer marks = new StringBuffer();
		for(int i = 0; i < all.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(updateInsertRow.getColumnName(((Integer)all.get(i)).intValue()));
			marks.append(i == 0 ? "?" : ", ?");
		}
		sql.append(") VALUES (").append(marks).append(")");
		execute(conn, sql.toString(), values, all);
	}

	// deletes the row of the deleted cells by its keys, when they read all of them
	private void deleteRow(Connection conn, List cellList) throws Exception {
		Object[] values = new Object[updateInsertRow.getColumnNameValueCount()];
		List keyList = new ArrayList();
		for(int i = 0; i < values.length; i++) {
			// Key columns that do not read a cell are left out of the WHERE clause.
			if(!updateInsertRow.isKey(i) || !(updateInsertRow.getColumnValue(i) instanceof ColumnRow)) {
				continue;
			}
			for(int j = 0; j < cellList.size(); j++) {
				CellElement ce = (CellElement)cellList.get(j);
				if(ce.getAttributes() != null && updateInsertRow.getColumnValue(i).equals(ce.getAttributes().get(SheetFiller.SOURCE))) {
					// When several deleted cells share a source, the last one in the list supplies
					// the key.
					values[i] = sqlValue(ce.getValue());
				}
			}
			if(values[i] == null) {
				// A key cell missing from the deleted cells, or one with a null value, cancels the
				// whole delete rather than deleting by fewer keys.
				return;
			}
			keyList.add(new Integer(i));
		}
		if(keyList.isEmpty()) {
			// With no usable key nothing is deleted, so a DELETE always has at least one WHERE
			// term.
			return;
		}
		StringBuffer sql = new StringBuffer("DELETE FROM ").append(tableName).append(" WHERE ");
		appendColumns(sql, keyList, " AND ");
		execute(conn, sql.toString(), values, keyList);
	}

	private void appendColumns(StringBuffer sql, List indexList, String separator) {
		for(int i = 0; i < indexList.size(); i++) {
			sql.append(i == 0 ? "" : separator).append(updateInsertRow.getColumnName(((Integer)indexList.get(i)).intValue())).append(" = ?");
		}
	}

	private static int execute(Connection conn, String sql, Object[] values, List indexList) throws Exception {
		// Values are bound in indexList order, and the statement is closed even when it fails.
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for(int i = 0; i < indexList.size(); i++) {
				ps.setObject(i + 1, values[((Integer)indexList.get(i)).intValue()]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	public void readXML(Element element) {
		List children = BaseUtils.getChildElements(element);
		// A new UpdateInsertRow drops any columns held before this read.
		updateInsertRow = new UpdateInsertRow();
		for(int i = 0; i < children.size(); i++) {
			Element child = (Element)children.get(i);
			if("Attr".equals(child.getTagName())) {
				dbName = BaseUtils.getAttrValue(child, "dbName", "");
				tableName = BaseUtils.getAttrValue(child, "tableName", "");
			} else if("Column".equals(child.getTagName())) {
				// A Column with no O child gets a null value, and key defaults to false when
				// absent.
				Element value = BaseUtils.getChildElement(child, "O");
				updateInsertRow.addColumnNameValue(BaseUtils.getAttrValue(child, "name"), value == null ? null : ReportXMLUtils.readObject(value),
					BaseUtils.getAttrValue(child, "key", false));
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.print("<Attr dbName=\"" + BaseXMLUtils.xmlAttrEncode(dbName) + "\" tableName=\"" + BaseXMLUtils.xmlAttrEncode(tableName) + "\"/>");
		for(int i = 0; i < updateInsertRow.getColumnNameValueCount(); i++) {
			writer.print("<Column name=\"" + BaseXMLUtils.xmlAttrEncode(updateInsertRow.getColumnName(i)) + "\""
				+ (updateInsertRow.isKey(i) ? " key=\"true\">" : ">"));
			ReportXMLUtils.writeObject(writer, updateInsertRow.getColumnValue(i));
			writer.println("</Column>");
		}
	}

	/**
	 * The shallow clone shares the same UpdateInsertRow with the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}

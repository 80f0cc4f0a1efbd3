/*
 * Returns the name of one column of a named table data: the top stack entry is the table name and
 * the next is a 1-based column number. Table data are looked up in the current report first, then
 * through the data-source manager, with failures logged.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.data.DatasourceManager;
import com.fr.data.TableData;
import com.fr.data.core.DataUtils;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;

import java.util.Stack;

/**
 * 连接表，返回指定列的列名
 *
 */
public class COLNAME extends AbstractFunction {
	
	public COLNAME() {
	}

	/**
	 * 返回值
	 *
	 * @param stack 参数区
	 * @return 当前表连接字段的列名
	 */
	public Object run(Stack stack) {
		if(stack.size() < 2) {
			return Primitive.ERROR_NAME;
		}

		String tableDataName = stack.pop().toString();
		// The column number goes through toString, so both an Integer 2 and the text "2" select
		// the second column.
		int colindex = Integer.parseInt(stack.pop().toString());
		TableData  td = null;

		Calculator cal = getCalculator();
		if((cal!=null) && (cal.getCurrentReport() != null)) {
			td = cal.getCurrentReport().getTableData(tableDataName);
		}
		if( td == null) {
			DatasourceManager dsManager = FRContext.getFRContext().getDatasourceManager();
			try {
				td = DataUtils.getClonedTableData(dsManager, tableDataName);
			} catch(Exception exp) {
				FRCoreContext.log(exp);
			}
		}
		// Column numbers outside 1 to getColumnCount(), or missing table data, give
		// Primitive.NULL; e.g. 3 on a two-column table.
		if(td == null || colindex < 1 || colindex > td.getColumnCount()) {
			return Primitive.NULL;
		}
		// Subtracting 1 turns the 1-based argument into the 0-based index passed to getColumnName.
		return td.getColumnName(colindex - 1);

	}

}

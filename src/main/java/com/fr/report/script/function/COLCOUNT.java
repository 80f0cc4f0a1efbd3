/*
 * Returns the column count of the table data named by the top stack entry. The name is looked up
 * first in the report being calculated, then as cloned table data through the data-source manager
 * of FRContext; a lookup failure is logged, and the count falls back to 0.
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
 * 表连接函数，返回表连接字段（数据表中的列数）。
 *
 */
public class COLCOUNT extends AbstractFunction {

	public COLCOUNT() {
	}

	/**
	 * 返回值
	 *
	 * @param stack 参数区
	 * @return 数据表中的列数。
	 */
	public Object run(Stack stack) {
		if(stack.size() < 1) {
			return Primitive.ERROR_NAME;
		}

		String tableDataName = stack.pop().toString();
		TableData  td = null;
		Calculator cal = getCalculator();
		// The current report's own table data take precedence over a global data source with the
		// same name.
		if((cal!=null) && (cal.getCurrentReport() != null)) {
			td = cal.getCurrentReport().getTableData(tableDataName);
		}
		if(td == null) {
			DatasourceManager dsManager = FRContext.getFRContext().getDatasourceManager();
			try {
				td = DataUtils.getClonedTableData(dsManager, tableDataName);
			} catch(Exception exp) {
				FRCoreContext.log(exp);
			}
		}
		// Missing table data give 0 rather than an error marker.
		return new Integer(td == null ? 0 : td.getColumnCount());

	}

}

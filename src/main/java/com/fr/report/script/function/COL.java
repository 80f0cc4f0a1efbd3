/*
 * Returns the 1-based column number of the cell being calculated, or 0 when there is no calculator
 * or no current cell; the stack arguments are ignored.
 */
package com.fr.report.script.function;

import com.fr.report.CellElement;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Calculator;

import java.util.Stack;

/**
 * 当前单元格列序号函数，返回当前单元格的列索引。
 *
 */
public class COL extends AbstractFunction {
	
	public COL() {
	}

	/**
	 * 返回值
	 *
	 * @param stack 参数区
	 * @return 当前列索引
	 */
	public Object run(Stack stack) {
		CellElement ce = null;
		Calculator cal = getCalculator();
		if(cal != null) {
			ce = cal.getCurrentCellElement();
		}

		// Adding 1 turns the cell's column index into a 1-based number, so index 0 is reported as
		// 1.
		return (ce != null) ? new Integer(ce.getColumn() + 1) : new Integer(0);
	}

}

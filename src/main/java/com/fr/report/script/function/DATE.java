/*
 * Builds a Date from three numbers popped in order year, month, day, converting the 1-based month
 * to the 0-based month GregorianCalendar expects; any non-numeric part gives the error marker.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

import java.util.GregorianCalendar;
import java.util.Stack;

/**
 * 根据参数区的三个数组装成一个DATE对象。
 *
 */
public class DATE extends AbstractFunction {

	public DATE() {
	}

	/**
	 * 返回值
	 * 
	 * @param stack 参数区
	 * @return 获得的Date
	 */
	public Object run(Stack stack) {
		if (stack.size() < 3) {
			return Primitive.ERROR_NAME;
		}
		
		Object yearObj = stack.pop();
		Object monthObj = stack.pop();
		Object dateObj = stack.pop();
		if (yearObj instanceof Number && monthObj instanceof Number && dateObj instanceof Number) {
			// GregorianCalendar is lenient by default, so parts that overflow roll over; e.g.
			// month 13, day 1 gives January 1 of the following year, at midnight in the default
			// time zone.
			return (new GregorianCalendar(((Number) yearObj).intValue(), ((Number) monthObj).intValue()
					- 1, ((Number) dateObj).intValue())).getTime();
		}
		
		return Primitive.ERROR_NAME;
	}
	
}

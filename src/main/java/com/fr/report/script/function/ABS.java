/*
 * Returns the absolute value of the first Number popped from the argument stack, skipping any
 * non-numeric entries, and gives Integer 0 when no entry is numeric.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.util.Stack;

/**
 * 取绝对值函数。对数字求绝对值，如果无法转换成数字则返回0
 *
 */
public class ABS extends AbstractFunction {

	public ABS() {
	}

	/**
	 * 返回值
	 *
	 * @param stack 参数区
	 * @return 数字的绝对值
	 */
	public Object run(Stack stack) {
		// An empty stack yields the error marker before any popping happens.
		if(stack.size() < 1) {
			return Primitive.ERROR_NAME;
		}

		// Popping starts at the top; e.g. a stack with "a" on top of -3 discards "a" and returns
		// the result for 3.0.
		while(!stack.isEmpty()) {
			Object param = stack.pop();
			if(param instanceof Number) {
				return FunctionHelper.parsePrimitiveDouble(Math.abs(((Number)param).doubleValue()));
			}
		}

		return new Integer(0);
	}

}

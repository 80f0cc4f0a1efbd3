/*
 * Computes the arc sine in radians of the first Number popped from the argument stack, skipping
 * other entries, and returns 0.0 when none is numeric.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.util.Stack;

/**
 * 反正弦值函数。
 *
 */
public class ASIN extends AbstractFunction {

	public ASIN() {
	}

	/**
	 * 返回值
	 *
	 * @param stack 参数区
	 * @return 反正弦值
	 */
	public Object run(Stack stack) {
		double result = 0.0;

		if(stack.size() < 1) {
			return Primitive.ERROR_NAME;
		}

		Object param = null;

		// Only the first Number reached from the top counts, and later entries stay on the stack;
		// e.g. 1 gives pi/2, and values beyond [-1, 1] give NaN.
		while(!stack.isEmpty()) {
			param = stack.pop();
			if(param instanceof Number) {
				result = Math.asin(((Number)param).doubleValue());
				break;
			}
		}

		return FunctionHelper.parsePrimitiveDouble(result);
	}

}

/*
 * Returns the arc tangent in radians of the first Number popped from the stack, discarding
 * non-numeric entries above it; with no Number present it gives the error marker rather than 0.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.util.Stack;

/**
 * 反正切值函数。根据正切值求角度
 *
 */
public class ATAN extends AbstractFunction {

	public ATAN() {
	}

	/**
	 * 返回值
	 *
	 * @param stack 参数区
	 * @return 反正切值
	 */
	public Object run(Stack stack) {
		if(stack.size() < 1) {
			return Primitive.ERROR_NAME;
		}

		Object param = null;

		while(!stack.isEmpty()) {
			param = stack.pop();
			if(param instanceof Number) {
				// e.g. 1 gives pi/4, about 0.785; the result always lies strictly between -pi/2
				// and pi/2.
				return FunctionHelper.parsePrimitiveDouble(Math.atan(((Number)param).doubleValue()));
			}
		}

		return Primitive.ERROR_NAME;

	}

}

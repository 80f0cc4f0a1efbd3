/*
 * Computes the inverse hyperbolic sine of the first Number popped from the stack as ln(x +
 * sqrt(x*x + 1)); non-numbers are skipped, and 0.0 is returned if none is found.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.util.Stack;

/**
 * 反双曲正弦值函数。
 *
 */
public class ASINH extends AbstractFunction {

	public ASINH() {
	}

	/**
	 * 返回值
	 *
	 * @param stack 参数区
	 * @return asinhx=ln(x+sqrt(x*x+1))
	 */
	public Object run(Stack stack) {
		double result = 0.0;

		if(stack.size() < 1) {
			return Primitive.ERROR_NAME;
		}

		Object param = null;

		while(!stack.isEmpty()) {
			param = stack.pop();
			if(param instanceof Number) {
				double tmp = ((Number)param).doubleValue();
				// The +1 keeps the square root real for every x; e.g. x = 0 gives ln(0 + 1) = 0.
				result = Math.log(tmp + Math.sqrt(tmp * tmp + 1.0));
				break;
			}
		}

		return FunctionHelper.parsePrimitiveDouble(result);
	}

}

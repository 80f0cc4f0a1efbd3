/*
 * Computes the inverse hyperbolic tangent of the top stack entry only, as half of ln((1 + x) / (1
 * - x)); a non-numeric top entry gives the error marker.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.util.Stack;

/**
 * 反双曲正切值函数。
 *
 */
public class ATANH extends AbstractFunction {

	public ATANH() {
	}

	/**
	 * 返回值
	 *
	 * @param stack 参数区
	 * @return atanhx=0.5*ln[(1+x)/(1-x)]
	 */
	public Object run(Stack stack) {
		if(stack.size() < 1) {
			return Primitive.ERROR_NAME;
		}

		Object value = stack.pop();

		if(value instanceof Number) {
			double tmp = ((Number)value).doubleValue();
			// e.g. x = 0.5 gives ln(3) / 2, about 0.549; x = 1 divides by zero to infinity, x = -1
			// gives negative infinity, and values beyond ±1 give NaN.
			return FunctionHelper.parsePrimitiveDouble(Math.log((1.0 + tmp) / (1.0 - tmp)) / 2.0);
		}

		return Primitive.ERROR_NAME;
	}

}

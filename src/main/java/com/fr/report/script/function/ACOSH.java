/*
 * Computes the inverse hyperbolic cosine of the first Number popped from the stack as ln(x +
 * sqrt(x*x - 1)), skipping non-numbers; with no Number the result stays 0.0.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.util.Stack;

/**
 * 反双曲余弦值函数。
 *
 */
public class ACOSH extends AbstractFunction {

	public ACOSH() {
	}

	/**
	 * 返回值
	 *
	 * @param stack 参数区
	 * @return acoshx=ln(x+sqrt(x*x-1))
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
				// e.g. x = 1 gives ln(1 + 0) = 0; for any x below 1 the log argument is NaN or
				// negative, so the result is NaN.
				result = Math.log(tmp + Math.sqrt(tmp * tmp - 1.0));
				break;
			}
		}

		return FunctionHelper.parsePrimitiveDouble(result);
	}

}

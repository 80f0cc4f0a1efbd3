/*
 * Computes the hyperbolic cosine of the top stack entry from two powers of e; an empty stack or a
 * non-numeric top entry gives the error marker, and entries below the top are not read.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.util.Stack;

/**
 * 双曲余弦值函数。
 *
 */
public class COSH extends AbstractFunction {

	public COSH() {
	}

	/**
	 * 返回值
	 *
	 * @param stack 参数区
	 * @return coshx=[exp(-x)+exp(x)]/2
	 */
	public Object run(Stack stack) {
		if(stack.size() < 1) {
			return Primitive.ERROR_NAME;
		}

		Object value = stack.pop();

		if(value instanceof Number) {
			// For large |x| one power overflows, so e.g. x = 1000 gives infinity while the other
			// term is 0.
			double tmp = ((Number)value).doubleValue();
			// cosh(x) = (e^-x + e^x) / 2; e.g. x = 0 gives (1 + 1) / 2 = 1.
			return FunctionHelper.parsePrimitiveDouble((Math.pow(Math.E, -tmp) + Math.pow(Math.E, tmp)) / 2.0);
		}

		return Primitive.ERROR_NAME;
	}

}

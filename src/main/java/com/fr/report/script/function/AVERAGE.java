/*
 * Averages every argument on the stack: Numbers are added directly, other non-null values count
 * only when their text parses as a double, and nulls and unparsable text are ignored.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.core.FunctionHelper;

import java.util.Stack;

/**
 * 参数区数字求平均值，非数字不参与运算。
 *
 */
public class AVERAGE extends AbstractFunction {
	
	public AVERAGE() {
	}

	/**
	 * 返回运算后值
	 *
	 * @param stack 参数区
	 * @return 平均值。
	 */
	public Object run(Stack stack) {
		double result = 0.0;
		int k = 0;

		Object param = null;

		while(!stack.isEmpty()) {
			param = stack.pop();
			if(param == null) {
				continue;
			} else {
				if(param instanceof Number) {
					result += ((Number)param).doubleValue();
					k++;
				} else {
					try {
						// Text is read through toString, so "4" counts as 4, while "abc" throws
						// and is left out of both the sum and the count.
						result += Double.parseDouble(param.toString());
						k++;
					} catch(NumberFormatException exp) {
						//不计算进去
					}
				}
			}
		}

		// The sum is divided by the count of accepted values; e.g. 2, "4" and "x" give 6 / 2 = 3.
		// With nothing accepted this is 0.0 / 0, which is NaN.
		return FunctionHelper.parsePrimitiveDouble(result / k);
	}

}

package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.core.FunctionHelper;

import java.util.Stack;

/**
 * 参数区数字求和，非数字不参与运算。
 */
public class SUM extends AbstractFunction {

	public SUM() {
	}

	/**
	 * @param stack 参数区
	 * @return 和, 没有数字时为0
	 */
	public Object run(Stack stack) {
		double result = 0.0;
		while(!stack.isEmpty()) {
			Object param = stack.pop();
			if(param instanceof Number) {
				result += ((Number)param).doubleValue();
			} else if(param != null) {
				try {
					result += Double.parseDouble(param.toString());
				} catch(NumberFormatException exp) {
					// text that is no number is left out
				}
			}
		}
		return FunctionHelper.parsePrimitiveDouble(result);
	}
}

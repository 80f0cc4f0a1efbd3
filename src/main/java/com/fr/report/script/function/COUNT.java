/*
 * Counts the non-null entries on the stack and pops it empty in the process; e.g. 1, null and "a"
 * give 2.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;

import java.util.Stack;

/**
 * 参数区中除了NULL之外的值的个数。
 *
 */
public class COUNT extends AbstractFunction {

	public COUNT() {
	}

	/**
	 * 返回值
	 *
	 * @param stack 参数区
	 * @return 值的个数，整数
	 */
	public Object run(Stack stack) {
		int result = 0;

		Object param = null;

		while(!stack.isEmpty()) {
			param = stack.pop();
			// Any non-null value counts, including non-numeric text.
			if(param != null) {
				result++;
			}
		}

		return new Integer(result);
	}

}

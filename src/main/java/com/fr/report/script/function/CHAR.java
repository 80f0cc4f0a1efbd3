/*
 * Converts the first Number popped from the stack to the char with that integer code, skipping
 * non-numbers; with no Number it returns the empty string.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;

import java.util.Stack;

/**
 * 字符函数，根据数字求出对应的字。
 *
 */
public class CHAR extends AbstractFunction {

	public CHAR() {
	}

	/**
	 * 返回值
	 *
	 * @param stack 参数区
	 * @return 求出的字。
	 */
	public Object run(Stack stack) {
		Object param = null;

		while(!stack.isEmpty()) {
			param = stack.pop();
			if(param instanceof Number) {
				// intValue truncates before the char cast, so 65.9 becomes code 65.
				return new Character((char)((Number)param).intValue());
			}
		}

		return "";
	}

}

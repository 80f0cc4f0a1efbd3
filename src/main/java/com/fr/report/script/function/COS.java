/*
 * Returns the cosine of the top stack entry, read as an angle in radians; a non-numeric top entry
 * gives the error marker, and lower entries are never read.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.util.Stack;

/**
 * 余弦函数。根据角度求余弦值
 *
 */
public class COS extends AbstractFunction {

	public COS() {
	}

	/**
	 * 返回值
	 *
	 * @param stack 参数区
	 * @return 余弦值
	 */
	public Object run(Stack stack) {
		if(stack.size() < 1) {
			return Primitive.ERROR_NAME;
		}

		Object value = stack.pop();

		if(value instanceof Number) {
			// e.g. 0 gives 1.0 and pi gives -1.0.
			return FunctionHelper.parsePrimitiveDouble(Math.cos(((Number)value).doubleValue()));
		}

		return Primitive.ERROR_NAME;
	}

}

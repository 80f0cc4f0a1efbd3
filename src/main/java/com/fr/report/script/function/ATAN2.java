package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.util.Stack;

/**
 * 反正切值函数。根据 x 轴和 y 轴坐标值，返回反正切值。
 *
 */
public class ATAN2 extends AbstractFunction {

	public ATAN2() {
	}

	/**
	 * 返回值
	 *
	 * @param stack 参数区
	 * @return 反正切值
	 */
	public Object run(Stack stack) {
		if(stack.size() < 2) {
			return Primitive.ERROR_NAME;
		}

		Object value1 = stack.pop();
		Object value2 = stack.pop();
		if(value1 instanceof Number && value2 instanceof Number) {
			// The first value popped is the first argument, x; the second is y. Math.atan2 takes y
			// first, e.g. (1, 0) gives 0.
			return FunctionHelper.parsePrimitiveDouble(Math.atan2(((Number)value2).doubleValue(),((Number)value1).doubleValue()));
		}

		return Primitive.ERROR_NAME;
	}

}

/*
 * Rounds a number up. One argument goes straight to Math.ceil. With two arguments, the number on
 * top and the significance below it, the result is the nearest multiple of the significance at or
 * beyond the number, moving away from zero for negative values.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.util.Stack;

/**
 * X的倍数CEILING,返回数 x 向上舍入到最接近的 significance 的倍数。
 *
 */
public class CEILING extends AbstractFunction {

	public CEILING() {
	}

	/**
	 * 返回值
	 *
	 * @param stack 参数区
	 * @return x乘以n向上取整值
	 */
	public Object run(Stack stack) {
		if(stack.size() < 1) {
			return Primitive.ERROR_NAME;
		}

		// With exactly one entry the plain ceiling is used, e.g. 2.1 gives 3.0; with more entries
		// only the top two are read.
		if(stack.size() == 1) {
			Object value = stack.pop();
			if(value instanceof Number) {
				return FunctionHelper.parsePrimitiveDouble(Math.ceil(((Number)value).doubleValue()));
			}
		} else {
			Object value1 = stack.pop();
			Object value2 = stack.pop();
			if(value1 instanceof Number && value2 instanceof Number) {
				double tmp1 = ((Number)value1).doubleValue();
				double tmp2 = ((Number)value2).doubleValue();
				// A negative product means the number and the significance have opposite signs,
				// which is rejected with the value error.
				if(tmp1 * tmp2 < 0) {
					return Primitive.ERROR_VALUE;
				} else {
					if(tmp1 >= 0) {
						if(tmp2 == 0 || tmp1 == 0) {
							return new Integer(0);
						} else if(tmp2 >= tmp1) {
							return FunctionHelper.parsePrimitiveDouble(tmp2);
						} else {
							double tmp = 1d;
							// The search starts one below the rounded quotient, so the first
							// multiple at or above x comes within a few steps; e.g. x = 7, s = 3
							// starts at i = 1 and stops at i = 3, giving 9.
							tmp = Math.round((tmp1 / tmp2)) - 1;

							for(long i = (long)tmp; i < tmp + 100.0d; i++ ) {
								if(tmp2 * i >= tmp1) {
									tmp = tmp2 * i;
									break;
								}
							}

							return FunctionHelper.parsePrimitiveDouble(tmp);
						}
					} else {
						if(tmp2 == 0 || tmp1 == 0) {
							return new Integer(0);
						} else if(tmp2 <= tmp1) {
							return FunctionHelper.parsePrimitiveDouble(tmp2);
						} else {
							double tmp = 1d;
							// Mirrors the positive case with <=; e.g. x = -7, s = -3 starts at i =
							// 1 and stops at i = 3, giving -9.
							tmp = Math.round((tmp1 / tmp2)) - 1;

							for(long i = (long)tmp; i < tmp + 100.0d; i++ ) {
								if(tmp2 * i <= tmp1) {
									tmp = tmp2 * i;
									break;
								}
							}

							return FunctionHelper.parsePrimitiveDouble(tmp);
						}
					}
				}
			}
		}

		return Primitive.ERROR_NAME;
	}

}

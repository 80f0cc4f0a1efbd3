package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

import java.util.Stack;

/**
 * 返回给定数目的对象的组合数。 组合是不考虑内部顺序的任意项目集或子集。使用 COMBIN 可以确定给定项目总数的所有可能组合数。
 *
 */
public class COMBIN extends AbstractFunction {

	public COMBIN() {
	}

	/**
	 * 返回值
	 *
	 * @param stack 参数区
	 * @return 组合数
	 */
	public Object run(Stack stack) {
		if(stack.size() < 2) {
			return Primitive.ERROR_NAME;
		}

		Object value1 = stack.pop();
		Object value2 = stack.pop();
		if(value1 instanceof Number && value2 instanceof Number) {
			double tmp11 = ((Number)value1).doubleValue();
			int tmp1 = ((Number)value1).intValue();
			double tmp22 = ((Number)value2).doubleValue();
			int tmp2 = ((Number)value2).intValue();
			// Both arguments must be whole, non-negative numbers with n >= k; e.g. (5, 2) gives
			// 4 / 1 * 5 / 2 = 10.
			if(tmp1 >= tmp2 && tmp1 >= 0 && tmp2 >= 0 && (tmp11 - tmp1)== 0 && (tmp22 - tmp2)== 0) {
				return new Long(zuHe(tmp1, Math.min(tmp2, tmp1 - tmp2)));
			} else {
				return Primitive.ERROR_VALUE;
			}
		}

		return Primitive.ERROR_NAME;
	}

	/**
	 * 计算组合数：逐项乘除，每一步都是整数 C(n - k + i, i)，不经过会溢出的阶乘
	 */
	private long zuHe(int n, int k) {
		// Returns 1 for k = 0, so C(n, 0) and C(n, n) are 1.
		long tmp = 1;
		for(int i = 1; i <= k; i++ ) {
			tmp = tmp * (n - k + i) / i;
		}

		return tmp;
	}

}

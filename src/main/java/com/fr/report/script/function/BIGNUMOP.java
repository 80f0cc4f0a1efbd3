/*
 * Adds or subtracts two numbers exactly with BigDecimal, and needs exactly three stack entries:
 * the first operand on top, then the second operand, then the operator "+" or "-". The result
 * comes back as a decimal string.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

import java.math.BigDecimal;
import java.util.Stack;

/**
 * 数字大数运算
 */
public class BIGNUMOP extends AbstractFunction {

	public BIGNUMOP() {
	}

	/**
	 * 返回运算后值
	 *
	 * @param stack 参数区
	 * @return 运算结果。
	 */
	public Object run(Stack stack) {
		if(stack.size() < 3 || stack.size() > 3) {
			return Primitive.ERROR_NAME;
		}
		
		Object para1 = stack.pop();
		Object para2 = stack.pop();
		Object opObj = stack.pop();
		
		try {
			// Operands go through toString, so Numbers and numeric text both work; e.g. "0.1" and
			// "0.2" with "+" give "0.3". Unparsable text or a null operand throws and ends in the
			// error marker.
			BigDecimal big1 = new BigDecimal(para1.toString());
			BigDecimal big2 = new BigDecimal(para2.toString());
			if("+".equals(opObj)) {
				return big1.add(big2).toString();
			} else if("-".equals(opObj)) {
				return big1.subtract(big2).toString();
			} else {
				return Primitive.ERROR_NAME;
			}
		} catch (Exception e) {
			//解析出错
		}
		
		return Primitive.ERROR_NAME;
	}

}

package com.fr.data.util.function;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * The mean of the numbers added (0 for none); other values are skipped.
 */
public class AverageFunction implements DataFunction {
	private BigDecimal sum = BigDecimal.ZERO;
	private int count = 0;

	public void reset() {
		sum = BigDecimal.ZERO;
		count = 0;
	}

	public void addData(Object data) {
		if(data instanceof Number) {
			sum = sum.add(new BigDecimal(data.toString()));
			count++;
		}
	}

	public Object getResult() {
		if(count == 0) {
			return BigDecimal.ZERO;
		}
		return sum.divide(new BigDecimal(count), MathContext.DECIMAL64);
	}
}

package com.fr.data.util.function;

import java.math.BigDecimal;

/**
 * The largest of the numbers added, as added (null for none); other values are skipped.
 */
public class MaxFunction implements DataFunction {
	private Number result = null;

	public void reset() {
		result = null;
	}

	public void addData(Object data) {
		if(data instanceof Number && (result == null
				|| new BigDecimal(data.toString()).compareTo(new BigDecimal(result.toString())) > 0)) {
			result = (Number) data;
		}
	}

	public Object getResult() {
		return result;
	}
}

package com.fr.data.util.function;

/**
 * How many values other than null were added.
 */
public class CountFunction implements DataFunction {
	private int count = 0;

	public void reset() {
		count = 0;
	}

	public void addData(Object data) {
		if(data != null) {
			count++;
		}
	}

	public Object getResult() {
		return new Integer(count);
	}
}

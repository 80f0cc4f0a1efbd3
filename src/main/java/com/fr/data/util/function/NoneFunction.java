/*
 * The added flag, not the value, marks that one was taken, so a first null still wins; reset
 * clears both.
 */
package com.fr.data.util.function;

/**
 * No summary: the first value added.
 */
public class NoneFunction implements DataFunction {
	private boolean added = false;
	private Object first = null;

	public void reset() {
		added = false;
		first = null;
	}

	public void addData(Object data) {
		if(!added) {
			first = data;
			added = true;
		}
	}

	public Object getResult() {
		return first;
	}
}

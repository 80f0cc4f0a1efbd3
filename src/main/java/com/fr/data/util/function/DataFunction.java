package com.fr.data.util.function;

import java.io.Serializable;

/**
 * A summary of values (sum, count...): reset, add the values one by one, then take the result.
 */
public interface DataFunction extends Cloneable, Serializable {
	public void reset();

	public void addData(Object data);

	public Object getResult();
}

package com.fr.report.parameter;

import java.io.Serializable;

/**
 * A named value that a report, a table data or a condition takes from its user.
 */
public interface Parameter extends Cloneable, Serializable {
	public String getName();

	public Object getValue();

	public void setValue(Object value);

	public Object clone() throws CloneNotSupportedException;
}

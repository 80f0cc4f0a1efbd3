package com.fr.report.parameter;

/**
 * A parameter holding its name and its current value.
 */
public class DefaultParameter implements Parameter {
	private String name;
	private Object value;

	public DefaultParameter() {
		this(null, null);
	}

	public DefaultParameter(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String toString() {
		return "$" + name;
	}
}

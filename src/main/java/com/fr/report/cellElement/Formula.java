/*
 * Pairs a formula's text with a cached result that evaluators fill in; a null result means it has
 * not been evaluated yet.
 */
package com.fr.report.cellElement;

import java.io.Serializable;

/**
 * A formula: its text, starting with "=", and the result of its last evaluation.
 */
public class Formula implements Serializable, Cloneable {
	private String content;
	private Object result;

	public Formula() {
		// Starts with empty text and a null result.
		this("");
	}

	public Formula(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public Object clone() throws CloneNotSupportedException {
		// Shallow copy: the clone shares the result object with this formula.
		return super.clone();
	}

	public String toString() {
		// Gives the text, never the result.
		return content;
	}
}

package com.fr.chart.core;

import java.io.Serializable;

/**
 * What a drawn shape of a chart shows: its series and its label on the x axis.
 */
public class ShapeKey implements Serializable {
	private Object series;
	private Object xLabel;

	public ShapeKey(Object series, Object xLabel) {
		this.series = series;
		this.xLabel = xLabel;
	}

	public Object getSeries() {
		return series;
	}

	public Object getXLabel() {
		return xLabel;
	}

	public boolean equals(Object obj) {
		return obj instanceof ShapeKey && String.valueOf(series).equals(String.valueOf(((ShapeKey)obj).series))
			&& String.valueOf(xLabel).equals(String.valueOf(((ShapeKey)obj).xLabel));
	}

	public int hashCode() {
		return String.valueOf(series).hashCode() * 31 + String.valueOf(xLabel).hashCode();
	}

	public String toString() {
		return series + ", " + xLabel;
	}
}

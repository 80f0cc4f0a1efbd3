package com.fr.chart.core;

import com.fr.chart.Chart;

/**
 * A chart as the value of a template's cell, drawn from its definition's table data.
 */
public class ChartPainter extends Chart {
}

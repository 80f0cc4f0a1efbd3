/*
 * Paints a chart over four in-memory rows into a 300 by 200 image and inspects the shape map its
 * descriptor records, keyed by series and category. Bars keyed by region and product give one key
 * per distinct pair. A pie with no series column names its keys by the value column instead.
 */
package com.fr.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.fr.base.Style;
import com.fr.chart.core.ChartPainter;
import com.fr.chart.core.ShapeKey;
import com.fr.data.AbstractTableData;
import com.fr.data.core.define.ChartDataDefinition;

public class ChartTest {
	/**
	 * East/Tea appears twice, so four rows give the bar chart three distinct pairs.
	 */
	private static final Object[][] ROWS = {{"East", "Tea", new Integer(10)}, {"West", "Tea", new Integer(4)}, {"East", "Tea", new Integer(5)},
		{"East", "Milk", new Integer(7)}};

	/**
	 * PRODUCT is the category, the given column is the series, and AMOUNT is the value. The map is
	 * read after paint, once the graphics are disposed.
	 */
	private static Map draw(int type, String seriesColumn) {
		ChartDataDefinition definition = new ChartDataDefinition();
		definition.setTableData(new AbstractTableData() {
			public int getColumnCount() {
				return 3;
			}

			public String getColumnName(int columnIndex) {
				return new String[] {"REGION", "PRODUCT", "AMOUNT"}[columnIndex];
			}

			public int getRowCount() {
				return ROWS.length;
			}

			public Object getValueAt(int rowIndex, int columnIndex) {
				return ROWS[rowIndex][columnIndex];
			}
		});
		definition.setCategoryColumnName("PRODUCT");
		definition.setSeriesColumnName(seriesColumn);
		definition.setValueColumnName("AMOUNT");
		ChartPainter chart = new ChartPainter();
		chart.setType(type);
		chart.setDefinition(definition);
		BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();
		chart.paint(g2d, 300, 200, Style.DEFAULT_STYLE);
		g2d.dispose();
		return chart.getChartDescriptor().getShapeMap();
	}

	@Test
	public void barsHaveOneShapeForEachSeriesAndCategory() {
		Map shapeMap = draw(Chart.BAR, "REGION");
		// East/Tea, East/Milk, West/Tea; West has no milk
		assertEquals(3, shapeMap.size());
		List shapes = (List)shapeMap.get(new ShapeKey("East", "Tea"));
		// Each key maps to a list of double arrays; the test expects the first array to start with
		// 1 and hold five numbers.
		double[] shape = (double[])shapes.get(0);
		assertEquals(1, (int)shape[0]);
		assertEquals(5, shape.length);
	}

	@Test
	public void pieSlicesAreNamedByTheValueColumn() {
		Map shapeMap = draw(Chart.PIE, null);
		// Two categories, Tea and Milk, each keyed with AMOUNT in place of a series.
		assertEquals(2, shapeMap.size());
		assertTrue(shapeMap.containsKey(new ShapeKey("AMOUNT", "Milk")));
	}
}

/*
 * Turns rows of table data into a JFreeChart pie, line or bar chart, draws it, then records where
 * each data shape landed. paint pulls {category, series, value} rows from dataRows and adds up
 * rows that share a key through sum. It draws into the given size and replaces the descriptor's
 * shape map with the item shapes read from JFreeChart's rendering info. readXML and writeXML keep
 * the type, title, data definition and hot hyperlink. clone gives the copy its own descriptor, so
 * drawing one chart never changes the other's shapes.
 */
package com.fr.chart;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.PieSectionEntity;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.Style;
import com.fr.base.core.BaseXMLUtils;
import com.fr.chart.core.ShapeKey;
import com.fr.data.TableData;
import com.fr.data.core.define.ChartDataDefinition;
import com.fr.report.hyperlink.Hyperlink;
import com.fr.report.painter.AbstractPainter;

/**
 * A bar, line or pie chart drawn with JFreeChart from the data its definition names. Its
 * descriptor gives the hot hyperlink, followed from every drawn shape, and the shapes of the last
 * drawing by series and x label. XML: &lt;ChartAttr type=".." title=".."/&gt;, the
 * &lt;ChartDataDefinition&gt; and &lt;Hyperlink class=".."&gt;.
 */
public class Chart extends AbstractPainter {
	/**
	 * Any type other than PIE or LINE draws a bar chart.
	 */
	public static final int BAR = 0;
	public static final int LINE = 1;
	public static final int PIE = 2;

	private int type = BAR;
	private String title = null;
	private Object definition = null;
	private ChartDescriptor chartDescriptor = new ChartDescriptor();

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The definition of the data, a ChartDataDefinition.
	 */
	public Object getDefinition() {
		return definition;
	}

	public void setDefinition(Object definition) {
		this.definition = definition;
	}

	public ChartDescriptor getChartDescriptor() {
		return chartDescriptor;
	}

	public void paint(Graphics g, double width, double height, Style style) {
		JFreeChart chart;
		// This is null without a definition. It names the only series when there is no series
		// column, and it is the series of every pie shape key.
		String valueName = definition instanceof ChartDataDefinition ? ((ChartDataDefinition)definition).getValueColumnName() : null;
		if(type == PIE) {
			DefaultPieDataset dataset = new DefaultPieDataset();
			List rows = dataRows();
			for(int i = 0; i < rows.size(); i++) {
				Object[] row = (Object[])rows.get(i);
				String key = String.valueOf(row[0]);
				// Rows with the same category add up: (East, 5) and (East, "3") make East 8.0. The
				// old value is read only once the key is already in the dataset.
				dataset.setValue(key, sum(dataset.getIndex(key) < 0 ? null : dataset.getValue(key), row[2]));
			}
			chart = ChartFactory.createPieChart(title, dataset);
		} else {
			DefaultCategoryDataset dataset = new DefaultCategoryDataset();
			List rows = dataRows();
			for(int i = 0; i < rows.size(); i++) {
				Object[] row = (Object[])rows.get(i);
				String series = row[1] == null ? String.valueOf(valueName) : String.valueOf(row[1]);
				String category = String.valueOf(row[0]);
				// The old value is looked up only when both series and category exist. The cell
				// itself may still be empty, and sum treats a null old value as a fresh start.
				Number old = dataset.getRowIndex(series) < 0 || dataset.getColumnIndex(category) < 0 ? null : dataset.getValue(series, category);
				dataset.setValue(sum(old, row[2]), series, category);
			}
			chart = type == LINE ? ChartFactory.createLineChart(title, null, null, dataset) : ChartFactory.createBarChart(title, null, null, dataset);
		}
		// The entity collection gathers the shape of every drawn item, which is read back below.
		ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
		chart.draw((Graphics2D)g, new Rectangle2D.Double(0, 0, width, height), info);
		Map shapeMap = new LinkedHashMap();
		Iterator it = info.getEntityCollection().iterator();
		while(it.hasNext()) {
			ChartEntity entity = (ChartEntity)it.next();
			ShapeKey key;
			// Only category items and pie sections are kept; titles, axes and other entities are
			// skipped.
			if(entity instanceof CategoryItemEntity) {
				key = new ShapeKey(((CategoryItemEntity)entity).getRowKey(), ((CategoryItemEntity)entity).getColumnKey());
			} else if(entity instanceof PieSectionEntity) {
				key = new ShapeKey(valueName, ((PieSectionEntity)entity).getSectionKey());
			} else {
				continue;
			}
			// The coordinates come as a comma-separated string, so a rect with "10,20,30,40"
			// becomes {1, 10, 20, 30, 40}. Any shape type other than rect or poly gets code 0.
			String[] coords = entity.getShapeCoords().split(",");
			double[] shape = new double[coords.length + 1];
			shape[0] = "rect".equals(entity.getShapeType()) ? 1 : ("poly".equals(entity.getShapeType()) ? 2 : 0);
			for(int i = 0; i < coords.length; i++) {
				shape[i + 1] = Double.parseDouble(coords[i]);
			}
			// One key can own several shapes, so each key holds a list in drawing order.
			if(!shapeMap.containsKey(key)) {
				shapeMap.put(key, new ArrayList());
			}
			((List)shapeMap.get(key)).add(shape);
		}
		// The map is swapped in whole after drawing; until the first paint it stays empty.
		chartDescriptor.shapeMap = shapeMap;
	}

	/**
	 * The rows of the data as {category, series or null, value}.
	 */
	private List dataRows() {
		List rows = new ArrayList();
		if(!(definition instanceof ChartDataDefinition) || ((ChartDataDefinition)definition).getTableData() == null) {
			return rows;
		}
		ChartDataDefinition def = (ChartDataDefinition)definition;
		TableData tableData = def.getTableData();
		int[] columns = {-1, -1, -1};
		String[] names = {def.getCategoryColumnName(), def.getSeriesColumnName(), def.getValueColumnName()};
		// Column names match case-insensitively. When several columns match one name the last one
		// wins, and a null name matches none.
		for(int c = 0; c < tableData.getColumnCount(); c++) {
			for(int i = 0; i < names.length; i++) {
				if(tableData.getColumnName(c).equalsIgnoreCase(names[i])) {
					columns[i] = c;
				}
			}
		}
		// The category and value columns are required; the series column is optional and becomes
		// null in each row.
		if(columns[0] < 0 || columns[2] < 0) {
			return rows;
		}
		// Rows are walked with hasRow, so no row count is needed up front.
		for(int r = 0; tableData.hasRow(r); r++) {
			rows.add(new Object[] {tableData.getValueAt(r, columns[0]), columns[1] < 0 ? null : tableData.getValueAt(r, columns[1]),
				tableData.getValueAt(r, columns[2])});
		}
		return rows;
	}

	private static Number sum(Number old, Object value) {
		// Numbers are taken as they are, other values are parsed from their text, and null counts
		// as 0; sum(2.0, "1.5") gives 3.5.
		double v = 0;
		if(value instanceof Number) {
			v = ((Number)value).doubleValue();
		} else if(value != null) {
			try {
				v = Double.parseDouble(value.toString());
			} catch(NumberFormatException e) {
				// text that is no number counts as 0
			}
		}
		return new Double(old == null ? v : old.doubleValue() + v);
	}

	public void readXML(Element element) {
		Element child = BaseUtils.getChildElement(element, "ChartAttr");
		if(child != null) {
			// Each missing element leaves its matching setting as it was, and a missing type
			// attribute gives BAR.
			type = BaseUtils.getAttrValue(child, "type", BAR);
			title = BaseUtils.getAttrValue(child, "title");
		}
		if((child = BaseUtils.getChildElement(element, "ChartDataDefinition")) != null) {
			ChartDataDefinition def = new ChartDataDefinition();
			def.readXML(child);
			definition = def;
		}
		if((child = BaseUtils.getChildElement(element, "Hyperlink")) != null) {
			chartDescriptor.hotHyperlink = (Hyperlink)BaseXMLUtils.readXMLable(child);
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.print("<ChartAttr type=\"" + type + "\"");
		if(title != null) {
			writer.print(" title=\"" + BaseXMLUtils.xmlAttrEncode(title) + "\"");
		}
		writer.print("/>");
		if(definition instanceof ChartDataDefinition) {
			((ChartDataDefinition)definition).writeXML(writer);
		}
		BaseXMLUtils.writeXMLable(writer, chartDescriptor.hotHyperlink, "Hyperlink");
	}

	public Object clone() throws CloneNotSupportedException {
		Chart chart = (Chart)super.clone();
		// The fresh descriptor shares the hyperlink but starts with an empty shape map. The
		// definition is cloned shallowly, so both charts read the same table data.
		chart.chartDescriptor = new ChartDescriptor();
		chart.chartDescriptor.hotHyperlink = chartDescriptor.hotHyperlink;
		if(definition instanceof ChartDataDefinition) {
			chart.definition = ((ChartDataDefinition)definition).clone();
		}
		return chart;
	}

	/**
	 * The hot hyperlink and, after a drawing, its shapes: ShapeKey to a list of double[] {type (1 rect,
	 * 2 poly, 0 circle), coordinates...}.
	 */
	public static class ChartDescriptor implements Serializable {
		private Hyperlink hotHyperlink = null;
		private Map shapeMap = new LinkedHashMap();

		public Hyperlink getHotHyperlink() {
			return hotHyperlink;
		}

		public void setHotHyperlink(Hyperlink hotHyperlink) {
			this.hotHyperlink = hotHyperlink;
		}

		public Map getShapeMap() {
			return shapeMap;
		}
	}
}

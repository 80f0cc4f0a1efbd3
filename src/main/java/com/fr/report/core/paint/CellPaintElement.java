package com.fr.report.core.paint;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import com.fr.base.Style;

/**
 * A cell on a report page: its place and span in the page's grid (0-based), its style and
 * tooltip, besides what every paint element has.
 */
public class CellPaintElement extends PaintElement {
	private int column;
	private int row;
	private int columnSpan;
	private int rowSpan;
	private Style style;
	private String tooltipText;

	public CellPaintElement(int column, int row, int columnSpan, int rowSpan, Object value, Style style, String tooltipText,
		Map hyperlinkMap, Rectangle2D paintRectangle, Rectangle2D clipRectangle) {
		super(value, hyperlinkMap, paintRectangle, clipRectangle);
		this.column = column;
		this.row = row;
		this.columnSpan = columnSpan;
		this.rowSpan = rowSpan;
		this.style = style;
		this.tooltipText = tooltipText;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getColumnSpan() {
		return columnSpan;
	}

	public void setColumnSpan(int columnSpan) {
		this.columnSpan = columnSpan;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	public Style getStyle() {
		return style;
	}

	public String getTooltipText() {
		return tooltipText;
	}

	/**
	 * Draws the cell: background, value and borders.
	 */
	public void paint(Graphics2D g2d) {
		Rectangle2D paintRect = getPaintRectangle();
		Graphics2D g = (Graphics2D)g2d.create();
		g.clip(getClipRectangle());
		g.translate(paintRect.getX(), paintRect.getY());
		PaintUtil.paintCell(g, paintRect.getWidth(), paintRect.getHeight(), getValue(), style);
		g.dispose();
	}

	/**
	 * Draws the value alone into the paint rectangle, clipped to the clip rectangle (both in the
	 * coordinates of g2d).
	 */
	public void paintContent(Graphics2D g2d, Rectangle2D paintRect, Rectangle2D clipRect) {
		Graphics2D g = (Graphics2D)g2d.create();
		g.clip(clipRect);
		g.translate(paintRect.getX(), paintRect.getY());
		PaintUtil.paintValue(g, paintRect.getWidth(), paintRect.getHeight(), getValue(), style);
		g.dispose();
	}
}

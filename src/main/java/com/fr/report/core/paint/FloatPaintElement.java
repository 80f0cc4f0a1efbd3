package com.fr.report.core.paint;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import com.fr.base.Style;

/**
 * A value floating over the grid of a report page (a picture, a chart), drawn into its paint
 * rectangle.
 */
public class FloatPaintElement extends PaintElement {
	public FloatPaintElement(Object value, Map hyperlinkMap, Rectangle2D paintRectangle, Rectangle2D clipRectangle) {
		super(value, hyperlinkMap, paintRectangle, clipRectangle);
	}

	public void paint(Graphics2D g2d) {
		Rectangle2D paintRect = getPaintRectangle();
		Graphics2D g = (Graphics2D)g2d.create();
		g.translate(paintRect.getX(), paintRect.getY());
		PaintUtil.paintValue(g, paintRect.getWidth(), paintRect.getHeight(), getValue(), Style.DEFAULT_STYLE);
		g.dispose();
	}
}

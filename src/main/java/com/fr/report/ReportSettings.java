/*
 * Stores a sheet's page layout and reads and writes it as one ReportSettings element with
 * PaperSize, Margin and Background children. readXML overwrites only what the element carries, so
 * it can lay saved settings over the values the fields already hold.
 */
package com.fr.report;

import java.io.PrintWriter;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.background.Background;

/**
 * Page settings: orientation (0 portrait, 1 landscape), page order, paper size and margins (inches),
 * header and footer heights (inches), centring on the page and the page background.
 */
public class ReportSettings implements XMLable, java.io.Serializable {
	public static final int PORTRAIT = 0;
	public static final int LANDSCAPE = 1;

	private int orientation = PORTRAIT;
	// 0 down then over, 1 over then down
	private int pageOrder = 0;
	/**
	 * Starts as the A4 constant; writeXML skips PaperSize when this is null, and readXML replaces
	 * it only when that element is present.
	 */
	private PaperSize paperSize = PaperSize.PAPERSIZE_A4;
	/**
	 * Must stay non-null, because writeXML and clone both use it without a null check.
	 */
	private Margin margin = new Margin();
	private double headerHeight = 0;
	private double footerHeight = 0;
	private boolean horizontalCenterOnPage = false;
	private boolean verticalCenterOnPage = false;
	private Background background = null;

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getPageOrder() {
		return pageOrder;
	}

	public void setPageOrder(int pageOrder) {
		this.pageOrder = pageOrder;
	}

	public PaperSize getPaperSize() {
		return paperSize;
	}

	public void setPaperSize(PaperSize paperSize) {
		this.paperSize = paperSize;
	}

	public Margin getMargin() {
		return margin;
	}

	public void setMargin(Margin margin) {
		this.margin = margin;
	}

	public double getHeaderHeight() {
		return headerHeight;
	}

	public void setHeaderHeight(double headerHeight) {
		this.headerHeight = headerHeight;
	}

	public double getFooterHeight() {
		return footerHeight;
	}

	public void setFooterHeight(double footerHeight) {
		this.footerHeight = footerHeight;
	}

	public boolean isHorizontalCenterOnPage() {
		return horizontalCenterOnPage;
	}

	public boolean isVerticalCenterOnPage() {
		return verticalCenterOnPage;
	}

	public Background getBackground() {
		return background;
	}

	/**
	 * Reads a &lt;ReportSettings&gt; element; absent parts keep their values.
	 */
	public void readXML(Element element) {
		// Each current value is passed as the default, so an attribute left out keeps what the
		// field held; for example, an element with only orientation="1" changes the orientation
		// and leaves the heights as they were.
		orientation = BaseUtils.getAttrValue(element, "orientation", orientation);
		pageOrder = BaseUtils.getAttrValue(element, "pageOrder", pageOrder);
		headerHeight = BaseUtils.getAttrValue(element, "headerHeight", headerHeight);
		footerHeight = BaseUtils.getAttrValue(element, "footerHeight", footerHeight);
		// The XML names are horizontalCenter and verticalCenter, not the field names; writeXML
		// uses the same names, so both places must change together.
		horizontalCenterOnPage = BaseUtils.getAttrValue(element, "horizontalCenter", horizontalCenterOnPage);
		verticalCenterOnPage = BaseUtils.getAttrValue(element, "verticalCenter", verticalCenterOnPage);
		Element child;
		if((child = BaseUtils.getChildElement(element, "PaperSize")) != null) {
			// A PaperSize element missing its width or height falls back to 8.27 or 11.69, not to
			// the current paper size.
			paperSize = new PaperSize(BaseUtils.getAttrValue(child, "width", 8.27), BaseUtils.getAttrValue(child, "height", 11.69));
		}
		if((child = BaseUtils.getChildElement(element, "Margin")) != null) {
			// Margin sides missing from the element become 0.0, and the new Margin replaces the
			// old one as a whole.
			margin = new Margin(BaseUtils.getAttrValue(child, "top", 0.0), BaseUtils.getAttrValue(child, "left", 0.0),
				BaseUtils.getAttrValue(child, "bottom", 0.0), BaseUtils.getAttrValue(child, "right", 0.0));
		}
		if((child = BaseUtils.getChildElement(element, "Background")) != null) {
			background = Background.readXML(child);
		}
	}

	public void writeXML(PrintWriter writer) {
		// The start tag and the child elements are printed without line breaks; only the closing
		// tag ends the line.
		writer.print("<ReportSettings orientation=\"" + orientation + "\" pageOrder=\"" + pageOrder + "\" headerHeight=\""
			+ headerHeight + "\" footerHeight=\"" + footerHeight + "\" horizontalCenter=\"" + horizontalCenterOnPage
			+ "\" verticalCenter=\"" + verticalCenterOnPage + "\">");
		if(paperSize != null) {
			writer.print("<PaperSize width=\"" + paperSize.getWidth() + "\" height=\"" + paperSize.getHeight() + "\"/>");
		}
		writer.print("<Margin top=\"" + margin.getTop() + "\" left=\"" + margin.getLeft() + "\" bottom=\"" + margin.getBottom()
			+ "\" right=\"" + margin.getRight() + "\"/>");
		if(background != null) {
			background.writeXML(writer);
		}
		writer.println("</ReportSettings>");
	}

	public Object clone() throws CloneNotSupportedException {
		ReportSettings settings = (ReportSettings)super.clone();
		// The margin is cloned so that changing the copy's margins leaves these untouched;
		// paperSize and background stay shared between the two objects.
		settings.margin = (Margin)margin.clone();
		return settings;
	}
}

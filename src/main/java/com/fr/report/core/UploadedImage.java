package com.fr.report.core;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.util.Base64;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.Style;
import com.fr.report.painter.AbstractPainter;

/**
 * A picture uploaded into a cell, kept as the bytes of its file; drawn at its own size. XML:
 * &lt;Image&gt; with the bytes in Base64.
 */
public class UploadedImage extends AbstractPainter {
	private byte[] bytes = new byte[0];
	private transient BufferedImage image = null;

	public UploadedImage() {
	}

	public UploadedImage(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}

	/**
	 * The picture; null when the bytes are no picture.
	 */
	public Image getImage() {
		if(image == null) {
			image = (BufferedImage)BaseUtils.bytesToImage(bytes);
		}
		return image;
	}

	public void paint(Graphics g, double width, double height, Style style) {
		if(getImage() != null) {
			g.drawImage(getImage(), 0, 0, null);
		}
	}

	public void readXML(Element element) {
		Element child = BaseUtils.getChildElement(element, "Image");
		if(child != null) {
			bytes = Base64.getDecoder().decode(BaseUtils.getElementValue(child).trim());
			image = null;
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.print("<Image><![CDATA[" + Base64.getEncoder().encodeToString(bytes) + "]]></Image>");
	}
}

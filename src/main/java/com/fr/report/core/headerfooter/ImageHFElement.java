/*
 * A header or footer picture whose bytes are the form that lasts. The Image is transient, so it is
 * lost on serialization and rebuilt from the bytes when asked for.
 */
package com.fr.report.core.headerfooter;

import java.awt.Image;
import java.io.PrintWriter;
import java.util.Base64;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;

/**
 * A picture, kept as PNG bytes; its XML adds &lt;Image&gt; with the bytes in Base64.
 */
public class ImageHFElement extends HFElement {
	private byte[] imageBytes = null;
	private transient Image image = null;

	public Image getImage() {
		if(image == null && imageBytes != null) {
			image = BaseUtils.bytesToImage(imageBytes);
		}
		return image;
	}

	/**
	 * Keeps the bytes and the image in step; null clears both.
	 */
	public void setImage(Image image) {
		this.image = image;
		this.imageBytes = image == null ? null : BaseUtils.imageToBytes(image);
	}

	public void readXML(Element element) {
		super.readXML(element);
		Element child = BaseUtils.getChildElement(element, "Image");
		if(child != null) {
			imageBytes = Base64.getDecoder().decode(BaseUtils.getElementValue(child).trim());
		}
	}

	/**
	 * With no bytes the Image element is left out, and readXML then leaves imageBytes as it was.
	 */
	public void writeXML(PrintWriter writer) {
		super.writeXML(writer);
		if(imageBytes != null) {
			writer.print("<Image><![CDATA[" + Base64.getEncoder().encodeToString(imageBytes) + "]]></Image>");
		}
	}
}

package com.fr.base;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base helpers: XML attribute and text reading, resources and images.
 */
public class BaseUtils {
	private BaseUtils() {
	}

	/**
	 * The attribute's value, or null when the element does not have it.
	 */
	public static String getAttrValue(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	/**
	 * The text and CDATA inside the element.
	 */
	public static String getElementValue(Element element) {
		StringBuffer sb = new StringBuffer();
		NodeList nodeList = element.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if(node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
				sb.append(node.getNodeValue());
			}
		}
		return sb.toString();
	}

	public static String getAttrValue(Element element, String name, String defaultValue) {
		String value = getAttrValue(element, name);
		return value == null ? defaultValue : value;
	}

	public static int getAttrValue(Element element, String name, int defaultValue) {
		String value = getAttrValue(element, name);
		return value == null ? defaultValue : Integer.parseInt(value);
	}

	public static double getAttrValue(Element element, String name, double defaultValue) {
		String value = getAttrValue(element, name);
		return value == null ? defaultValue : Double.parseDouble(value);
	}

	public static boolean getAttrValue(Element element, String name, boolean defaultValue) {
		String value = getAttrValue(element, name);
		return value == null ? defaultValue : Boolean.valueOf(value).booleanValue();
	}

	/**
	 * The child elements, in order.
	 */
	public static List getChildElements(Element element) {
		List list = new ArrayList();
		NodeList nodeList = element.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++) {
			if(nodeList.item(i) instanceof Element) {
				list.add(nodeList.item(i));
			}
		}
		return list;
	}

	/**
	 * The first child element of that name, or null.
	 */
	public static Element getChildElement(Element element, String name) {
		List list = getChildElements(element);
		for(int i = 0; i < list.size(); i++) {
			if(name.equals(((Element)list.get(i)).getTagName())) {
				return (Element)list.get(i);
			}
		}
		return null;
	}

	public static InputStream readResource(String path) {
		return BaseUtils.class.getResourceAsStream(path);
	}

	/**
	 * The image of a class path resource, or null.
	 */
	public static Image readImage(String path) {
		try {
			InputStream in = readResource(path);
			return in == null ? null : readImage(in);
		} catch(Exception e) {
			return null;
		}
	}

	public static Image readImage(InputStream in) throws java.io.IOException {
		try {
			return ImageIO.read(in);
		} finally {
			in.close();
		}
	}

	public static Icon readIcon(String path) {
		Image image = readImage(path);
		return image == null ? null : new ImageIcon(image);
	}

	public static void writeImage(Image image, String format, OutputStream out) throws java.io.IOException {
		BufferedImage buffered;
		if(image instanceof BufferedImage) {
			buffered = (BufferedImage)image;
		} else {
			ImageIcon icon = new ImageIcon(image);
			buffered = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			buffered.getGraphics().drawImage(image, 0, 0, null);
		}
		ImageIO.write(buffered, format, out);
	}

	/**
	 * The image as PNG bytes.
	 */
	public static byte[] imageToBytes(Image image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			writeImage(image, "png", out);
		} catch(java.io.IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	public static Image bytesToImage(byte[] bytes) {
		try {
			return readImage(new ByteArrayInputStream(bytes));
		} catch(java.io.IOException e) {
			return null;
		}
	}
}

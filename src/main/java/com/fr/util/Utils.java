package com.fr.util;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * General helpers.
 */
public class Utils {
	private Utils() {
	}

	/**
	 * The field of that name declared on the class or one of its superclasses, made accessible;
	 * null when there is none.
	 */
	public static Field getDeclaredField(Class cls, String name) {
		for(Class c = cls; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch(NoSuchFieldException e) {
				// looks in the superclass
			}
		}
		return null;
	}

	public static boolean mkdirs(File file) {
		return file.isDirectory() || file.mkdirs();
	}

	/**
	 * Deletes a file, or a directory with everything in it.
	 */
	public static boolean deleteFile(File file) {
		File[] files = file.listFiles();
		for(int i = 0; files != null && i < files.length; i++) {
			deleteFile(files[i]);
		}
		return file.delete();
	}

	/**
	 * Whether the character may not stand in a file name.
	 */
	public static boolean isFileNameInvalidChar(char c) {
		return "\\/:*?\"<>|".indexOf(c) >= 0 || c < 32;
	}

	/**
	 * Copies everything the stream gives to the output; does not close either.
	 */
	public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int len;
		while((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		out.flush();
	}

	public static void copyBinaryTo(File file, OutputStream out) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			copyBinaryTo(in, out);
		} finally {
			in.close();
		}
	}

	/**
	 * The number without a trailing ".0" or exponent: 2.0 gives "2", 0.5 gives "0.5".
	 */
	public static String doubleToString(double d) {
		if(Double.isNaN(d) || Double.isInfinite(d)) {
			return String.valueOf(d);
		}
		BigDecimal value = new BigDecimal(Double.toString(d)).stripTrailingZeros();
		return value.signum() == 0 ? "0" : value.toPlainString();
	}

	/**
	 * The colour as CSS, rgb(r,g,b); "" for null.
	 */
	public static String javaColorToCSSColor(Color color) {
		if(color == null) {
			return "";
		}
		return "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
	}

	/**
	 * The text made safe inside a JavaScript string in quotes (and inside an HTML attribute).
	 */
	public static String javascriptEncode(String text) {
		if(text == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch(c) {
				case '\\':
					sb.append("\\\\");
					break;
				case '\'':
					sb.append("\\'");
					break;
				case '"':
					sb.append("\\\"");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;
				case '<':
					sb.append("\\u003c");
					break;
				case '>':
					sb.append("\\u003e");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Every occurrence of the text replaced, taken literally.
	 */
	public static String replaceAllString(String text, String oldText, String newText) {
		if(text == null || oldText == null || oldText.length() == 0) {
			return text;
		}
		StringBuffer sb = new StringBuffer();
		int from = 0;
		int index;
		while((index = text.indexOf(oldText, from)) >= 0) {
			sb.append(text, from, index).append(newText);
			from = index + oldText.length();
		}
		sb.append(text.substring(from));
		return sb.toString();
	}

	/**
	 * The parts between each occurrence of the separator, taken literally; empty parts are kept.
	 */
	public static String[] splitString(String text, String separator) {
		if(text == null) {
			return new String[0];
		}
		List list = new ArrayList();
		int from = 0;
		int index;
		while(separator.length() > 0 && (index = text.indexOf(separator, from)) >= 0) {
			list.add(text.substring(from, index));
			from = index + separator.length();
		}
		list.add(text.substring(from));
		return (String[])list.toArray(new String[list.size()]);
	}
}

package com.fr.util;

import java.io.File;
import java.lang.reflect.Field;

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
}

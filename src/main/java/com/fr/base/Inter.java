package com.fr.base;

import java.io.InputStream;
import java.util.Properties;

import com.fr.base.core.FRCoreContext;

/**
 * Localized texts, read from one English properties file; a key it lacks gives the key itself.
 */
public class Inter {
	private static Properties texts = null;

	private Inter() {
	}

	public static synchronized String getLocText(String key) {
		if(texts == null) {
			texts = new Properties();
			try {
				InputStream in = Inter.class.getResourceAsStream("/com/fr/base/inter.properties");
				if(in != null) {
					texts.load(in);
					in.close();
				}
			} catch(Exception e) {
				FRCoreContext.log(e);
			}
		}
		return texts.getProperty(key, key);
	}
}

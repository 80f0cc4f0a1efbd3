package com.fr.base;

import java.util.Locale;
import java.util.logging.Logger;

import com.fr.data.DatasourceManager;

/**
 * The context of the running server: its logger, and the managers that later parts add.
 */
public class FRContext {
	private static FRContext frContext = null;

	private Logger logger = Logger.getLogger("com.fr");
	private Locale locale = Locale.getDefault();
	private DatasourceManager datasourceManager = null;

	public static FRContext getFRContext() {
		if(frContext == null) {
			frContext = new FRContext();
		}
		return frContext;
	}

	public Logger getLogger() {
		return logger;
	}

	public Locale getLocale() {
		return locale;
	}

	/**
	 * The named connections, table data and maps, read from datasource.xml on first use.
	 */
	public synchronized DatasourceManager getDatasourceManager() {
		if(datasourceManager == null) {
			datasourceManager = new DatasourceManager();
			datasourceManager.readXMLFile();
		}
		return datasourceManager;
	}
}

package com.fr.data.impl;

import java.io.File;
import java.io.PrintWriter;
import java.sql.Connection;

import javax.sql.DataSource;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.data.pool.ConnectionPoolManager;
import com.fr.util.Consts;

/**
 * A JDBC connection setting (driver, URL, user, password); its connections come from the pool
 * that ConnectionPoolManager keeps for these settings. In the URL, ${ENV_HOME} stands for the
 * absolute path of Consts.getEnvHome() (WEB-INF), e.g. for a script the web application ships.
 */
public class DatabaseConnection implements XMLable {
	public static final String ENV_HOME = "${ENV_HOME}";

	private String driver;
	private String url;
	private String user;
	private String password;

	public DatabaseConnection() {
	}

	public DatabaseConnection(String driver, String url, String user, String password) {
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	/**
	 * The pool of this setting, shared by every connection setting with the same values.
	 */
	public DataSource getDataSource() {
		String realUrl = url;
		if(realUrl != null && realUrl.indexOf(ENV_HOME) >= 0) {
			realUrl = realUrl.replace(ENV_HOME, new File(Consts.getEnvHome()).getAbsolutePath());
		}
		return ConnectionPoolManager.getConnectionPoolManager().getDataSource(driver, realUrl, user, password);
	}

	/**
	 * A connection from the pool; the caller closes it, which gives it back.
	 */
	public Connection createConnection() throws Exception {
		return getDataSource().getConnection();
	}

	public void readXML(Element element) {
		driver = BaseUtils.getAttrValue(element, "driver");
		url = BaseUtils.getAttrValue(element, "url");
		user = BaseUtils.getAttrValue(element, "user");
		password = BaseUtils.getAttrValue(element, "password");
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<DatabaseConnection driver=\"" + BaseXMLUtils.xmlAttrEncode(driver)
				+ "\" url=\"" + BaseXMLUtils.xmlAttrEncode(url)
				+ "\" user=\"" + BaseXMLUtils.xmlAttrEncode(user)
				+ "\" password=\"" + BaseXMLUtils.xmlAttrEncode(password) + "\"/>");
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}

/*
 * Sets up shared state once in init, before any request: the FRContext gets the servlet context, a
 * cache directory under the container's temp dir and an optional locale, and Consts and
 * FRCoreContext get static paths. Requests then only pass through, and destroy stops the session
 * timer.
 */
package com.fr.web;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.util.Consts;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.SessionDealWith;

/**
 * The report server, mapped to /ReportServer: init builds the context from the web application,
 * every request goes to ReportDispatcher.
 */
public class ReportServlet extends HttpServlet {
	public void init() throws ServletException {
		ServletContext servletContext = getServletContext();
		FRContext frContext = FRContext.createFRContext();
		frContext.setServletContext(servletContext);
		// Templates are resolved under this directory, so it must be set before requests arrive.
		Consts.setEnvHome(servletContext.getRealPath("/WEB-INF"));
		String realPath = servletContext.getRealPath("/");
		// Adds a trailing separator when it is missing: /srv/app becomes /srv/app/.
		FRCoreContext.getFRCoreContext().setRealPath(realPath.endsWith(File.separator) ? realPath : realPath + File.separator);
		File tempDir = (File)servletContext.getAttribute("javax.servlet.context.tempdir");
		if(tempDir != null) {
			frContext.setCacheDirectory(new File(tempDir, "fr-cache"));
		}
		// init-param locale, e.g. zh_CN; the JVM's otherwise
		String locale = getInitParameter("locale");
		if(locale != null) {
			// zh_CN gives Locale(zh, CN) and en gives Locale(en); anything after a second
			// underscore is dropped.
			String[] parts = locale.split("_");
			frContext.setLocale(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
		}
		// Each manager getter is called once for its effect; the results are discarded.
		frContext.getServerConfigManager();
		frContext.getDatasourceManager();
		frContext.getPrivilegeManager();
		frContext.getRegistration();
		FRCoreContext.log("ReportServer started in " + Consts.getEnvHome());
	}

	public void destroy() {
		SessionDealWith.cancelTimer();
	}

	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		try {
			ReportDispatcher.dealWithRequest(req, res);
		} catch(IOException e) {
			throw e;
		} catch(Exception e) {
			throw new ServletException(e);
		}
	}
}

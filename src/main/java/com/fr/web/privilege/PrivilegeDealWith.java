/*
 * Answers a request without privilege by filling the privilege.html template with the server
 * charset and a title and writing it to the response.
 */
package com.fr.web.privilege;

import com.fr.base.FRContext;
import com.fr.report.core.ReportUtils;
import com.fr.web.core.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  权限的显示
 */
public class PrivilegeDealWith {

	private PrivilegeDealWith() {
		
	}
	
	public static void dealWithNoPrivilege(HttpServletRequest req,
	                                       HttpServletResponse res) throws IOException {
		String chartset = FRContext.getFRContext().getServerConfigManager().getServerCharset();
		// One charset value serves both the response writer and the template map.
		PrintWriter writer = WebUtils.createPrintWriter(res, chartset);
		
		Map map = WebUtils.createTemplateMap(req);
		
		// The key is spelled "chartset" exactly as written here, so template lookups must use that
		// spelling.
		map.put("chartset", chartset);
		map.put("privilege.title", "\u6743\u9650");
	
		//返回权限处理提示界面
		ReportUtils.dealWithTemplate("/com/fr/web/privilege/privilege.html", writer, map);
		
		writer.flush();
		writer.close();
	}
	
	
}

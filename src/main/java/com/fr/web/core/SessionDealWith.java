/*
 * Keeps the server's table of report sessions: it creates them from request parameters, keeps them
 * alive on use, evicts them, and streams a session's report in a chosen export format. Every
 * session lives in the shared map from FRCoreContext under a random ID, with a SessionIDInfor as
 * its value. A timer checks idle time every 30 seconds. When no registration limit is set, each
 * use can also drop the least recently used sessions. Each method that changes the map holds the
 * class lock, so removals and inserts do not interleave.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.report.Report;
import com.fr.report.ReportSettings;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.CSVExporter;
import com.fr.report.io.ExcelExporter;
import com.fr.report.io.Exporter;
import com.fr.report.io.PDFExporter;
import com.fr.report.io.SVGExporter;
import com.fr.report.io.TextExporter;
import com.fr.report.io.WordExporter;
import com.fr.web.Reportlet;
import com.fr.web.ReportletException;
import com.fr.web.ReportletRequest;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SessionDealWith {

	private SessionDealWith() {
	}

	/**
	 * Milliseconds between timeout checks once the timer is running.
	 */
	private static int interval = 30000;

	/**
	 * Milliseconds before the first timeout check.
	 */
	private static int delay = 10000;

	// 并发数
	private static int regConcurrency = 0;

	// 最大Session数
	private static int maxSessionCount = 30;

	private static Random sessionIDRandom = null;

	private static Comparator keysTimeCompartor = null;

	private static Timer timer = null;

	static {
		// A negative registration value is treated as 0, meaning no registration limit.
		regConcurrency = Math.max(FRContext.getFRContext().getRegistration()
				.getConcurrency(), 0);

		// The cap is the server setting, lowered to the registration limit when one exists. With
		// registration 10 and server 50 the cap is 10; with no registration limit and a server
		// value of 0 it becomes 30.
		maxSessionCount = FRContext.getFRContext().getServerConfigManager().getConcurrency();
		if (regConcurrency > 0) {
			maxSessionCount = Math.min(maxSessionCount, regConcurrency);
		} else if (maxSessionCount <= 0) { 
			maxSessionCount = 30;
		}

		// java.util.Timer runs its tasks on a non-daemon thread, so cancelTimer must be called for
		// that thread to end.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				SessionDealWith.checkSessionTimeout();
			}
		}, delay, interval);

		// 会话ID按时间大小比较器
		keysTimeCompartor = new Comparator() {
			public int compare(Object o1, Object o2) {
				String sessionID1 = (String) o1;
				String sesiionID2 = (String) o2;
				Map sessionIDMap = FRCoreContext.getFRCoreContext()
						.getSessionIDMap();

				SessionIDInfor firstIDInfor = (SessionIDInfor) sessionIDMap
						.get(sessionID1);
				long firstTime = firstIDInfor.getLastTime();

				SessionIDInfor secondIDInfor = (SessionIDInfor) sessionIDMap
						.get(sesiionID2);
				long secondTime = secondIDInfor.getLastTime();
				if (firstTime < secondTime)
					return -1;
				if (firstTime > secondTime)
					return 1;
				return 0;
			}
		};
	}

	/**
	 * Stops the timeout check; the web application calls it when it stops.
	 */
	public static void cancelTimer() {
		timer.cancel();
	}

	/**
	 * 关闭一个SessionID 
	 * @param sessionID SessionID
	 */
	public static synchronized void closeSession(Object sessionID,
			SessionIDInfor sessionIDInfor) {
		// The caller may pass the SessionIDInfor it already has. Otherwise it is looked up here
		// before the entry is removed.
		Map sessionIDMap = FRCoreContext.getFRCoreContext().getSessionIDMap();
		if (sessionIDInfor == null) {
			sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);
		}
		sessionIDMap.remove(sessionID);
		if (sessionIDInfor != null) {
			// Passing true also drops the cached executed report, so nothing large stays reachable
			// through a closed session.
			sessionIDInfor.release(true);
		}
	}

	/**
	 * 把空闲超过 sessionTimeout 的 Session删除
	 */
	private static synchronized void checkSessionTimeout() {
		Map sessionIDMap = FRCoreContext.getFRCoreContext().getSessionIDMap();
		// The timeout is compared directly with a difference of System.currentTimeMillis values,
		// so it is taken as milliseconds.
		long timeout = FRContext.getFRContext().getServerConfigManager().getSessionTimeout();
		// Iterates over a copy of the keys because closeSession removes entries from the same map
		// inside the loop.
		Object[] keys = sessionIDMap.keySet().toArray();
		int klen = keys.length;
		for (int ki = 0; ki < klen; ki++) {
			SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap
					.get(keys[ki]);
			if (System.currentTimeMillis() - sessionIDInfor.getLastTime() > timeout) {
				FRCoreContext.log(Level.INFO, "Close Session: " + keys[ki], null);
				closeSession(keys[ki], sessionIDInfor);
			}
		}
	}

	/**
	 * 删除过多的Session, 多余最大Session个数的空闲Session
	 */
	public static synchronized void removeExtraSession() {
		Map sessionIDMap = FRCoreContext.getFRCoreContext().getSessionIDMap();
		Object[] keys = sessionIDMap.keySet().toArray();
		// After sorting, index 0 is the session idle the longest. With 35 sessions and a cap of
		// 30, i runs from 4 down to 0, which closes the 5 oldest and leaves 30.
		Arrays.sort(keys, keysTimeCompartor);
		for (int i = keys.length - maxSessionCount - 1; i >= 0; i--) {
			closeSession(keys[i], (SessionIDInfor) sessionIDMap.get(keys[i]));
		}
	}

	/**
	 * 该SessionID刚操作，需要延期.
	 * 
	 * @param sessionID String.
	 */
	public static synchronized void applySessionID(String sessionID) {
		try {
			Map sessionIDMap = FRCoreContext.getFRCoreContext()
					.getSessionIDMap();
			SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap
					.get(sessionID);
			if (sessionIDInfor == null)
				return;
			long currentTime = System.currentTimeMillis();
			// Marks the session as just used, which puts it at the newest end of the eviction
			// order.
			sessionIDInfor.setLastTime(currentTime);
			// Eviction runs only without a registration limit. With a limit, generateSessionID
			// refuses new sessions once the cap is reached.
			if (regConcurrency <= 0 && sessionIDMap.size() > maxSessionCount) {
				removeExtraSession();
			}
		} catch (Exception e) {
			FRCoreContext.log(e);

		}
	}

	/**
	 * 写超时会话显示.
	 */
	public static void writeSessionTimeout(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		FRContext frContext = FRContext.getFRContext();
		PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager()
				 .getServerCharset());
		// Fills the bundled session.html template with values taken from the request and writes it
		// in the server charset.
		Map map = WebUtils.createTemplateMap(req);
		ReportUtils.dealWithTemplate("/com/fr/web/core/session.html", writer,
				map);
		writer.flush();
		writer.close();
	}

	/**
	 * 处理输出的问题.
	 */
	public static void dealWithExport(HttpServletRequest req, HttpServletResponse res,
			String sessionID, boolean isEmbbed) throws Exception {
		// A caller that does not know the ID passes null, and the ID is then read from the
		// sessionID request parameter. An unknown ID returns without writing anything.
		if(sessionID==null) {
			sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
		}
		Map sessionIDMap = FRCoreContext.getFRCoreContext().getSessionIDMap();
		SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap
				.get(sessionID);
		if (sessionIDInfor == null) {
			return;
		}

		Report report = sessionIDInfor.getReport();
		if (sessionIDInfor.isGenerateReportPageFromExecutedReport()) {
			report = sessionIDInfor.getExecutedReport();
		}

		String format = WebUtils.getHTTPRequestParameter(req, "format");
		// Clears any buffered output and headers before the export headers below are set.
		res.reset();

		String reportName = null;
		if (report.getReportWebAttr() != null) {
			reportName = report.getReportWebAttr().getTitle();
		}
		if (reportName == null) {
			reportName = sessionIDInfor.getReportletName();
		}
		// Whitespace becomes underscores in the file name, so "Sales Report" becomes
		// "Sales_Report".
		reportName = reportName.replaceAll("\\s", "_");

		// BROWSER_IE gets a URL-encoded name. Other browsers get the UTF-8 bytes re-read as
		// ISO-8859-1, so the raw bytes pass through the header unchanged.
		if (WebUtils.getClientBrowser(req.getHeader("user-agent")) == WebUtils.BROWSER_IE) {
			reportName = URLEncoder.encode(reportName, "UTF-8");
		} else {
			reportName = new String(reportName.getBytes("UTF-8"), "ISO8859-1");
		}

		res.setHeader("Pragma", "No-cache");
		res.setHeader("Cache-Control", "max-age=180");
		Exporter exporter;
		if ("PDF".equalsIgnoreCase(format)) {
			res.setContentType("application/pdf");
			res.setHeader("extension", "pdf");
			// With isEmbbed, the PDF disposition type is "anyword" instead of attachment. The file
			// name is the same.
			if (isEmbbed) {
				res.setHeader("Content-disposition", "anyword; filename="
						+ reportName + ".pdf");
			} else {
				res.setHeader("Content-disposition", "attachment; filename="
						+ reportName + ".pdf");
			}
			exporter = new PDFExporter();
		} else if ("Excel".equalsIgnoreCase(format)) {
			res.setContentType("application/x-excel");
			res.setHeader("extension", "xls");
			res.setHeader("Content-disposition", "attachment; filename="
					+ reportName + ".xls");
			exporter = new ExcelExporter();
		} else if ("Word".equalsIgnoreCase(format)) {
			res.setContentType("application/msword");
			res.setHeader("extension", "doc");
			res.setHeader("Content-disposition", "attachment; filename="
					+ reportName + ".doc");
			exporter = new WordExporter();
		} else if ("SVG".equalsIgnoreCase(format)) {
			res.setContentType("image/svg+xml");
			res.setHeader("extension", "svg");
			res.setHeader("Content-disposition", "attachment; filename="
					+ reportName + ".svg");
			exporter = new SVGExporter();
		} else if ("CSV".equalsIgnoreCase(format)) {
			res.setContentType("application/octet-stream");
			res.setHeader("extension", "csv");
			res.setHeader("Content-disposition", "attachment; filename="
					+ reportName + ".csv");
			exporter = new CSVExporter();
		} else if ("Text".equalsIgnoreCase(format)) {
			res.setContentType("application/octet-stream");
			res.setHeader("extension", "txt");
			res.setHeader("Content-disposition", "attachment; filename="
					+ reportName + ".txt");
			exporter = new TextExporter();
		} else {
			WebUtils.error(req, res, "Cannot recognize the specifed export format:"
					+ format);
			return;
		}

		// The chosen exporter writes straight to the response body.
		OutputStream outputStream = res.getOutputStream();
		exporter.setOutputStream(outputStream);

		try {
			// PDF and Word are written page by page from the session's page cache, so pages
			// already viewed are reused. Exporting a PDF also clears the session's
			// checked-PDF-print flag.
			if (exporter instanceof PDFExporter) {
				exporter.exportReport(sessionIDInfor.toReportPageIterator());
				sessionIDInfor.setCheckedPDFPrint(false);
			} else if (exporter instanceof WordExporter) {
				exporter.exportReport(sessionIDInfor.toReportPageIterator());
			} else {
				// Excel 导出使用已执行的报表
				if (exporter instanceof ExcelExporter) {
					// Excel always takes the executed report, even when the session's pages come
					// from the unexecuted one.
					report = sessionIDInfor.getExecutedReport();
				}
				exporter.exportReport(report);
			}

			outputStream.flush();
			outputStream.close();

		} catch (Exception exp) {
			FRCoreContext.log(exp);
			WebUtils.error(req, res, exp);
		}
	}

	/**
	 * 生成SessionID.
	 *  
	 */
	public static String generateSessionID(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		// ----检测注册对并发的限制.
		if (regConcurrency > 0) {
			Map sessionIDMap = FRCoreContext.getFRCoreContext().getSessionIDMap();
			if (sessionIDMap.size() >= maxSessionCount) {
				WebUtils.overflow(req, res);
				return null;
			}
		}

		List reportletPathList = new ArrayList();
		List paramList = new ArrayList();
		int reportIdx = 0;
		WorkBook workBook = new WorkBook();
		// Reads reportlet, then reportlet_1, reportlet_2 and so on, stopping at the first missing
		// index. The first parameter is required.
		for (;;) {
			Object reportletPathObj;
			if (reportIdx == 0) {
				// reportIdx = 0, 对应reportlet.
				reportletPathObj = WebUtils.getHTTPRequestParameter(req,
						"reportlet");
				if (reportletPathObj == null)
					throw new ReportletException(
							"Need to specify parameter \"reportlet\".");
			} else {
				reportletPathObj = WebUtils.getHTTPRequestParameter(req,
						"reportlet_" + reportIdx);
				if (reportletPathObj == null) {
					break;
				}
			}
			Reportlet reportlet = WebUtils
					.initReportletFromPath(reportletPathObj + "");

			// Each reportlet gets a request built for its own index, so its parameters are kept
			// separate from the others.
			ReportletRequest reportletRequest = WebUtils
					.createReportletRequest(req, reportIdx);
			Report report = reportlet.createReport(reportletRequest);

			String reportleTitle = WebUtils.getHTTPRequestParameter(req,
					"reportletTitle");
			// The same reportletTitle parameter is applied to every reportlet in the request.
			if (report != null && reportleTitle != null && !reportleTitle.equals("")) {
				if (report.getReportWebAttr() == null) {
					report.setReportWebAttr(new ReportWebAttr());
				}
				report.getReportWebAttr().setTitle(reportleTitle);
			}
			if (report == null) {
				throw new ReportletException(
						"Error to create report from : " + reportletPathObj);
			} else {
				reportletPathList.add(reportletPathObj + "");
				paramList.add(report.getParameters());
				if (reportIdx == 0) { // the first reportlet's parameter form is the workbook's
					workBook.setReportParameterAttr(report.getReportParameterAttr());
				}

				// Sheets of the first reportlet keep their names. Later ones get the reportlet
				// index appended, so "Sheet1" from reportlet_2 becomes "Sheet12". A plain report
				// becomes one sheet named by its index, such as "0".
				if (report instanceof WorkBook) {
					WorkBook tmpWorkBook = (WorkBook) report;
					for (int i = 0; i < tmpWorkBook.getReportCount(); i++) {
						if (reportIdx == 0) {
							workBook.addReport(tmpWorkBook.getSheetName(i),
									tmpWorkBook.getReport(i));
						} else {
							workBook.addReport(tmpWorkBook.getSheetName(i)
									+ reportIdx, tmpWorkBook.getReport(i));
						}
					}
				} else {
					workBook.addReport(reportIdx + "", report);
				}

				reportIdx++;
			}
		}

		// the page setup dialog reads and changes the first sheet's settings
		if (workBook.getReport(0).getReportSettings() != null) {
			workBook.setReportSettings(workBook.getReport(0).getReportSettings());
		}
		String reportSettingsObj = WebUtils.getHTTPRequestParameter(req,
				"reportSettings");
		// The paths are joined with underscores, for example "a.cpt_b.cpt", and this key
		// identifies locally stored page settings.
		String settingReportletPaths = SessionIDInfor
				.getReportSettingReportPaths(reportletPathList);
		if (reportSettingsObj != null
				&& ReportSettingsManager.isLocaleSetting(reportSettingsObj + "",
						settingReportletPaths)) { // 使用本地存储的页面设置
			ReportSettings reportSettings = ReportSettingsManager
					.adjustSetting(reportSettingsObj + "",
							settingReportletPaths);

			// The stored orientation, page order, paper size and margin are copied onto every
			// sheet. A sheet without settings gets new ones first.
			for (int i = 0; i < workBook.getReportCount(); i++) {
				Report curReport = workBook.getReport(i);
				ReportSettings currentReportSettings = curReport
						.getReportSettings();
				if (currentReportSettings == null) {
					currentReportSettings = new ReportSettings();
					curReport.setReportSettings(currentReportSettings);
				}

				if (reportSettings != null) {
					currentReportSettings.setOrientation(reportSettings
							.getOrientation()); 
					currentReportSettings.setPageOrder(reportSettings
							.getPageOrder()); 
					currentReportSettings.setPaperSize(reportSettings
							.getPaperSize()); 
					currentReportSettings
							.setMargin(reportSettings.getMargin());
				}
			}
		}

		Map sessionIDMap = FRCoreContext.getFRCoreContext().getSessionIDMap();
		long lastTime = System.currentTimeMillis();
		// With op=write, this session builds its pages from the executed report instead of the
		// unexecuted one.
		SessionIDInfor sessionIDInfor = new SessionIDInfor(lastTime,
				reportletPathList, paramList, WebUtils.collectParameterMap(req,
						null), workBook, "write".equals(req.getParameter("op")));
		String sessionID = createSessionID(sessionIDMap, sessionIDInfor);
		// The request's parameters and attributes are saved under the new ID only after the
		// session is in the map.
		WebUtils.saveRequestParamAndAttr(req, sessionID);
		return sessionID;
	}

	/**
	 * 生成SessionID.
	 * @param sessionIDMap Map.
	 * @param sessionIDInfor SessionIDInfor.
	 * @return String.
	 */
	private static synchronized String createSessionID(Map sessionIDMap, SessionIDInfor sessionIDInfor) {
		String sessionID;

		// Draws again until the ID is not already in the map.
		do {
			sessionID = randomSessionID();
		} while (sessionIDMap.containsKey(sessionID));
		// The SessionIDInfor is put under the new ID inside the class lock, so a concurrent call cannot
		// pick the same ID, and the timeout check never meets an entry of another kind.
		sessionIDMap.put(sessionID, sessionIDInfor);

		return sessionID;
	}

	/**
	 * 生成随机SessionID.
	 * @return String.
	 */
	private static String randomSessionID() {
		// Created lazily. The only caller is the synchronized createSessionID, so the class lock
		// guards this first-time setup.
		if (sessionIDRandom == null) {
			sessionIDRandom = new SecureRandom();
		}
		// The ID is the current millisecond time, an underscore, and a non-negative 128-bit random
		// number in decimal.
		return new StringBuffer().append(System.currentTimeMillis())
				.append("_").append(new BigInteger(128, sessionIDRandom).toString()).toString();
	}

}

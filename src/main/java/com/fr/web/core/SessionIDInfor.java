/*
 * Holds one report session's state. It keeps the reportlet paths, their parameters, the combined
 * report, a lazily executed copy of it, and caches of generated pages, images and text. Pages are
 * produced on demand: a page generator is created when a page is first needed, and its output is
 * appended to reportPageList as higher indexes are requested. Page navigation and the inner page
 * iterator both read through this cache. release empties the caches and drops the generator, so
 * the next page request builds it again from the report.
 */
package com.fr.web.core;

import com.fr.base.core.FRCoreContext;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.core.CacheObjectList;
import com.fr.report.core.GroupIterator;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Session ID 的信息.
 * SessionID 的信息，如reportletPath, parameters, ReportPages....
 */
public class SessionIDInfor implements Serializable, Cloneable {

	/**
	 * Last access time in milliseconds. The timeout check and the least-recently-used ordering in
	 * SessionDealWith both read it.
	 */
	private long lastTime;

	private List reportletPathList = null;
	private List paramArrayList = null;
	private Map parameterMap;
	private Report report;
	private Report executedReport;
	private boolean generateReportPageFromExecutedReport = false;

	private Iterator reportPageIterator = null;
	/**
	 * Pages generated so far, where list index equals page index.
	 */
	private List reportPageList = new CacheObjectList();
	private List reportPageImageList = new ArrayList();

	private boolean isCheckedPDFPrint = true;
	private StringBuffer textBuffer = new StringBuffer();

	public SessionIDInfor(long lastTime, List reportletPathList, List paramArrayList,
			Map parameterMap, Report report,
			boolean generateReportPageFromExecutedReport) {

		super();
		setLastTime(lastTime);
		this.reportletPathList = reportletPathList;
		this.paramArrayList = paramArrayList;
		this.report = report;
		this.parameterMap = parameterMap;
		this.generateReportPageFromExecutedReport = generateReportPageFromExecutedReport;
	}


	private void initPageIterator() {
		// The generator works on a clone, so making pages does not change the stored report. If
		// cloning fails, the original is used and the error is logged.
		if (reportPageIterator == null) {
			if (this.isGenerateReportPageFromExecutedReport()) {
				try {
					reportPageIterator = ((Report) getExecutedReport().clone())
							.generateReportPageIterator();
				} catch (CloneNotSupportedException e) {
					reportPageIterator = getExecutedReport()
							.generateReportPageIterator();
					FRCoreContext.log(e);
				}
			} else {
				try {
					reportPageIterator = ((Report) report.clone())
							.generateReportPageIterator();
				} catch (CloneNotSupportedException e) {
					reportPageIterator = report.generateReportPageIterator();
					FRCoreContext.log(e);
				}
			}
		}
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public List getReportletPathList() {
		return reportletPathList;
	}

	/**
	 * 得到报表名称.
	 * 
	 * @return String 报表名称.
	 */
	public String getReportletName() {
		if (reportletPathList != null && reportletPathList.size() > 0) {
			String reportletPath = (String) reportletPathList.get(0);
			// For a ".cpt" path, the extension and folders are removed: "/demo/sales.cpt" gives
			// "sales". For other paths, the text after the last dot is kept:
			// "com.fr.demo.MyReport" gives "MyReport". An empty or null list gives "Report".
			if (reportletPath.toLowerCase().endsWith(".cpt")) {
				reportletPath = reportletPath.substring(0, reportletPath
						.length() - 4);
				int lastXieIndex = reportletPath.lastIndexOf("/");
				if (lastXieIndex != -1) {
					reportletPath = reportletPath.substring(lastXieIndex + 1);
				}
			} else {
				int lastDotIndex = reportletPath.lastIndexOf(".");
				if (lastDotIndex != -1) {
					reportletPath = reportletPath.substring(lastDotIndex + 1);
				}

			}
			return reportletPath;
		}
		return "Report";
	}

	public static String getReportSettingReportPaths(List reportletPathList) {
		StringBuffer reportletPathSBuf = new StringBuffer();
		for (int i = 0; i < reportletPathList.size(); i++) {
			if (i != 0) {
				reportletPathSBuf.append("_");
			}
			reportletPathSBuf.append(reportletPathList.get(i));
		}
		return reportletPathSBuf.toString();
	}

	public List getParamArrayList() {
		return paramArrayList;
	}

	public Map getParameterMap() {
		return parameterMap;
	}

	public Report getReport() {
		return report;
	}


	public Report getExecutedReport() {
		// Executed once on a clone and cached until release(true) clears it.
		if (executedReport == null) {
			try {
				executedReport = ((Report) report.clone()).execute();
			} catch (CloneNotSupportedException e) {
				FRCoreContext.log(e);
				executedReport = report.execute();
			}
		}
		return executedReport;
	}

	public boolean isGenerateReportPageFromExecutedReport() {
		return generateReportPageFromExecutedReport;
	}

	public void setGenerateReportPageFromExecutedReport(boolean generateReportPageFromExecutedReport) {
		this.generateReportPageFromExecutedReport = generateReportPageFromExecutedReport;
	}

	/**
	 * 是否有前一页,第一页为0.
	 * 
	 * @param pageIndex int, 第pageIndex页.
	 * @return boolean 是否有前一页.
	 */
	public boolean hasPreviousReportPage(int pageIndex) {
		this.initPageIterator();

		// True for indexes 1 up to the number of cached pages.
		return pageIndex > 0 && pageIndex <= reportPageList.size();
	}

	/**
	 * 是否有后一页,第一页为0.
	 * 
	 * @param pageIndex int, 第pageIndex页.
	 * @return boolean 是否有后一页.
	 */
	public boolean hasNextReportPage(int pageIndex) {
		this.initPageIterator();

		// At the last cached page, the answer depends on whether the generator has more. With 3
		// pages cached, index 1 gives true and index 2 asks the generator.
		if (pageIndex == reportPageList.size() - 1) {
			return reportPageIterator.hasNext();
		}
		return pageIndex < reportPageList.size() - 1;
	}

	/**
	 * 得到被访问过的页面总数.
	 * 
	 * @return int 页面总数.
	 */
	public int getAccessedReportPageSize() {
		return reportPageList.size();
	}

	/**
	 * 得到IndexAndReportPage，里面包含了PageIndex, ReportPage.
	 * 
	 * @param pageIndex int,第pageIndex页.
	 * @return IndexAndReportPage 第pageIndex页的IndexAndReportPage.
	 */
	public IndexAndReportPage getIndexAndReportPage(int pageIndex) {
		if (pageIndex < 0) {
			return null;
		}

		this.initPageIterator();

		// Cached pages are returned directly.
		if (pageIndex < reportPageList.size()) {
			return new IndexAndReportPage(pageIndex,
					(ReportPage) reportPageList.get(pageIndex));
		}
		// Pulls pages until the index is reached. If the generator runs out, the last page is
		// returned with its own index: asking for page 5 of 3 gives index 2.
		while (pageIndex >= reportPageList.size()) {
			if (reportPageIterator.hasNext()) {
				reportPageList.add(reportPageIterator.next());
			} else {
				pageIndex = reportPageList.size() - 1;
				break;
			}
		}
		return new IndexAndReportPage(pageIndex,
				(ReportPage) reportPageList.get(pageIndex));
	}

	/**
	 * 向缓存中放入图片.
	 * @param image Image.
	 * @return int 下标.
	 */
	public int addReportPageImage(Image image) {
		reportPageImageList.add(image);

		// Returns the new image's index, which getReportPageImage later takes.
		return reportPageImageList.size() - 1;
	}

	public Image getReportPageImage(int index) {
		return (BufferedImage) reportPageImageList.get(index);
	}

	public void clearReportPageImages() {
		reportPageImageList.clear();
	}

	/**
	 * 得到文本Buffer.
	 * @return StringBuffer.
	 */
	public StringBuffer getTextBuffer() {
		return textBuffer;
	}

	/**
	 * 清空文本Buffer.
	 */
	public void clearTextBuffer() {
		textBuffer = new StringBuffer();
	}

	/**
	 * 释放缓存的页面、图片和文本, 用完后调用以节省内存.
	 */
	public synchronized void release(boolean removeExecutedReport) {
		if (reportPageList != null) {
			reportPageList.clear();
		}

		if (removeExecutedReport) {
			executedReport = null;
		}

		this.clearReportPageImages();

		this.clearTextBuffer();

		if (reportPageIterator != null) {
			// A GroupIterator is told to stop its generating thread before the reference is
			// dropped.
			if (reportPageIterator instanceof GroupIterator) {
				((GroupIterator)reportPageIterator).setStopThread(true);
			}
		}
		// Clearing this makes the next page access build a new generator from the report.
		reportPageIterator = null;
	}

	/**
	 * 返回遍历所有报表页的Iterator.
	 * @return SessionInfoReportPagesIterator.
	 */
	public Iterator toReportPageIterator() {
		return new SessionInfoReportPagesIterator(this);
	}

	public boolean isCheckedPDFPrint() {
		return isCheckedPDFPrint;
	}

	public void setCheckedPDFPrint(boolean checkedPDFPrint) {
		isCheckedPDFPrint = checkedPDFPrint;
	}

	/**
	 * Walks every page in order through the session's cache, generating more only as needed.
	 * remove does nothing.
	 */
	private static class SessionInfoReportPagesIterator implements Iterator {

		private int pageIndex = 0;
		private SessionIDInfor sessionIDInfor;

		public SessionInfoReportPagesIterator(SessionIDInfor sessionIDInfor) {
			this.sessionIDInfor = sessionIDInfor;
		}

		public boolean hasNext() {
			// pageIndex - 1 is the index of the page returned last. At the start, -1 asks the
			// generator when nothing is cached yet.
			return sessionIDInfor.hasNextReportPage(pageIndex - 1);
		}

		public Object next() {
			// Moves forward one page after each call. Past the end, the clamp in
			// getIndexAndReportPage returns the last page again.
			return sessionIDInfor.getIndexAndReportPage(pageIndex++).getReportPage();
		}

		public void remove() {

		}

	}
}

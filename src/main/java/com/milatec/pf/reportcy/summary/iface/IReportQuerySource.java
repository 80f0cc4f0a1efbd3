/*
 * The query side of a report: data source and enum source managers, a parameter array, a
 * back-catch part and a run-time trace-back bean, each with a getter and setter, plus XML through
 * IXMLAble and a public clone.
 */
package com.milatec.pf.reportcy.summary.iface;

import com.milatec.pf.reportcy.common.ifun.io.IXMLAble;
import com.milatec.pf.reportcy.design.summary.bean.SummaryTraceBackRuntimeBean;
import com.milatec.pf.reportcy.summary.iface.enumer.IEnumSourceManager;
import com.milatec.pf.reportcy.summary.iface.paras.IParameter;

public interface IReportQuerySource extends IXMLAble {
	public Object clone();

	public IDataSourceManager getDataSourceManager();

	public void setDataSourceManager(IDataSourceManager dataSourceManager);

	public IEnumSourceManager getEnumSourceManager();

	public void setEnumSourceManager(IEnumSourceManager enumSourceManager);

	/**
	 * The example report sets a one-element array here.
	 */
	public IParameter[] getParameterArray();

	public void setParameterArray(IParameter[] parameterArray);

	public IBackCatchAble getBackCatchAble();

	public void setBackCatchAble(IBackCatchAble backCatchAble);

	public SummaryTraceBackRuntimeBean getSummaryTraceBackRuntimeBean();

	public void setSummaryTraceBackRuntimeBean(SummaryTraceBackRuntimeBean summaryTraceBackRuntimeBean);
}

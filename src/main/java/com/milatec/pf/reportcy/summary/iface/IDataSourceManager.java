/*
 * A report's data source part: IXMLAble plus a public clone.
 */
package com.milatec.pf.reportcy.summary.iface;

import com.milatec.pf.reportcy.common.ifun.io.IXMLAble;

public interface IDataSourceManager extends IXMLAble {
	public Object clone();
}

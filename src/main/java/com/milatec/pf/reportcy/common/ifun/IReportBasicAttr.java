/*
 * A report attribute with IXMLAble's XML reading and writing plus a public clone.
 */
package com.milatec.pf.reportcy.common.ifun;

import com.milatec.pf.reportcy.common.ifun.io.IXMLAble;

public interface IReportBasicAttr extends IXMLAble {
	public Object clone();
}

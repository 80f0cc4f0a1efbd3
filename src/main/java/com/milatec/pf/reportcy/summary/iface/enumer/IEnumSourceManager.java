/*
 * A report's enum source part: IXMLAble plus a public clone.
 */
package com.milatec.pf.reportcy.summary.iface.enumer;

import com.milatec.pf.reportcy.common.ifun.io.IXMLAble;

public interface IEnumSourceManager extends IXMLAble {
	public Object clone();
}

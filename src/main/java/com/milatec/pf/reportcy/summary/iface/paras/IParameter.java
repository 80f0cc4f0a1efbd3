/*
 * One report parameter: IXMLAble plus a public clone; reports hold parameters in arrays.
 */
package com.milatec.pf.reportcy.summary.iface.paras;

import com.milatec.pf.reportcy.common.ifun.io.IXMLAble;

public interface IParameter extends IXMLAble {
	public Object clone();
}

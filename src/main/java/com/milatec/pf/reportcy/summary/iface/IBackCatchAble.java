package com.milatec.pf.reportcy.summary.iface;

import com.milatec.pf.reportcy.common.ifun.io.IXMLAble;

/**
 * Not cloned with its report: a clone shares it.
 */
public interface IBackCatchAble extends IXMLAble {
}

/*
 * Pairs a data set name with a Column, and writes both as one AnDSColumn XML element or reads them
 * back from one; readXML expects the attributes that writeXML produces.
 */
package com.fr.report.core;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.painter.core.Column;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * 数据集列  
 */
public class AnDSColumn implements Serializable, Cloneable{
	
	private String dsName;// 数据集名
	private Column column;// 列
	
	public AnDSColumn() {
	}
	
	/**
	 * 取得数据集名
	 * @return
	 */
	public String getDsName() {
		return dsName;
	}
	
	/**
	 * 设置数据集名
	 * @param dsName
	 */
	public void setDsName(String dsName) {
		this.dsName = dsName;
	}
	
	/**
	 * 取得列
	 * @return
	 */
	public Column getColumn() {
		return column;
	}
	
	/**
	 * 设置列
	 * @param column
	 */
	public void setColumn(Column column) {
		this.column = column;
	}
	
	/**
	 * 取得描述
	 * @return
	 */
	public String toString(){
    	return new StringBuffer().append(dsName).append(".").append(column).toString();
 	}
	
	/**
	 * Prints a single self-closing element. dsName is XML-encoded into an attribute, and whatever
	 * Column.writeXML prints lands inside the opening tag, before ' />'.
	 */
	public void writeXML(PrintWriter writer){
		writer.print("<AnDSColumn");
		writer.print(new StringBuffer()
				.append(" dsName=\"")
                .append(BaseXMLUtils.xmlAttrEncode(dsName)).append("\"")
                .toString());
		Column.writeXML(writer, column);
		writer.print(" />");
	}
	
	public void readXML(Element element){
		String tmpVal;
        if((tmpVal = BaseUtils.getAttrValue(element, "dsName"))!=null){
        	setDsName(tmpVal);
        }
        // dsName keeps its previous value when the attribute is absent, but column is always
        // replaced by what Column.readXML returns.
        column = Column.readXML(element);
	}

}

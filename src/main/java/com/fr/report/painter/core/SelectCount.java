package com.fr.report.painter.core;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * 取值数信息．
 */
public class SelectCount implements Serializable, Cloneable {

    /** 取前n */
    public static final int TOP = 1;

    /** 取后n */
    public static final int BOTTOM = 2;
    
    /** 取奇 */
    public static final int ODD = 3; 
    
	/** 取偶 */
    public static final int EVEN = 4; 
    
	/** 指定取值 */
    public static final int SPECIFY = 5;

    /**
     * 取值选项: TOP, BOTTOM, ODD, EVEN 或 SPECIFY.
     */
    private int type = TOP;
    
    /**
     * 取值数.
     */
    private int count = 0;
    
    /**
     * 当前取值序列.
     */
    private String serial = null;
	
	/**
	 * 返回当前的取值选项．
	 * @return 取值选项．
	 */
	public int getType() {
		return type;
	}

	/**
	 * 设置当前的取值选项．
	 * @param type 当前取值选项．
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 返回当前的取值数．
	 * @return 取的值数．
	 */
	public int getCount() {
		return count;
	}

	/**
	 * 设置取值数．
	 * @param c 取值数．
	 */
	public void setCount(int c) {
		this.count = c;
	}

	/**
	 * 返回当前取值序列．
	 * @return 当前的序列.
	 */
	public String getSerial() {
		return serial;
	}

	/**
	 * 设置取值序列.
	 * <p>
	 * 例子，
	 * <p>serial = "20,10,40"; only show 20, 10, 40.
	 * @param s 序列．
	 */
	public void setSerial(String s) {
		this.serial = s;
	}

	/**
	 * 读取XML信息．
	 * @param element SelectCount
	 */
	public void readXML(Element element) {
        String tmpVal;

        // Absent attributes leave the current values unchanged. A fresh instance keeps type TOP,
        // count 0 and serial null.
        if ((tmpVal = BaseUtils.getAttrValue(element, "type")) != null) {
            this.setType(Integer.parseInt(tmpVal));
        }

        if ((tmpVal = BaseUtils.getAttrValue(element, "count")) != null) {
            this.setCount(Integer.parseInt(tmpVal));
        }

        if ((tmpVal = BaseUtils.getAttrValue(element, "serial")) != null) {
            this.setSerial(tmpVal);
        }
    }

	/**
	 * 输出成为XML信息．
	 * @param writer PrintWriter.
	 */
	public void writeXML(PrintWriter writer) {
        writer.print("<SelectCount");

        // TOP is omitted, since readXML leaves the TOP default in place when type is absent.
        if (this.type != TOP) {
            writer.print(" type=\"" + this.type + "\"");
        }

        // count is written unless it is -1, so the default 0 is always written.
        if (this.count != -1) {
            writer.print(" count=\"" + this.count + "\"");
        }
        
        if (this.serial != null) {
            // The serial is free text such as "20,10,40", so it is encoded for use as an attribute
            // value.
            writer.print(" serial=\"" + BaseXMLUtils.xmlAttrEncode(this.serial) + "\"");
        }
        
        writer.print(" />");
    }
}

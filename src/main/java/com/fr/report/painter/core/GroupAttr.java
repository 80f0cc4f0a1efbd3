/*
 * Holds grouping settings: an ordered list of ConditionGroup objects, a choice of what to do with
 * values that fall outside them (other), the label for that leftover group and a force flag.
 * readXML reads these from an element's attributes and its ConditionListGroup children. writeXML
 * emits them inside a GA element, with each group wrapped in ConditionListGroup, in the shape
 * readXML reads back. clone gives the copy its own list of cloned groups, so editing the groups of
 * one object does not change the other.
 */
package com.fr.report.painter.core;

import com.fr.base.BaseUtils;
import com.fr.base.Inter;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 存储分组的一些属性
 *
 */
public class GroupAttr implements XMLable {
    // 这里的TOGETHER意思是统计到Other里面去.
    public static final int TOGETHER = 0;
    public static final int DISCARD = 1;
    public static final int LEAVE = 2;

    /**
     * When the attribute is absent, readXML leaves this unchanged, and writeXML writes it only
     * when true.
     */
    private boolean force = false; // 不排除缺漏值与空值

    /**
     * Holds ConditionGroup objects in the order they were added; getConditionGroup casts by index,
     * so an index outside 0 to getGroupCount()-1 throws IndexOutOfBoundsException.
     */
    private List groupList = new ArrayList();
    private int other = TOGETHER;
    /**
     * The default label comes from the localized "Other" text.
     */
    private String odisplay = Inter.getLocText("Other");

    /**
     * 返回是否强制, 强制后即使有缺漏值与空值
     * 
     * @return 强制
     */
    public boolean isForce() {
        return force;
    }

    /**
     * 设置是否强制
     * 
     * @param f
     *            是否强制
     */
    public void setForce(boolean f) {
        this.force = f;
    }

    /**
     * 新增条件分组
     * 
     * @param group
     *            条件分组
     */
    public void addConditionGroup(ConditionGroup group) {
        groupList.add(group);
    }
    
    /**
     * 获得指定条件分组
     * 
     * @param index
     *            条件分组索引
     * @return 条件分组
     */
    public ConditionGroup getConditionGroup(int index) {
        return (ConditionGroup) groupList.get(index);
    }

    /**
     * 一共有多少个条件分组
     * 
     * @return 条件分组个数
     */
    public int getGroupCount() {
        return groupList.size();
    }

    /**
     * 其它选项的分组方式
     * @return 其它选项的分组方式
     */
    public int getOther() {
        return other;
    }

    /**
     * 设置其它选项的分组方式
     * @param other 其它选项的分组方式
     */
    public void setOther(int other) {
        this.other = other;
    }

    /**
     * 获得其它的分组名称
     * @return 其它的分组名称
     */
    public String getOdisplay() {
        return odisplay;
    }

    /**
     * 设置其它的分组名称
     * @param d 其它的分组名称
     */
    public void setOdisplay(String d) {
        odisplay = d;
    }

    public void readXML(Element element) {
        String tmpVal;
        // Each attribute is applied only when present; otherwise the current value stays, and
        // "other" must parse as an int.
        if ((tmpVal = BaseUtils.getAttrValue(element, "other")) != null) {
            this.setOther(Integer.parseInt(tmpVal));
        }

        if ((tmpVal = BaseUtils.getAttrValue(element, "odisplay")) != null) {
            this.setOdisplay(tmpVal);
        }

        if ((tmpVal = BaseUtils.getAttrValue(element, "force")) != null) {
            this.setForce(Boolean.valueOf(tmpVal).booleanValue());
        }

        // Groups read here are appended to any already in groupList rather than replacing them.
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) { // Sub Node.
                Element tmpElem = (Element) node;
                String name = tmpElem.getNodeName();
                if ("ConditionListGroup".equals(name)) {
                    ConditionGroup group = new ConditionGroup();
                    group.readXML(tmpElem);
                    this.addConditionGroup(group);
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        writer.print("<GA");
        writer.print(" other=\"" + this.other + "\"");
        // odisplay is written only for TOGETHER and only when it differs from the literal
        // "Others"; when it is absent, readXML keeps the label the object already has.
        if ((this.other == TOGETHER) && (!this.odisplay.equals("Others"))) {
            writer.print(" odisplay=\"" + BaseXMLUtils.xmlAttrEncode(this.odisplay) + "\"");
        }
        if (this.force) {
            writer.print(" force=\"" + this.force + "\"");
        }
        writer.print(">");

        int groupCount = this.getGroupCount();

        // Null entries are skipped, so fewer ConditionListGroup elements than getGroupCount can be
        // written.
        for (int i = 0; i < groupCount; i++) {
            ConditionGroup group = this.getConditionGroup(i);
            if (group != null) {
                writer.println("<ConditionListGroup>");
                group.writeXML(writer);
                writer.println("</ConditionListGroup>");
            }
        }

        writer.print("</GA>");
    }

    /**
     * Clone
     * 
     * @return 克隆出新的对象
     */
    public Object clone() throws CloneNotSupportedException {
        // The clone has its own groupList, with a copy of each ConditionGroup.
        GroupAttr cloned = (GroupAttr) super.clone();
        cloned.groupList = new ArrayList();
        for (int i = 0; i < groupList.size(); i++) {
            cloned.groupList.add(((ConditionGroup) groupList.get(i)).clone());
        }
        return cloned;
    }
}

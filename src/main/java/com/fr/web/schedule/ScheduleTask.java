/*
 * Holds one scheduled job: a name, a repeat type from the constants below, a base time in epoch
 * milliseconds and an ordered list of ScheduleAction objects. The scheduler reads the type and
 * base time to work out when the job is next due, then calls run, which hands that time to every
 * action in list order. readXML and writeXML are matching forms: writeXML puts each action under a
 * ScheduleAction element carrying its class name, and readXML uses that name to rebuild the action
 * before the action reads its own content.
 */
package com.fr.web.schedule;

import com.fr.base.Nameable;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 任务
 */
public class ScheduleTask implements java.io.Serializable, Cloneable, Nameable {

	/**
	 * Repeat types kept in type; Scheduler.getNextTimeInMillis has a branch for HOURLY through
	 * YEALY, while ONLY_ONCE takes none and so is due at the moment of the check.
	 */
	public static final int ONLY_ONCE = 1;
	public static final int HOURLY = 2;
	public static final int DAILY = 3;
	public static final int WEEKLY = 4;
	public static final int MONTHLY = 5;
	public static final int YEALY = 6;

	// -----------------------------------------------------------------------------------------
	private String name = null; // 任务名称
	private int type = MONTHLY; // 任务类型，默认为每月都执行
	/**
	 * Only the calendar fields of this instant that the type uses (second, minute, hour, day of
	 * week or month, month) affect when the task is due.
	 */
	private long timeInMillis = 0; // 执行时间
	/**
	 * Raw list of ScheduleAction objects, cast on read; its order is both run order and write
	 * order.
	 */
	private List scheduleActionList = new ArrayList(); // 任务列表

	/**
	 * Constructor
	 */
	public ScheduleTask() {
		this("");
	}

	/**
	 * Constructor
	 */
	public ScheduleTask(String name) {
		this.name = name;
	}

	/**
	 * 得到任务名称
	 * @return 任务名称
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * 设置任务名称
	 * @param name 任务名称
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 返回ScheduleAction数量
	 * @return ScheduleAction数量
	 */
	public int getScheduleActionCount() {
		return this.scheduleActionList.size();
	}

	/**
	 * 得到ScheduleAction
	 * @param index 顺序
	 * @return ScheduleAction
	 */
	public ScheduleAction getScheduleAction(int index) {
		return (ScheduleAction) scheduleActionList.get(index);
	}

	/**
	 * 增加ScheduleAction
	 * @param scheduleAction ScheduleAction
	 */
	public void addScheduleAction(ScheduleAction scheduleAction) {
		this.scheduleActionList.add(scheduleAction);
	}

	/**
	 * 设置ScheduleAction
	 * @param index 顺序
	 * @param scheduleAction ScheduleAction
	 */
	public void setScheduleAction(int index, ScheduleAction scheduleAction) {
		this.scheduleActionList.set(index, scheduleAction);
	}

	/**
	 * 清除ScheduleAction列表
	 */
	public void clearScheduleActions() {
		this.scheduleActionList.clear();
	}

	/**
	 * 得到任务类型
	 * @return 任务类型
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * 设置任务类型
	 * @param freq 任务类型
	 */
	public void setType(int freq) {
		this.type = freq;
	}

	/**
	 * 得到基准执行日期
	 * @return timeInMillis
	 */
	public long getTimeInMillis() {
		return this.timeInMillis;
	}

	/**
	 * 设置基准日期
	 * @param timeInMillis 日期
	 */
	public void setTimeInMillis(long timeInMillis) {
		this.timeInMillis = timeInMillis;
	}

	/**
	 * 执行定时任务
	 * @param currentTimeInMillis 执行任务的日期，所有ScheduleAction将使用
	 **/
	public void run(long currentTimeInMillis) {
		int actionCount = getScheduleActionCount();
		for (int i = 0; i < actionCount; i++) {
			ScheduleAction action = getScheduleAction(i);
			// Actions run one after another on the caller's thread; an exception from one stops
			// the rest of this task and goes up to the caller.
			action.run(this, currentTimeInMillis);
		}
	}

	/**
	 * 读取xml
	 * @param e Element对象
	 */
	public void readXML(org.w3c.dom.Element e) {
		// Clearing first makes reading replace the actions rather than append; attributes that are
		// absent leave name, type and time as they were.
		this.clearScheduleActions();
		String tmpVal;
		if ((tmpVal = com.fr.base.BaseUtils.getAttrValue(e, "name")) != null) {
			this.setName(tmpVal);
		}
		if ((tmpVal = com.fr.base.BaseUtils.getAttrValue(e, "type")) != null) {
			this.setType(Integer.parseInt(tmpVal));
		}
		// timeInMillis wins when both it and calendar are present; a non-numeric type or time
		// throws NumberFormatException out of this method.
		if ((tmpVal = com.fr.base.BaseUtils.getAttrValue(e, "timeInMillis")) != null) {
			this.timeInMillis = Long.parseLong(tmpVal);
		} else if ((tmpVal = com.fr.base.BaseUtils.getAttrValue(e, "calendar")) != null) {
			this.timeInMillis = Long.parseLong(tmpVal);
		}

		NodeList nl = e.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			if (node instanceof Element) {
				Element tmpElem = (Element) node;
				String name = tmpElem.getTagName();
				if ("ScheduleAction".equals(name)) {
					ScheduleAction tmpAction = null;
					if ((tmpVal = com.fr.base.BaseUtils.getAttrValue(tmpElem, "class")) != null) {
						// Names ending in .ReportletScheduleAction are built directly; any other
						// class is loaded by name and needs a no-argument constructor and the
						// ScheduleAction type, and any failure is logged and replaced by a
						// ReportletScheduleAction.
						if (tmpVal.endsWith(".ReportletScheduleAction")) {
							tmpAction = new ReportletScheduleAction();
						} else {
							try {
								Class cl = com.fr.base.core.FRCoreContext.classForName(tmpVal);
								tmpAction = (ScheduleAction) cl.newInstance();
							} catch (Exception exp) {
								com.fr.base.core.FRCoreContext.log(exp);
								tmpAction = new ReportletScheduleAction();
							}
						}
					}
					tmpAction.readXML(tmpElem);
					this.addScheduleAction(tmpAction);
				}
			}
		}

	}

	/**
	 * 输出xml
	 * @param writer xml
	 */
	public void writeXML(PrintWriter writer) {
		// Only the name is attribute-encoded; only timeInMillis is written, never the calendar
		// attribute that readXML also accepts.
		writer.println("<ScheduleTask name=\"" + com.fr.base.core.BaseXMLUtils.xmlAttrEncode(this.getName())
				+ "\""
				+ " type=\""						+ this.getType() + "\""
				+ " timeInMillis=\""				+ this.getTimeInMillis() + "\">");
		int actionCount = this.getScheduleActionCount();
		for (int i = 0; i < actionCount; i++) {
			ScheduleAction action = this.getScheduleAction(i);
			// The runtime class name written here is what readXML later loads to recreate the
			// action.
			writer.println("<ScheduleAction class=\""
					+ action.getClass().getName() + "\">");
			action.writeXML(writer);
			writer.println("</ScheduleAction>");
		}
		writer.println("</ScheduleTask>");
	}

}

package com.fr.web.schedule;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * One thing a schedule task does when it runs; created by class name, so it needs a public
 * no-argument constructor.
 */
public interface ScheduleAction {
	public void run(ScheduleTask scheduleTask, long currentTimeInMillis);

	public void readXML(Element element);

	public void writeXML(PrintWriter writer);
}

/*
 * Keeps the ordered list of ScheduleTask objects and reads and writes it as XML through the
 * XMLFileManager base. readXML replaces the list with one task for each ScheduleTask child, then
 * copies a shared savedDirectoryPath, taken from an Attributes child, into every
 * ReportletScheduleAction of every task. That overrides any SavedDirectory an action read for
 * itself. writeXML writes the tasks inside a ScheduleManager element and writes no Attributes
 * element.
 */
package com.fr.web.schedule;

import com.fr.base.BaseUtils;
import com.fr.base.XMLFileManager;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ScheduleManager extends XMLFileManager {

    private List scheduleTaskList = new ArrayList();

    public int getScheduleTaskCount() {
        return scheduleTaskList.size();
    }

    public ScheduleTask getScheduleTask(int index) {
        return (ScheduleTask) scheduleTaskList.get(index);
    }

    public void setScheduleTask(int index, ScheduleTask scheduleTask) {
        scheduleTaskList.set(index, scheduleTask);
    }

    public void addScheduleTask(ScheduleTask scheduleTask) {
        scheduleTaskList.add(scheduleTask);
    }

    public void clearScheduleTasks() {
        scheduleTaskList.clear();
    }

    public void readXML(Element element) {
        // Clearing first makes a read replace the task list instead of appending to it.
        clearScheduleTasks();

        String savedDirectoryPath = null;

        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            Element tmpElem = null;
            String name = null;

            if (node instanceof Element) {
                tmpElem = (Element) node;
                name = tmpElem.getTagName();
                if ("ScheduleTask".equals(name)) {
                    ScheduleTask scheduleTask = new ScheduleTask();
                    scheduleTask.readXML(tmpElem);
                    addScheduleTask(scheduleTask);

                } else {
                    String tmpVal = null;
                    if ("Attributes".equals(name)) {
                        if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "savedDirectoryPath")) != null) {
                            // With several Attributes elements, the last one that carries the
                            // attribute wins.
                            savedDirectoryPath = tmpVal;
                        }
                    }
                }
            }
        }

        /* 将统一的存储目录设置到每个ReportletScheduleAction */
        if (savedDirectoryPath != null) {
            // This runs after every child has been parsed, so the shared directory applies whether
            // Attributes comes before or after the tasks; actions of other types are left
            // unchanged.
            int scheduleTaskCount = getScheduleTaskCount();
            for (int i = 0; i < scheduleTaskCount; i++) {
                ScheduleTask scheduleTask = getScheduleTask(i);

                int scheduleActionCount = scheduleTask.getScheduleActionCount();
                for (int j = 0; j < scheduleActionCount; j++) {
                    ScheduleAction scheduleAction = scheduleTask.getScheduleAction(j);

                    if (scheduleAction instanceof ReportletScheduleAction) {
                        ReportletScheduleAction reportletScheduleAction = (ReportletScheduleAction) scheduleAction;
                        reportletScheduleAction.setSavedDirectoryPath(savedDirectoryPath);
                    }
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        // The tasks are the only children written, in list order, so a read of this output
        // restores the same task order.
        writer.println("<ScheduleManager>");

        int scheduleTaskCount = getScheduleTaskCount();
        for (int i = 0; i < scheduleTaskCount; i++) {
            ScheduleTask scheduleTask = getScheduleTask(i);
            scheduleTask.writeXML(writer);
        }

        writer.println("</ScheduleManager>");
    }
}

/*
 * Holds a template file path and an ordered list of Parameter objects, and checks whether that
 * path can be opened for reading; the list starts empty and is built and read by index, and
 * nothing here reads the template's contents.
 */
package com.fr.web.schedule;

import com.fr.report.parameter.Parameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ReportTaskReportlet {

    private String infileTemplate = null;
    /**
     * Holds only Parameter instances, since add and set accept only that type, which keeps the
     * cast in getReportletParameter from failing.
     */
    private List reportletParameterList = new ArrayList();

    public ReportTaskReportlet(String infileTemplate) {
        setInfileTemplate(infileTemplate);
        reportletParameterList.clear();
    }


    public String getInfileTemplate() {
        return infileTemplate;
    }

    public void setInfileTemplate(String infileTemplate) {
        this.infileTemplate = infileTemplate;
    }

    /**
     * Returns true only if a FileInputStream can be opened on the path; a missing file, a
     * directory or an unreadable file gives false, while a failure on close is just printed and
     * still counts as valid.
     */
    public boolean isTemplateValid() {
        File templateFile = new File(infileTemplate);
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(templateFile);
        } catch (IOException e) {
            return false;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    public int getReportletParameterCount() {
        return reportletParameterList.size();
    }

    /**
     * An index outside 0 to count minus one throws IndexOutOfBoundsException from the list.
     */
    public Parameter getReportletParameter(int index) {
        return (Parameter) reportletParameterList.get(index);
    }

    public void addReportletParameter(Parameter parameter) {
        reportletParameterList.add(parameter);
    }

    public void setReportletParameter(int index, Parameter parameter) {
        reportletParameterList.set(index, parameter);
    }

    public void clearReportletParameters() {
        reportletParameterList.clear();
    }
}

package com.fr.web;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * The parameters and attributes of one reportlet of a request.
 */
public interface ReportletRequest {
	public Object getParameter(String name);

	public void setParameter(String name, Object value);

	public void removeParameter(String name);

	public boolean containParameter(String name);

	public Iterator getParameterNames();

	public Object getAttribute(String key);

	public void setAttribute(String key, Object value);

	public Iterator getAttributeNames();

	public void removeAttribute(String key);

	/**
	 * The HTTP request; null for a request made by the scheduler.
	 */
	public HttpServletRequest getHttpServletRequest();
}

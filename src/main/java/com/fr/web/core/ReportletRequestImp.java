package com.fr.web.core;

import com.fr.base.core.util.ListMap;
import com.fr.report.core.EnumerationToIterator;
import com.fr.web.ReportletRequest;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ReportletRequestImp implements ReportletRequest {

    private Map parameterMap = new ListMap();

    private HttpServletRequest httpServletRequest;

    /**
     * 构造函数.
     */
    public ReportletRequestImp() {
    }

    /**
     * 构造函数.
     *
     * @param httpServletRequest 请求
     */
    public ReportletRequestImp(HttpServletRequest httpServletRequest) {
        this.httpServletRequest = httpServletRequest;
    }

    /**
     * 获取参数
     *
     * @param name 参数名
     * @return 参数值
     */
    public Object getParameter(String name) {
        return parameterMap.get(name);
    }

    /**
     * 设置参数
     *
     * @param name  参数名
     * @param value 参数值
     */
    public void setParameter(String name, Object value) {
        parameterMap.put(name, value);
    }

    /**
     * 删除参数.
     *
     * @param name 参数名
     */
    public void removeParameter(String name) {
        parameterMap.remove(name);
    }

    /**
     * 是否包含参数.
     *
     * @param name 参数名
     * @return 是否包含参数
     */
    public boolean containParameter(String name) {
        return parameterMap.containsKey(name);
    }

    /**
     * 参数集合.
     *
     * @return 集合
     */
    public Iterator getParameterNames() {
        return parameterMap.keySet().iterator();
    }

    /**
     * 获取属性.
     *
     * @param key 键
     * @return 属性值
     */
    public Object getAttribute(String key) {
        if (httpServletRequest != null)
            return httpServletRequest.getAttribute(key);
        else
            return null;
    }

    /**
     * 设置属性值
     *
     * @param key   键
     * @param value 属性值
     */
    public void setAttribute(String key, Object value) {
        if (httpServletRequest != null)
            httpServletRequest.setAttribute(key, value);
    }

    /**
     * 属性名.
     *
     * @return 集合
     */
    public Iterator getAttributeNames() {
        if (httpServletRequest != null)
            return new EnumerationToIterator(httpServletRequest
                    .getAttributeNames());
        else
            return null;
    }

    /**
     * 删除属性.
     *
     * @param key 键
     */
    public void removeAttribute(String key) {
        if (httpServletRequest != null)
            httpServletRequest.removeAttribute(key);
    }

    /**
     * 获得请求
     *
     * @return 请求
     */
    public HttpServletRequest getHttpServletRequest() {
        return this.httpServletRequest;
    }

    /**
     * 设置请求.
     *
     * @param httpServletRequest 请求
     */
    public void setHttpServletRequest(HttpServletRequest httpServletRequest) {
        this.httpServletRequest = httpServletRequest;
    }

}

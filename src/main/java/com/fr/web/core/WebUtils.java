/*
 * Static helpers for the report server's servlet layer. Request values are gathered from HTTP
 * parameters, request attributes and session attributes, and their names and values are repaired
 * through getEncodingText. Parameter lookups fall back to a cjk-encoded name, and a numeric
 * "_index" suffix lets a value target one reportlet in a sequence. Error and overflow pages are
 * rendered from HTML templates filled by createTemplateMap. The class also opens remote URL
 * streams and runs the registration check, where checkServer calls testEncrptText to compare a
 * decrypted authorization file with local machine data.
 */
package com.fr.web.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.Registration;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.util.tarray.RArrayUtils;
import com.fr.report.core.ReportUtils;
import com.fr.report.parameter.Parameter;
import com.fr.util.Consts;
import com.fr.web.Reportlet;
import com.fr.web.ReportletConfig;
import com.fr.web.ReportletRequest;
import com.fr.web.TemplateReportlet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.Key;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Utility methods for servlet and JSP.
 */
public class WebUtils {
	
	/**
	 * Codes returned by getClientBrowser. BROWSER_IE is also the fallback when the user agent is
	 * missing or matches none of the other names.
	 */
	public static final int BROWSER_IE = 0;
	public static final int BROWSER_FIREFOX = 1;
	public static final int BROWSER_OPERA = 2;
	public static final int BROWSER_NETSCAPE = 3;

	/**
	 * The private constructor keeps the class to static use only.
	 */
	private WebUtils() {
	}

    /**
	 * 收集所有URL里面的参数,依次放入会话属性、请求对象属性和HTTP参数(后放入的覆盖先放入的)
	 * @param req HttpServletRequest
	 * @param parameterMap Map
     * @throws Exception
     */
    public static Map collectParameterMap(HttpServletRequest req, Map parameterMap) throws Exception {
        // Map<String, Object>
    	if (parameterMap == null) {
            // A null map is replaced, so callers may pass null and use the returned map.
            parameterMap = new HashMap();
        }
    	if (req == null) {
            return parameterMap;
        }
        
        // Sources are copied in a fixed order: session attributes, then request attributes, then
        // HTTP parameters. Later puts overwrite earlier ones, so an HTTP parameter wins over an
        // attribute of the same decoded name.
        HttpSession httpSession = req.getSession();
        // 会话参数
        if (httpSession != null) {
            Enumeration hsessionEnum = httpSession.getAttributeNames();
            while (hsessionEnum.hasMoreElements()) {
                Object nextElem = hsessionEnum.nextElement();
                String decodedElem = getEncodingText(nextElem + "", req);
                // Session values are stored as the raw attribute objects. The other two sources
                // store the String returned by getHTTPRequestParameter.
                parameterMap.put(decodedElem, httpSession.getAttribute(nextElem + ""));
            }
        }
        // 请求对象属性参数
        Enumeration attrEnum = req.getAttributeNames();
        while (attrEnum.hasMoreElements()) {
            Object nextElem = attrEnum.nextElement();
            String decodedElem = getEncodingText(nextElem + "", req);
            // The value comes from getHTTPRequestParameter, which checks parameters before
            // attributes. A request attribute whose name is also an HTTP parameter therefore takes
            // the parameter's value.
            parameterMap.put(decodedElem, getHTTPRequestParameter(req, decodedElem));
        }
        
        // HTTP参数
        Enumeration paramEnum = req.getParameterNames();
        while (paramEnum.hasMoreElements()) {
            Object nextElem = paramEnum.nextElement();
            String decodedElem = getEncodingText(nextElem + "", req);
            parameterMap.put(decodedElem, getHTTPRequestParameter(req, decodedElem));
        }

        return parameterMap;
    }

    /**
     * 从一个路径对应的模板实例一个Reportlet实例
     * 
     * @param reportletPath ReportletPath
     * @return 返回实例的Reportlet
     * @throws Exception
     */
    public static Reportlet initReportletFromPath(String reportletPath) throws Exception {

        Reportlet reportlet;

        // 分析路径
        if (reportletPath.indexOf("/") != -1 || reportletPath.indexOf("\\") != -1
            || reportletPath.toLowerCase().endsWith(".cpt") || reportletPath.toLowerCase().endsWith(".fwb")) {
            // A path separator, or a .cpt or .fwb ending, marks a template path. Any other string
            // is taken as a class name and instantiated through its no-argument constructor.
            reportlet = new TemplateReportlet();
        } else {
            reportlet = (Reportlet) FRCoreContext.classForNameWithClasses(reportletPath).newInstance();
        }

        // 初始化参数
        ReportletConfig reportletConf = new ReportletConfigImpl();
        // Each reportlet is initialised with a new ReportletConfigImpl before it is returned.
        reportlet.init(reportletConf);

        return reportlet;

    }

    
    /**
     * 从请求对象中按照属性名取相应的参数值
     * 1.先从HTTP参数中取,若取不到从请求对象属性中取,若还取不到则从会话属性中取
     * 2.先取未经cjk编码的属性值,若取不到,则cjk编码再取
     * @param req HttpServletRequest 
     * @param name String
     * @return 返回请求对象中按照属性名取相应的参数值
     * @throws Exception
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String name) throws Exception {
        //优先以未使用cjk编码的方式取值
        Object returnValue = req.getParameter(name);
        // The first round uses the name as given, checking the parameter, then the request
        // attribute, then the session attribute.
        if (returnValue == null) {
            returnValue = req.getAttribute(name);
            // 取会话参数
            if (returnValue == null) {
                HttpSession httpSession = req.getSession();
                returnValue = httpSession.getAttribute(name);
            }
        }
        if (returnValue == null) {
            //再以cjk编码取值
            name = BaseUtils.cjkEncode(name);
            returnValue = req.getParameter(name);
            if (returnValue == null) {
                returnValue = req.getAttribute(name);
                // 取会话参数
                if (returnValue == null) {
                    HttpSession httpSession = req.getSession();
                    returnValue = httpSession.getAttribute(name);
                }
            }
        }
        if (returnValue == null) {
            return null;
        }
        // A found value is turned into a String by concatenation and then passed through
        // getEncodingText. Non-string attributes therefore come back as their toString text.
        return getEncodingText(returnValue + "", req);
    }
    
    /**
     * 从SessionIDInfor中按照参数名取相应的参数值
     * 1.先未cjk编码取参数值,若取不到改用cjk编码再取
     * @param sessionIDInfor SessionIDInfor 
     * @param name String
     * @return 返回请求对象中按照参数名取相应的参数值
     */
    public static Object getSessionIDInforParameter(SessionIDInfor sessionIDInfor, String name) {
        // The lookup runs against the parameter map stored on the SessionIDInfor, first under the
        // plain name and then under its cjk-encoded form.
        Map parameterMap = sessionIDInfor.getParameterMap();
        //优先以未使用cjk编码的方式取值
        Object returnValue = parameterMap.get(name);
        if (returnValue == null) {
            //再以cjk编码取值
            name = BaseUtils.cjkEncode(name);
            returnValue = parameterMap.get(name);
        }
        
        if (returnValue == null) {
            return null;
        }
        return returnValue;
    }

    /**
     * 根据请求索引,取得解码后的请求参数
     * @param reportletRequest ReportletRequest
     * @param name String
     * @return 返回解码后的请求参数
     * @throws Exception
     */
    public static String getRequestParameter(ReportletRequest reportletRequest, String name) throws Exception {
        // The ReportletRequest's own parameter is checked first, then its attribute. Only when
        // both are null does the lookup fall through to the wrapped servlet request with its full
        // decode and fallback chain.
        Object returnValue = reportletRequest.getParameter(name);
        if (returnValue == null) {
            returnValue = reportletRequest.getAttribute(name);
            if (returnValue == null) {
            	HttpServletRequest httpServletRequest = reportletRequest.getHttpServletRequest();
                if (httpServletRequest != null) {
                    returnValue = getHTTPRequestParameter(httpServletRequest, name);
                }
            }
        }
        
        if (returnValue == null) {
            return null;
        }
        return returnValue + "";
    }

    /**
     * 按照客户端请 求创建HTTP访问路径
     * @param req HttpServletRequest
     * @return 返回HTTP访问路径字符串
     */
    public static String createHttpURL(HttpServletRequest req) {
        // For a context path "/app" the result is "/app/ReportServer". For the root context it is
        // "/ReportServer".
        StringBuffer urlBuf = new StringBuffer();
        urlBuf.append(req.getContextPath());
        urlBuf.append("/ReportServer");
        return urlBuf.toString();
    }

    /**
     * 创建打印文件的带字符的集输出流对象
     * @param res HttpServletResponse
     * @param charsetName String
     * @return 返回打印文件的带字符的集输出流对象
     * @throws java.io.IOException
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res, String charsetName) throws IOException {
        PrintWriter writer = null;
        try {
            try {
                // The catch is on Throwable so that a missing setCharacterEncoding method (an
                // Error, not an Exception) also falls back to naming the charset in the content
                // type.
                res.setCharacterEncoding(charsetName);
            } catch (Throwable throwable) {
                // servlet 2.3 没有setCharacterEncoding方法.
                res.setContentType("text/html;charset=" + charsetName);
            }
            writer = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), charsetName));
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            unsupportedEncodingException.printStackTrace();
            // An unknown charset name is logged to stderr, and the writer then uses the platform
            // default encoding.
            writer = new PrintWriter(res.getOutputStream());
        }
        return writer;
    }

    /**
     * 依据请求获得名为resource的资源的路径
     * @param req HttpServletRequest
     * @param resource String
     * @return 返回结果
     */
    public static String createResourceURL(HttpServletRequest req, String resource) {
        return createResourceURL(createHttpURL(req), resource);
    }

    /**
     * 依据URL路径获得名为resource的资源的路径
     * @param httpURL String
     * @param resource String
     * @return 返回结果路径
     */
    public static String createResourceURL(String httpURL, String resource) {
        return createResourceURL(httpURL, resource, false);
    }
    
    /**
     * 依据URL路径获得名为resource的资源的路径
     * @param httpURL String
     * @param resource String
     * @param disabled boolean
     * @return String
     */
    public static String createResourceURL(String httpURL, String resource, boolean disabled) {
    	if(disabled) {
    		// The resource name is appended as given, without URL encoding. Example:
    		// "/app/ReportServer" with "a.js" and disabled gives
    		// "/app/ReportServer?op=resource&resource=a.js&disabled=true".
    		return httpURL + "?op=resource&resource=" + resource + "&disabled=true";
    	}
        return httpURL + "?op=resource&resource=" + resource;
    }

    /**
     * 按照HttpServletRequest(常放在error.html和overflow.html中)创建Map
     * @param req HttpServletRequest
     * @return 返回魔板的MAP
     */
    public static Map createTemplateMap (HttpServletRequest req) {
        // These keys are the placeholders filled in the error and overflow HTML templates.
        Map hash = new HashMap();
        
        hash.put("ServletURL", createHttpURL(req));
        
        StringBuffer serverURIBuf = new StringBuffer();
        serverURIBuf.append(req.getScheme());
        serverURIBuf.append("://");
        serverURIBuf.append(req.getServerName());
        serverURIBuf.append(":");
        serverURIBuf.append(req.getServerPort());
        hash.put("ServerURL", serverURIBuf);
        
        hash.put("Scheme", req.getScheme());
        hash.put("ServerName", req.getServerName());
        hash.put("ServerPort", req.getServerPort() + "");
        return hash;
    }

    /**
     * 将\转化成\\
     * @param string String
     * @return 返回结果字符串
     */
    public  static String evadeBackslash(String string) {
        StringBuffer stringBuffer = new StringBuffer();
        int length = string.length();
        for (int i = 0; i < length; i++) {
            if (string.charAt(i) == '\\') {
                // Each single backslash becomes two. Example: a\b becomes a\\b; other characters
                // are copied unchanged.
                stringBuffer.append("\\\\");
            } else {
                stringBuffer.append(string.charAt(i));
            }
        }
        return stringBuffer.toString();
    }

    /**
     * 根据请求对象对应的字符集编码对字符串进行解码
     * @param text String
     * @param req HttpServletRequest
     * @return 返回结果字符串
     */
    public static String getEncodingText(String text, HttpServletRequest req) {
        // A null input is returned as null, before any pattern test or request access.
        if (text == null) {
            return text;
        }
    	// Text with a four-hex-digit group in square brackets, such as "x[4e2d]y", and without
    	// "CDATA" is treated as cjk-encoded. It is XML-attribute-decoded and then cjk-decoded, and
    	// if decoding throws, the error is logged and the input is returned.
    	if (!text.matches(".*CDATA.*") && text.matches(".*\\[[0-9a-fA-F]{4}\\].*")) {

            try {
            	return BaseUtils.cjkDecode(BaseXMLUtils.xmlAttrDecode(text));
            } catch (Exception exp) {
            	FRCoreContext.log(exp);
                return text;
            }
        }
        
    	FRContext frContext = FRContext.getFRContext();
    	Locale frLocale = frContext.getLocale();
		// The byte-level repair runs only for the China and Japan locales. Any other locale gets
		// the text back unchanged.
		if (Locale.CHINA.equals(frLocale) || Locale.JAPAN.equals(frLocale)) {
			String characterEncoding = req.getCharacterEncoding();
	        if (characterEncoding == null) {
	        	// With no declared request encoding the container is assumed to have read bytes as
	        	// ISO-8859-1. getBytes with that charset then recovers the original bytes one per
	        	// char.
	        	characterEncoding = "ISO-8859-1";
	        }
	        try {
	        
				// 先按UTF-8解码,若出现非GB2312的字符则视为乱码,改用本地字符集解码
				boolean isUTFLuanMaString = false;
				// The recovered bytes are decoded as UTF-8 first.
				String utfString = new String(text.getBytes(characterEncoding), "UTF-8");
				for (int i = 0; i < utfString.length(); i++) {
					char oneChar = utfString.charAt(i);
					final char GAP = 0x100;
	
					// Chars at or below 0x100 are accepted without a check. A higher char is
					// accepted only if it encodes to a two-byte GBK sequence.
					if (oneChar > GAP) {
						if (!isGB2312(oneChar)) {
	
							isUTFLuanMaString = true;
							break;
						}
					}
				}
	
				if (!isUTFLuanMaString) {
					return utfString;
				} else if (Locale.CHINA.equals(frLocale)) {
					// A UTF-8 result with any unaccepted char is discarded, and the same bytes are
					// decoded as GBK for the China locale or as SHIFT_JIS for the Japan locale.
					return new String(text.getBytes(characterEncoding), "GBK");
				} else if (Locale.JAPAN.equals(frLocale)) {
					return new String(text.getBytes(characterEncoding), "SHIFT_JIS");
				} else {
					return text;
				}
	
	        } catch (UnsupportedEncodingException unsupportedEncodingException) {
	            // If either charset is unavailable, the warning is logged and the input is
	            // returned as it came in.
	            frContext.getLogger().log(Level.WARNING, unsupportedEncodingException.getMessage(), unsupportedEncodingException);
	            return text;
	        }
		} 
		
		return text;
	
    }
    
    /**
     * 是否gb2312字符集
     * @param c char
     * @return 判断字符串是否为gb2312字符集
     */
    private static boolean isGB2312(char c) {
    	
	// The char is encoded with GBK. A char GBK cannot map becomes a single replacement byte, so
	// the length test below returns false for it.
	byte[] stringBytes = (c + "").getBytes(Charset.forName("GBK"));
		
		if (stringBytes.length == 2) {
			int[] stringInts = new int[2];
	
			stringInts[0] = stringBytes[0] & 0xff;
			stringInts[1] = stringBytes[1] & 0xff;
			
			// Both bytes are masked to 0 to 255 before the range test. The lead byte must be in
			// 0x81 to 0xFE and the trail byte in 0x40 to 0xFE.
			if (stringInts[0] >= 0x81 && stringInts[0] <= 0xFE
					&& stringInts[1] >= 0x40 && stringInts[1] <= 0xFE) {
				return true;
			}
			
		}
		
    	return false;
    }


    /**
     * 创建模板写Error提示
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     * @param throwable Throwable
     */
    public static void error(HttpServletRequest req, HttpServletResponse res, Throwable throwable) {
        // The throwable's message becomes the page message, and its stack trace is added by the
        // four-argument overload.
        error(req, res, throwable.getMessage(), throwable);
    }

    /**
     * 创建模板写Error提示
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     * @param message String
     */
    public static void error(HttpServletRequest req, HttpServletResponse res, String message) {
        // With no throwable, the page shows only the message and no exception text.
        error(req, res, message, null);
    }

    /**
     * 创建且写Error提示
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     * @param message String
     * @param throwable Throwable
     */
    public static void error(HttpServletRequest req, HttpServletResponse res, String message, Throwable throwable) {
        Map map = createTemplateMap(req);
        if (message == null) {
            // A null message becomes empty, so escapeHTML and escapeJavaScript never receive null.
            message = "";
        }
        map.put("message", escapeHTML(message));
        try {
            // A request carrying "frload" gets a JavaScript alert statement as the response body
            // instead of the HTML page. The method returns right after writing it.
            if (req.getParameter("frload") != null) {
                PrintWriter writer = createPrintWriter(res, FRContext.getFRContext().getServerConfigManager().getServerCharset());
                writer.println("alert(\"" + escapeJavaScript(message) + "\")");
                writer.flush();
                writer.close();
                return;
            }
            if(throwable != null) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                throwable.printStackTrace(printWriter);
                // The full stack trace is captured into a string and HTML-escaped before it is put
                // into the template map.
                map.put("exception", escapeHTML(stringWriter.toString()));
                printWriter.flush();
                printWriter.close();
            }
            res.setContentType("text/html");
            PrintWriter writer = createPrintWriter(res, FRContext.getFRContext().getServerConfigManager().getServerCharset());
            // The template is filled from the map, whose message and exception entries were
            // HTML-escaped above, and is written with the server's configured charset.
            ReportUtils.dealWithTemplate("/com/fr/web/core/error.html", writer, map);
            writer.flush();
            writer.close();
        } catch (IOException ioe) {
        	FRContext frContext = FRContext.getFRContext();
            // A write failure is logged as SEVERE and not rethrown, so callers of error never see
            // an IOException.
            frContext.getLogger().log(Level.SEVERE, ioe.getMessage(), ioe);
        }
    }

    /**
     * Replaces the five HTML-special characters with entities. Example: <a href="x"> becomes &lt;a
     * href=&quot;x&quot;&gt;.
     */
    private static String escapeHTML(String text) {
        StringBuffer buf = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Escapes text for use inside a double-quoted JavaScript string literal.
     */
    private static String escapeJavaScript(String text) {
        StringBuffer buf = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': buf.append("\\\\"); break;
                case '"': buf.append("\\\""); break;
                case '\'': buf.append("\\'"); break;
                case '\n': buf.append("\\n"); break;
                case '\r': buf.append("\\r"); break;
                case '\t': buf.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                        String hex = Integer.toHexString(c);
                        buf.append("\\u");
                        for (int k = hex.length(); k < 4; k++) {
                            buf.append('0');
                        }
                        buf.append(hex);
                    } else {
                        buf.append(c);
                    }
            }
        }
        return buf.toString();
    }

    /**
     * 访问超过限制提示
     * @param req HttpServletRequest
     * @param res HttpServletResponse
     * @throws java.io.IOException
     */
    public static void overflow (HttpServletRequest req, HttpServletResponse res) throws IOException {
        Map map = createTemplateMap(req);
        // The timeout is used as milliseconds here, since it is combined with currentTimeMillis
        // and divided by 1000 for display.
        long timeout = FRContext.getFRContext().getServerConfigManager().getSessionTimeout();
        StringBuffer contentBuf = new StringBuffer();
        Map sessionIDMap = FRCoreContext.getFRCoreContext().getSessionIDMap();
        for (Iterator keyIt = sessionIDMap.keySet().iterator(); keyIt.hasNext(); ) {
            SessionIDInfor session = (SessionIDInfor) sessionIDMap.get(keyIt.next());
            contentBuf.append("<tr>");
            contentBuf.append("<td>").append(session.getReportletPathList()).append("</td>");
            // Remaining seconds equal timeout minus idle time. Example: a 600000 timeout with
            // 120000 ms idle shows 480, and a session idle past its timeout shows a negative
            // number.
            contentBuf.append("<td>").append((timeout - (System.currentTimeMillis() - session.getLastTime())) / 1000).append("</td>");
            contentBuf.append("</tr>");
        }
        // One table row per entry in the global session map is collected and handed to the
        // overflow template.
        map.put("content", contentBuf);
        res.setContentType("text/html");
        PrintWriter writer = createPrintWriter(res, FRContext.getFRContext().getServerConfigManager().getServerCharset());
        ReportUtils.dealWithTemplate("/com/fr/web/core/overflow.html", writer, map);
        writer.flush();
        writer.close();
    }

    /**
     * 创建由sessionID参数组成的MAP
     * @param req HttpServletRequest
     * @return Map
     * @throws Exception
     */
    public static Map createSessionIDParameterMap(HttpServletRequest req) throws Exception{
        HashMap parameterMap = new HashMap();
        for (Enumeration parameterNames = req.getParameterNames(); parameterNames.hasMoreElements();) {
            String parameterName = (String) parameterNames.nextElement();
            // The names reportlet, format and op are dropped, matched case-insensitively. Names
            // are kept undecoded, while values still go through the full getHTTPRequestParameter
            // lookup.
            if (parameterName == null || "reportlet".equalsIgnoreCase(parameterName) || "format".equalsIgnoreCase(parameterName)
                || "op".equalsIgnoreCase(parameterName)) {
                continue;
            }
            parameterMap.put(parameterName, getHTTPRequestParameter(req, parameterName));
        }
        return parameterMap;
    }
    
    /**
     * 由HttpServletRequest和reportletIndex(从初始到当前模块界面的模板的下标)创建ReportletRequest
     * @param req HttpServletRequest
     * @param reportletIndex int
     * @return ReportletRequest
     * @throws Exception
     */
    public static ReportletRequest createReportletRequest(HttpServletRequest req, int reportletIndex) throws Exception{
        ReportletRequestImp reportletRequestImp = new ReportletRequestImp();
        reportletRequestImp.setHttpServletRequest(req);
        // 从HTTP请求中收集请求的参数
        for (Enumeration parameterNames = req.getParameterNames(); parameterNames.hasMoreElements();) {
            String parameterName = (String) parameterNames.nextElement();
            if(parameterName == null) {
                continue;
            }
            // Reportlet 0 takes every parameter under its decoded name, without any suffix
            // handling.
            if(reportletIndex == 0) {
            	parameterName = WebUtils.getEncodingText(parameterName, req);
            	Object parameterValue = WebUtils.getHTTPRequestParameter(req, parameterName);
            	reportletRequestImp.setParameter(parameterName, parameterValue);
            	continue;
            } else {
            	parameterName = WebUtils.getEncodingText(parameterName, req);

                // 重名的参数,跳过
                if (WebUtils.getHTTPRequestParameter(req, parameterName + "_" + reportletIndex) != null) {
                	continue;
                }
            }
            Object parameterValue = WebUtils.getHTTPRequestParameter(req, parameterName);
            if (parameterName.endsWith("_" + reportletIndex)) {
                // The "_n" suffix is stripped from the stored name. Example for index 2: with a=1
                // and a_2=5, "a" is skipped and "a_2" is stored as a=5.
                parameterName = parameterName.substring(0, parameterName.length() - ("_" + reportletIndex).length());
            }
            reportletRequestImp.setParameter(parameterName, parameterValue);
        }
        return reportletRequestImp;
    }
    
    /**
     * 获取浏览器类型BROWSER_IE=0; BROWSER_FIREFOX=1; BROWSER_OPERA=2; BROWSER_NETSCAPE=3;
     * @param req HttpServletRequest  
     * @return 返回获取浏览器类型
     */
    public static int getClientBrowser(HttpServletRequest req) {
    	return getClientBrowser(req.getHeader("user-agent"));
    }
    
    public static int getClientBrowser(String userAgent) {
    	// A missing user-agent header counts as IE.
    	if (userAgent == null) {
    		return BROWSER_IE;
    	}
    	// The checks run in the order Firefox, Opera, Netscape, and the first match wins. Because
    	// the test is indexOf > 0, a name found only at position 0 does not match.
    	if (userAgent.indexOf("Firefox") > 0) {
    		return BROWSER_FIREFOX;
    	} 
    	if (userAgent.indexOf("Opera") > 0) {
    		return BROWSER_OPERA;
    	}
    	if (userAgent.indexOf("Netscape") > 0) {
    		return BROWSER_NETSCAPE;
    	}
    	return BROWSER_IE;
    }
    
    /**
	 * 提交请求启动远程服务
	 * 
	 * @param urlPath
	 * @return InputStream
	 * @throws IOException
	 */
	public static InputStream createRemoteInputStream(String urlPath)
			throws IOException {

		URL clssURL = new URL(urlPath);
		URLConnection conn = clssURL.openConnection();
		// Caching is disabled for both this connection and the default of later connections. The
		// stream opens for reading only.
		conn.setDefaultUseCaches(false);
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(false);
		conn.connect();
		return conn.getInputStream();
	}
	
	public static OutputStream createRemoteOutputStream(String urlPath)
			throws IOException {
		
		URL clssURL = new URL(urlPath);
		
		URLConnection connect = clssURL.openConnection();
		connect.setDefaultUseCaches(false);
		connect.setUseCaches(false);
		connect.setDoInput(true);
		// Output is enabled so the returned stream can send a request body. The caller owns the
		// stream and must close it.
		connect.setDoOutput(true);		
		connect.connect();

		return connect.getOutputStream();	
	}
	
    /**
     * 复制参数，通过这个方法获得从当前报表请求得到的其他参数 
     * @param req HttpServletRequest
     * @return String
     * @throws Exception
     */
    public static String createSessionIDParameterString(HttpServletRequest req) throws Exception{
    	StringBuffer buf = new StringBuffer();
		for (Enumeration parameterNames = req.getParameterNames(); parameterNames.hasMoreElements();) {
			String parameterName = (String) parameterNames.nextElement();
			if(parameterName == null) {
			    continue;
			}
			// The names format, fr_embedded and op are dropped, matched case-insensitively.
			if (    "format".equalsIgnoreCase(parameterName) ||
					"fr_embedded".equalsIgnoreCase(parameterName) ||
					"op".equalsIgnoreCase(parameterName) ) {
			    continue;
			}
			parameterName = WebUtils.getEncodingText(parameterName, req);
			buf.append("&");
			buf.append(parameterName);
			buf.append("=");
			// Every kept parameter adds "&name=value". Only the value is URL-encoded as UTF-8, and
			// a null value becomes the text "null". Example: x=1 gives "&x=1", and a request with
			// no kept parameters gives "".
			buf.append(URLEncoder.encode(WebUtils.getHTTPRequestParameter(req, parameterName) + "", "UTF-8"));
		}			
		return buf.toString();
    }

    /**
     * 获取并保存输入的参数和属性
     * @param req HttpServletRequest
     * @param sessionID String
     * @throws Exception
     */
    public static void saveRequestParamAndAttr(HttpServletRequest req, String sessionID) throws Exception {
        if(sessionID == null) {
            // A null sessionID argument is replaced by the request's "sessionID" parameter. If
            // that is also missing, nothing is saved.
            sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        }
        if(sessionID == null) {
            return;
        }
        // An ID that is not in the global session map returns quietly without an error.
        SessionIDInfor sessionIDInfor = (SessionIDInfor) FRCoreContext.getFRCoreContext().getSessionIDMap().get(sessionID);
        // 已经过期,直接返回
        if(sessionIDInfor == null) {
            return;
        }
        
        Map parameterMap = sessionIDInfor.getParameterMap();

        // collectParameterMap adds into the stored map itself, so the session keeps the merged
        // values. They are then pushed onto every reportlet's parameters.
        WebUtils.collectParameterMap(req, parameterMap);
        applyReportletParamFromSessionIDInfor(sessionIDInfor);
    }

    /*
     * 用SessionIDInfor中保存的参数值重新设置各报表的参数
     */
    private static void applyReportletParamFromSessionIDInfor(SessionIDInfor sessionIDInfor) {
		// Each list entry holds the Parameter array of the reportlet at that index. Null entries
		// are skipped.
		List parameterList = sessionIDInfor.getParamArrayList();
        for(int i=0;i<parameterList.size();i++) {
        	Parameter[] parameters = (Parameter[]) parameterList.get(i);
        	if(parameters != null) {
        		for(int p=0;p<parameters.length;p++) {
        	            Object returnParameterValue = null;
        	            if(i != 0) {
        	                // For reportlet i > 0 the suffixed name is tried first. Example for i
        	                // = 1: "year_1" is looked up, then "year".
        	                returnParameterValue = getSessionIDInforParameter(sessionIDInfor, parameters[p].getName() + "_" + i);
        	            }
        	            if(returnParameterValue == null) {
        	                returnParameterValue = getSessionIDInforParameter(sessionIDInfor, parameters[p].getName());
        	            }
            	        // A parameter is changed only when a value is found, so parameters with no
            	        // stored value keep their current value.
            	        if (returnParameterValue != null) {
                        		parameters[p].setValue(returnParameterValue);
        	            }
        		}
        	}
        }
	}

    /**
     * 向指定URL发送GET方法的请求
     * @param urlAddress 发送请求的URL
     * @return 所代表远程资源的响应结果
     */
	public static String doGet(String urlAddress) {
        StringBuffer sb = new StringBuffer();
        BufferedReader in = null;
        try {
            URL url = new URL(urlAddress);
            in = new BufferedReader(new InputStreamReader(url.openStream()));
            String str;
            while ((str = in.readLine()) != null) {
                // Each non-empty line is appended. If a further line follows, it is appended
                // between two CRLF pairs without its own emptiness test.
                if(!"".equals(str)){
                    sb.append(str);
                    if((str = in.readLine()) != null){
                        sb.append("\r\n");
                        sb.append(str);
                        sb.append("\r\n");
                    }           
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // URL and read failures are printed to stderr. The text read so far, or an empty
            // string, is still returned.
            e.printStackTrace();
        }finally{
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
            }
        }
        // Trimming removes the trailing CRLF the pairing loop leaves behind.
        return sb.toString().trim();
    }

	/**
	 * 向指定 URL 发送POST方法的请求
	 * @param address,data
	 * @return InputStream
	 */
	
	public static InputStream doPostByUrl(String address, String data) throws Exception{
	    InputStream inputStream = null;
	    OutputStreamWriter writer = null;
	    URL url = new URL(address);
	    URLConnection conn = url.openConnection();
	    conn.setDefaultUseCaches(false);
	    conn.setUseCaches(false);
	    conn.setDoOutput(true);
	    conn.setDoInput(true);
	    conn.connect();
	    // The body is written with the platform default charset and flushed before the response
	    // stream is requested. The caller must close the returned stream.
	    writer = new OutputStreamWriter(conn.getOutputStream());
	    writer.write(data);
	    writer.flush();
	    inputStream = conn.getInputStream();
	    if(writer != null) writer.close();
	    return inputStream;
	}	

	public static String checkServer() {
		Registration registration = FRContext.getFRContext().getRegistration();
		if (registration != null) {
			// The checks run only when isRegistrated() returns false. A null registration, or one
			// that reports true, yields "unregistered".
			if (!registration.isRegistrated()) {
				// 版本不一致
				if (!Consts.getVersion().equalsIgnoreCase(registration.getVersion())) {
					return "version";
				}
				// 注册信息不一致
				if (!BaseXMLUtils.checkRegistration(registration)) {
					return "unequal";
				}
				// 解密
				if (!testEncrptText()) {
					return "encrpt"; // 授权文件解密后的信息和本地的信息不一致
				}
				return "success";
			}
		}
		return "unregistered";
	}

	/**
	 * synchronized, so only one thread runs the check at a time. Every exception inside the method
	 * ends in false rather than propagating.
	 */
	public synchronized static boolean testEncrptText() {
		try {

			ServletContext servletContext = FRContext.getFRContext().getServletContext();
			if (servletContext == null) {
				// Without a servlet context the default path cannot be built, so the check fails
				// immediately.
				return false;
			}
			// The decryption key is read as a serialized Key object from a classpath resource and
			// used to set up an AES cipher in decrypt mode.
			ObjectInputStream keyIn = new ObjectInputStream(BaseUtils.readResource("/com/fr/base/core/project/secret.key"));

			Key key = (Key) keyIn.readObject();
			keyIn.close();

			Cipher cipher1 = Cipher.getInstance("AES");
			cipher1.init(Cipher.DECRYPT_MODE, key);
			
			String authorizationFilePath = FRContext.getFRContext().getRegistration().getAuthorizationPath(); 
			// If the registration gives no authorization path, the file is looked for under
			// WEB-INF/resources of the web application's real path.
			if (authorizationFilePath == null) {
				authorizationFilePath = getWebServerRealPath(servletContext)
				+ "WEB-INF" + File.separator + "resources" + File.separator + "FineReport.frx";
			}
			CipherInputStream cipherIn =new CipherInputStream(
			         new FileInputStream(authorizationFilePath), cipher1);

			BufferedReader in = new BufferedReader(new InputStreamReader(cipherIn));
			String str = in.readLine();
			StringBuffer sb = new StringBuffer();
			// All decrypted lines are joined without line breaks before being passed on.
			while (str != null) {
				sb.append(str);
				str = in.readLine();
			}
			String decrpt = RArrayUtils
					.ND(
							"57876521293379318487989304629106083086794228252368934746046858249095250183251277399753871773477556941043500854814239904330480010470437597909717595313597506818092096869963185854700709515032143982472283308529220048000586239095441623342429847430797547692092260752477238147181148816136597228920512406014577446929151757017271749235784742932500961872185046897121108352721295907900437663487423717853202608084127378019621634580179484841867627062467802280043500857246325143967775391252570817105071845485625474893794746333429740001689911750667651451284340213049964768614029996977364493317987605303299999181997031333021789777387",
							"37453649318515808903531576856162717065611773809151249635203608732545158257439158747288725388801820343807675929197606431531981032400932831209682027050439330118138909993994815295156630486585945114589170699269959779296939804134780623443894791862385213766926102282162092767714401305403568501219245891935023775757659416655097500562759687761469281166607678277958789267661489136111879337741975314227697647516091813519149388365215284034560200570251353288200777235475651424639950006433508384015271814095928461085038880569308969207717555002394793432537541345549322379714940988729972178651420586799411511942237231411792126139599",
							sb.toString());

			// The expected value is the machine's MAC address, a fixed word and the registration
			// code, joined in that order. Any difference makes the check fail.
			String registerInforMessage = BaseCoreUtils.GetMacAddress()
					+ "FineReport"
					+ FRContext.getFRContext().getRegistration()
							.getRegistrationCode();
			
			if (!decrpt.equals(registerInforMessage)) {
				in.close();
				cipherIn.close();
				return false;
			}
			return true;

		} catch (Exception e) {
			return false;
		}
	}

	public static String getWebServerRealPath(ServletContext servletContext) {
		
		String realPath = servletContext.getRealPath("/");
		// A separator is added only when the real path lacks a trailing slash or backslash.
		// Example: "/srv/app" becomes "/srv/app/".
		if (!realPath.endsWith("/") && !realPath.endsWith("\\")) {
			realPath += File.separator;
		}
		return realPath;
	}

	
	/**
     * 注册时的控件
     * @param req
     * @param sessionID
     * @return
     */
    public static String writeRegistration(HttpServletRequest req, String sessionID) {
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append("<input type=\"button\" id=\"show-btn1\" ");
		// Button labels come from localized text. The first button opens the op=reg page of this
		// server.
		stringbuffer.append(" value=\"" + Inter.getLocText("Registration-Register_product_on_line") + "\"");
		stringbuffer.append(" onClick=\"javascript:");
		stringbuffer.append(" window.location='" + createHttpURL(req) + "?op=reg';");
		stringbuffer.append(" \"");
		stringbuffer.append("  />");
		stringbuffer.append(" <input type=\"button\" id=\"show-btn2\" ");
		stringbuffer.append(" value=\"" + Inter.getLocText("Registration-Use_Authorization_File") + "\" ");
		// The second button calls showDialogButtonAction with a dialog URL that carries the given
		// sessionID.
		stringbuffer.append(" onClick=\"showDialogButtonAction('" + createHttpURL(req)
				+ "?op=dialog_localAuthorizationFile&&sessionID=" + sessionID + "');\" ");
		stringbuffer.append("/>");
		return stringbuffer.toString();
	}
	
	   /**
     * 在线注册 判断远程主机是否有效
     * @param url
     * @return
     */
    public static boolean testRemoteHost(String url){
    	boolean isknownHost=false;
    	 try {
             // The argument is resolved as a host name. Only an UnknownHostException is caught
             // here, and it yields false.
             InetAddress.getByName(url);
             isknownHost=true;
         } catch (UnknownHostException ex) {
        	 //未知host
         }
    	 return isknownHost;
    }

}

/*
 * Checks that WebUtils.getEncodingText repairs text a container decoded as ISO-8859-1 when the
 * bytes were UTF-8. It uses a proxy request whose every method returns null, so no character
 * encoding is declared. The locale is global in FRContext, hence it is restored in finally.
 */
package com.fr.web.core;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.fr.base.FRContext;

public class WebUtilsTest {
	@Test
	public void chineseTextSentAsUtf8IsKeptUnderTheChineseLocale() throws Exception {
		// a request without a character encoding: the container reads the UTF-8 bytes as ISO-8859-1
		HttpServletRequest req = (HttpServletRequest)Proxy.newProxyInstance(WebUtilsTest.class.getClassLoader(),
			new Class[] {HttpServletRequest.class}, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					return null;
				}
			});
		Locale oldLocale = FRContext.getFRContext().getLocale();
		FRContext.getFRContext().setLocale(Locale.CHINA);
		try {
			String chinese = "\u4e2d\u6587";
			// The two characters become six UTF-8 bytes, which read back as six Latin-1
			// characters; the helper must turn those into the original two.
			assertEquals(chinese, WebUtils.getEncodingText(new String(chinese.getBytes("UTF-8"), "ISO-8859-1"), req));
		} finally {
			FRContext.getFRContext().setLocale(oldLocale);
		}
	}
}

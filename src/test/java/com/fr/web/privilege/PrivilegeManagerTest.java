/*
 * Loads the demo privilege.xml into a PrivilegeManager and checks which reportlets each role may
 * reach, using requests faked by dynamic proxies. The env home points at the webapp's WEB-INF only
 * while the file is read, and it is restored in finally even when reading fails. Each check builds
 * a fresh request whose session holds the role under REPORTLET_ROLE and whose op parameter is
 * either given or null.
 */
package com.fr.web.privilege;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import com.fr.util.Consts;

public class PrivilegeManagerTest {
	@Test
	public void demoRolesSeeTheirReportletsOnly() throws Exception {
		String oldHome = Consts.getEnvHome();
		Consts.setEnvHome("src/main/webapp/WEB-INF");
		PrivilegeManager manager = new PrivilegeManager();
		manager.setFileName("privilege.xml");
		try {
			assertTrue(manager.readXMLFile());
		} finally {
			Consts.setEnvHome(oldHome);
		}
		assertTrue(manager.hasReportletAcessPrivilege(request("guest", null), "/demo/", true));
		assertTrue(manager.hasReportletAcessPrivilege(request("guest", null), "/demo/sales.cpt", false));
		// the role list of model.cpt names only the manager
		assertFalse(manager.hasReportletAcessPrivilege(request("guest", null), "/demo/model.cpt", false));
		assertTrue(manager.hasReportletAcessPrivilege(request("manager", null), "/demo/model.cpt", false));
		// With op=write the guest is refused sales.cpt, which it may open otherwise, while the
		// manager is allowed.
		assertFalse(manager.hasReportletAcessPrivilege(request("guest", "write"), "/demo/sales.cpt", false));
		assertTrue(manager.hasReportletAcessPrivilege(request("manager", "write"), "/demo/sales.cpt", false));
		// A session with no role is refused even a reportlet the guest may open.
		assertFalse(manager.hasReportletAcessPrivilege(request(null, null), "/demo/sales.cpt", false));
	}

	// a request whose session holds the role, as ReportDispatcher puts it
	private static HttpServletRequest request(String role, String op) {
		// The session proxy answers getAttribute from sessionMap, the request proxy answers
		// getSession and getParameter, and every other method on either returns null.
		final Map sessionMap = new HashMap();
		sessionMap.put("REPORTLET_ROLE", role);
		final Map parameterMap = new HashMap();
		parameterMap.put("op", op);
		final HttpSession session = (HttpSession)Proxy.newProxyInstance(PrivilegeManagerTest.class.getClassLoader(),
			new Class[] {HttpSession.class}, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					return "getAttribute".equals(method.getName()) ? sessionMap.get(args[0]) : null;
				}
			});
		return (HttpServletRequest)Proxy.newProxyInstance(PrivilegeManagerTest.class.getClassLoader(),
			new Class[] {HttpServletRequest.class}, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					if("getSession".equals(method.getName())) {
						return session;
					}
					return "getParameter".equals(method.getName()) ? parameterMap.get(args[0]) : null;
				}
			});
	}
}

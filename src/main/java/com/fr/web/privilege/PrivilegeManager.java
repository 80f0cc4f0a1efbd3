/*
 * Holds role-based access rules that readXML fills from, and writeXML writes back to, an XML file.
 * Three maps share the state: roles to allowed operations, file reportlets to roles, and directory
 * reportlets to roles. hasReportletAcessPrivilege checks a request against them: the role comes
 * from the REPORTLET_ROLE parameter (anonymous if absent), must be a known role listed for the
 * reportlet, and its operations must include "write" for op=write or "view" otherwise. With custom
 * privilege off, every request is allowed.
 */
package com.fr.web.privilege;

import com.fr.base.BaseUtils;
import com.fr.base.XMLFileManager;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 管理权限 权限数据都保存在这儿
 *
 */
public class PrivilegeManager extends XMLFileManager {


	//是否使用自定义权限
	private boolean useCustomPrivilege = false;
	//角色与操作的Map,key为String对象，代表角色，value为List对象，里面是String对象，代表操作
	private Map roleMap = new HashMap();

	//reportlet对应的角色List,key为String对象，代表reportlet,value为List对象，里面是String对象，代表角色。
	private Map reportletRolesMap = new HashMap();

	//reportlet对应的角色List,key为String对象，代表reportlet的目录,value为List对象，里面是String对象，代表角色。
	private Map reportletDirRolesMap = new HashMap();
	
	/**
	 * 设置是否使用自定义权限
	 */
	public void setCustomPrivilege(boolean customPrivilege) {
		this.useCustomPrivilege = customPrivilege;
	}
	
	/**
	 * 是否使用自定义权限
	 */
	public boolean useCustomPrivilege() {
		return useCustomPrivilege;
	}
	
	/**
	 * 设置角色对应的Map
	 */
	public void setRoleMap(Map  roleMap) {
		// The map is kept by reference, so later changes by the caller affect checks; with a null
		// map, every check is denied while custom privilege is on.
		this.roleMap = roleMap;
	}
	
	/**
	 * 得到角色对应的Map
	 */
	public Map getRoleMap() {
		return this.roleMap;
	}
	
	/**
	 * 清空所有的角色
	 */
	public void clearAllRoles() {
		// With custom privilege on, every check is denied afterwards, because no role is known.
		this.roleMap.clear();
	}


	/**
	 * 设置reportlet对应的角色List的Map
	 */
	public void setReportletRolesMap(Map reportletRolesMap){
		this.reportletRolesMap = reportletRolesMap;
	}

	/**
	 * 得到reportlet对应的角色List的Map
	 */
	public Map getReportletRolesMap(){
		return this.reportletRolesMap;
	}


	/**
	 * 清空所有的reportlet权限
	 */
	public void clearAllReportletRoles() {
		// Only file entries are cleared; reportletDirRolesMap keeps its entries.
		this.reportletRolesMap.clear();
	}
	
	/**
	 * 决定一个角色与多个操作相匹配。
	 */
	public boolean hasReportletAcessPrivilege(HttpServletRequest req, 
		String reportlet, boolean isDirectory) {

		// Custom privilege off, or a null reportlet, grants access before any role is read.
		if(!this.useCustomPrivilege){
			return true;
		}

		if (reportlet == null){
			return true;
		}

		String role = createRole(req);
		// The role must be a key of roleMap even if its operation list is null; an unknown role is
		// denied.
		if (this.roleMap != null && this.roleMap.containsKey(role)) {

			List roleList = null;

			// The path is matched exactly against the chosen map, never as a prefix.
			if (isDirectory) {
				roleList = (List) this.reportletDirRolesMap.get(reportlet);
			} else {
				roleList = (List) this.reportletRolesMap.get(reportlet);
			}

			if (roleList != null && roleList.contains(role)) {
				String op = null;
				try {
					// A failure reading op is swallowed and treated as no op, which leads to the
					// view check.
					op = WebUtils.getHTTPRequestParameter(req, "op");
				} catch (Exception e) {
				}
				List privilegeList = (List) this.roleMap.get(role);

				//如果找不到角色对应的操作
				if (privilegeList == null) {
					return false;
				}

				// Only op=write needs "write"; any other op, or none, needs "view". Example:
				// privileges [view] with op=write is denied, and [write] without op is denied too.
				if (op != null && "write".equals(op)) {
					if (privilegeList != null && privilegeList.contains("write")){
						return true;
					}

					return false;
				}

				if (privilegeList != null && privilegeList.contains("view")){
					return true;
				}

				return false;
			}
		}

		return false;
	}
	
	
	/**
	 * 从request中读取角色信息，没有时为anonymous
	 */
	private String createRole(HttpServletRequest req) {
		String role = null;
		try {
			role = WebUtils.getHTTPRequestParameter(req, "REPORTLET_ROLE");
		} catch (Exception e) {
		}

		// Any exception reading the parameter is treated like a missing one and gives the
		// anonymous role.
		return (role == null ? "anonymous" : role);
	}
	


	/* (non-Javadoc)
	 * @see com.fr.base.XMLFileManager#readXML(org.w3c.dom.Element)
	 */
	public void readXML(Element element) {
		String tmpVal = null;
		// Boolean.valueOf turns on custom privilege only for "true" (any case); a missing
		// attribute keeps the current setting.
		if ((tmpVal = BaseUtils.getAttrValue(element, "useCustom")) != null) {
			setCustomPrivilege(Boolean.valueOf(tmpVal).booleanValue());
		}
		
        // Only direct Roles and Reportlets children are read; entries are merged into the existing
        // maps, so reading twice without clearing accumulates them.
        NodeList nodeList = element.getChildNodes();

		for (int i = 0, length = nodeList.getLength(); i < length; i++) {
			Node node = nodeList.item(i);

			if (node instanceof Element) {
				Element tmpElem = (Element) node;
				String tagName = tmpElem.getTagName();
				
				// 得到每个角色对应的操作
				if ("Roles".equals(tagName)) {
					readRoleXML(tmpElem);
				// 得到每个Reportlet对应的角色的Map
				} else if ("Reportlets".equals(tagName)) {
					readReportletRolesMap(tmpElem);
				}
			}
		}
	}


	/**
	 * Each Role gives a rolename and comma-separated privileges, trimmed and deduplicated within
	 * the element: privileges="view, write,view" gives [view, write]. A Role without rolename is
	 * dropped; a repeated rolename appends with addAll, which can bring duplicates across
	 * elements.
	 */
	private void readRoleXML(Element element) {
		NodeList nodeList = element.getChildNodes();

		if (this.roleMap == null) {
			this.roleMap = new HashMap();
		}

		for (int i = 0, length = nodeList.getLength(); i < length; i++) {
			Node node = nodeList.item(i);

			if (node instanceof Element) {
				Element tmpElem = (Element) node;
				String tagName = tmpElem.getTagName();
				if ("Role".equals(tagName)) {
					String roleName = null;
					List privilegeList = new ArrayList();
					String tmpVal = null;
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "rolename")) != null) {
						roleName = tmpVal;
					}
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "privileges")) != null) {
						String[] roleArray = tmpVal.split(",");
						int size = roleArray.length;
						for (int j = 0; j < size; j++) {
							if (!privilegeList.contains(roleArray[j].trim())){
								privilegeList.add(roleArray[j].trim());
							}
						}
					}
					
					if (roleName != null) {
						if (this.roleMap.containsKey(roleName)
						        && this.roleMap.get(roleName) != null) {
							((List) this.roleMap.get(roleName)).addAll(privilegeList);
						} else {
							this.roleMap.put(roleName, privilegeList);
						}
					}	
				}
			}
		}
	}


	/**
	 * Each Reportlet gives a path, a type defaulting to "file" and comma-separated roles, trimmed
	 * and deduplicated like privileges. "file" goes to reportletRolesMap and "directory" to
	 * reportletDirRolesMap; a missing path or any other type is ignored.
	 */
	private void readReportletRolesMap(Element element) {
		NodeList nodeList = element.getChildNodes();

		if (this.reportletRolesMap == null) {
			this.reportletRolesMap = new HashMap();
		}

		for (int i = 0, length = nodeList.getLength(); i < length; i++) {
			Node node = nodeList.item(i);

			if (node instanceof Element) {
				Element tmpElem = (Element) node;
				String tagName = tmpElem.getTagName();

				if ("Reportlet".equals(tagName)) {
					String reportlet = null;

					String type = "file";

					List roleList = new ArrayList();

					String tmpVal = null;
					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "path")) != null) {
						reportlet = tmpVal;
					}

					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "type")) != null) {
						type = tmpVal;
					}

					if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "roles")) != null) {
						String[] roleArray = tmpVal.split(",");
						int size = roleArray.length;
						for (int j = 0; j < size; j++) {
							if (!roleList.contains(roleArray[j].trim())){
								roleList.add(roleArray[j].trim());
							}
						}
					}

					if (reportlet != null) {
						if (type.equals("file")) {
							if (this.reportletRolesMap.containsKey(reportlet)
							        && this.reportletRolesMap.get(reportlet) != null) {
								((List) this.reportletRolesMap.get(reportlet)).addAll(roleList);
							} else {
								this.reportletRolesMap.put(reportlet, roleList);
							}
						} else if (type.equals("directory")) {
							if (this.reportletDirRolesMap == null) {
								this.reportletDirRolesMap = new HashMap();
							}
							if (this.reportletDirRolesMap.containsKey(reportlet)
							        && this.reportletDirRolesMap.get(reportlet) != null) {
								((List) this.reportletDirRolesMap.get(reportlet)).addAll(roleList);
							} else {
								this.reportletDirRolesMap.put(reportlet, roleList);
							}
						}
					}
				}
			}
		}
	}


	// 将权限文件写出来
	/* (non-Javadoc)
	 * @see com.fr.base.XMLFileManager#writeXML(java.io.PrintWriter)
	 */
	public void writeXML(PrintWriter writer) {
		
		// Writes the Roles block, then a Reportlets block of directory entries, then one of file
		// entries; readXML reads every Reportlets element and sorts entries back by their type
		// attribute.
		writer.println("<Privilege useCustom=\"" + useCustomPrivilege() + "\">");

		if (this.roleMap != null) {
			writer.println("<Roles>");
			Iterator rnIterator = this.roleMap.keySet().iterator();
			while (rnIterator.hasNext()) {
				String roleName = (String) rnIterator.next();

				// Lists are joined with bare commas, which the split and trim in the readers undo;
				// a null list writes an empty attribute.
				writer.print("<Role rolename=\"" + roleName + "\" privileges=\"");
				List privilegeList = (List) this.roleMap.get(roleName);
				if (privilegeList != null) {
					int size = privilegeList.size();
					for (int i = 0; i < size; i++) {
						if (i == 0) {
							writer.print(privilegeList.get(i));
						} else {
							writer.print("," + privilegeList.get(i));
						}
					}
				}
				writer.println("\" />");
			}
			writer.println("</Roles>");
		}

		if (this.reportletDirRolesMap != null) {
			writer.println("<Reportlets>");
			Iterator rIterator = this.reportletDirRolesMap.keySet().iterator();
			while (rIterator.hasNext()) {
				String reportlet = (String) rIterator.next();

				writer.print("<Reportlet path=\"" + reportlet + "\" type=\"directory\" roles=\"");
				List roleList = (List) this.reportletDirRolesMap.get(reportlet);
				if (roleList != null) {
					int rSize = roleList.size();
					for (int j = 0; j < rSize; j++) {
						if (j == 0) {
							writer.print(roleList.get(j));
						} else {
							writer.print("," + roleList.get(j));
						}
					}
				}
				writer.println("\" />");
			}
			writer.println("</Reportlets>");
		}

		if (this.reportletRolesMap != null) {
			writer.println("<Reportlets>");
			Iterator rIterator = this.reportletRolesMap.keySet().iterator();
			while (rIterator.hasNext()) {
				String reportlet = (String) rIterator.next();

				writer.print("<Reportlet path=\"" + reportlet + "\" type=\"file\" roles=\"");
				List roleList = (List) this.reportletRolesMap.get(reportlet);
				if (roleList != null) {
					int rSize = roleList.size();
					for (int j = 0; j < rSize; j++) {
						if (j == 0) {
							writer.print(roleList.get(j));
						} else {
							writer.print("," + roleList.get(j));
						}
					}
				}
				writer.println("\" />");
			}
			writer.println("</Reportlets>");
		}

		writer.println("</Privilege>");
	}


}

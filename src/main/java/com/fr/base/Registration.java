package com.fr.base;

import java.io.PrintWriter;

import org.w3c.dom.Element;

import com.fr.base.core.BaseXMLUtils;

/**
 * The registration of this server, kept in WEB-INF/resources/registration.xml: project, company,
 * version, concurrency, registration code and the path of the authorization file.
 */
public class Registration extends XMLFileManager {
	private String projectName = null;
	private String companyName = null;
	private String version = null;
	private int concurrency = 0;
	private String registrationCode = null;
	private String authorizationPath = null;

	public String fileName() {
		return "registration.xml";
	}

	/**
	 * True while the server runs unregistered, which is how both readers take it: they add the
	 * purchase footer and banner then. It is false only for a registration that checkRegistration
	 * accepts, and none does (no product key ships).
	 */
	public boolean isRegistrated() {
		return !BaseXMLUtils.checkRegistration(this);
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * The registered number of sessions at once; 0 for no limit.
	 */
	public int getConcurrency() {
		return concurrency;
	}

	public void setConcurrency(int concurrency) {
		this.concurrency = concurrency;
	}

	public String getRegistrationCode() {
		return registrationCode;
	}

	public void setRegistrationCode(String registrationCode) {
		this.registrationCode = registrationCode;
	}

	/**
	 * The authorization file's path; null for the default file under WEB-INF/resources.
	 */
	public String getAuthorizationPath() {
		return authorizationPath;
	}

	public void setAuthorizationPath(String authorizationPath) {
		this.authorizationPath = authorizationPath;
	}

	public void readXML(Element element) {
		projectName = BaseUtils.getAttrValue(element, "projectName");
		companyName = BaseUtils.getAttrValue(element, "companyName");
		version = BaseUtils.getAttrValue(element, "version");
		concurrency = BaseUtils.getAttrValue(element, "concurrency", 0);
		registrationCode = BaseUtils.getAttrValue(element, "registrationCode");
		authorizationPath = BaseUtils.getAttrValue(element, "authorizationPath");
	}

	public void writeXML(PrintWriter writer) {
		writer.print("<Registration concurrency=\"" + concurrency + "\"");
		writeAttr(writer, "projectName", projectName);
		writeAttr(writer, "companyName", companyName);
		writeAttr(writer, "version", version);
		writeAttr(writer, "registrationCode", registrationCode);
		writeAttr(writer, "authorizationPath", authorizationPath);
		writer.println("/>");
	}

	private static void writeAttr(PrintWriter writer, String name, String value) {
		if(value != null) {
			writer.print(" " + name + "=\"" + BaseXMLUtils.xmlAttrEncode(value) + "\"");
		}
	}
}

/*
 * Keeps how a report shows in the browser and reads and writes it as one ReportWebAttr element.
 * The constructor points every toolbar icon at its built-in image path. readXML then replaces only
 * the icons named in Icon children, and writeXML writes only the icons that differ from that path,
 * so a round trip leaves unchanged icons at their defaults. Button visibility is kept as booleans
 * and stored in XML as one string of digits. clone copies the visibility and icon arrays but not
 * the objects inside them.
 */
package com.fr.report;

import java.awt.Image;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.core.ToolbarIconNameImage;

/**
 * The page in the browser: title, toolbar (its place, 1 north, 2 west, 3 south, 4 east; text and
 * icons; which buttons show; each button's icon, a resource path or a ToolbarIconNameImage),
 * printers and mail settings. XML: &lt;ReportWebAttr ...&gt; with &lt;Icon name=".." path=".."/&gt;
 * (or iconName and the PNG in Base64), &lt;Printer&gt; and &lt;PrinterGroup&gt; children.
 */
public class ReportWebAttr implements XMLable, java.io.Serializable {
	/**
	 * The order fixes each icon's index in icons, and the getters read fixed positions: for
	 * example, getPdfIconObject reads index 7, which is "pdf". Reordering this array would give
	 * every getter a different icon.
	 */
	private static final String[] ICON_NAMES = {"first", "previous", "next", "last", "pageSetup", "pdfPrint", "serverPrint", "pdf",
		"excel", "export", "email"};

	private String title = null;
	private boolean specifiedToolbar = false;
	private int toolbarPosition = 1;
	private boolean textVisible = true;
	private boolean iconVisible = true;
	// pageSetup, printClient, print, PDF, Excel, export, email
	private boolean[] shows = {true, true, true, true, true, true, true};
	/**
	 * Each slot holds either a String resource path or a ToolbarIconNameImage carrying its own
	 * image bytes; writeXML tells the two apart with instanceof.
	 */
	private Object[] icons = new Object[ICON_NAMES.length];
	private String[] printers = null;
	private String[] printerGroups = null;
	private String mailHost = null;
	private String user = null;
	private String password = null;
	private String fromEmailAddress = null;

	public ReportWebAttr() {
		for(int i = 0; i < ICON_NAMES.length; i++) {
			// For example, index 0 becomes "/com/fr/web/images/first.png"; writeXML compares
			// against this same string to decide whether to write the icon.
			icons[i] = "/com/fr/web/images/" + ICON_NAMES[i] + ".png";
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isSpecifiedToolbar() {
		return specifiedToolbar;
	}

	public void setSpecifiedToolbar(boolean specifiedToolbar) {
		this.specifiedToolbar = specifiedToolbar;
	}

	public int getToolbarPosition() {
		return toolbarPosition;
	}

	public boolean isTextVisible() {
		return textVisible;
	}

	public boolean isIconVisible() {
		return iconVisible;
	}

	public boolean isShowPageSetup() {
		return shows[0];
	}

	public boolean isShowPrintClient() {
		return shows[1];
	}

	public boolean isShowPrint() {
		return shows[2];
	}

	public boolean isShowPDF() {
		return shows[3];
	}

	public boolean isShowExcel() {
		return shows[4];
	}

	public boolean isShowExport() {
		return shows[5];
	}

	public boolean isShowEmail() {
		return shows[6];
	}

	public Object getFirstIconObject() {
		return icons[0];
	}

	public Object getPreviousIconObject() {
		return icons[1];
	}

	public Object getNextIconObject() {
		return icons[2];
	}

	public Object getLastIconObject() {
		return icons[3];
	}

	public Object getPageSetupIconObject() {
		return icons[4];
	}

	public Object getPdfPrintIconObject() {
		return icons[5];
	}

	public Object getServerPrintIconObject() {
		return icons[6];
	}

	public Object getPdfIconObject() {
		return icons[7];
	}

	public Object getExcelIconObject() {
		return icons[8];
	}

	public Object getExportIconObject() {
		return icons[9];
	}

	public Object getEmailIconObject() {
		return icons[10];
	}

	/**
	 * The picture of the icon of its own with that name; null when there is none.
	 */
	public Image getToolbarIconImage(String iconName) {
		for(int i = 0; i < icons.length; i++) {
			// Only icons of the ToolbarIconNameImage kind are searched, and names are compared
			// without regard to case; the first match wins, and a null name matches nothing.
			if(icons[i] instanceof ToolbarIconNameImage && ((ToolbarIconNameImage)icons[i]).getIconName().equalsIgnoreCase(iconName)) {
				return ((ToolbarIconNameImage)icons[i]).getImage();
			}
		}
		return null;
	}

	public String[] getPrinters() {
		return printers;
	}

	public String[] getPrinterGroups() {
		return printerGroups;
	}

	public String getMailHost() {
		return mailHost;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getFromEmailAddress() {
		return fromEmailAddress;
	}

	public void readXML(Element element) {
		title = BaseUtils.getAttrValue(element, "title");
		specifiedToolbar = BaseUtils.getAttrValue(element, "specifiedToolbar", false);
		toolbarPosition = BaseUtils.getAttrValue(element, "toolbarPosition", 1);
		textVisible = BaseUtils.getAttrValue(element, "textVisible", true);
		iconVisible = BaseUtils.getAttrValue(element, "iconVisible", true);
		String show = BaseUtils.getAttrValue(element, "show");
		// Reads one flag per character, where '1' means shown and any other character means
		// hidden. Extra characters are ignored, and missing ones leave their flags as they were;
		// for example, show="101" hides only the second flag and keeps the last four.
		for(int i = 0; show != null && i < shows.length && i < show.length(); i++) {
			shows[i] = show.charAt(i) == '1';
		}
		mailHost = BaseUtils.getAttrValue(element, "mailHost");
		user = BaseUtils.getAttrValue(element, "user");
		password = BaseUtils.getAttrValue(element, "password");
		fromEmailAddress = BaseUtils.getAttrValue(element, "from");
		// Printer and PrinterGroup children are gathered in document order, since they may appear
		// any number of times among the other children.
		List printerList = new ArrayList();
		List groupList = new ArrayList();
		List children = BaseUtils.getChildElements(element);
		for(int i = 0; i < children.size(); i++) {
			Element child = (Element)children.get(i);
			String name = child.getTagName();
			if("Printer".equals(name)) {
				printerList.add(BaseUtils.getElementValue(child));
			} else if("PrinterGroup".equals(name)) {
				groupList.add(BaseUtils.getElementValue(child));
			} else if("Icon".equals(name)) {
				for(int j = 0; j < ICON_NAMES.length; j++) {
					// An Icon whose name is not in ICON_NAMES matches no index and is ignored.
					if(ICON_NAMES[j].equals(BaseUtils.getAttrValue(child, "name"))) {
						String path = BaseUtils.getAttrValue(child, "path");
						// A path attribute takes priority; without one, the element's text is
						// trimmed and Base64-decoded into the image bytes, which are paired with
						// the iconName attribute.
						icons[j] = path != null ? (Object)path : new ToolbarIconNameImage(BaseUtils.getAttrValue(child, "iconName"),
							Base64.getDecoder().decode(BaseUtils.getElementValue(child).trim()));
					}
				}
			}
		}
		// An empty list becomes null rather than an empty array, which is the same value the
		// getters return before any printer is read.
		printers = printerList.isEmpty() ? null : (String[])printerList.toArray(new String[printerList.size()]);
		printerGroups = groupList.isEmpty() ? null : (String[])groupList.toArray(new String[groupList.size()]);
	}

	public void writeXML(PrintWriter writer) {
		StringBuffer show = new StringBuffer();
		for(int i = 0; i < shows.length; i++) {
			// For example, the default flags give show="1111111"; the string always has one
			// character per entry of shows.
			show.append(shows[i] ? '1' : '0');
		}
		writer.print("<ReportWebAttr specifiedToolbar=\"" + specifiedToolbar + "\" toolbarPosition=\"" + toolbarPosition
			+ "\" textVisible=\"" + textVisible + "\" iconVisible=\"" + iconVisible + "\" show=\"" + show + "\"");
		// These optional attributes are written only when non-null and are attribute-encoded; the
		// fixed attributes before them are numbers or booleans, which the code writes without
		// encoding.
		writeAttr(writer, "title", title);
		writeAttr(writer, "mailHost", mailHost);
		writeAttr(writer, "user", user);
		writeAttr(writer, "password", password);
		writeAttr(writer, "from", fromEmailAddress);
		writer.println(">");
		for(int i = 0; i < ICON_NAMES.length; i++) {
			if(icons[i] instanceof ToolbarIconNameImage) {
				ToolbarIconNameImage icon = (ToolbarIconNameImage)icons[i];
				writer.println("<Icon name=\"" + ICON_NAMES[i] + "\" iconName=\"" + BaseXMLUtils.xmlAttrEncode(icon.getIconName())
					+ "\"><![CDATA[" + Base64.getEncoder().encodeToString(icon.getImageBytes()) + "]]></Icon>");
			} else if(!("/com/fr/web/images/" + ICON_NAMES[i] + ".png").equals(icons[i])) {
				writer.println("<Icon name=\"" + ICON_NAMES[i] + "\" path=\"" + BaseXMLUtils.xmlAttrEncode((String)icons[i]) + "\"/>");
			}
		}
		for(int i = 0; printers != null && i < printers.length; i++) {
			writer.println("<Printer><![CDATA[" + printers[i] + "]]></Printer>");
		}
		for(int i = 0; printerGroups != null && i < printerGroups.length; i++) {
			writer.println("<PrinterGroup><![CDATA[" + printerGroups[i] + "]]></PrinterGroup>");
		}
		writer.println("</ReportWebAttr>");
	}

	private static void writeAttr(PrintWriter writer, String name, String value) {
		if(value != null) {
			writer.print(" " + name + "=\"" + BaseXMLUtils.xmlAttrEncode(value) + "\"");
		}
	}

	public Object clone() throws CloneNotSupportedException {
		ReportWebAttr attr = (ReportWebAttr)super.clone();
		// The arrays are cloned so the copy's flags and icon slots can change independently, while
		// the icon objects and the printer arrays stay shared.
		attr.shows = shows.clone();
		attr.icons = icons.clone();
		return attr;
	}
}

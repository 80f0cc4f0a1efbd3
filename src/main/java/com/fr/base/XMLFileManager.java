package com.fr.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.w3c.dom.Document;

import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.util.Consts;

/**
 * A manager kept in one XML file under WEB-INF/resources. A missing file leaves the defaults.
 */
public abstract class XMLFileManager {
	private String fileName;

	/**
	 * The file's name under WEB-INF/resources.
	 */
	public String fileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public abstract void readXML(org.w3c.dom.Element element);

	public abstract void writeXML(PrintWriter writer);

	public File getXMLFile() {
		return new File(new File(Consts.getEnvHome(), "resources"), fileName());
	}

	/**
	 * Reads the file, if there is one; returns whether it was read.
	 */
	public boolean readXMLFile() {
		File file = getXMLFile();
		if(!file.exists()) {
			return false;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				Document doc = BaseCoreUtils.parseXML(in, "UTF-8");
				readXML(doc.getDocumentElement());
			} finally {
				in.close();
			}
			return true;
		} catch(Exception e) {
			FRCoreContext.log(e);
			return false;
		}
	}

	public boolean saveXMLFile() {
		File file = getXMLFile();
		file.getParentFile().mkdirs();
		try {
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			writeXML(writer);
			writer.close();
			return true;
		} catch(Exception e) {
			FRCoreContext.log(e);
			return false;
		}
	}
}

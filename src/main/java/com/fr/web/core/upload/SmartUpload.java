package com.fr.web.core.upload;

import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Reads a multipart (file upload) request: its files and its other fields.
 */
public class SmartUpload {
	private HttpServletRequest request;
	private SmartFiles files = new SmartFiles();
	private SmartRequest smartRequest = new SmartRequest();

	public void initialize(ServletContext servletContext, HttpServletRequest req, HttpServletResponse res) {
		this.request = req;
	}

	/**
	 * Parses the request; a file field where no file was chosen is left out.
	 */
	public void upload() throws Exception {
		List items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);
		for(int i = 0; i < items.size(); i++) {
			FileItem item = (FileItem)items.get(i);
			if(item.isFormField()) {
				smartRequest.putParameter(item.getFieldName(), item.getString("UTF-8"));
			} else if(item.getName() != null && item.getName().length() > 0) {
				files.addFile(new SmartFile(item.get()));
			}
		}
	}

	public SmartFiles getFiles() {
		return files;
	}

	public SmartRequest getRequest() {
		return smartRequest;
	}
}

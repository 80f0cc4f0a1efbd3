package com.fr.web.core.upload;

import java.util.ArrayList;
import java.util.List;

/**
 * The files of an upload, in the order they came.
 */
public class SmartFiles {
	private List fileList = new ArrayList();

	void addFile(SmartFile file) {
		fileList.add(file);
	}

	public int getCount() {
		return fileList.size();
	}

	public SmartFile getFile(int index) {
		return (SmartFile)fileList.get(index);
	}
}

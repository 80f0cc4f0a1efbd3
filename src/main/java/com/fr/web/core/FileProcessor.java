/*
 * Serves file requests against the web application's root directory, choosing by the "op"
 * parameter among reading a file, listing a folder and writing a file. Each handler appends the
 * "path" parameter to realRootPath and passes the result to isInsideRoot, which compares canonical
 * forms, before touching the file; a target outside the root gets an empty response. An
 * unrecognised or missing op writes nothing.
 */
package com.fr.web.core;

import com.fr.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Arrays;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileProcessor {

	private FileProcessor() {
	
	}

	public static void dealWithRequest(HttpServletRequest httpServletRequet,
			HttpServletResponse httpServletResponse, String realRootPath)
			throws IOException, ServletException {
		String op=httpServletRequet.getParameter("op");
System.err.println("op="+op);
		if("fr_file_open".equals(op)){
			openFile(httpServletRequet, httpServletResponse, realRootPath);
		}else if("fr_file_list".equals(op)){
			listDirectory(httpServletRequet, httpServletResponse, realRootPath);
		}else if("fr_file_save".equals(op)){
			saveFile(httpServletRequet, httpServletResponse, realRootPath);
		}
		
	}

	/**
	 * 打开报表模板文件 
	 * @param httpServletRequet
	 * @param httpServletResponse
	 * @param realRootPath java web应用真实目录，用于设置CLASSPATH
	 * @throws IOException
	 */
	private static void openFile(HttpServletRequest httpServletRequet,
			HttpServletResponse httpServletResponse, String realRootPath)
			throws IOException {
		
		httpServletResponse.setContentType("text/plain");
		
		String path=httpServletRequet.getParameter("path");
		// The path is appended with no separator added, so it must start with one: root "/srv/app"
		// plus "a.cpt" gives "/srv/appa.cpt", which lies outside the root and is refused.
		File tmplateFile = new File(realRootPath+path);
		if (!isInsideRoot(tmplateFile, realRootPath)) {
			return;
		}
		Utils.copyBinaryTo(tmplateFile, httpServletResponse.getOutputStream());
		
	}
	
	/**
	 * 查看报表晒目录下的文件
	 * @param httpServletRequet
	 * @param httpServletResponse
	 * @param realRootPath java web应用真实目录，用于设置CLASSPATH
	 * @throws IOException
	 */
	private static void listDirectory(HttpServletRequest httpServletRequet,
			HttpServletResponse httpServletResponse, String realRootPath)
			throws IOException {
		httpServletResponse.setContentType("text/plain;charset=UTF-8");
		String path=httpServletRequet.getParameter("path");
		File directory = new File(realRootPath+(path == null ? "" : path));
		// list returns null when the target is not a directory or cannot be read, and the handler
		// then writes nothing.
		String[] names = directory.list();
		if (names == null || !isInsideRoot(directory, realRootPath)) {
			return;
		}
		// Sorting uses String order, so uppercase names come before lowercase ones.
		Arrays.sort(names);
		// one name a line; a folder's name ends with "/"
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(httpServletResponse.getOutputStream(), "UTF-8"));
		for (int i = 0; i < names.length; i++) {
			writer.println(new File(directory, names[i]).isDirectory() ? names[i] + "/" : names[i]);
		}
		writer.flush();
	}
	
	/**
	 * 保存报表模板文件
	 * @param httpServletRequet
	 * @param httpServletResponse
	 * @param realRootPath java web应用真实目录，用于设置CLASSPATH
	 * @throws IOException
	 */
	private static void saveFile(HttpServletRequest httpServletRequet,
			HttpServletResponse httpServletResponse, String realRootPath)
			throws IOException {

		try{
			String path=httpServletRequet.getParameter("path");
System.err.println("path="+path);
			File tmplateFile = new File(realRootPath+path);
System.err.println("tmplateFile="+tmplateFile);
			if (!isInsideRoot(tmplateFile, realRootPath)) {
				return;
			}
			// The stream replaces an existing file or creates a new one, but does not create
			// missing parent folders; it is closed even when the copy fails.
			FileOutputStream out = new FileOutputStream(tmplateFile);
			try {
				Utils.copyBinaryTo(httpServletRequet.getInputStream(), out);
			} finally {
				out.close();
			}
		}catch(Exception exp){
			exp.printStackTrace();
			throw exp;
		}
	}

	/**
	 * 判断文件是否位于应用目录之内，防止通过"../"访问目录之外的文件
	 */
	private static boolean isInsideRoot(File file, String realRootPath) throws IOException {
		// Canonical form removes "." and ".." and resolves links, so "/srv/app/../etc/x" becomes
		// "/etc/x" and fails the prefix test.
		File root = new File(String.valueOf(realRootPath)).getCanonicalFile();
		// compared by whole path segments, so a sibling folder such as "webapp2" is not inside "webapp"
		return file.getCanonicalFile().toPath().startsWith(root.toPath());
	}
}

/*
 * Exercises the servlet's page routes over HTTP against an embedded server started once for the
 * class. request sends a GET, or a POST when a body is given, and collects the whole response;
 * text and post decode it as UTF-8. open loads a reportlet as manager and takes the sessionID from
 * the page, and later op requests pass that ID back explicitly. Tests that write into the webapp
 * folder delete their files in finally, since the same folder serves every run.
 */
package com.fr.web.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fr.web.WebTestServer;

/**
 * The list, report, sheet, image, dialog, session, resource, file and registration routes through
 * the servlet in an embedded Jetty.
 */
public class ReportPagesTest {
	private static WebTestServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new WebTestServer();
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * A failing HTTP status surfaces as IOException from getInputStream, which testFiles relies
	 * on.
	 */
	private static byte[] request(String query, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection)new URL("http://127.0.0.1:" + server.getPort() + query).openConnection();
		if(body != null) {
			connection.setDoOutput(true);
			// fr_file_ routes take the body as the raw file content, and every other route gets it
			// as form fields. indexOf > 0 works because the route name never starts the query.
			connection.setRequestProperty("Content-Type", query.indexOf("fr_file_") > 0 ? "application/octet-stream" : "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for(int len; (len = in.read(buf)) > 0;) {
			bytes.write(buf, 0, len);
		}
		in.close();
		return bytes.toByteArray();
	}

	private static String text(String query) throws Exception {
		return new String(request(query, null), "UTF-8");
	}

	private static String post(String query, String body) throws Exception {
		return new String(request(query, body), "UTF-8");
	}

	// the page of a reportlet, and the sessionID it names
	private static String open(String query) throws Exception {
		// Fails without a message if the page names no sessionID.
		Matcher m = Pattern.compile("var sessionID = '([^']+)'").matcher(text("/ReportServer?role=manager&" + query));
		assertTrue(m.find());
		return m.group(1);
	}

	@Test
	public void testListAndPrivilege() throws Exception {
		String list = text("/ReportServer?role=manager");
		// Privileges filter both the list and direct access. The manager sees both reportlets, the
		// guest sees sales only, and opening a hidden reportlet directly gives a refusal page.
		assertTrue(list.indexOf("reportlet=/demo/group.cpt") > 0 && list.indexOf("reportlet=/demo/model.cpt") > 0);
		list = text("/ReportServer?role=guest");
		assertTrue(list.indexOf("reportlet=/demo/sales.cpt") > 0);
		assertFalse(list.indexOf("model.cpt") > 0 || list.indexOf("group.cpt") > 0);
		assertTrue(text("/ReportServer?role=guest&reportlet=/demo/model.cpt").indexOf("may not see this reportlet") > 0);
	}

	@Test
	public void testPagesAndParameters() throws Exception {
		String sessionID = open("reportlet=/demo/sales.cpt");
		// The content frame declares the region parameter.
		assertTrue(text("/ReportServer?frload=contentDIV&sessionID=" + sessionID).indexOf("name:'region'") > 0);
		String page = text("/ReportServer?op=page_content&pn=0&sessionID=" + sessionID);
		// The sales report has two pages, indexed from 0.
		assertTrue(page.indexOf("currentPageIndex=0;reportTotalPage=2;") > 0);
		assertTrue(page.indexOf("Products sold in East") > 0);
		// The posted parameters stay with the session, so the next page request shows West rather
		// than East.
		post("/ReportServer?op=dialog_parameters&sessionID=" + sessionID, "region=West");
		assertTrue(text("/ReportServer?op=page_content&pn=0&sessionID=" + sessionID).indexOf("Products sold in West") > 0);
		// past the last page gives the last
		assertTrue(text("/ReportServer?op=page_content&pn=9&sessionID=" + sessionID).indexOf("currentPageIndex=1;") > 0);
	}

	@Test
	public void testSheet() throws Exception {
		String sessionID = open("reportlet=/demo/model.cpt&op=sheet");
		// The sheet frame lists the sheet names as a JSON array.
		assertTrue(text("/ReportServer?frload=contentDIV&op=sheet&sessionID=" + sessionID).indexOf("[\"Values\",\"Groups\"]") > 0);
		String sheet = text("/ReportServer?op=sheet_content&sheetIndex=1&sessionID=" + sessionID);
		assertTrue(sheet.indexOf("North") > 0 && sheet.indexOf("End") > 0);
	}

	@Test
	public void testPageImage() throws Exception {
		String sessionID = open("reportlet=/demo/model.cpt");
		// Every page_image link on page index 2 must decode as an image. ImageIO.read returns null
		// for bytes it cannot read, and getWidth would then throw.
		Matcher m = Pattern.compile("src=\"(/ReportServer\\?op=page_image[^\"]+)\"").matcher(text("/ReportServer?op=page_content&pn=2&sessionID=" + sessionID));
		int count = 0;
		while(m.find()) {
			assertTrue(ImageIO.read(new java.io.ByteArrayInputStream(request(m.group(1), null))).getWidth() > 0);
			count++;
		}
		assertTrue(count >= 2);
	}

	@Test
	public void testPageSetup() throws Exception {
		// Settings saved under a key are named by the key and the reportlet path joined with an
		// underscore, with each slash of the path also becoming one. So /demo/group.cpt gives the
		// double underscore.
		File saved = new File("src/main/webapp/WEB-INF/settings/web1test__demo_group.cpt.xml");
		try {
			String sessionID = open("reportlet=/demo/group.cpt&reportSettings=web1test");
			String dialog = text("/ReportServer?op=dialog_readPageSetupDialog&reportSettings=web1test&sessionID=" + sessionID);
			// The reportlet starts out on A5, and the dialog must offer the saving box.
			assertTrue(dialog.indexOf("value=\"A5\" selected") > 0 && dialog.indexOf("name=\"saving\"") > 0);
			// orientation=1 turns the page on its side, and saving=on writes the file checked
			// below.
			assertEquals("ok", post("/ReportServer?op=dialog_submitPageSetupDialog&reportSettings=web1test&sessionID=" + sessionID,
				"orientation=1&pagesize=0&predefinedPaperSize=A4&topmargin=0.5&leftmargin=1&bottommargin=0.5&rightmargin=0.5&saving=on"));
			// landscape A4 at once, margins in inches as shown, and the next request reads it back
			assertTrue(text("/ReportServer?op=page_content&pn=0&sessionID=" + sessionID).indexOf("width:841px;height:595px") > 0);
			// A4 at 72 pixels per inch is about 595 by 841 pixels, so a width of 841 above means
			// landscape.
			assertTrue(saved.isFile());
			sessionID = open("reportlet=/demo/group.cpt&reportSettings=web1test");
			// This request carries no reportSettings, so the values come from the session opened
			// with it.
			dialog = text("/ReportServer?op=dialog_readPageSetupDialog&sessionID=" + sessionID);
			assertTrue(dialog.indexOf("value=\"A4\" selected") > 0 && dialog.indexOf("name=\"leftmargin\" value=\"1\"") > 0);
		} finally {
			saved.delete();
			// File.delete leaves the settings folder in place if anything else is inside.
			saved.getParentFile().delete();
		}
	}

	@Test
	public void testDialogsAndHyperlinks() throws Exception {
		String sessionID = open("reportlet=/demo/sales.cpt");
		String page = text("/ReportServer?op=page_content&pn=0&sessionID=" + sessionID);
		assertTrue(page.indexOf("doHyperlink('/ReportServer?reportlet=/demo/group.cpt','_blank','')") > 0);
		Matcher m = Pattern.compile("doDialogHyperlink\\('([^']+)'\\)").matcher(page);
		assertTrue(m.find());
		// The dialog content is the argument of doDialogHyperlink, URL-encoded because it travels
		// in a query.
		String choice = text("/ReportServer?op=dialog_hyperlink&sessionID=" + sessionID + "&content=" + java.net.URLEncoder.encode(m.group(1), "UTF-8"));
		// The first target is preselected, and a second target is offered as well.
		assertTrue(choice.indexOf("value=\"/ReportServer?reportlet=/demo/group.cpt\" checked") > 0 && choice.indexOf("value=\"ReportServer?op=test\"") > 0);
		assertTrue(text("/ReportServer?op=dialog_readExportDialog&sessionID=" + sessionID).indexOf("PDF") > 0);
		// the reader page needs no session
		assertTrue(text("/ReportServer?op=dialog_acrobatReaderDialog").indexOf("PDF reader") > 0);
	}

	@Test
	public void testSessions() throws Exception {
		String sessionID = open("reportlet=/demo/group.cpt");
		// After closeSessionID the ID answers like one never issued, as the bogus 1_2 below does.
		text("/ReportServer?op=closeSessionID&sessionID=" + sessionID);
		assertTrue(text("/ReportServer?op=page_content&pn=0&sessionID=" + sessionID).indexOf("timed out or is unknown") > 0);
		assertTrue(text("/ReportServer?op=page_content&pn=0&sessionID=1_2").indexOf("timed out or is unknown") > 0);
		// unregistered, the configured 30 sessions are kept and the least recently used goes
		String first = open("reportlet=/demo/group.cpt");
		String last = null;
		// first plus thirty more makes 31 sessions. Nothing touches first after it opens, so first
		// is the one evicted, even with sessions left over from other tests.
		for(int i = 0; i < 30; i++) {
			last = open("reportlet=/demo/group.cpt");
		}
		assertTrue(text("/ReportServer?op=page_content&pn=0&sessionID=" + last).indexOf("reportTotalPage=2") > 0);
		assertTrue(text("/ReportServer?op=page_content&pn=0&sessionID=" + first).indexOf("timed out or is unknown") > 0);
	}

	@Test
	public void testResourcesAndConfig() throws Exception {
		assertTrue(text("/ReportServer?op=resource&resource=/com/fr/web/load.js").indexOf("FR.servletURL = '/ReportServer';") > 0);
		// A PNG file starts with byte 0x89 followed by the letters PNG, hence offset 1. The grey
		// version comes back as a GIF, whose header starts at 0.
		assertEquals("PNG", new String(request("/ReportServer?op=resource&resource=/com/fr/web/images/first.png", null), 1, 3, "ISO-8859-1"));
		assertEquals("GIF", new String(request("/ReportServer?op=resource&resource=/com/fr/web/images/first.png&disabled=true", null), 0, 3, "ISO-8859-1"));
		// the toolbar's own icon of config.xml, and grey
		assertTrue(text("/ReportServer?role=manager&reportlet=/demo/sales.cpt").indexOf("resource=mail_ToolbarIcon") > 0);
		assertEquals("GIF", new String(request("/ReportServer?op=resource&resource=mail_ToolbarIcon&disabled=true", null), 0, 3, "ISO-8859-1"));
		assertTrue(text("/ReportServer?op=config&resourcename=privilege.xml").indexOf("<Privilege") >= 0);
		// A name climbing out of the config folder gets an empty answer.
		assertEquals("", text("/ReportServer?op=config&resourcename=../web.xml"));
	}

	@Test
	public void testFiles() throws Exception {
		File file = new File("src/main/webapp/WEB-INF/reportlets/web1test.txt");
		try {
			post("/ReportServer?op=fr_file_save&path=/WEB-INF/reportlets/web1test.txt", "a note");
			assertEquals("a note", text("/ReportServer?op=fr_file_open&path=/WEB-INF/reportlets/web1test.txt"));
			// The listing gives one entry per line, with folders marked by a trailing slash.
			// Carriage returns are stripped so either line ending passes.
			assertEquals("demo/\nweb1test.txt\n", text("/ReportServer?op=fr_file_list&path=/WEB-INF/reportlets/").replaceAll("\r", ""));
			// A path climbing out of the webapp answers empty.
			assertEquals("", text("/ReportServer?op=fr_file_open&path=/../../../../../../etc/hostname"));
			// a save that cannot be written is an error, not a plain answer
			try {
				// The folder is missing, so the write fails, and the error status makes request
				// throw IOException.
				post("/ReportServer?op=fr_file_save&path=/WEB-INF/reportlets/nofolder/web1test.txt", "a note");
				fail();
			} catch(IOException e) {
			}
		} finally {
			file.delete();
		}
	}

	@Test
	public void testRegistration() throws Exception {
		String sessionID = open("reportlet=/demo/group.cpt");
		assertTrue(text("/ReportServer?op=reg").indexOf("name=\"registerCode\"") > 0);
		// trim drops the whitespace around the answer.
		assertEquals("The registration code is invalid",
			post("/ReportServer?op=reg_submit", "projectName=demo&companyName=example&concurrency=10&registerCode=ABCD-1234").trim());
		// still unregistered: the page has the purchase banner
		assertTrue(text("/ReportServer?op=page_content&pn=0&sessionID=" + sessionID).indexOf("op=dialog_localAuthorizationFile") > 0);
		// The failure page must answer even without a session.
		assertTrue(text("/ReportServer?op=reg_failed").indexOf("Registration failed") >= 0);
	}
}

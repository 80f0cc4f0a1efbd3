/*
 * Drives the write mode of the inventory reportlet over HTTP against one WebTestServer shared by
 * the class. Each test opens a session by loading the write page as manager and pulling its
 * sessionID from the page script. It then sends op requests with that ID and checks the grid, JSON
 * or message that comes back. Edits travel as one-sheet workbook XML built by cells.
 */
package com.fr.web.core.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fr.web.WebTestServer;

/**
 * The data-entry routes of demo/inventory.cpt through the servlet.
 */
public class DataEntryTest {
	private static WebTestServer server = new WebTestServer();

	@BeforeClass
	public static void start() throws Exception {
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void writeGridHasTheEditorsAndTheirItemLists() throws Exception {
		String page = request("reportlet=/demo/inventory.cpt&op=write&role=manager", null, null);
		// the toolbar finds the rows that may be added and deleted in the workbook's sheet
		assertTrue(page.contains("appendReportRowButton = new Ext.Toolbar.Button") && page.contains("deleteReportRowButton = new Ext.Toolbar.Button"));
		String s = sessionOf(page);
		// Cell ids join the column letter, the 1-based row and the sheet index, so the request
		// cell column=8,row=2 is I3-0 on sheet 0.
		String grid = request("op=write_readContent&reportIndex=0&sessionID=" + s, null, null);
		assertTrue(grid.contains("id=\"B3-0\" ap=\"row\" del=\"row\" editor=\"text\" regex=\"^[A-Za-z][A-Za-z0-9 ]*$\""));
		assertTrue(grid.contains("id=\"C3-0\" ap=\"row\" del=\"row\" editor=\"number\" mxv=\"1000.0\" mnv=\"0.0\" dec=\"0\""));
		// Choice editors name their item lists by key (m0, m1, m2) instead of listing items
		// inline; the lists come from a separate op=text request.
		assertTrue(grid.contains("editor=\"comboBox\" map=\"m0\"") && grid.contains("editor=\"rfld\" map=\"m1\"")
			&& grid.contains("editor=\"cbfld\" map=\"m2\"") && grid.contains("editor=\"date\"") && grid.contains("id=\"I3-0\" editor=\"file\""));
		assertTrue(grid.contains("id=\"sheet-0\" vv=\"true\""));
		String text = request("op=text&sessionID=" + s, null, null);
		assertTrue(text.contains("FR.m0=[[\"Hardware\",\"Hardware\"],[\"Accessory\",\"Accessory\"],[\"Supply\",\"Supply\"]];"));
	}

	@Test
	public void rowsAreAppendedAndDeleted() throws Exception {
		String s = openSession();
		// Data rows are counted by column A's number editor, whose mxv of 9999.0 appears once per
		// row; mxv=1000.0 belongs to column C instead.
		int rows = count(request("op=write_readContent&reportIndex=0&sessionID=" + s, null, null), "editor=\"number\" mxv=\"9999.0\"");
		// A successful append answers an empty body; column=1,row=2 addresses B3, and the appended
		// row lands as row 4.
		assertEquals("", request("op=write_appendData&reportIndex=0&column=1&row=2&sessionID=" + s, "", null));
		String grid = request("op=write_readContent&reportIndex=0&sessionID=" + s, null, null);
		assertEquals(rows + 1, count(grid, "editor=\"number\" mxv=\"9999.0\""));
		// the new row comes empty after the one it copies
		assertTrue(grid.contains("<td id=\"A4-0\" ap=\"row\" del=\"row\" editor=\"number\" mxv=\"9999.0\" mnv=\"1.0\" dec=\"0\" class=\"s0-0\"></td>"));
		// Two deletes at row index 2: the first removes row 3, the second the row that moved up
		// into its place, so the count goes from rows+1 to rows-1.
		request("op=write_deleteData&reportIndex=0&column=0&row=2&sessionID=" + s, "", null);
		request("op=write_deleteData&reportIndex=0&column=0&row=2&sessionID=" + s, "", null);
		assertEquals(rows - 1, count(request("op=write_readContent&reportIndex=0&sessionID=" + s, null, null), "editor=\"number\" mxv=\"9999.0\""));
		// a header cell has no data row
		assertEquals("No expanded data at B2", request("op=write_appendData&reportIndex=0&column=1&row=1&sessionID=" + s, "", null));
	}

	@Test
	public void verifyGivesTheFailedCheckWithItsMessage() throws Exception {
		String s = openSession();
		// c=2,r=2 is C3; the answer to verify is ignored, and the outcome is read from the session
		// by the next request.
		request("op=verify&sessionID=" + s, cells("<C c=\"2\" r=\"2\"><O t=\"Integer\">999</O></C>"), null);
		assertEquals("[{type:'error',exp:'=SUM(C3) \\u003c= 1000',msg:'The total quantity may not exceed 1000.'}]",
			request("op=dialog_verify_result&sessionID=" + s, null, null));
		assertTrue(request("op=dialog_verify&sessionID=" + s, null, null).contains("The total quantity may not exceed 1000."));
		request("op=verify&sessionID=" + s, cells("<C c=\"2\" r=\"2\"><O t=\"Integer\">9</O></C>"), null);
		assertEquals("[]", request("op=dialog_verify_result&sessionID=" + s, null, null));
		// text beyond ASCII comes back into the filled report as it was posted; a formula's quotes stay in its attribute
		request("op=verify&sessionID=" + s, cells("<C c=\"1\" r=\"2\"><O t=\"String\">Caf\u00e9</O></C>"
			+ "<C c=\"1\" r=\"3\"><O t=\"Formula\"><![CDATA[=\"Box \"&\"A\"]]></O></C>"), null);
		// request posts reportXML URL-encoded in UTF-8 and decodes the answer as UTF-8, so the
		// accented check relies on both steps.
		String grid = request("op=write_readContent&reportIndex=0&sessionID=" + s, null, null);
		assertTrue(grid.contains("cv=\"Caf\u00e9\"") && grid.contains("fm=\"&quot;Box &quot;&amp;&quot;A&quot;\" cv=\"Box A\""));
	}

	@Test
	public void submittingWritesTheDatabase() throws Exception {
		String s = openSession();
		// The append below row 3 shifts every later data row down one place, which puts the
		// Keyboard row at index 6.
		request("op=write_appendData&reportIndex=0&column=0&row=2&sessionID=" + s, "", null);
		// the Keyboard row (ID 4) moved down to row 7
		request("op=write_deleteData&reportIndex=0&column=0&row=6&sessionID=" + s, "", null);
		// The edits go with the write request itself: C3 becomes 13, and the appended row 4 gets
		// ID 77, the name Scanner and, in column G, a date sent as milliseconds of local midnight.
		String answer = request("op=dialog_writeContent&sessionID=" + s, cells("<C c=\"2\" r=\"2\"><O t=\"Integer\">13</O></C>"
			+ "<C c=\"0\" r=\"3\"><O t=\"Integer\">77</O></C><C c=\"1\" r=\"3\"><O t=\"String\">Scanner</O></C>"
			+ "<C c=\"6\" r=\"3\"><O t=\"Date\">" + java.sql.Date.valueOf("2024-07-01").getTime() + "</O></C>"), null);
		assertEquals("Saved successfully!", answer);
		// A new session loads the report again, so what shows here was saved and was not only kept
		// in the first session.
		String grid = request("op=write_readContent&reportIndex=0&sessionID=" + openSession(), null, null);
		assertTrue(grid.contains("id=\"C3-0\"") && grid.contains("cv=\"13\">13</td>"));
		assertTrue(grid.contains("cv=\"Scanner\"") && grid.contains("cv=\"2024-07-01 00:00:00\""));
		assertFalse(grid.contains("Keyboard"));
	}

	@Test
	public void aValueTheDatabaseRefusesIsReportedAsFailed() throws Exception {
		String s = openSession();
		// The failure comes back as body text with a readable status; an error status would make
		// request throw instead.
		assertEquals("Saving failed!", request("op=dialog_writeContent&sessionID=" + s,
			cells("<C c=\"2\" r=\"2\"><O t=\"String\">many</O></C>"), null));
	}

	@Test
	public void anUploadedPictureShowsInItsCell() throws Exception {
		String s = openSession();
		assertTrue(request("op=dialog_readUploadDialog&reportIndex=0&column=8&row=2&sessionID=" + s, null, null)
			.contains("<input type=\"hidden\" name=\"column\" value=\"8\">"));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
		String url = request("op=dialog_submitUploadDialog&sessionID=" + s, null, png.toByteArray());
		assertTrue(url, url.startsWith("/ReportServer?op=page_image&sessionID=" + s + "&imageIndex="));
		BufferedImage image = ImageIO.read(new URL("http://127.0.0.1:" + server.getPort() + url));
		assertEquals(20, image.getWidth());
		assertTrue(request("op=write_readContent&reportIndex=0&sessionID=" + s, null, null).contains("<td id=\"I3-0\" editor=\"file\" class=\"s0-0\"><img src="));
	}

	/**
	 * Wraps cell XML in a workbook with one WorkSheet named 0; c and r are zero-based, so c=2 r=2
	 * is C3.
	 */
	private static String cells(String cells) {
		return "<WorkBook><Report class=\"com.fr.report.WorkSheet\" name=\"0\"><CellElementList>" + cells + "</CellElementList></Report></WorkBook>";
	}

	/**
	 * Restarts each search one character past the last hit, so overlapping hits count too; an
	 * empty part counts text.length()+1 times.
	 */
	private static int count(String text, String part) {
		int n = 0;
		for(int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}

	private static String openSession() throws Exception {
		return sessionOf(request("reportlet=/demo/inventory.cpt&op=write&role=manager", null, null));
	}

	private static String sessionOf(String page) {
		Matcher m = Pattern.compile("var sessionID = '([^']+)'").matcher(page);
		assertTrue(m.find());
		return m.group(1);
	}

	// GET, or POST of reportXML when it is given, or a multipart upload of a picture into I3
	private static String request(String query, String reportXML, byte[] picture) throws Exception {
		HttpURLConnection conn = (HttpURLConnection)new URL("http://127.0.0.1:" + server.getPort() + "/ReportServer?" + query).openConnection();
		if(reportXML != null || picture != null) {
			conn.setDoOutput(true);
			String boundary = "b0und4ry";
			// Form encoding is used when only reportXML is given; once a picture is given, the
			// request is multipart and reportXML is not sent.
			conn.setRequestProperty("Content-Type", picture == null ? "application/x-www-form-urlencoded" : "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			if(picture == null) {
				out.write(("reportXML=" + URLEncoder.encode(reportXML, "UTF-8")).getBytes("UTF-8"));
			} else {
				StringBuffer sb = new StringBuffer();
				// Name and value pairs that always point the upload at sheet 0, column 8, row 2,
				// which is I3; no other cell can be targeted.
				String[] fields = {"reportIndex", "0", "column", "8", "row", "2"};
				for(int i = 0; i < fields.length; i += 2) {
					sb.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n");
				}
				sb.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.png\"\r\nContent-Type: image/png\r\n\r\n");
				out.write(sb.toString().getBytes("UTF-8"));
				out.write(picture);
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			}
			out.close();
		}
		// getInputStream throws IOException on a 4xx or 5xx status, so a server error fails the
		// test here.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for(int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		// Trimmed, so exact checks such as the empty append answer ignore surrounding whitespace.
		return bytes.toString("UTF-8").trim();
	}
}

/*
 * Drives the report servlet over HTTP against one embedded server for the whole class and checks
 * each output route: exports, PDF printing, server printing, mail and chart links. A default
 * CookieManager makes every HttpURLConnection resend the servlet session cookie, so a role given
 * on the first request holds for later ones. Most tests open a reportlet page first, take the
 * sessionID from its script and pass it to the op route. Session counts are read from
 * FRCoreContext in the test itself, which works because the webapp loads its classes from the
 * test's class path.
 */
package com.fr.web.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.subethamail.smtp.MessageContext;
import org.subethamail.smtp.helper.BasicMessageListener;
import org.subethamail.smtp.server.SMTPServer;

import com.fr.base.FRContext;
import com.fr.base.core.FRCoreContext;
import com.fr.web.WebTestServer;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * The report as download, PDF print, server print, mail and chart map, through the servlet.
 */
public class ReportOutputTest {
	private static WebTestServer server = new WebTestServer();

	@BeforeClass
	public static void start() throws Exception {
		// Set before any request so the first session cookie is kept.
		CookieHandler.setDefault(new CookieManager());
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		// Removing the handler keeps these cookies from reaching other test classes in the same
		// JVM.
		CookieHandler.setDefault(null);
	}

	/**
	 * Reads the whole body. A status of 400 or more makes getInputStream throw IOException, which
	 * fails the test.
	 */
	private static byte[] get(String query) throws Exception {
		HttpURLConnection con = (HttpURLConnection)new URL("http://127.0.0.1:" + server.getPort() + query).openConnection();
		InputStream in = con.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for(int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static String text(String query) throws Exception {
		return new String(get(query), "UTF-8");
	}

	private static String sessionOf(String page) {
		// Takes the first single-quoted sessionID assignment on the page. If none is found, the
		// assertion prints the page.
		Matcher m = Pattern.compile("sessionID = '([^']+)'").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	private static String openSession(String reportlet) throws Exception {
		return sessionOf(text("/ReportServer?role=manager&reportlet=" + reportlet));
	}

	@Test
	public void everyExportFormatHoldsTheReport() throws Exception {
		String query = "/ReportServer?op=export&sessionID=" + openSession("/demo/sales.cpt") + "&format=";
		// Each format is parsed by its own reader rather than compared byte for byte.
		PdfReader pdf = new PdfReader(get(query + "PDF"));
		assertTrue(new PdfTextExtractor(pdf).getTextFromPage(1).contains("20960"));
		HSSFWorkbook xls = new HSSFWorkbook(new ByteArrayInputStream(get(query + "Excel")));
		assertEquals("Region", xls.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
		String rtf = text(query + "Word");
		// \pngblip marks a PNG picture embedded in the RTF, so the Word export carries the report
		// as an image.
		assertTrue(rtf.startsWith("{\\rtf1") && rtf.contains("\\pngblip"));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Turning off external DTD loading lets the SVG be parsed without fetching its DTD.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		assertTrue(factory.newDocumentBuilder().parse(new ByteArrayInputStream(get(query + "SVG"))).getDocumentElement().getTextContent()
			.contains("20960"));
		// The empty fields put the total in the fourth column: Total, two blank cells, then 20960.
		assertTrue(text(query + "CSV").contains("Total,,,20960"));
		assertTrue(text(query + "Text").contains("Total\t\t\t20960"));
		// straight from the reportlet, without a page
		assertTrue(text("/ReportServer?role=manager&reportlet=/demo/sales.cpt&format=CSV").startsWith("Region,Salesman"));
	}

	@Test
	public void pdfPrintAnswersOkOnceThePdfIsMade() throws Exception {
		// The format=pdfprint request must create exactly one new session.
		int sessions = FRCoreContext.getFRCoreContext().getSessionIDMap().size();
		String object = text("/ReportServer?role=manager&reportlet=/demo/sales.cpt&format=pdfprint");
		// one session for the request, named in the object
		assertEquals(sessions + 1, FRCoreContext.getFRCoreContext().getSessionIDMap().size());
		// The answer starts with the sessionID token, followed by an OBJECT tag whose quoted value
		// is the PDF's URL.
		Matcher m = Pattern.compile("^(\\S+)<OBJECT.*value='([^']+)'").matcher(object);
		assertTrue(object, m.find());
		assertTrue(text(m.group(2)).startsWith("%PDF"));
		assertEquals("ok", text("/ReportServer?op=fr_pdfprint&isCheck=true&sessionID=" + m.group(1)));
	}

	@Test
	public void serverPrintDrawsOnePngForEachPage() throws Exception {
		// The nanoTime suffix gives each run an empty folder. The servlet runs in this JVM, so it
		// sees the property.
		File folder = new File(FRContext.getFRContext().getCacheDirectory(), "printer" + System.nanoTime());
		System.setProperty("fr.printer.dir", folder.getPath());
		String query = "/ReportServer?op=print&sessionID=" + openSession("/demo/sales.cpt");
		// the alias of config.xml
		assertEquals("true", text(query + "&serverPrinter=office&range=all"));
		// The report's two pages give two images.
		assertEquals(2, folder.list().length);
		assertEquals("true", text(query + "&serverPrinter=PNG+Printer&range=specify&specify=2,1,2"));
		assertEquals(4, folder.list().length);
		// A printer name that is not configured answers false.
		assertEquals("false", text(query + "&serverPrinter=none&range=current&pageIndex=0"));
	}

	@Test
	public void emailSendsTheReportAsAttachment() throws Exception {
		final Object[] received = new Object[1];
		SMTPServer smtp = SMTPServer.port(FRContext.getFRContext().getServerConfigManager().getMailPort())
			.bindAddress(java.net.InetAddress.getByName("127.0.0.1")).messageHandler(new BasicMessageListener() {
				public void messageArrived(MessageContext context, String from, String to, byte[] data) {
					received[0] = data;
				}
			}).build();
		smtp.start();
		try {
			// received[0] keeps only the last message that arrives.
			String answer = text("/ReportServer?op=email&format=CSV&to=boss@localhost&subject=Sales&message=hi&sessionID="
				+ openSession("/demo/sales.cpt"));
			assertTrue(answer, answer.contains("Send successfully"));
			// a format without an exporter is refused, and no empty attachment goes out
			answer = text("/ReportServer?op=email&format=HTML&to=boss@localhost&sessionID=" + openSession("/demo/sales.cpt"));
			assertTrue(answer, answer.contains("Cannot recognize the specifed export format:HTML"));
		} finally {
			smtp.stop();
		}
		MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream((byte[])received[0]));
		Multipart multipart = (Multipart)message.getContent();
		assertEquals("report.csv", multipart.getBodyPart(1).getFileName());
		assertTrue(new String(multipart.getBodyPart(1).getInputStream().readAllBytes(), "UTF-8").contains("Total,,,20960"));
	}

	@Test
	public void chartAreasLinkToTheirReportlet() throws Exception {
		String page = text("/ReportServer?op=page_content&pn=0&sessionID=" + openSession("/demo/chart.cpt"));
		// Finds the image-map area labelled West, Laptop and takes its link. The href is
		// HTML-escaped, so &amp; is undone before the request.
		Matcher m = Pattern.compile("<area [^>]*alt='West, Laptop' href='([^']+)'").matcher(page);
		assertTrue(page, m.find());
		// the role given once stays for the link
		String linked = sessionOf(text(m.group(1).replaceAll("&amp;", "&")));
		assertTrue(text("/ReportServer?op=page_content&pn=0&sessionID=" + linked).contains("Products sold in West"));
	}
}

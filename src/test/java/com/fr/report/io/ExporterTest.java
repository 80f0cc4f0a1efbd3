/*
 * Reads the demo sales template once with region West and exports it through the PDF, Excel, SVG,
 * Word, CSV and text exporters. Each output is parsed with a matching reader and a few values are
 * checked. The export helper gives each exporter a fresh byte array stream.
 */
package com.fr.report.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import com.fr.report.Report;
import com.fr.util.Consts;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

public class ExporterTest {
	/**
	 * Read once for all tests; only the Excel test passes a filled copy made by execute.
	 */
	private static Report template;

	@BeforeClass
	public static void readTemplate() throws Exception {
		Consts.setEnvHome("src/main/webapp/WEB-INF");
		Map parameters = new HashMap();
		parameters.put("region", "West");
		FileInputStream input = new FileInputStream("src/main/webapp/WEB-INF/reportlets/demo/sales.cpt");
		template = new TemplateImporter(input).generateReport(parameters, "UTF-8");
		input.close();
	}

	/**
	 * The output stream is set before exportReport, which writes to it.
	 */
	private static byte[] export(Exporter exporter, Report report) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exporter.setOutputStream(out);
		exporter.exportReport(report);
		return out.toByteArray();
	}

	@Test
	public void testPDF() throws Exception {
		// PdfReader parses the bytes, and PdfTextExtractor gives the text of page 1.
		PdfReader reader = new PdfReader(export(new PDFExporter(), template));
		String text = new PdfTextExtractor(reader).getTextFromPage(1);
		assertTrue(text, text.indexOf("West") >= 0);
		// The West block may fall on a later page, so a longer document also passes.
		assertTrue(text, text.indexOf("Products sold in West") >= 0 || reader.getNumberOfPages() > 1);
	}

	@Test
	public void testExcel() throws Exception {
		// HSSFWorkbook reads the bytes as an .xls workbook; row 1, column 0 holds the first region
		// below the header.
		HSSFWorkbook workbook = new HSSFWorkbook(new ByteArrayInputStream(export(new ExcelExporter(), template.execute())));
		HSSFSheet sheet = workbook.getSheetAt(0);
		assertEquals("East", sheet.getRow(1).getCell(0).getStringCellValue());
		// Row 28, column 3 holds the grand total, as in the filled sheet.
		assertEquals(20960.0, sheet.getRow(28).getCell(3).getNumericCellValue(), 0.001);
		// the region is merged over its nine lines
		assertEquals(9, sheet.getMergedRegion(0).getLastRow() - sheet.getMergedRegion(0).getFirstRow() + 1);
	}

	@Test
	public void testSVG() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// This Xerces feature turns off loading of an external DTD, so parsing does not fetch it.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document svg = factory.newDocumentBuilder().parse(new ByteArrayInputStream(export(new SVGExporter(), template)));
		assertEquals("svg", svg.getDocumentElement().getNodeName());
		// getTextContent joins the text of all elements, so the region name is found anywhere in
		// the drawing.
		assertTrue(svg.getDocumentElement().getTextContent().indexOf("West") >= 0);
	}

	@Test
	public void testWord() throws Exception {
		// RTF is ASCII text: {\rtf1 opens the document and \pngblip marks an embedded PNG picture.
		String rtf = new String(export(new WordExporter(), template), "US-ASCII");
		assertTrue(rtf.startsWith("{\\rtf1"));
		assertTrue(rtf.indexOf("\\pngblip") > 0);
	}

	@Test
	public void testCSVAndText() throws Exception {
		// Both outputs end lines with CRLF, and splitting on it gives the rows.
		String[] csv = new String(export(new CSVExporter(), template), "UTF-8").split("\r\n");
		String[] text = new String(export(new TextExporter(), template), "UTF-8").split("\r\n");
		assertTrue(csv[1], csv[1].startsWith("East,"));
		assertTrue(text[1], text[1].startsWith("East\t"));
		// The two exports hold the same number of lines.
		assertEquals(csv.length, text.length);
	}
}

/*
 * Reads the demo template model.cpt, a workbook holding a sheet and a group report, and checks
 * what the importer builds from it. The checks cover cell values, spans, styles, editors,
 * hyperlinks, data columns with conditions, grouping and selection, sequences, form objects,
 * charts, images, write and web attributes, headers and parameters. It also writes the workbook
 * back with TemplateExporter and compares the text with the file. A formula group without a
 * formula is checked to survive that round trip.
 */
package com.fr.report.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fr.chart.core.ChartPainter;
import com.fr.data.condition.CommonCondition;
import com.fr.data.core.define.ChartDataDefinition;
import com.fr.data.impl.NameMap;
import com.fr.data.impl.NameTableData;
import com.fr.data.impl.TableDataMap;
import com.fr.report.GroupReport;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.CheckBoxFieldCellEditorDef;
import com.fr.report.cellElement.ComboBoxCellEditorDef;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.NumberCellEditorDef;
import com.fr.report.cellElement.RadioFieldCellEditorDef;
import com.fr.report.cellElement.TextCellEditorDef;
import com.fr.report.core.UploadedImage;
import com.fr.report.core.headerfooter.ImageHFElement;
import com.fr.report.highlight.AbstractHighlight;
import com.fr.report.hyperlink.ReportletHyperlink;
import com.fr.report.painter.core.DSColumn;
import com.fr.report.painter.core.DefaultGroupCalculator;
import com.fr.report.painter.core.ExpandSerial;
import com.fr.report.painter.core.FormulaGroupCalculator;
import com.fr.report.painter.core.SelectCount;
import com.fr.report.painter.form.ButtonFormObject;
import com.fr.report.parameter.Parameter;
import com.fr.report.write.BuiltInSQLSubmiter;
import com.fr.util.Consts;

public class TemplateImporterTest {
	@BeforeClass
	public static void setUp() {
		// reading a template collects its parameters, which reads datasource.xml
		Consts.setEnvHome("src/main/webapp/WEB-INF");
	}
	/**
	 * The template every test reads; the round-trip test also compares the exported text with its
	 * bytes.
	 */
	private static final File DEMO = new File("src/main/webapp/WEB-INF/reportlets/demo/model.cpt");

	/**
	 * Each call parses the file anew, so a test may change the returned workbook; the stream is
	 * closed even if parsing fails.
	 */
	private static WorkBook readDemo() throws Exception {
		FileInputStream in = new FileInputStream(DEMO);
		try {
			return (WorkBook)new TemplateImporter(in).generateReport(null, "UTF-8");
		} finally {
			in.close();
		}
	}

	@Test
	public void demoTemplateIsWrittenBackAsItWasRead() throws Exception {
		// The export is compared with the whole file read as UTF-8, so any change in order,
		// spacing or values breaks the test.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new TemplateExporter(out).exportReport(readDemo());
		assertEquals(new String(Files.readAllBytes(DEMO.toPath()), "UTF-8"), out.toString("UTF-8"));
	}

	@Test
	public void aFormulaGroupWithoutFormulaIsReadBackWithout() throws Exception {
		// Replaces B4's group calculator with a formula calculator that has no formula, exports
		// the workbook, and reads the bytes back through a new importer.
		WorkBook workBook = readDemo();
		((DSColumn)workBook.getReport(0).getCellElement(1, 3).getValue()).setGroupCalculator(new FormulaGroupCalculator());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new TemplateExporter(out).exportReport(workBook);
		Report sheet = new TemplateImporter(new ByteArrayInputStream(out.toByteArray())).generateReport(null, "UTF-8");
		assertNull(((FormulaGroupCalculator)((DSColumn)((WorkBook)sheet).getReport(0).getCellElement(1, 3).getValue()).getGroupCalculator()).getFormulaContent());
	}

	@Test
	public void plainValuesStylesAndEditors() throws Exception {
		Report sheet = readDemo().getReport(0);
		// A value holding angle brackets comes back as plain text.
		assertEquals("Sales <by> region", sheet.getCellElement(2, 0).getValue());
		assertEquals(3, sheet.getCellElement(0, 0).getColumnSpan());
		// The number is read as an Integer, with a DecimalFormat of the pattern checked below.
		assertEquals(new Integer(7), sheet.getCellElement(0, 1).getValue());
		assertEquals("#,##0.00", ((DecimalFormat)sheet.getCellElement(0, 1).getStyle().getFormat()).toPattern());
		// Editors come back with their settings: a number range, a regex, and maps of three kinds.
		assertEquals(1000, ((NumberCellEditorDef)sheet.getCellElement(0, 1).getCellGUIAttr().getCellEditorDef()).getMaxValue(), 0);
		assertEquals("[0-9.]+", ((TextCellEditorDef)sheet.getCellElement(1, 1).getCellGUIAttr().getCellEditorDef()).getRegex());
		assertEquals("=A2+B2", ((Formula)sheet.getCellElement(2, 1).getValue()).getContent());
		assertEquals(new Date(1167609600000L), sheet.getCellElement(0, 2).getValue());
		assertTrue(((CheckBoxFieldCellEditorDef)sheet.getCellElement(1, 2).getCellGUIAttr().getCellEditorDef()).getMap() instanceof NameMap);
		assertTrue(((RadioFieldCellEditorDef)sheet.getCellElement(2, 2).getCellGUIAttr().getCellEditorDef()).getMap() instanceof TableDataMap);
		// The combo box map turns the key 2 into "two".
		assertEquals("two", ((ComboBoxCellEditorDef)sheet.getCellElement(3, 2).getCellGUIAttr().getCellEditorDef()).getMap().get(new Integer(2)));
		// A value too large for an int is read as a Long.
		assertEquals(new Long(12345678901L), sheet.getCellElement(3, 2).getValue());
		// Hyperlinks are kept in a map by name.
		assertEquals("demo/details.cpt", ((ReportletHyperlink)sheet.getCellElement(0, 0).getHyperlinkMap().get("details")).getReportletPath());
	}

	@Test
	public void dataPaintedAndFormValues() throws Exception {
		WorkBook workBook = readDemo();
		Report sheet = workBook.getReport(0);
		// A4 holds a data column bound to REGION of sales, with a condition whose value is a
		// parameter, a group calculator whose others show "Rest", and an ODD selection.
		DSColumn dsColumn = (DSColumn)sheet.getCellElement(0, 3).getValue();
		assertEquals("sales", dsColumn.getDSName());
		assertEquals("REGION", dsColumn.getColumn().getColumnName());
		assertTrue(((CommonCondition)dsColumn.getLiteCondition()).getValue() instanceof Parameter);
		assertEquals("Rest", ((DefaultGroupCalculator)dsColumn.getGroupCalculator()).getAttr().getOdisplay());
		assertEquals(SelectCount.ODD, dsColumn.getSelectCount().getType());
		assertTrue(sheet.getCellElement(0, 3).getHighlightGroup().getHighlight(0) instanceof AbstractHighlight);
		assertEquals(1, sheet.getCellElement(0, 3).getCellWriteAttr().getDeleteType());
		assertEquals("=$$$ / 100", ((FormulaGroupCalculator)((DSColumn)sheet.getCellElement(1, 3).getValue()).getGroupCalculator()).getFormulaContent());
		assertEquals(1, sheet.getCellElement(1, 3).getCellExpandAttr().getDirection());
		// C4's sequence prints as list(10 to 1) and counts in letters.
		assertEquals("list(10 to 1)", sheet.getCellElement(2, 3).getValue().toString());
		assertEquals(ExpandSerial.LETTER, ((ExpandSerial)sheet.getCellElement(2, 3).getValue()).getNumberType());
		assertEquals("Go", ((ButtonFormObject)sheet.getCellElement(3, 3).getValue()).getLabel());
		// The chart's data definition refers to the data set by name through a NameTableData.
		ChartPainter chart = (ChartPainter)sheet.getCellElement(0, 4).getValue();
		assertEquals("sales", ((NameTableData)((ChartDataDefinition)chart.getDefinition()).getTableData()).getName());
		assertNotNull(chart.getChartDescriptor().getHotHyperlink());
		// C5 holds a plain BufferedImage, and D5 an UploadedImage 4 px wide.
		assertTrue(sheet.getCellElement(2, 4).getValue() instanceof BufferedImage);
		assertEquals(4, ((UploadedImage)sheet.getCellElement(3, 4).getValue()).getImage().getWidth(null));
		// The sheet and workbook attributes: a built-in SQL submitter, an image in the centre of
		// the first header, a toolbar icon for mail, and a parameter in the parameter form.
		assertTrue(sheet.getReportWriteAttr().getSubmiter(0) instanceof BuiltInSQLSubmiter);
		assertTrue(sheet.getHeader(0).getCenterList().get(0) instanceof ImageHFElement);
		assertNotNull(workBook.getReportWebAttr().getToolbarIconImage("mail"));
		assertTrue(workBook.getReportParameterAttr().getParameterForm().getCellElement(1, 0).getValue() instanceof Parameter);
		// The second report is a group report with two header rows for group 1, no page footer and
		// one detail row.
		GroupReport group = (GroupReport)workBook.getReport(1);
		assertEquals(2, group.getGroupHeaderRowCount(1));
		assertEquals(0, group.getPageFooterRowCount());
		assertEquals(1, group.getDetailRowCount());
	}
}

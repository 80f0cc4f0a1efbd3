/*
 * Runs ReportletScheduleAction on demo reportlets and checks the files it saves. setUp points the
 * env home at the webapp's WEB-INF and the real path at a new temp folder. tearDown restores both
 * and deletes the folder, so each test writes only there. Saved files are named after the action
 * plus a date from the run time, and they are checked by their leading bytes or by parsing.
 */
package com.fr.web.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.fr.base.core.FRCoreContext;
import com.fr.report.cellElement.Formula;
import com.fr.report.parameter.DefaultParameter;
import com.fr.util.Consts;

public class ReportletScheduleActionTest {
	private File home;
	private String oldHome;
	private String oldRealPath;

	@Before
	public void setUp() throws Exception {
		oldHome = Consts.getEnvHome();
		oldRealPath = FRCoreContext.getFRCoreContext().getRealPath();
		Consts.setEnvHome("src/main/webapp/WEB-INF");
		home = Files.createTempDirectory("schedule").toFile();
		FRCoreContext.getFRCoreContext().setRealPath(home.getPath() + File.separator);
	}

	@After
	public void tearDown() {
		Consts.setEnvHome(oldHome);
		FRCoreContext.getFRCoreContext().setRealPath(oldRealPath);
		delete(home);
	}

	/**
	 * Depth-first, so a folder is empty before its own delete; listFiles gives null for a plain
	 * file, which ends the recursion.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	private static ReportletScheduleAction action(String name, String path) {
		ReportletScheduleAction action = new ReportletScheduleAction();
		action.setName(name);
		ReportletInfo info = new ReportletInfo();
		info.setReporletPath(path);
		action.addReportletInfo(info);
		return action;
	}

	/**
	 * Decodes only the first length bytes as ASCII, which is enough to see a format's signature.
	 */
	private static String head(File file, int length) throws Exception {
		byte[] bytes = Files.readAllBytes(file.toPath());
		return new String(bytes, 0, length, "US-ASCII");
	}

	@Test
	public void dailyTaskSavesFourFormatsWithFormulaParameter() throws Exception {
		File dir = new File(home, "out");
		ReportletScheduleAction action = action("sales", "demo/sales.cpt");
		action.getReportletInfo(0).addParameter(new DefaultParameter("region", new Formula("=\"\" + DATEDELTA($date, -1)")));
		action.setSavedDirectoryPath(dir.getPath());
		action.setSavePDF(true);
		action.setSaveExcel(true);
		action.setSaveWord(true);
		action.setSaveXML(true);
		ScheduleTask task = new ScheduleTask("daily");
		task.setType(ScheduleTask.DAILY);
		task.addScheduleAction(action);
		// The files are suffixed with the run's year, month and day, the month 1-based and neither
		// month nor day zero-padded.
		task.run(new GregorianCalendar(2024, Calendar.MARCH, 15, 10, 0, 0).getTimeInMillis());

		assertEquals("%PDF", head(new File(dir, "sales-2024-3-15.pdf"), 4));
		// The .doc output is RTF, so it starts with the RTF header rather than a binary Word
		// signature.
		assertEquals("{\\rtf1", head(new File(dir, "sales-2024-3-15.doc"), 6));
		FileInputStream in = new FileInputStream(new File(dir, "sales-2024-3-15.xls"));
		HSSFWorkbook workbook = new HSSFWorkbook(in);
		in.close();
		assertEquals("Region", workbook.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
		Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dir, "sales-2024-3-15.xml"));
		// the formula was evaluated with $date = the run time
		Element region = (Element) xml.getElementsByTagName("Parameter").item(0);
		// DATEDELTA with -1 from the run day gives the day before, written as a java.util.Date's
		// toString at local midnight.
		assertEquals(new Date(new GregorianCalendar(2024, Calendar.MARCH, 14).getTimeInMillis()).toString(), region.getTextContent());
	}

	@Test
	public void noSavedDirectoryWritesIntoReportletsUnderRealPath() throws Exception {
		ReportletScheduleAction action = action("group", "demo/group.cpt");
		action.setSavePDF(true);
		// monthly: named after the previous month
		action.run(new ScheduleTask("monthly"), new GregorianCalendar(2024, Calendar.MARCH, 15, 10, 0, 0).getTimeInMillis());
		// With no saved directory the file goes to reportlets under the real path from setUp; a
		// monthly run names it one month back with the day kept.
		assertTrue(new File(home, "reportlets/group-2024-2-15.pdf").isFile());
	}
}

/*
 * Builds small sheets in code over the sales data, fills them with execute and checks the
 * resulting cells. The cases are expansion down and across, parent-child repetition and merging,
 * subtotal formulas, and the grouping, filtering and row selection of data columns. Number
 * sequences, report parameters, the demo sales template, and appending and deleting rows in a
 * filled sheet are covered too. The helpers make data column cells and read a filled column back
 * as one value per row.
 */
package com.fr.report.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.FileInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fr.base.ColumnRow;
import com.fr.data.condition.CommonCondition;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellGroupAttr;
import com.fr.report.cellElement.CellWriteAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.io.TemplateImporter;
import com.fr.report.painter.core.Column;
import com.fr.report.painter.core.ConditionGroup;
import com.fr.report.painter.core.DSColumn;
import com.fr.report.painter.core.DefaultGroupCalculator;
import com.fr.report.painter.core.ExpandSerial;
import com.fr.report.painter.core.FormulaGroupCalculator;
import com.fr.report.painter.core.GroupAttr;
import com.fr.report.painter.core.SelectCount;
import com.fr.report.parameter.DefaultParameter;
import com.fr.report.parameter.Parameter;
import com.fr.util.Consts;

/**
 * Filling sheets over the demo data set "sales" (24 rows: East, West, North; months 1-4).
 */
public class SheetFillerTest {
	@BeforeClass
	public static void setUp() {
		// Sets the environment home once for the class, so data sets can be found by name.
		Consts.setEnvHome("src/main/webapp/WEB-INF");
	}

	/**
	 * Binds a data column to a data set by name and to a column by name; grouping and conditions
	 * stay at their defaults.
	 */
	private static DSColumn column(String dsName, String name) {
		DSColumn dsColumn = new DSColumn();
		dsColumn.setDSName(dsName);
		dsColumn.setColumn(new Column(name));
		return dsColumn;
	}

	/**
	 * The cell is added to the sheet and also returned, so a test can set spans and attributes on
	 * it.
	 */
	private static CellElement cell(WorkSheet sheet, int c, int r, Object value) {
		CellElement ce = new CellElement(c, r, value);
		sheet.addCellElement(ce);
		return ce;
	}

	/**
	 * Returns one entry per row of column c, so positions match row indexes. An empty row, or one
	 * covered by a merged cell starting higher up, gives "-", and a formula gives its result in
	 * place of itself.
	 */
	private static List values(Report report, int c) {
		List list = new ArrayList();
		for(int r = 0; r < report.getRowCount(); r++) {
			CellElement ce = report.getCellElement(c, r);
			// getCellElement answers for any row inside a merged cell, so the start row check
			// tells a covered row from the cell's own.
			Object value = ce == null || ce.getRow() != r ? "-" : ce.getValue();
			list.add(value instanceof Formula ? ((Formula)value).getResult() : value);
		}
		return list;
	}

	@Test
	public void testDownChildrenGroupsAndFormulas() {
		WorkSheet sheet = new WorkSheet();
		CellElement region = cell(sheet, 0, 0, column("sales", "REGION"));
		// Spanning two rows makes the region the parent of both the detail row and the subtotal
		// row below it.
		region.setRowSpan(2);
		DSColumn salesman = column("sales", "SALESMAN");
		cell(sheet, 1, 0, salesman);
		DSColumn amount = column("sales", "AMOUNT");
		// With no group calculator, each amount gets its own row.
		amount.setGroupCalculator(null);
		cell(sheet, 2, 0, amount);
		// D1 doubles the amount in its own row; C2 sums C1 within its region, and C3 sums those
		// subtotals.
		cell(sheet, 3, 0, new Formula("=C1*2"));
		cell(sheet, 2, 1, new Formula("=SUM(C1)"));
		cell(sheet, 2, 2, new Formula("=SUM(C2)"));
		Report filled = sheet.execute();
		// each region: 8 amounts under its salesmen, and its subtotal; then the total
		assertEquals(28, filled.getRowCount());
		assertEquals("East", filled.getCellElement(0, 0).getValue());
		// Nine rows: the eight amounts and the subtotal.
		assertEquals(9, filled.getCellElement(0, 0).getRowSpan());
		assertEquals("West", filled.getCellElement(0, 9).getValue());
		// without a CellGroupAttr a parent repeats on its children's rows
		assertEquals(Arrays.asList(new Object[] {"Alice", "Alice", "Alice", "Alice", "Bob"}), values(filled, 1).subList(0, 5));
		// The first row's doubled amount: 1200 × 2 = 2400.
		assertEquals(2400.0, ((Number)values(filled, 3).get(0)).doubleValue(), 0.001);
		// East's subtotal is the sum of its own amounts; the total sums the subtotals
		assertEquals(7130.0, ((Number)values(filled, 2).get(8)).doubleValue(), 0.001);
		assertEquals(20960.0, ((Number)values(filled, 2).get(27)).doubleValue(), 0.001);
		// The total row keeps a row height of 19.
		assertEquals(19.0, filled.getRowHeight(27), 0.001);
	}

	@Test
	public void testAcrossAndMergedRepeats() {
		WorkSheet sheet = new WorkSheet();
		CellElement month = cell(sheet, 1, 0, column("sales", "SALE_MONTH"));
		// Months expand to the right from B1, forming the column header above the region rows.
		CellExpandAttr across = new CellExpandAttr();
		across.setDirection(CellExpandAttr.LEFT_TO_RIGHT);
		month.setCellExpandAttr(across);
		CellElement region = cell(sheet, 0, 1, column("sales", "REGION"));
		CellGroupAttr merge = new CellGroupAttr();
		// Equal regions in consecutive rows merge into one cell.
		merge.setMergeSameCellsVertically(true);
		region.setCellGroupAttr(merge);
		CellElement amount = cell(sheet, 1, 1, column("sales", "AMOUNT"));
		CellExpandAttr none = new CellExpandAttr();
		none.setDirection(CellExpandAttr.NONE);
		// NONE keeps the amount in place, taking the value for its row's region and salesman and
		// its column's month.
		amount.setCellExpandAttr(none);
		cell(sheet, 2, 1, column("sales", "SALESMAN"));
		// The width set on B is given to every column the month expands into.
		sheet.setColumnWidth(1, 50);
		Report filled = sheet.execute();
		// months 1-4 across, each region's salesmen down; the region cell merged over them
		assertEquals(6, filled.getColumnCount());
		assertEquals(new Integer(4), filled.getCellElement(4, 0).getValue());
		assertEquals(50.0, filled.getColumnWidth(4), 0.001);
		// Each region has two salesmen, so its merged cell spans two rows.
		assertEquals(2, filled.getCellElement(0, 1).getRowSpan());
		// East in month 1: its first amount; the cell follows both parents
		assertEquals(1200.0, ((Number)filled.getCellElement(1, 1).getValue()).doubleValue(), 0.001);
		assertEquals(2400.0, ((Number)filled.getCellElement(1, 3).getValue()).doubleValue(), 0.001);
	}

	/**
	 * Fills a one-cell sheet with the column and returns its values, so each group or selected
	 * value gives one row.
	 */
	private static List single(DSColumn dsColumn) {
		WorkSheet sheet = new WorkSheet();
		cell(sheet, 0, 0, dsColumn);
		return values(sheet.execute(), 0);
	}

	@Test
	public void testGroupingFilterAndSelectCount() throws Exception {
		DSColumn bigSmall = column("sales", "AMOUNT");
		GroupAttr attr = new GroupAttr();
		// Column 5 is AMOUNT: at least 2000 is Big, a negative amount is None, and anything else
		// falls to the other display text Small.
		attr.addConditionGroup(new ConditionGroup("Big", new CommonCondition(5, CommonCondition.GREATER_EQUAL, new Integer(2000))));
		attr.addConditionGroup(new ConditionGroup("None", new CommonCondition(5, CommonCondition.LESS, new Integer(0))));
		attr.setOdisplay("Small");
		// a group added to a copy stays out of the original
		((GroupAttr)attr.clone()).addConditionGroup(new ConditionGroup("Huge", new CommonCondition(5, CommonCondition.GREATER, new Integer(9000))));
		assertEquals(2, attr.getGroupCount());
		DefaultGroupCalculator calculator = new DefaultGroupCalculator();
		calculator.setAttr(attr);
		bigSmall.setGroupCalculator(calculator);
		// No amount is negative, so None shows no row.
		assertEquals(Arrays.asList(new Object[] {"Big", "Small"}), single(bigSmall));
		attr.setOther(GroupAttr.DISCARD);
		// DISCARD drops rows that match no group, and force shows every group, even an empty one.
		attr.setForce(true);
		assertEquals(Arrays.asList(new Object[] {"Big", "None"}), single(bigSmall));

		DSColumn formulaGroup = column("sales", "AMOUNT");
		// The formula's result becomes the group, so amounts fall into TRUE and FALSE. TRUE comes
		// first because the first amount, 1200, passes.
		formulaGroup.setGroupCalculator(new FormulaGroupCalculator("=$$$ >= 1000"));
		assertEquals(Arrays.asList(new Object[] {Boolean.TRUE, Boolean.FALSE}), single(formulaGroup));

		DSColumn westProducts = column("sales", "PRODUCT");
		// Column 1 is REGION, so only West's products are listed, once each.
		westProducts.setLiteCondition(new CommonCondition(1, CommonCondition.EQUALS, "West"));
		assertEquals(Arrays.asList(new Object[] {"Laptop", "Printer", "Monitor"}), single(westProducts));

		DSColumn regions = column("sales", "REGION");
		SelectCount selectCount = new SelectCount();
		regions.setSelectCount(selectCount);
		// With the default type, the first two groups in data order are kept.
		selectCount.setCount(2);
		assertEquals(Arrays.asList(new Object[] {"East", "West"}), single(regions));
		selectCount.setType(SelectCount.BOTTOM);
		selectCount.setCount(1);
		assertEquals(Arrays.asList(new Object[] {"North"}), single(regions));
		selectCount.setType(SelectCount.EVEN);
		// EVEN keeps the groups at even positions: of three groups only the second, West.
		assertEquals(Arrays.asList(new Object[] {"West"}), single(regions));
		selectCount.setType(SelectCount.SPECIFY);
		// Positions are taken in the given order, North then East; 7 lies beyond the three groups
		// and gives nothing.
		selectCount.setSerial("3,1,7");
		assertEquals(Arrays.asList(new Object[] {"North", "East"}), single(regions));
	}

	/**
	 * The timeout fails the test if filling takes more than a minute.
	 */
	@Test(timeout = 60000)
	public void testSequenceAndParameters() {
		WorkSheet sheet = new WorkSheet();
		ExpandSerial serial = new ExpandSerial();
		// With only the end set, the sequence counts 1 to 3 in steps of one.
		serial.setEndNumberSerial("3");
		cell(sheet, 0, 0, serial);
		cell(sheet, 1, 0, new Formula("=A1*10"));
		Report filled = sheet.execute();
		assertEquals(Arrays.asList(new Object[] {new Integer(1), new Integer(2), new Integer(3)}), values(filled, 0));
		// B1 follows A1 down, so the third row holds 3 × 10.
		assertEquals(30.0, ((Number)values(filled, 1).get(2)).doubleValue(), 0.001);
		// a step that is not positive fills nothing between the bounds
		serial.setStep(0);
		assertEquals(Arrays.asList(new Object[] {new Integer(1), new Integer(3)}), values(sheet.execute(), 0));

		sheet = new WorkSheet();
		// The data set salesByRegion has its own region parameter.
		sheet.getReportParameterAttr().addParameter(new DefaultParameter("region", "West"));
		cell(sheet, 0, 0, column("salesByRegion", "REGION"));
		cell(sheet, 1, 0, new Formula("=$region"));
		Parameter[] parameters = sheet.getParameters();
		// the report's own region and the data set's are one parameter
		assertEquals(1, parameters.length);
		// The report's value West is the one kept.
		assertEquals("West", parameters[0].getValue());
		filled = sheet.execute();
		assertEquals(Arrays.asList(new Object[] {"West"}), values(filled, 0));
		// =$region reads the report parameter.
		assertEquals("West", values(filled, 1).get(0));
	}

	@Test
	public void testDemoSalesTemplate() throws Exception {
		// The region parameter West picks the block of the template checked at row 30.
		Map parameters = new HashMap();
		parameters.put("region", "West");
		FileInputStream input = new FileInputStream("src/main/webapp/WEB-INF/reportlets/demo/sales.cpt");
		Report sales = ((WorkBook)new TemplateImporter(input).generateReport(parameters, "UTF-8").execute()).getReport(0);
		input.close();
		// region and salesman merged over their lines; 8 lines and a subtotal per region
		assertEquals(9, sales.getCellElement(0, 1).getRowSpan());
		assertEquals(4, sales.getCellElement(1, 1).getRowSpan());
		assertEquals(7130.0, ((Number)values(sales, 3).get(9)).doubleValue(), 0.001);
		assertEquals(20960.0, ((Number)values(sales, 3).get(28)).doubleValue(), 0.001);
		// the condition keeps amounts of at least 1000
		assertEquals(Arrays.asList(new Object[] {new BigDecimal("1200.00"), new BigDecimal("2300.00"), null}), values(sales, 4).subList(1, 4));
		// the block of the parameter's region, and the month sequence
		assertEquals("Products sold in West", values(sales, 0).get(30));
		// West's block sums its amounts to 6970.
		assertEquals(6970.0, ((Number)values(sales, 3).get(38)).doubleValue(), 0.001);
		assertEquals(Arrays.asList(new Object[] {"M1", "M2", "M3", "M4"}), values(sales, 1).subList(40, 44));
	}

	@Test
	public void testAppendAndDeleteData() throws Exception {
		WorkSheet sheet = new WorkSheet();
		CellElement region = cell(sheet, 0, 0, column("sales", "REGION"));
		CellWriteAttr writeAttr = new CellWriteAttr();
		// The write attribute on A1 is what appendData and deleteData act on.
		writeAttr.setAppendType(0);
		writeAttr.setDeleteType(1);
		region.setCellWriteAttr(writeAttr);
		// B1 counts the region in its own row, while A2 counts all regions below the data rows.
		cell(sheet, 1, 0, new Formula("=COUNT(A1)"));
		cell(sheet, 0, 1, new Formula("=COUNT(A1)"));
		// The cast reflects that execute on this sheet returns an ExWorkSheet, which offers
		// appendData and deleteData.
		ExWorkSheet filled = (ExWorkSheet)sheet.execute();
		// Row 1's height is set first, so the appended row can be checked to copy it.
		filled.setRowHeight(1, 30);
		// A new empty region row goes in below West at row 2, and the count row moves to row 4 and
		// counts the three filled regions.
		filled.appendData(new ColumnRow(0, 1));
		assertEquals(Arrays.asList(new Object[] {"East", "West", null, "North", new Integer(3)}), values(filled, 0));
		// The new row takes the height of the row it was added after.
		assertEquals(30.0, filled.getRowHeight(2), 0.001);
		// the new row's own A1 is empty
		assertEquals(new Integer(0), values(filled, 1).get(2));
		// Deleting East shifts the rest up, and the count drops to 2.
		filled.deleteData(new ColumnRow(0, 0));
		assertEquals(Arrays.asList(new Object[] {"West", null, "North", new Integer(2)}), values(filled, 0));
		try {
			// Row 3 now holds the count formula rather than a data row, so deleting there throws
			// FormException and leaves no cell in column B of that row.
			filled.deleteData(new ColumnRow(0, 3));
			fail();
		} catch(FormException e) {
			assertNull(filled.getCellElement(1, 3));
		}
	}
}

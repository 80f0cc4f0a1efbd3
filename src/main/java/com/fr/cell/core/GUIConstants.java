/*
 * Supplies shared Swing resources for the cell UI: a lazily read blank icon, two custom cursors, a
 * list of data functions, an ordered table of integers and, for header/footer elements, a
 * localized label, an insert tooltip and an icon. The three header/footer lookups share one set of
 * static Class fields, each filled by name through loadClass the first time a branch reaches it,
 * so whichever lookup runs first does the loading for the others. The two cursors are built during
 * class initialization, so the first touch of any member reads their images. Everything is static
 * and the private constructor keeps the class from being instantiated elsewhere.
 */
package com.fr.cell.core;

import com.fr.base.BaseUtils;
import com.fr.base.Inter;
import com.fr.data.util.function.AverageFunction;
import com.fr.data.util.function.CountFunction;
import com.fr.data.util.function.DataFunction;
import com.fr.data.util.function.MaxFunction;
import com.fr.data.util.function.MinFunction;
import com.fr.data.util.function.NoneFunction;
import com.fr.data.util.function.SumFunction;
import com.fr.report.core.headerfooter.HFElement;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.Icon;

public class GUIConstants {
	/**
	 * Cached icon; stays null until getBlankIcon is first called.
	 */
	private static Icon blankIcon = null;

	private GUIConstants() {
	}

	/**
	 * Reads the image on the first call and returns that same Icon instance on later calls, as
	 * long as the read gave a non-null result; a null result is read again on the next call.
	 */
	public static Icon getBlankIcon() {
		if (blankIcon == null) {
			blankIcon = BaseUtils.readIcon("/com/fr/cell/images/blank.gif");
		}
		return blankIcon;
	}

	/**
	 * Built at class initialization with its hotspot at (16, 16), the pixel of the image that
	 * marks the pointer position.
	 */
	public static final Cursor CellDefaultCursor = Toolkit
			.getDefaultToolkit().createCustomCursor(
					BaseUtils
							.readImage("/com/fr/cell/images/cursor/cell_default.png"),
					new Point(16, 16), "CellDefaultCursor");

	/**
	 * Uses the same (16, 16) hotspot as CellDefaultCursor.
	 */
	public static final Cursor DrawCursor = Toolkit.getDefaultToolkit()
			.createCustomCursor(
					BaseUtils
							.readImage("/com/fr/cell/images/cursor/cursor_draw.png"),
					new Point(16, 16), "DrawCursor");

	/**
	 * Public and mutable; getFunctionArray fills it only while it is null, so assigning another
	 * array here changes what later calls return.
	 */
	public static DataFunction[] FunctionArray = null;

	/**
	 * Returns one shared array in the order sum, average, max, min, count, none; a caller that
	 * changes its entries changes what every later caller sees.
	 */
	public static DataFunction[] getFunctionArray() {
		if (FunctionArray == null) {
			FunctionArray = new DataFunction[] { new SumFunction(),
					new AverageFunction(), new MaxFunction(),
					new MinFunction(), new CountFunction(), new NoneFunction() };
		}

		return FunctionArray;
	}

	/**
	 * Order matters to anything that indexes it: 14 sits between 4 and 5 rather than at the end.
	 */
	public static int[] BorderlineStyleArray = { 1, 2, 3, 4, 14, 5, 6, 7, 8, 9,
			10, 11, 12, 13 };

	/**
	 * Class objects for the eight header/footer element types, each null until first compared; see
	 * loadClass.
	 */
	static Class textHFElementClass;
	static Class parameterHFElementClass;
	static Class pageNumberHFElementClass;
	static Class numberOfPageHFElementClass;
	static Class dateHFElementClass;
	static Class timeHFElementClass;
	static Class imageHFElementClass;
	static Class newLineHFElementClass;

	/**
	 * Matches by exact class through equals, so a subclass of one of these element types is not
	 * matched and falls to the HF-Undefined text; a null hfe throws NullPointerException at
	 * getClass. Checks run in order and stop at the first match, so later classes are loaded only
	 * when earlier ones fail to match.
	 */
	public static String getHFELementText(HFElement hfe) {
		// The ternary loads and stores the Class on first use, then reuses the stored value on
		// every later comparison.
		if (hfe.getClass()
				.equals((textHFElementClass == null) ? (textHFElementClass = loadClass("com.fr.report.core.headerfooter.TextHFElement")) : textHFElementClass)) {
			return Inter.getLocText("Text");
		} else if (hfe
				.getClass()
				.equals((parameterHFElementClass == null) ? (parameterHFElementClass = loadClass("com.fr.report.core.headerfooter.ParameterHFElement")) : parameterHFElementClass)) {
			return Inter.getLocText("Parameter");
		} else if (hfe
				.getClass()
				.equals((pageNumberHFElementClass == null) ? (pageNumberHFElementClass = loadClass("com.fr.report.core.headerfooter.PageNumberHFElement")) : pageNumberHFElementClass)) {
			return Inter.getLocText("HF-Page_Number");
		} else if (hfe
				.getClass()
				.equals((numberOfPageHFElementClass == null) ? (numberOfPageHFElementClass = loadClass("com.fr.report.core.headerfooter.NumberOfPageHFElement")) : numberOfPageHFElementClass)) {
			return Inter.getLocText("HF-Number_of_Page");
		} else if (hfe
				.getClass()
				.equals((dateHFElementClass == null) ? (dateHFElementClass = loadClass("com.fr.report.core.headerfooter.DateHFElement")) : dateHFElementClass)) {
			return Inter.getLocText("Date");
		} else if (hfe
				.getClass()
				.equals((timeHFElementClass == null) ? (timeHFElementClass = loadClass("com.fr.report.core.headerfooter.TimeHFElement")) : timeHFElementClass)) {
			return Inter.getLocText("Time");
		} else if (hfe
				.getClass()
				.equals((imageHFElementClass == null) ? (imageHFElementClass = loadClass("com.fr.report.core.headerfooter.ImageHFElement")) : imageHFElementClass)) {
			return Inter.getLocText("Image");
		} else if (hfe
				.getClass()
				.equals((newLineHFElementClass == null) ? (newLineHFElementClass = loadClass("com.fr.report.core.headerfooter.NewLineHFElement")) : newLineHFElementClass)) {
			return Inter.getLocText("HF-New_Line");
		} else {
			// Fallback for any HFElement class not listed above.
			return Inter.getLocText("HF-Undefined");
		}
	}

	/**
	 * Same exact-class dispatch as getHFELementText, returning the insert tooltip text for each
	 * type.
	 */
	public static String getHFELementInsertToolTip(HFElement hfe) {
		if (hfe.getClass()
				.equals((textHFElementClass == null) ? (textHFElementClass = loadClass("com.fr.report.core.headerfooter.TextHFElement")) : textHFElementClass)) {
			return Inter.getLocText("HF-Insert_Text");
		} else if (hfe
				.getClass()
				.equals((parameterHFElementClass == null) ? (parameterHFElementClass = loadClass("com.fr.report.core.headerfooter.ParameterHFElement")) : parameterHFElementClass)) {
			return Inter.getLocText("HF-Insert_Parameter");
		} else if (hfe
				.getClass()
				.equals((pageNumberHFElementClass == null) ? (pageNumberHFElementClass = loadClass("com.fr.report.core.headerfooter.PageNumberHFElement")) : pageNumberHFElementClass)) {
			return Inter.getLocText("HF-Insert_Page_Number");
		} else if (hfe
				.getClass()
				.equals((numberOfPageHFElementClass == null) ? (numberOfPageHFElementClass = loadClass("com.fr.report.core.headerfooter.NumberOfPageHFElement")) : numberOfPageHFElementClass)) {
			return Inter.getLocText("HF-Insert_Number_of_Page");
		} else if (hfe
				.getClass()
				.equals((dateHFElementClass == null) ? (dateHFElementClass = loadClass("com.fr.report.core.headerfooter.DateHFElement")) : dateHFElementClass)) {
			return Inter.getLocText("HF-Insert_Date");
		} else if (hfe
				.getClass()
				.equals((timeHFElementClass == null) ? (timeHFElementClass = loadClass("com.fr.report.core.headerfooter.TimeHFElement")) : timeHFElementClass)) {
			return Inter.getLocText("HF-Insert_Time");
		} else if (hfe
				.getClass()
				.equals((imageHFElementClass == null) ? (imageHFElementClass = loadClass("com.fr.report.core.headerfooter.ImageHFElement")) : imageHFElementClass)) {
			return Inter.getLocText("HF-Insert_Image");
		} else if (hfe
				.getClass()
				.equals((newLineHFElementClass == null) ? (newLineHFElementClass = loadClass("com.fr.report.core.headerfooter.NewLineHFElement")) : newLineHFElementClass)) {
			return Inter.getLocText("HF-Insert_New_Line");
		} else {
			// This fallback uses the key Undefined, not the HF-Undefined key that getHFELementText
			// uses.
			return Inter.getLocText("Undefined");
		}
	}

	/**
	 * Same exact-class dispatch; calls BaseUtils.readIcon on every call, with no cache in this
	 * class, unlike getBlankIcon.
	 */
	public static Icon getHFElementIcon(HFElement hfe) {
		if (hfe.getClass()
				.equals((textHFElementClass == null) ? (textHFElementClass = loadClass("com.fr.report.core.headerfooter.TextHFElement")) : textHFElementClass)) {
			return BaseUtils.readIcon("/com/fr/dialog/images/headerfooter/text.png");
		} else if (hfe
				.getClass()
				.equals((parameterHFElementClass == null) ? (parameterHFElementClass = loadClass("com.fr.report.core.headerfooter.ParameterHFElement")) : parameterHFElementClass)) {
			return BaseUtils.readIcon("/com/fr/dialog/images/headerfooter/parameter.png");
		} else if (hfe
				.getClass()
				.equals((pageNumberHFElementClass == null) ? (pageNumberHFElementClass = loadClass("com.fr.report.core.headerfooter.PageNumberHFElement")) : pageNumberHFElementClass)) {
			return BaseUtils.readIcon("/com/fr/dialog/images/headerfooter/page.png");
		} else if (hfe
				.getClass()
				.equals((numberOfPageHFElementClass == null) ? (numberOfPageHFElementClass = loadClass("com.fr.report.core.headerfooter.NumberOfPageHFElement")) : numberOfPageHFElementClass)) {
			return BaseUtils.readIcon("/com/fr/dialog/images/headerfooter/pages.png");
		} else if (hfe
				.getClass()
				.equals((dateHFElementClass == null) ? (dateHFElementClass = loadClass("com.fr.report.core.headerfooter.DateHFElement")) : dateHFElementClass)) {
			return BaseUtils.readIcon("/com/fr/dialog/images/headerfooter/date.png");
		} else if (hfe
				.getClass()
				.equals((timeHFElementClass == null) ? (timeHFElementClass = loadClass("com.fr.report.core.headerfooter.TimeHFElement")) : timeHFElementClass)) {
			return BaseUtils.readIcon("/com/fr/dialog/images/headerfooter/time.png");
		} else if (hfe
				.getClass()
				.equals((imageHFElementClass == null) ? (imageHFElementClass = loadClass("com.fr.report.core.headerfooter.ImageHFElement")) : imageHFElementClass)) {
			return BaseUtils.readIcon("/com/fr/dialog/images/headerfooter/image.png");
		} else if (hfe
				.getClass()
				.equals((newLineHFElementClass == null) ? (newLineHFElementClass = loadClass("com.fr.report.core.headerfooter.NewLineHFElement")) : newLineHFElementClass)) {
			return BaseUtils.readIcon("/com/fr/dialog/images/headerfooter/newLine.png");
		} else {
			return BaseUtils.readIcon("/com/fr/dialog/images/headerfooter/undefined.png");
		}
	}

    /**
     * Wraps Class.forName and turns the checked ClassNotFoundException into NoClassDefFoundError,
     * an unchecked Error, so the lookups can call it inside expressions without declaring or
     * catching anything; a missing class therefore aborts the lookup instead of reaching the
     * fallback branch.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

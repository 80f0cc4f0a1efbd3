/*
 * Measures the gap between two dates in a unit chosen by a code. The top stack entry is the first
 * date, the next is the second date, and the third is the unit string. Dates may be Date objects
 * or text parsed with Date_FORMAT; a parse failure is logged as a warning and yields the error
 * marker. Each unit code recomputes nDay on its own, and every code measures the gap the same way
 * in either date order.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Stack;
import java.util.logging.Level;

/**
 * 日期相差函数。
 *
 */
public class DATEDIF extends AbstractFunction {

	public DATEDIF() {
	}

	/**
	 * 返回值
	 * 
	 * @param stack 参数区
	 * @return 返回两个日期相差的年数或月数
	 */
	public Object run(Stack stack) {
		if (stack.size() < 3) {
			return Primitive.ERROR_NAME;
		}
		
		Object[] param = { null, null, null };
		param[0] = stack.pop();
		param[1] = stack.pop();
		param[2] = stack.pop();

		// Only a String unit is accepted; a unit of any other type goes straight to the error
		// marker.
		if (param[2] instanceof String) {
			try {
				Date firstDate = null;
				if (param[0] instanceof Date) {
					firstDate = (Date) param[0];
				} else
					firstDate = FunctionHelper.Date_FORMAT.parse("" + param[0]);

				Date secondDate = null;
				if (param[1] instanceof Date) {
					secondDate = (Date) param[1];
				} else
					secondDate = FunctionHelper.Date_FORMAT.parse("" + param[1]);

				// nDay stays 0 when the unit matches no code, e.g. lowercase "d", because equals
				// is case sensitive.
				int nDay = 0;
				GregorianCalendar firstArg = new GregorianCalendar();
				firstArg.setTime(firstDate);
				GregorianCalendar secondArg = new GregorianCalendar();
				secondArg.setTime(secondDate);

				if (param[2].equals("D")) {
					// D: whole days between the dates in local time, so a summer-time change adds or
					// loses no hour; truncated toward zero and made absolute.
					long firstLocal = firstDate.getTime() + firstArg.get(GregorianCalendar.ZONE_OFFSET) +
							firstArg.get(GregorianCalendar.DST_OFFSET);
					long secondLocal = secondDate.getTime() + secondArg.get(GregorianCalendar.ZONE_OFFSET) +
							secondArg.get(GregorianCalendar.DST_OFFSET);
					// Dividing by a double keeps fractional days until the int cast truncates
					// them; e.g. 36 hours apart gives 1.
					nDay = (int) ((firstLocal - secondLocal) / (24 * 60 * 60 * 1000.0));
					nDay = Math.abs(nDay);
				}
				// M: for different months, the absolute month gap minus 1, ignoring the day; e.g.
				// March and June of the same year give |0 + 2 - 5| - 1 = 2. The same month gives
				// 0, so the result is never negative.
				if (param[2].equals("M")) {
					if (firstArg.get(GregorianCalendar.YEAR) ==
							secondArg.get(GregorianCalendar.YEAR) &&
							firstArg.get(GregorianCalendar.MONTH) ==
							secondArg.get(GregorianCalendar.MONTH)) {
						nDay = 0;
					} else {
						nDay = Math.abs(12 *
										(firstArg.get(GregorianCalendar.YEAR) -
										 secondArg.get(GregorianCalendar.YEAR)) +
								firstArg.get(GregorianCalendar.MONTH) -
								secondArg.get(GregorianCalendar.MONTH)) -
								1;
					}
				}
				// Y: difference of the calendar year fields only, so December of one year and
				// January of the next give 1.
				if (param[2].equals("Y")) {
					nDay = firstArg.get(GregorianCalendar.YEAR) -
									secondArg.get(GregorianCalendar.YEAR);
					nDay = Math.abs(nDay);
				}
				// MD: difference of the day-of-month numbers, ignoring month and year; e.g. the
				// 5th and the 20th give 15.
				if (param[2].equals("MD")) {
					nDay = firstArg.get(GregorianCalendar.DAY_OF_MONTH) -
									secondArg.get(GregorianCalendar.DAY_OF_MONTH);
					nDay = Math.abs(nDay);
				}
				// YM: difference of the month fields, ignoring the year; e.g. January and March
				// give 2 whatever their years.
				if (param[2].equals("YM")) {
					nDay = firstArg.get(GregorianCalendar.MONTH) -
									secondArg.get(GregorianCalendar.MONTH);
					nDay = Math.abs(nDay);
				}

				// YD: difference of the day-of-year numbers, ignoring the year, so in leap years
				// the same calendar day can differ by 1.
				if (param[2].equals("YD")) {
					nDay = firstArg.get(GregorianCalendar.DAY_OF_YEAR) -
									secondArg.get(GregorianCalendar.DAY_OF_YEAR);
					nDay = Math.abs(nDay);
				}
				// Every branch takes an absolute value, so the order of the two dates does not
				// change the result.
				return new Integer(nDay);
			} catch (ParseException exp) {
				// A parse failure is logged through the FRContext logger, and execution falls
				// through to the error marker.
				FRContext frContext = FRContext.getFRContext();
				frContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
			}
		}
		return Primitive.ERROR_NAME;
	}
}

/*
 * Moves a date to a given day of its own month. The top entry is the date, either a Date or text
 * parsed with Date_FORMAT and then Date_FORMAT1; the next entry is the day number. A non-numeric
 * day returns the date argument as it is, and text neither format accepts gives the error marker.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Date;
import java.util.Stack;

/**
 * 月日期函数，返回数字1加在时间2的月天后的时间
 *
 */
public class DATEINMONTH extends AbstractFunction {

	public DATEINMONTH() {
	}

	/**
	 * 返回值
	 *
	 * @param stack 参数区
	 * @return 当前时间第一个参数所在月的第二个参数天的时间。
	 */
	public Object run(Stack stack) {
		if(stack.size() < 2) {
			return Primitive.ERROR_NAME;
		}
		Object dateObj = stack.pop();
		Object numObj = stack.pop();
		if(!(numObj instanceof Number)) {
			return dateObj;
		}
		// intValue truncates the day, and the deprecated Date constructor normalizes days out of
		// range, so day 0 gives the last day of the previous month and day 32 spills into the next
		// month.
		int num = ((Number)numObj).intValue();
		if (dateObj instanceof Date) {
			int year = ((Date)dateObj).getYear();
			int month = ((Date)dateObj).getMonth();

			// Only year and month are taken from the input, so the time of day is dropped and the
			// result falls at midnight.
			return new Date(year, month, num);
		}
		try {
			Date date = FunctionHelper.Date_FORMAT.parse(dateObj.toString());
			int year = date.getYear();
			int month = date.getMonth();
			return new Date(year, month, num);
		} catch(ParseException parseExp) {
			try {
				Date date = FunctionHelper.Date_FORMAT1.parse(dateObj.toString());
				int year = date.getYear();
				int month = date.getMonth();
				return new Date(year, month, num);
			} catch(ParseException parseExp1) {
				return Primitive.ERROR_NAME;
			}
		}
	}

	/**
	 * Day 5 is pushed first and the text date last, so the date is on top, where run pops it
	 * first.
	 */
	public static void main(String[] args) {
		DATEINMONTH fun = new DATEINMONTH();
		Stack stack = new Stack();
		stack.add(new Integer(5));
		stack.add("2006-12-12" );
		System.out.println(fun.run(stack));
	}
}

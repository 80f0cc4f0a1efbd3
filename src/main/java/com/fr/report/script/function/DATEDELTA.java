/*
 * Shifts a date by a whole number of days. The top entry is the date, either a Date or text parsed
 * first with FunctionHelper.Date_FORMAT and then with Date_FORMAT1; the next entry is the day
 * offset. A non-numeric offset returns the date argument unchanged, and text that neither format
 * accepts gives the error marker.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;

import java.text.ParseException;
import java.util.Date;
import java.util.Stack;

/**
 * 日期偏移函数。返回数字1加上时间2的总天数后的时间
 * 
 * 
 */
public class DATEDELTA extends AbstractFunction {

    public DATEDELTA() {
    }

    /**
     * 返回值
     *
     * @param stack 参数区
     * @return 当前时间第一个参数的天后时间
     */
    public Object run(Stack stack) {
        if (stack.size() < 2) {
            return Primitive.ERROR_NAME;
        }
        Object dateObj = stack.pop();
        Object deltaObj = stack.pop();
        if (!(deltaObj instanceof Number)) {
            return dateObj;
        }
        // intValue truncates, so an offset of 2.9 moves the date by 2 days.
        int delta = ((Number) deltaObj).intValue();
        if (dateObj instanceof Date) {
			// Only year, month and day are kept, so the result falls at midnight; the deprecated
			// Date constructor normalizes a day that overflows or goes negative, e.g. day 1 with
			// offset -3 lands three days earlier in the previous month.
			int year = ((Date)dateObj).getYear();
			int month = ((Date)dateObj).getMonth();
			int day = ((Date)dateObj).getDate();
			
			return new Date(year, month, day + delta);
		}
		try {
			Date date = FunctionHelper.Date_FORMAT.parse(dateObj.toString());
			int year = date.getYear();
			int month = date.getMonth();
			int day = date.getDate();
			return new Date(year, month, day + delta);
		} catch(ParseException parseExp) {
			// The second format is tried only after the first has thrown.
			try {
				Date date = FunctionHelper.Date_FORMAT1.parse(dateObj.toString());
				int year = date.getYear();
				int month = date.getMonth();
				int day = date.getDate();
				return new Date(year, month, day + delta);
			} catch(ParseException parseExp1) {
				return Primitive.ERROR_NAME;
			}
		}
    }

    /**
     * The offset is pushed first and the date last, so the date is on top as run expects; the
     * shifted date for an offset of -3 is printed.
     */
    public static void main(String[] args) {
        DATEDELTA fun = new DATEDELTA();
        Stack stack = new Stack();
        stack.add(new Integer(-3));
        stack.add("2006/1/1" );
        System.out.println(fun.run(stack));
    }
}

/*
 * Turns cell input text into a typed value: a leading "=" makes a Formula, a parenthesized number
 * becomes negative, and numeric text becomes Integer, BigInteger, Double or BigDecimal through
 * string2Number; anything else comes back unchanged.
 */
package com.fr.cell.core;

import com.fr.report.cellElement.Formula;

import java.math.BigDecimal;
import java.math.BigInteger;

public class GUIHelper {

    public static Object convertGeneralStringAccordingToExcel(Object newValue) {
        if (newValue != null && newValue instanceof String) {
            String valueString = (String) newValue;
            //Formula.
            if (valueString.startsWith("=")) {
                return new Formula(valueString);
            }
            //数值.
            if (valueString.length() > 0) {
                //负数.
                if (valueString.matches("\\(\\d+(\\.\\d+)*\\)")) {
                    // "(12.5)" becomes "-12.5"; the pattern also accepts "(1.2.3)", whose
                    // rewritten form string2Number rejects, so the original object is returned.
                    valueString = new StringBuffer("-").append(valueString.substring(1, valueString.length() - 1)).toString();
                }
                Number number = string2Number(valueString);
                if (number != null) {
                    return number;
                }
            }
        }
        return newValue;
    }


    /**
     * 数字转化功能.
     *
     * @param statement
     */
    public static Number string2Number(String statement) {
        // Leading zeros reject the text: "007" gives null while "0" and "0.5" pass.
        if (statement == null) {
            return null;
        }
        //0开头的statement并且不是0.这类小数.
        if (statement.startsWith("0") && statement.length() > 1 && !statement.startsWith("0.")) {
            return null;
        }
        if (statement.matches("[\\-\\+]?\\d+")) {
            //只有数字, 包括+-通通都是.
            try {
                return Integer.valueOf(statement);
            } catch (NumberFormatException e) {
                // Values beyond int range, e.g. "3000000000", fall back to BigInteger.
                return new BigInteger(statement);
            }
        }
        if (statement.matches("[\\-\\+]?\\d+[\\.]\\d+")) {
            //小数.
            if (statement.startsWith("+")) {
                statement = statement.substring(1, statement.length());
            }
            //Double无法原样表示时用BigDecimal
            if (!Double.valueOf(statement).toString().equals(statement)) {
                // Keeps text that Double would reformat: "1.50" prints as "1.5" and "12345678.9"
                // as "1.23456789E7", so both become BigDecimal.
                return new BigDecimal(statement);
            }
            try {
                return Double.valueOf(statement);
            } catch (NumberFormatException e) {
            }
        }
        return null;
    }

}

/*
 * Builds an integer sequence from a start list and an optional end list, fills the gap between
 * them by a fixed step in one direction, and can render the numbers as Chinese numerals, capital
 * Chinese numerals or letters. getResult calls getIntResult and then maps each int through the
 * converter chosen by numberType. Either list may be "=" followed by a formula, evaluated with the
 * passed Calculator. The instance paints its toString text into a cell and round-trips its
 * settings through readXML and writeXML.
 */
package com.fr.report.painter.core;

import com.fr.base.BaseUtils;
import com.fr.base.Style;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.list.IntList;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.paint.PaintUtil;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.painter.AbstractPainter;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.UtilEvalError;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 扩展数列
 */
public class ExpandSerial extends AbstractPainter implements FormulaResult {

    /**
     * INCREASE fills upward from the last start number and DECREASE fills downward; getIntResult
     * fills only when op matches the direction from start to end.
     */
    public static final int INCREASE = 0;
    public static final int DECREASE = 1;

    /**
     * numberType values used by getResult; ARABIA, and any value not listed here, yields Integer
     * objects, while the others yield strings.
     */
    public static final int ARABIA = 0;
    public static final int CHINESE = 1;
    public static final int BIGCHINESE = 2;
    public static final int LETTER = 3;
    public static final int BIGLETTER = 4;

    private int numberType = ARABIA;
    /**
     * Comma-separated start numbers, or "=" followed by a formula whose result is parsed the same
     * way.
     */
    private String startNumberSerial = "1";
    /**
     * An empty end list means getIntResult returns just the start numbers, and toString omits the
     * " to " part.
     */
    private String endNumberSerial = "";
    /**
     * Must be positive for any filling to happen; a zero or negative step leaves the gap between
     * start and end empty.
     */
    private int step = 1;
    private int op = INCREASE;
    /**
     * Written and read as a child element in XML; none of the number generation in this class
     * reads it.
     */
    private Formula formula = new Formula("$$$");

    public Formula getFormula() {
        return formula;
    }

    public void setFormula(Formula formula) {
        this.formula = formula;
    }

    /**
     * 绘制元素
     *
     * @param g Graphic对象
     */
    public void paint(Graphics g, double width, double height, Style style) {
        // Paints the toString text, such as "list(1 to 9)", with the cell style, not the generated
        // numbers.
        PaintUtil.paintCellStyleString((Graphics2D) g, width, height, toString(), style);
    }

    /**
     * 获取开始列表
     *
     * @return 返回开始列表
     */
    public String getStartNumberSerial() {
        return this.startNumberSerial;
    }

    /**
     * 设置开始列表
     *
     * @param startNumberList 整型数列
     */
    public void setStartNumberSerial(String startNumberList) {
        this.startNumberSerial = startNumberList;
    }

    /**
     * 获取结束列表
     *
     * @return 返回结束列表
     */
    public String getEndNumberSerial() {
        return this.endNumberSerial;
    }

    /**
     * 设置结束列表
     *
     * @param endNumberList 整型数列
     */
    public void setEndNumberSerial(String endNumberList) {
        this.endNumberSerial = endNumberList;
    }

    /**
     * 获取间隔
     *
     * @return 返回间隔
     */
    public int getStep() {
        return this.step;
    }

    /**
     * 设置间隔
     *
     * @param gap 间隔
     */
    public void setStep(int gap) {
        this.step = gap;
    }

    /**
     * 获取数列生成方式
     *
     * @return INCREASE or DECREASE
     */
    public int getOp() {
        return op;
    }

    /**
     * 设置数列生成方式
     *
     * @param opt 数列生成方式
     */
    public void setOp(int opt) {
        this.op = opt;
    }

    /**
     * 获取数据显示方式
     *
     * @return 数据显示方式
     */
    public int getNumberType() {
        return this.numberType;
    }

    /**
     * 设置数据显示方式
     *
     * @param type 数据显示方式 阿拉伯数字(默认)、中文简写
     */
    public void setNumberType(int type) {
        this.numberType = type;
    }

    /**
     * 获取列表数据
     *
     * @param serial 扩展数列
     * @return 数列
     */
    public static Object[] getResult(ExpandSerial serial, Calculator calculator) {
        int numberType = serial.numberType;
        // The ints come from getIntResult and the switch only changes their form, so the array
        // length is the same for every numberType; LETTER lower-cases the letters that BIGLETTER
        // returns as they are.
        int[] results = ExpandSerial.getIntResult(serial, calculator);

        switch (numberType) {
            case CHINESE:
                Object[] strList = new String[results.length];
                for (int i = 0; i < results.length; i++) {
                    strList[i] = convertIntToChinese(results[i]);
                }
                return strList;
            case BIGCHINESE:
                strList = new String[results.length];
                for (int i = 0; i < results.length; i++) {
                    strList[i] = convertIntToBigChinese(results[i]);
                }
                return strList;
            case LETTER:
                strList = new String[results.length];
                for (int i = 0; i < results.length; i++) {
                    strList[i] = convertIntToLETTER(results[i]).toLowerCase();
                }
                return strList;
            case BIGLETTER:
                strList = new String[results.length];
                for (int i = 0; i < results.length; i++) {
                    strList[i] = convertIntToLETTER(results[i]);
                }
                return strList;
        }

        // Reached for ARABIA and for any numberType the switch does not list; each int is boxed
        // unchanged.
        Integer[] result = new Integer[results.length];
        for (int i = 0; i < results.length; i++) {
            result[i] = new Integer(results[i]);
        }

        return result;
    }

    /**
     * 获取列表数据
     *
     * @param serial 扩展数列
     * @return 数列
     */
    public static int[] getIntResult(ExpandSerial serial, Calculator calculator) {
        // The result is all start numbers, then the filled values, then all end numbers. Example:
        // start "1,3", end "9", step 2, INCREASE gives startValue 3 and endValue 9, fills 5 and 7
        // (9 reaches the bound and stops the loop), then appends 9, giving [1,3,5,7,9].
        IntList results = new IntList();

        // 起始列表，支持等号后跟公式。
        String startString = serial.startNumberSerial;
        if (startString.startsWith("=")) {
            try {
                // If evaluation fails, the error is logged and the start list is empty, so the
                // formula's own text is not read as numbers.
                startString = calculator.eval(startString.substring(1)).toString();
            } catch (UtilEvalError e) {
                FRCoreContext.log(e);
                startString = "";
            }
        }
        // The text, literal or evaluated, is split on commas into decimal ints.
        IntList startNumberList = IntList.toIntListDecimal(startString, ',');
        // With no start numbers there is no value to count from, so the result is empty even when
        // an end list is given.
        if (startNumberList.size() == 0) {
            return results.toArray();
        }
        results.addAll(startNumberList);

        // Filling starts from the last start number, not the first.
        int startValue = results.get(results.size() - 1);

        // 结束列表，支持等号后跟公式。
        String endString = serial.endNumberSerial;
        if (endString.startsWith("=")) {
            try {
                // A failing end formula is logged and treated as empty, so only the start numbers
                // are returned.
                endString = calculator.eval(endString.substring(1)).toString();
            } catch (UtilEvalError e) {
                FRCoreContext.log(e);
                endString = "";
            }
        }
        IntList endNumberList = IntList.toIntListDecimal(endString, ',');
        if (endNumberList.size() > 0) {
            // Only the first end number bounds the fill; the whole end list, this number included,
            // is appended afterwards.
            int endValue = endNumberList.get(0);

            // If the direction and op disagree, the two bounds are equal or the step is not
            // positive, nothing is filled in and the two lists are simply joined.
            if (startValue > endValue && serial.op == DECREASE && serial.step > 0) {
                // The loop ends when a value reaches the bound, as the step is positive.
                for (int i = 1; ;) {
                    // Example: start "10", end "4", step 3, DECREASE adds 7, then 4 meets the
                    // bound and stops the loop, and the end list adds 4, giving [10,7,4]; the loop
                    // never produces the bound itself, so it is not repeated.
                    int value = startValue - serial.step * i++;
                    if (value <= endValue) {
                        break;
                    }
                    results.add(value);
                }
            } else if (startValue < endValue && serial.op == INCREASE && serial.step > 0) {
                for (int i = 1; ;) {
                    int value = startValue + serial.step * i++;
                    if (value >= endValue) {
                        break;
                    }
                    results.add(value);
                }
            }

            // Appended whether or not any values were filled in.
            results.addAll(endNumberList);
        }

        return results.toArray();
    }

    private static String convertIntToChinese(int num) {
        StringBuffer sb = new StringBuffer();

        int length = String.valueOf(num).length();

        // The digit count is taken from the decimal text; the converter below handles at most
        // eight digits, so 100,000,000 and above return the text "Out Of Bounds".
        if (length > 8) {
            return "Out Of Bounds";
        }

        convert8LimitedIntToChinese(sb, num);
        return sb.toString();
    }

    /**
     * 转换十进制数最大到99,999,999为中文
     * @param sb
     * @param num
     */
    private static void convert8LimitedIntToChinese(StringBuffer sb, int num) {
        int length = String.valueOf(num).length();

        // 大于9999的整数
        if (length > 4) {
            // Numbers with more than four digits are split at 10000: 10005 gives high 1 and low 5,
            // written "一", then "万", then "零五" from the low part, so "一万零五".
            int high = num/10000;
            int low = num%10000;

            convert4LimitedIntToChinese(sb, high);

            // 添加单位“万”
            sb.append('万');
            // The low part is written after "万", which is what lets its thousands step insert 零
            // when its thousands digit is zero.
            convert4LimitedIntToChinese(sb, low);
        } else {
            convert4LimitedIntToChinese(sb, num);
        }
    }

    /**
     * 转换十进制最大到9999为中文
     * @param sb
     * @param num
     */
    private static void convert4LimitedIntToChinese(StringBuffer sb, int num) {
        // Digits are written from thousands down. A zero digit writes 零 only when the buffer ends
        // in the unit just above it and lower digits remain, so a run of zeros gives a single 零.
        // Example 1205: 一千, 二百, then a zero tens digit after 百 with 5 left adds 零, then 五, giving
        // "一千二百零五".
        char[] numberChars = { '零', '一', '二', '三', '四', '五', '六', '七', '八', '九' };
        // Unit char '十' (Decimal system )
        char[] unitChars   = { '十', '百', '千', '万' };

        // 取得千位数字
        int digit = num/1000;
        int rest = num%1000;

        // 千位不为0
        if (digit > 0) {
            sb.append(numberChars[digit]);
            sb.append(unitChars[2]);
        } else {
            // Only a low half that follows 万 can trigger this: for 10005 the buffer ends in 万 and
            // 5 remains, so 零 is written.
            int length = sb.length();
            // 添加零情况
            if (length > 1 && sb.substring(length - 1).equals("万") && rest > 0) {
                sb.append(numberChars[0]);
            }
        }

        // 取得百位数字
        digit = rest/100;
        rest = rest%100;

        // 百位不为0
        if (digit > 0) {
            sb.append(numberChars[digit]);
            sb.append(unitChars[1]);
        } else {
            // For 1005 the hundreds digit is zero after 千 with 5 left, so 零 is written here; the
            // tens step then sees 零, not 百, and adds nothing, giving "一千零五".
            int length = sb.length();
            // 添加零
            if (length > 1 && sb.substring(length - 1).equals("千") && rest > 0) {
                sb.append(numberChars[0]);
            }
        }

        // 取得十位数字
        digit = rest/10;
        rest = rest%10;

        // 十位不为0
        if (digit > 0) {
            // A tens digit of 1 writes only 十, so 15 becomes 十五 and 115 becomes 一百十五.
            if (digit > 1) {
                sb.append(numberChars[digit]);
            }
            sb.append(unitChars[0]);
        } else {
            int length = sb.length();
            // 添加零
            if (length > 1 && sb.substring(length - 1).equals("百") && rest > 0) {
                sb.append(numberChars[0]);
            }
        }

        // 添加个位
        if (rest > 0) {
            sb.append(numberChars[rest]);
        }
    }

    /**
     * 中国式数字
     * @param num
     * @return
     */
    private static String convertIntToBigChinese(int num) {
        StringBuffer sb = new StringBuffer();

        // Same eight-digit limit and "Out Of Bounds" result as convertIntToChinese.
        int length = String.valueOf(num).length();

        if (length > 8) {
            return "Out Of Bounds";
        }

        convert8LimitedIntToBigChinese(sb, num);
        return sb.toString();
    }

    /**
     * 字母/数字序号转换为字符串表达形式
     * @param num
     * @return
     */
    private static String convertIntToLETTER(int num) {
    	return BaseCoreUtils.convertIntToABC(num);
    }

    /**
     * 转换十进制数最大到99,999,999为中文大写
     * @param sb
     * @param num
     */
    private static void convert8LimitedIntToBigChinese(StringBuffer sb, int num) {
        // Same split at 10000 as convert8LimitedIntToChinese, with 万 between the two halves.
        int length = String.valueOf(num).length();

        // 大于9999的整数
        if (length > 4) {
            int high = num/10000;
            int low = num%10000;

            convert4LimitedIntToBigChinese(sb, high);

            // 添加单位“万”
            sb.append('万');
            convert4LimitedIntToBigChinese(sb, low);
        } else {
            convert4LimitedIntToBigChinese(sb, num);
        }
    }

    /**
     * 转换十进制最大到9999为中文大写
     * @param sb
     * @param num
     */
    private static void convert4LimitedIntToBigChinese(StringBuffer sb, int num) {
        // Mirrors convert4LimitedIntToChinese with capital digits and the units 拾, 佰 and 仟; the 零
        // rules test for these units, so 1005 gives 壹仟零伍.
        char[] numberChars = { '零', '壹', '贰', '叁', '肆', '伍', '陆', '柒', '捌', '玖' };
        // Unit char '十' (Decimal system )
        char[] unitChars   = { '拾', '佰', '仟' };

        // 取得千位数字
        int digit = num/1000;
        int rest = num%1000;

        // 千位不为0
        if (digit > 0) {
            sb.append(numberChars[digit]);
            sb.append(unitChars[2]);
        } else {
            int length = sb.length();
            // 添加零情况
            if (length > 1 && sb.substring(length - 1).equals("万") && rest > 0) {
                sb.append(numberChars[0]);
            }
        }

        // 取得百位数字
        digit = rest/100;
        rest = rest%100;

        // 百位不为0
        if (digit > 0) {
            sb.append(numberChars[digit]);
            sb.append(unitChars[1]);
        } else {
            int length = sb.length();
            // 添加零
            if (length > 1 && sb.substring(length - 1).equals("仟") && rest > 0) {
                sb.append(numberChars[0]);
            }
        }

        // 取得十位数字
        digit = rest/10;
        rest = rest%10;

        // 十位不为0
        if (digit > 0) {
            // As in the plain form, a tens digit of 1 writes only 拾, so 15 becomes 拾伍.
            if (digit > 1) {
                sb.append(numberChars[digit]);
            }
            sb.append(unitChars[0]);
        } else {
            int length = sb.length();
            // 添加零
            if (length > 1 && sb.substring(length - 1).equals("佰") && rest > 0) {
                sb.append(numberChars[0]);
            }
        }

        // 添加个位
        if (rest > 0) {
            sb.append(numberChars[rest]);
        }
    }

    /**
     * 字符串形式输出
     *
     * @return String
     */
    public String toString() {
        // Start text, then " to " and the end text only when the end list is non-empty: start "1"
        // with end "" gives "list(1)"; formulas appear as written, with their "=".
        StringBuffer sb = new StringBuffer();

        sb.append("list(");
        sb.append(startNumberSerial);
        if (endNumberSerial.length() > 0) {
            sb.append(" to ");
        }

        if (endNumberSerial.length() > 0) {
            sb.append(endNumberSerial);
        }
        sb.append(")");

        return sb.toString();
    }

    public void readXML(Element element) {
        super.readXML(element);

        String tmpVal;
        NodeList nodeList = element.getChildNodes();

        // Child elements are read in document order, so a later Serial or formula element
        // overwrites what an earlier one set.
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node instanceof Element) { // Sub Node.
                Element tmpElem = (Element) node;
                String name = tmpElem.getNodeName();
                // Both tag names are accepted for the formula, and the object read is cast to
                // Formula.
                if ("Object".equals(name) || "O".equals(name)) {
                    this.formula = (Formula)ReportXMLUtils.readObject(tmpElem);
                } else if (name.equals("Serial")) {
                    // Missing attributes reset numberType, op and step to their defaults, which
                    // matches writeXML leaving them out at those defaults; a non-numeric value
                    // makes Integer.parseInt throw NumberFormatException.
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "numberType")) != null) {
                        this.setNumberType(Integer.parseInt(tmpVal));
                    } else {
                        this.setNumberType(ExpandSerial.ARABIA);
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "op")) != null) {
                        this.setOp(Integer.parseInt(tmpVal));
                    } else {
                        this.setOp(ExpandSerial.INCREASE);
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "step")) != null) {
                        this.setStep(Integer.parseInt(tmpVal));
                    } else {
                        this.setStep(1);
                    }

                    // Start and end attributes are applied only when present; the ST and EN
                    // children read next replace them, and writeXML only ever writes the children.
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "startNumbers")) != null) {
                        this.setStartNumberSerial(tmpVal);
                    }						
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "endNumbers")) != null) {
                        this.setEndNumberSerial(tmpVal);
                    }	
                    
                    NodeList tNodeList = tmpElem.getChildNodes();
                    for (int ti = 0; ti < tNodeList.getLength(); ti++) {
                        Node tnode = tNodeList.item(ti);
                        if (tnode instanceof Element) { // Sub Node.
                            Element ttmpElem = (Element) tnode;
                            String tname = ttmpElem.getNodeName();
                            if ("ST".equals(tname) && (tmpVal = BaseUtils.getElementValue(ttmpElem)) != null) {
                                this.setStartNumberSerial(tmpVal);
                            } else if ("EN".equals(tname)  && (tmpVal = BaseUtils.getElementValue(ttmpElem)) != null) {
                                this.setEndNumberSerial(tmpVal);
                            }
                        }
                    }                                      
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        // The formula is written first, before and outside the Serial element.
        ReportXMLUtils.writeObject(writer, this.getFormula());
        writer.print("<Serial");

        // Attributes equal to their defaults are left out; readXML restores those defaults when an
        // attribute is absent.
        if (this.getNumberType() != ExpandSerial.ARABIA) {
            writer.print(" numberType=\"" + this.getNumberType() + "\"");
        }

        if (this.getOp() != ExpandSerial.INCREASE) {
            writer.print(" op=\"" + this.getOp() + "\"");
        }

        if (this.getStep() != 1) {
            writer.print(" step=\"" + this.getStep() + "\"");
        }

        writer.print(">");
        
		// Start and end go out as ST and EN children in CDATA, so commas and formula text need no
		// escaping; a null list is skipped, and readXML then keeps the value the object already
		// had.
		if (this.getStartNumberSerial() != null) {
			writer.print("<ST><![CDATA[");
			writer.print(this.getStartNumberSerial());
			writer.print("]]></ST>");
		}
			
		if (this.getEndNumberSerial() != null) {
			writer.print("<EN><![CDATA[");
			writer.print(this.getEndNumberSerial());
			writer.print("]]></EN>");
		}
			
        writer.print("</Serial>");
    }

}

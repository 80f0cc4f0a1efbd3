package com.fr.report.painter.core;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.data.TableData;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ScriptUtils;
import com.fr.report.script.Calculator;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * 该分组策略指定了一个公式,用该公式计算分组结果,未指定公式时按照默认过程分组.
 */
public class FormulaGroupCalculator extends AbstractGroupCalculator implements XMLable {

    /** 当前使用的公式. */
    private String formulaContent = null;

    /**
     * 创建一个空的用户自定义分组.
     */
    public FormulaGroupCalculator() {
        this(null);
    }

    /**
     * 创建一个用户自定义分组.
     * 
     * @param f
     *            公式
     */
    public FormulaGroupCalculator(String f) {
        this.formulaContent = f;
    }

    /**
     * 获得公式内容.
     * 
     * @return 当前保存的公式内容.
     */
    public String getFormulaContent() {
        return formulaContent;
    }

    /**
     * 设置公式内容.
     * 
     * @param f
     *            公式
     */
    public void setFormulaContent(String f) {
        this.formulaContent = f;
    }

    /**
     * 使用用户自定义公式计算并设置返回值，如果没有则使用AbstractGroupCalculator默认的分组。
     * 
     * @param tableData
     *            数据源
     * @param rowIndex
     *            行号
     * @param columnIndex
     *            列号
     * @param calculator
     *            环境
     * @return 按照用户所作的定义分组
     */
    public Object[] owner(TableData tableData, int rowIndex, int columnIndex,
            Calculator calculator) {
        // Without a formula, grouping falls back to the default in AbstractGroupCalculator.
        if (formulaContent == null) {
            return super.owner(tableData, rowIndex, columnIndex, calculator);
        }

        // This must precede evaluation, because the formula refers to the current cell value as
        // $$$. The binding stays in the calculator afterwards.
        calculator.set("$$$", tableData.getValueAt(rowIndex, columnIndex));
        // Each row maps to exactly one group value.
        return new Object[] { ScriptUtils.executeFormula(calculator, new Formula(formulaContent)) };
    }

    /**
     * 读取XML标签定义，该类唯一定义是Formula.
     * 
     * @param element
     *            XML的元素.
     */
    public void readXML(Element element) {
        // The whole text content is the formula; no attributes are read. No text is no formula.
        formulaContent = BaseUtils.getElementValue(element);
        if (formulaContent.length() == 0) {
            formulaContent = null;
        }
    }

    /**
     * 输出XML标签
     * @param writer 输出writer.
     */
    public void writeXML(PrintWriter writer) {
        // Mirrors readXML: only the formula text is written, and nothing without a formula. CDATA
        // means formula characters need no escaping.
        if (formulaContent != null) {
            writer.write(new StringBuffer().append("<![CDATA[").append(formulaContent).append("]]>")
                    .toString());
        }
    }

    /**
     * Returns a clone.
     * 
     * @return the clone of this GroupCalculator.
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}

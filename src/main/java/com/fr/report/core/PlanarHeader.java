package com.fr.report.core;

/**
 * 表头.
 */
public class PlanarHeader {
  int idx; // 行或列编号
  PlanarElementList elementList; // 表头中元素集合

  /**
   * constructor
   * @param idx 行或者列编号
   * @param row 是否是行
   */
  PlanarHeader(int idx, boolean row) {
    this.idx = idx;
    // Only row headers own an element list. A column header's list stays null, and toString shows
    // 0 for it.
    if (row) {
      elementList = new PlanarElementList();
    }
  }
  
  /**
   * 转换字符串.
   * @return String
   */
  public String toString() {
    return new StringBuffer().append(
        "{").append(idx).append(
        ":").append(elementList == null ? 0 : elementList.size()).append("}").append("\n").toString();
  }
}

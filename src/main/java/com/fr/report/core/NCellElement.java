package com.fr.report.core;

/**
 * One instance of an expanding template cell: its value and the data rows of its group (null for a
 * number sequence), numbered by id within one filling.
 */
public class NCellElement {
  RCellElement rce;
  int id;
  Object value;
  int[] rows;

  NCellElement(RCellElement rce, int id, Object value, int[] rows) {
    this.rce = rce;
    this.id = id;
    this.value = value;
    this.rows = rows;
  }

  public String toString() {
    return "N" + rce.ce + "#" + id + "=" + value;
  }
}

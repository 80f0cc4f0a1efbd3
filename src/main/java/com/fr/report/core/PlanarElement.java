package com.fr.report.core;

/**
 * An element of a Planar: its value, in the row of its row header and the column of its column header.
 */
public class PlanarElement {
  PlanarHeader col;
  PlanarHeader row;
  Object val;

  PlanarElement(PlanarHeader col, PlanarHeader row, Object val) {
    this.col = col;
    this.row = row;
    this.val = val;
  }

  public String toString() {
    return String.valueOf(val);
  }
}

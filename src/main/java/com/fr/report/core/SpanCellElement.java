package com.fr.report.core;

/**
 * A template cell covering rowSpan x colSpan places of a Planar; spanElement is the element at its
 * bottom-right place when it covers more than one.
 */
public class SpanCellElement {
  int rowSpan;
  int colSpan;
  PlanarElement spanElement;
  RCellElement rce;

  SpanCellElement(RCellElement rce) {
    this.rce = rce;
    this.rowSpan = rce.ce.getRowSpan();
    this.colSpan = rce.ce.getColumnSpan();
  }
}

package com.fr.report.core;

/**
 * Marks a place of a Planar covered by a SpanCellElement that starts elsewhere.
 */
public class Span {
  SpanCellElement sce;

  Span(SpanCellElement sce) {
    this.sce = sce;
  }
}

/*
 * Wraps a CellElement with links to its left and up parent wrappers, a lazily built list of sons,
 * a list and array of NCellElement objects, and a state byte that starts at UNABLE, the others
 * being ENABLE and DONE.
 */
package com.fr.report.core;

import com.fr.report.CellElement;

import java.util.ArrayList;
import java.util.List;

public class RCellElement {
  static final byte UNABLE = 0;
  static final byte ENABLE = 1;
  static final byte DONE   = 2;
  CellElement ce;
  RCellElement leftParent;
  RCellElement upParent;
  List         sons;
  List         nceElementList = new ArrayList();

  byte         state          = UNABLE;
  NCellElement[] nceArray       = null;

  RCellElement(CellElement ce) {
    this.ce = ce;
  }

  /**
   * sons stays null until the first son is added.
   */
  void addSon(RCellElement rce) {
    if (sons == null) {
      sons = new ArrayList();
    }
    sons.add(rce);
  }

  public String toString() {
    return new StringBuffer("R").append(ce).toString();
  }
}

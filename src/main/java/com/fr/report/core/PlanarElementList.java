package com.fr.report.core;

import java.util.ArrayList;
import java.util.List;

/**
 * 表头元素集合.
 */
public class PlanarElementList {
  /**
   * Elements are kept in the order they were added, not in column order, so every lookup by column
   * is a linear scan.
   */
  List list = new ArrayList();

  PlanarElementList() {}

  /**
   * appends a planar element to list without replacing any existing one.
   *
   * @param o : PlanarElement
   * @return false if the element holds a Span
   */
  public boolean add(PlanarElement o) {
    // Without override, two elements may share a column. Lookups by column then find the earlier
    // one.
    return add(o, false);
  }
  
  /**
   * adds a planar element to list, if list contains a planar element in the same column with
   * the planar element and parameter override is true, replace old planar element with new
   *
   * @param o : PlanarElement
   * @param override : determines action while list contains a planar element with same column
   * @return false if an old element was replaced or the element holds a Span
   */
  public boolean add(PlanarElement o, boolean override) {
    if (!override) {
      list.add(o);
    } else {
      for (int i = 0; i < list.size(); i++) {
        PlanarElement exist = (PlanarElement) list.get(i);
        // Columns are matched by header identity. The replacement is appended at the end rather
        // than kept in the old slot.
        if (exist.col == o.col) {
          list.remove(i);
          list.add(o);
          return false;
        }
      }
      list.add(o);
    }
    // Span placeholders report false so that callers do not count them as elements.
    return !(o.val instanceof Span);
  }

  /**
   * clear list.
   */
  public void clear() {
    list.clear();
  }
  
  public PlanarElement get(int index) {
    return (PlanarElement) list.get(index);
  }
  
  public int getElementIndexByColumn(int col) {
    int len = list.size();
    for (int i = 0; i < len; i++) {
      // Lookups match on the column header's current index, which shifts when columns are
      // inserted.
      if (get(i).col.idx == col) return i;
    }
    return -1;
  }
  
  public PlanarElement getElementByColumn(int col) {
    int len = list.size();
    for (int i = 0; i < len; i++) {
      PlanarElement element = get(i);
      if (element.col.idx == col) {
        return element;
      }
    }
    return null;
  }

  public PlanarElement remove(int index) {
    return (PlanarElement) list.remove(index);
  }
  
  public PlanarElement removeByColumn(int col) {
    int len = list.size();
    for (int i = 0; i < len; i++) {
      PlanarElement element = get(i);
      if (element.col.idx == col) {
        return (PlanarElement) list.remove(i);
      }
    }
    return null;
  }

  public PlanarElement set(int index, PlanarElement element) {
    return (PlanarElement) list.set(index, element);
  }
  
  public int size() {
    return list.size();
  }

  public String toString() {
    return list.toString();
  }
}

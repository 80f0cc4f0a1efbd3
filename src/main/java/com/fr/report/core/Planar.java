/*
 * Stores objects in a sparse grid built from row headers and column headers. Each row header owns
 * a PlanarElementList of the elements in that row, while column headers carry no element list and
 * give each element a column index that shifts when columns are inserted. set grows both header
 * lists on demand, so height and width are header counts, including empty padded rows and columns.
 * size counts stored elements that are not Span placeholders, and modCount lets the iterator fail
 * fast after structural changes. setSpanCellElement places a merged cell over a block of
 * positions.
 */
package com.fr.report.core;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

/**
 * 二维容器. 底层实现采用十字链表，行列索引采用动态数组实现
 * 行-------row  列-----col
 * 约定：
 * 1. 两个坐标分量都以0起始。
 * 2. 两个坐标分量都可以无限扩展。
 */
public class Planar {
  // 行头数组，逻辑顺序排列
  PlanarHeaderList rowHeaderList = null;
  // 列头数组，逻辑顺序排列
  PlanarHeaderList colHeaderList = null;
  // 总size
  int size = 0;
  // 结构修改计数，迭代器据此检测并发修改并快速失败
  private transient int modCount = 0;

  public Planar() {
    rowHeaderList = new PlanarHeaderList(true);
    colHeaderList = new PlanarHeaderList(false);
  }

  /** 设置(r, c)位置的元素 */
  public PlanarElement set(final int row, final int col, final Object element, final boolean override) {
    // rowHeaderList.get throws outside the current height, so the size check comes first. Example:
    // on an empty grid set(3, 1, x, false) adds row headers 0 to 3 and column headers 0 and 1
    // through the header lists' padding, giving height 4 and width 2.
    PlanarHeader rowHeader = null;
    // find row header
    if (rowHeaderList.size() > row) {
      rowHeader = rowHeaderList.get(row);
    }
    // new header
    if (rowHeader == null) {
      rowHeader = new PlanarHeader(row, true);
      rowHeaderList.add(rowHeader);
    }

    PlanarHeader colHeader = null;
    if (colHeaderList.size() > col) {
      colHeader = colHeaderList.get(col);
    }
    if (colHeader == null) {
      colHeader = new PlanarHeader(col, false);
      colHeaderList.add(colHeader);
    }

    PlanarElement ele = new PlanarElement(colHeader, rowHeader, element);
    // With override, an element whose column header matches is replaced and moved to the end of
    // the row list, and add returns false, so size stays the same; Span values are never counted.
    // Without override an element is appended even if its column is already used.
    if (rowHeader.elementList.add(ele, override)) {
      size++;
    }
    // modCount rises on every set, replacements included.
    modCount++;
    return ele;
  }

  /** 删除在(r, c)位置的元素 */
  public PlanarElement remove(final int row, final int col) {
    // A row outside the current height throws IndexOutOfBoundsException here. modCount is bumped
    // in finally even when nothing is removed; the size drops as set raised it, for an element
    // that is no Span placeholder.
    PlanarHeader rowHeader = rowHeaderList.get(row);
    try {
      if (rowHeader == null) {
        return null;
      }
      // find column
      PlanarElement removed = rowHeader.elementList.removeByColumn(col);
      if (removed != null && !(removed.val instanceof Span)) {
        size--;
      }
      return removed;
    } finally {
      modCount++;
    }
  }

  /** 得到(r, c)位置的元素 */
  public PlanarElement getElement(final int row, final int col) {
    // A row outside the current height throws IndexOutOfBoundsException; a column with nothing in
    // it gives null after a linear scan of the row.
    PlanarHeader rowHeader = rowHeaderList.get(row);
    if (rowHeader != null) {
      return rowHeader.elementList.getElementByColumn(col);
    }
    return null;
  }

  /** 得到(r, c)位置的数据 */
  public Object get(final int row, final int col) {
    PlanarElement element = getElement(row, col);
    if (element != null) {
      return element.val;
    }
    return null;
  }

  /** 高度 */
  public int height() {
    // Counts row headers, so padded empty rows count too.
    return rowHeaderList.size();
  }

  /** 宽度 */
  public int width() {
    return colHeaderList.size();
  }

  /**
   * 行中的元素集合.
   * @param rowIndex 行编号
   */
  public List getRow(final int rowIndex) {
    if (rowHeaderList.get(rowIndex) == null) {
      return null;
    }
    // Returns the row's own list, not a copy, so changes made through it skip size and modCount.
    return rowHeaderList.get(rowIndex).elementList.list;
  }

  /**
   * 指定行中的元素个数.
   * @param rowIndex 行编号
   */
  public int sizeInRow(final int rowIndex) {
    // find row header
    PlanarHeader rowHeader = rowHeaderList.get(rowIndex);
    // Gives 0 when the row header is null; a row outside the height throws like get.
    return rowHeader == null ? 0 : rowHeader.elementList.size();
  }

  /** 元素个数 */
  public int size() {
    return size;
  }

  /** 插入一行，同时插入一个行头 */
  public void insertRow(final int row) {
    if (row < 0) {
      return;
    }
    // Below the current height the new header is inserted and later row headers' indexes each rise
    // by one; beyond it, empty headers pad the gap.
    rowHeaderList.add(new PlanarHeader(row, true));
    modCount++;
  }

  /** 从row开始插入count行，同时插入行头 */
  public void insertRows(final int from, final int count) {
    if (from < 0) {
      return;
    }
    // Uses the header list's block insert, which shifts later headers by count, or pads when from
    // is at or past the end.
    rowHeaderList.addHeaders(from, count);
    modCount++;
  }

  /** 插入一列，同时插入一个列头 */
  public void insertColumn(final int col) {
    if (col < 0) {
      return;
    }
    // Elements keep their column header objects, whose indexes shift, so existing cells move right
    // without touching any row list.
    colHeaderList.add(new PlanarHeader(col, false));
    modCount++;
  }

  /** 从col开始插入count列，同时插入列头 */
  public void insertColumns(final int from, final int count) {
    if (from < 0) {
      return;
    }
    colHeaderList.addHeaders(from, count);
    modCount++;
  }

  /** 清理容器中的数据 */
  public void clear() {
    // Dropping the row headers drops their element lists with them.
    rowHeaderList.clear();
    colHeaderList.clear();
    // just clear header, direct!
    size = 0;
    modCount++;
  }

  /**
   * 迭代器.
   * @return java.util.Iterator
   */
  public Iterator iterator() {
    return new Itr();
  }

  // to string
  public String toString() {
    return rowHeaderList.toString();
  }

  // --------------------------- inner class ---------------------------
  private class Itr implements Iterator {
    /**
     * Integer.MAX_VALUE in the cursor means no further element; the constructor moves it to the
     * first row whose element list is not empty.
     */
    int cursorRow = Integer.MAX_VALUE;
    int cursorCol = Integer.MAX_VALUE;
    int lastRow = -1;
    int lastCol = -1;
    /**
     * Snapshot checked by next and remove; any set, remove, insert or clear on the grid after this
     * makes them throw ConcurrentModificationException.
     */
    int expectedModCount = modCount;

    /** constructor. */
    public Itr() {
      for (int r = 0, height = height(); r < height; r++) {
        PlanarHeader header = rowHeaderList.get(r);
        for (int c = 0, width = header.elementList.size(); c < width; c++) {
          cursorRow = r;
          cursorCol = c;
          return;
        }
      }
    }

    /** hasNext. */
    public boolean hasNext() {
      return cursorRow != Integer.MAX_VALUE;
    }

    /** next. */
    public Object next() {
      checkForComodification();
      Object obj = get(cursorRow, cursorCol);
      // Looks for the next position, first later in the current row and then in the rows below;
      // the position just returned is kept in lastRow and lastCol for remove.
      for (int r = cursorRow, height = height(); r < height; r++) {
        PlanarHeader header = rowHeaderList.get(r);
        for (int c = r == cursorRow ? cursorCol + 1 : 0, width = header.elementList.size(); c < width; c++) {
          lastRow = cursorRow;
          lastCol = cursorCol;
          cursorRow = r;
          cursorCol = c;
          return obj;
        }
      }

      // No further position was found, so the cursor becomes the end marker and hasNext turns
      // false.
      lastRow = cursorRow;
      lastCol = cursorCol;
      cursorRow = Integer.MAX_VALUE;
      cursorCol = Integer.MAX_VALUE;
      return obj;
    }

    /** remove. */
    public void remove() {
      // remove needs a preceding next; resetting lastRow and lastCol to -1 makes a second remove
      // in a row throw IllegalStateException.
      if (lastRow == -1 && lastCol == -1) {
        throw new IllegalStateException();
      }
      checkForComodification();
      Planar.this.remove(lastRow, lastCol);
      lastRow = -1;
      lastCol = -1;
      // Planar.remove raised modCount, so the snapshot is brought up to date to let iteration go
      // on.
      expectedModCount = modCount;
    }

    final void checkForComodification() {
      if (modCount != expectedModCount) {
        throw new ConcurrentModificationException();
      }

    }
  }

  /**
   * 对单元的处理.
   * @param planar 对象
   * @param row 行编号
   * @param col 列编号
   * @param sce SpanCellElement
   */
  public static PlanarElement setSpanCellElement(final Planar planar, final int row, final int col, final SpanCellElement sce) {
    // Covers a rowSpan by colSpan block with override: the cell itself goes in the top-left and
    // every other position gets a new Span pointing back to it, which size does not count.
    // Example: a 2 by 3 span at (1, 1) stores the cell at (1, 1) and five Spans up to (2, 3).
    int rowSpan = sce.rowSpan;
    int colSpan = sce.colSpan;

    PlanarElement res = null;
    for (int ri = 0; ri < rowSpan; ri++) {
      for (int ci = 0; ci < colSpan; ci++) {
        if (ri == 0 && ci == 0) {
          res = planar.set(row, col, sce, true);
        } else {
          planar.set(row + ri, col + ci, new Span(sce), true);
        }
      }
    }
    // spanElement is set to the bottom-right placeholder only for multi-cell spans; a 1 by 1 cell
    // leaves it untouched, and a zero span sets nothing and returns null.
    if (rowSpan > 1 || colSpan > 1) {
      sce.spanElement = planar.getElement(row + rowSpan - 1, col + colSpan - 1);
    }
    return res;
  }
}

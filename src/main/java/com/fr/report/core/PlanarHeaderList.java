package com.fr.report.core;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态数组，存储Planar的表头，缺失的行或列头在添加时自动生成
 */
public class PlanarHeaderList {
  List list = new ArrayList();
  boolean row = true;

  /**
   * constructor
   * @param row 是否是行
   */
  PlanarHeaderList(boolean row) {
    this.row = row;
  }

  /**
   * 从指定位置插入指定个数的Planar的表头.
   * @param fromIndex 位置索引
   * @param count 个数
   */
  public void addHeaders(int fromIndex, int count) {
    int size = list.size();
    if (fromIndex >= size) {
      // Appending past the end fills every index up to fromIndex + count. Example: size 2,
      // addHeaders(5, 3) creates headers 2 to 7.
      for (int i = size; i < fromIndex + count; i++) {
        list.add(new PlanarHeader(i, row));
      }
    } else {
      // Inserting at fromIndex in descending order leaves the new headers ascending. Example:
      // fromIndex 1, count 2 yields headers 0, 1, 2 and then the old ones, shifted up by 2.
      for (int i = count; i > 0; i--) {
        list.add(fromIndex, new PlanarHeader(fromIndex + i - 1, row));
      }
      increase(fromIndex + count, count);
    }
  }

  /**
   * 添加planar头.
   * @param o the planarHeader to be append
   */
  public void add(PlanarHeader o) {
    int size = list.size();
    // Keeps index equal to position. Past the end the gap is padded, while inside the list the
    // insert shifts every later index up by one.
    if (o.idx >= size) {
      for (int i = size; i < o.idx; i++) {
        list.add(new PlanarHeader(i, row));
      }
      list.add(o);
    } else {
      list.add(o.idx, o);
      increase(o.idx + 1);
    }
  }

  /**
   * 设置有序planar头集合的指定索引的值.
   * @param o  planarHeader
   */
  public void set(PlanarHeader o) {
    // Within range the header is replaced with no shifting, so o.idx must already be the slot it
    // belongs in.
    if (o.idx >= list.size()) {
      add(o);
    } else {
      list.set(o.idx, o);
    }
  }

  /**
   * 移除表头.
   * @param index 移除的索引
   * @return planar头
   */
  public PlanarHeader remove(int index) {
    if (index < 0 || index >= list.size()) {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + list.size());
    }

    PlanarHeader h = (PlanarHeader) list.remove(index);
    // Headers after the removed one move down one slot, so their indexes drop by one.
    decrease(index);
    return h;
  }

  /**
   * 表头编号加一.
   * @param fromIdx 索引
   */
  private void increase(int fromIdx) {
    for (int i = fromIdx, size = list.size(); i < size; i++) {
      ((PlanarHeader) list.get(i)).idx++;
    }
  }

  /**
   * 表头编号增加指定量.
   * @param fromIdx 索引
   * @param scale 增加量
   */
  private void increase(int fromIdx, int scale) {
    for (int i = fromIdx, size = list.size(); i < size; i++) {
      ((PlanarHeader) list.get(i)).idx += scale;
    }
  }

  /**
   * 表头编号减一.
   * @param fromIdx 索引
   */
  private void decrease(int fromIdx) {
    for (int i = fromIdx, size = list.size(); i < size; i++) {
      ((PlanarHeader) list.get(i)).idx--;
    }
  }

  /**
   * 清理表头.
   */
  public void clear() {
    list.clear();
  }

  /**
   * 获得表头.
   * @param index 索引
   * @return 表头
   */
  public PlanarHeader get(int index) {
    // Throws for any out-of-range index, so callers must check size first.
    if (index < 0 || index >= size()) {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + list.size());
    }
    return (PlanarHeader) list.get(index);
  }

  /**
   * 表头长度.
   * @return int
   */
  public int size() {
    return list.size();
  }

  /**
   * 返回list.toString().
   * @return String
   */
  public String toString() {
    return list.toString();
  }
}

/*
 * Sorts the wrapped table's rows in memory the first time a value is read. checkInData builds a
 * map from sorted position to original row, fills it with the identity order and merge sorts it,
 * comparing rows key column by key column with a locale-based comparator. Only getValueAt is
 * remapped; row and column counts come from the wrapped table unchanged.
 */
package com.fr.data.impl.alter;

import com.fr.base.FRContext;
import com.fr.base.core.serializable.SerialableLocalCollator;
import com.fr.data.TableData;
import com.fr.data.core.DataUtils;

import java.util.Comparator;

/**
 * 按照指定的多列或表达式进行内存的排序算法
 *
 */
public class SortAlter extends AbstractAlter {

    /**
     * Ranges shorter than this are finished by insertion sort instead of being split further.
     */
    private static final int INSERTIONSORT_THRESHOLD = 7;
    private int[] columnIndexArray;
    private boolean[] orderArray;
    /**
     * Set after the first sort, so later reads reuse rowmap without sorting again.
     */
    private boolean isCheckRowOver = false;
    /**
     * rowmap[i] is the original row shown at sorted position i.
     */
    private int[] rowmap;

    public SortAlter(TableData originalTableData, int[] columnIndexArray) {
        this(originalTableData, columnIndexArray, true);
    }

    public SortAlter(TableData originalTableData, int[] columnIndexArray, boolean order) {
        this(originalTableData, columnIndexArray, new boolean[]{order});
    }

    public SortAlter(TableData originalTableData, int[] columnIndexArray, boolean[] orderArray) {
        super(originalTableData);
        this.columnIndexArray = columnIndexArray;
        this.orderArray = orderArray;
    }

    //返回列号数组
    public int[] getColumnIndexArray() {
        return this.columnIndexArray;
    }

    public boolean[] getOrderArray() {
        return this.orderArray;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        checkInData();
        return getOriginalTableData().getValueAt(rowmap[rowIndex], columnIndex);
    }

    private void checkInData() {
        if (this.isCheckRowOver) {
            return;
        }
        // Indexed by original column; only the sort columns get a comparator. The loop stops at
        // the first key index outside the table's column range.
        Comparator[] comparatorArray = new Comparator[getOriginalTableData().getColumnCount()];
        FRContext frContext = FRContext.getFRContext();

        Comparator localStringComparator = new SerialableLocalCollator(frContext.getLocale());
        for (int i = 0; i < this.columnIndexArray.length && this.columnIndexArray[i] < comparatorArray.length; i++) {
            comparatorArray[this.columnIndexArray[i]] = localStringComparator;
        }

        this.rowmap = new int[getOriginalTableData().getRowCount()];
        for (int i = 0; i < this.rowmap.length; i++) {
            this.rowmap[i] = i;
        }

        // The range is inclusive, so an empty table passes high -1; the wrapper adds 1, giving
        // length 0, and the insertion branch returns at once.
        mergeSort(this.orderArray, 0, this.rowmap.length - 1, comparatorArray);
        this.isCheckRowOver = true;
    }

    private void mergeSort(boolean[] orderArray, int low, int high, Comparator[] comparatorArray) {
        //[low,high]
        int[] aux = this.rowmap.clone();
        mergeSort(aux, this.rowmap, orderArray, low, high + 1, comparatorArray);
    }

    private void mergeSort(int[] src, int[] dest, boolean[] orderArray, int low, int high, Comparator[] comparatorArray) {
        int length = high - low;

        // Insertion sort on smallest arrays
        // 对于元素小于阀值，用插入排序
        if (length < INSERTIONSORT_THRESHOLD) {
            for (int i = low; i < high; i++) {
                for (int j = i; j > low && compareValue(dest[j - 1], dest[j], comparatorArray, orderArray) > 0; j--) {
                    DataUtils.swap(dest, j, j - 1);
                }
            }
            return;
        }

        // Recursively sort halves of dest into src
        int mid = (low + high) >> 1;
        mergeSort(dest, src, orderArray, low, mid, comparatorArray);
        mergeSort(dest, src, orderArray, mid, high, comparatorArray);

        // If list is already sorted, just copy from src to dest. This is an
        // optimization that results in faster sorts for nearly ordered lists.
        if (compareValue(src[mid - 1], src[mid], comparatorArray, orderArray) <= 0) {
            System.arraycopy(src, low, dest, low, length);
            return;
        }

        // Merge sorted halves (now in src) into dest
        int p = low;
        int q = mid;
        for (int i = low; i < high; i++) {
            // On equal rows the left element is taken first, so rows that tie on every key keep
            // their original order.
            if (q >= high || (p < mid && compareValue(src[p], src[q], comparatorArray, orderArray) <= 0))
                dest[i] = src[p++];
            else
                dest[i] = src[q++];
        }
    }

    private int compareValue(int firstRowIndex, int secondRowIndex, Comparator[] comparatorArray, boolean[] orderArray) {
        for (int n = 0; n < this.columnIndexArray.length; n++) {
            // Each comparison reads both cells from the wrapped table for every key column until
            // one differs.
            int result = comparatorArray[this.columnIndexArray[n]].compare(getOriginalTableData().getValueAt(firstRowIndex, this.columnIndexArray[n]), getOriginalTableData().getValueAt(secondRowIndex, this.columnIndexArray[n]));
            if (result != 0) {
                // A true flag keeps the comparator's order and false reverses it; the flags cycle
                // with n % length, so one flag applies to every key column and {true, false} with
                // three keys gives true, false, true.
                return orderArray[n % orderArray.length] ? result : -result;
            }
        }
        return 0;
    }
}

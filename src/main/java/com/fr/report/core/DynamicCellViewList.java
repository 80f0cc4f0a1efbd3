/*
 * Maps non-negative indexes to int values held in an array that grows on demand; any index past
 * the array, or below zero in get, reads as defaultValue. set and insert grow the array by
 * doubling, and trimToSize cuts trailing defaults. The range methods sum entries to turn an index
 * into a running total, and getValueIndex turns a total back into an index.
 */
package com.fr.report.core;

import java.io.Serializable;

/**
 * 以int数组保存的动态列表，未设置的位置取默认值
 */
public class DynamicCellViewList implements Cloneable, Serializable {
	private int[] intArray;
	/**
	 * setDefaultValue does not rewrite stored entries; the new value applies only to reads past
	 * the array and to slots created later.
	 */
	private int defaultValue = 1;

	/**
	 * 构造函数.
	 * @param defaultValue 默认值
	 */
    public DynamicCellViewList(int defaultValue) {
        this(defaultValue, 10);
    }

	/**
	 * 构造函数.
	 * @param defaultValue 默认值
	 * @param initialIntArray number数组
	 */
    public DynamicCellViewList(int defaultValue, int[] initialIntArray) {
        this.defaultValue = defaultValue;
        // The given array is kept as is, not copied, so later changes through either reference are
        // shared; it must not be null.
        this.intArray = initialIntArray;
    }

	/**
	 * 构造函数.
	 * @param defaultValue 默认值
	 * @param initialCapacity 初始容量
	 */
    public DynamicCellViewList(int defaultValue, int initialCapacity) {
		if (initialCapacity < 0) {
			throw new IllegalArgumentException(new StringBuffer().append("Illegal Capacity: ").append(initialCapacity).toString());
		}

		this.defaultValue = defaultValue;
		this.intArray = createIntArray(initialCapacity);
	}

	/**
	 * 微调数组的大小。所以，数组的容量仅和数组定义有用的元素一样大。如果多数元素是可用的，此操作可以减少存储。
	 */
	public void trimToSize() {
		int lastIndex;
		// 找到最后一个不是默认值的元素
		for (lastIndex = intArray.length - 1; lastIndex >= 0 && intArray[lastIndex] == defaultValue; lastIndex--) {
		}
		// Example: with default 1, [3, 1, 1] gives lastIndex 0 and shrinks to [3]; an all-default
		// array shrinks to length 0, so getLastIndex returns -1.
		if (lastIndex < intArray.length - 1) {
			int[] oldIntArray = intArray;
			intArray = createIntArray(lastIndex + 1);
			System.arraycopy(oldIntArray, 0, intArray, 0, intArray.length);
		}
	}

	/**
	 * 默认值
	 *
	 * @return default值
	 */
	public double getDefaultValue() {
		return defaultValue;
	}

	/**
	 * 设置默认值
	 *
	 * @param defaultValue
	 *            默认值
	 */
	public void setDefaultValue(int defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * 最后一个不是默认值的值得索引
	 *
	 * @return 索引
	 */
	public int getLastIndex() {
		trimToSize(); // 首先，微调数组大小。现在的数组大小已经定义了最后一个不是默认值的索引

		return intArray.length - 1;
	}

	/**
	 * 取得给定索引条目的值
	 *
	 * @param 索引
	 *            给定索引条目
	 * @return 给定索引条目的值
	 */
	public int get(int index) {
		if (index < 0 || index > intArray.length - 1) {
			return defaultValue;
		} else {
			return intArray[index];
		}
	}

	/**
	 * 改变给定索引条目的值
	 *
	 * @param 索引 给定索引条目
	 * @param value 新值
	 */
	public void set(int index, int value) {
		if (index < 0) {
			return;
		}

		// Grows the array first, so set(25) on length 10 doubles it to 20 and then to 40; setting
		// the default value still grows it.
		checkIntArrayBounds(index);
		intArray[index] = value;
	}

	/**
	 * 插入给定索引条目的一个默认值
	 * 
	 * @param index 指定的索引
	 */
	public void insert(int index) {
		insert(index, 1);	
	}

	/**
	 * 插入给定索引条目开始后的count个默认值
	 *
	 * @param 索引 给定的索引条目
	 * @param count 默认值的个数
	 */
	public void insert(int index, int count) {
		if (index < 0 || count <= 0) {
			return;
		}

		checkIntArrayBounds(index);

		int[] oldIntArray = intArray;
		intArray = new int[oldIntArray.length + count];

		// Growing first means an insert past the end pads the gap with defaults. Example: length
		// 10 and insert(2, 3) give length 13, with slots 2 to 4 set to the default and old slots 2
		// to 9 moved to 5 to 12.
		for (int i = index; i < index + count; i++) {
			intArray[i] = defaultValue;
		}

		System.arraycopy(oldIntArray, 0, intArray, 0, index);
		System.arraycopy(oldIntArray, index, intArray, index + count, oldIntArray.length - index);
	}

	/**
	 * 删除给定索引条目
	 *
	 * @param index 给定的索引条目
	 */
	public void remove(int index) {
		if (index < 0 || index > intArray.length - 1) {
			return;
		}

		int[] oldIntArray = intArray;
		intArray = new int[intArray.length - 1];
		System.arraycopy(oldIntArray, 0, intArray, 0, index);
		System.arraycopy(oldIntArray, index + 1, intArray, index, oldIntArray.length - (index + 1));
	}

	/**
	 * 删除给定索引范围(左闭右闭)内的条目
	 *
	 * @param fromIndex 开始索引
	 * @param toIndex 结束索引
	 */
	public void removeRange(int fromIndex, int toIndex) {
		// Both ends are inclusive, and fromIndex must be below toIndex; equal indexes, or any
		// index outside the array, leave the list unchanged. Example: length 10 and removeRange(2,
		// 4) remove three entries, leaving length 7.
		if (fromIndex < 0 || toIndex < 0 || fromIndex >= intArray.length || toIndex >= intArray.length || fromIndex >= toIndex) {
			return;
		}

		int[] oldIntArray = intArray;
		intArray = new int[oldIntArray.length - (toIndex - fromIndex + 1)];
		System.arraycopy(oldIntArray, 0, intArray, 0, fromIndex);
		System.arraycopy(oldIntArray, toIndex + 1, intArray, fromIndex, oldIntArray.length - (toIndex + 1));
	}

	/**
	 * 清除所有数据和返回初始默认。
	 */
	public void reset() {
		for (int i = 0; i < intArray.length; i++) {
			intArray[i] = defaultValue;
		}
	}

	/**
	 * 从0到给定索引元素(不包括)的范围值
	 *
	 * @param endIndex
	 *            结束索引（不包括）
	 *
	 * @return 累计值
	 */
	public double getRangeValueFromZero(int endIndex) {
		return getRangeValue(0, endIndex);
	}

	/**
	 * 取得指定索引范围内的累计
	 *
	 * @param int fromIndex 起始索引
	 * @param int toIndex 结束索引
	 *
	 * @return double 累计值
	 */
	public double getRangeValue(int fromIndex, int toIndex) {
		double tmpSum = 0;

		int startIndex = Math.min(fromIndex, toIndex);
		int endIndex = Math.max(fromIndex, toIndex);

		// Sums the range [start, end) through get, so entries past the array count as the default.
		// Reversed bounds negate the sum, so getRangeValue(5, 2) with default 1 gives -3.
		for (int i = startIndex; i < endIndex; i++) {
			tmpSum += get(i);
		}

		return fromIndex <= toIndex ? tmpSum : -tmpSum;
	}

	/**
	 * 从0开始，取得从0到数值为value时离此最近的索引。
	 *
	 * @param 数值
	 *            value
	 *
	 * @return 索引
	 */
	public int getValueIndex(double value) {
		return getValueIndex(value, 0);
	}

	/**
	 * 从index开始，取得从index到数值为value时离此最近的索引。
	 *
	 * @param 数值
	 *            value
	 *
	 * @return 索引
	 */
	public int getValueIndex(double value, int index) {
		double tmpSum = 0;
		int i = index;

		// Returns the first index whose running total from index exceeds value. With values 20,
		// 30, 40, value 45 stops at 50 and returns 1, while value 50, which lands on a boundary,
		// returns 2. The loop ends only once the total grows past value.
		do {
			tmpSum += get(i);
			i++;
		} while (tmpSum <= value);

		// 因为上面循环自增了索引,所以这里要-1
		return i - 1;
	}

	private void checkIntArrayBounds(int index) {
		while (index >= intArray.length) {
			doubleIntArray();
		}
	}

	private int[] createIntArray(int size) {
		int[] tmpIntArray = new int[size];
		for (int i = 0; i < tmpIntArray.length; i++) {
			tmpIntArray[i] = defaultValue;
		}

		return tmpIntArray;
	}

	private void doubleIntArray() {
		int[] oldIntArray = intArray;

		// The floor of 10 lets an empty array, such as one left by trimToSize, grow.
		intArray = new int[Math.max(10, oldIntArray.length * 2)];
		System.arraycopy(oldIntArray, 0, intArray, 0, oldIntArray.length);
		for (int i = oldIntArray.length; i < intArray.length; i++) {
			intArray[i] = defaultValue;
		}
	}
	
	public Object clone() throws CloneNotSupportedException {
		// Trimming first keeps the clone small, and the copied array means the clone shares no
		// storage.
		trimToSize();
		DynamicCellViewList newDynamicValueList = (DynamicCellViewList) super.clone();
		int[] newIntArray = new int[this.intArray.length];
		System.arraycopy(this.intArray, 0, newIntArray, 0, newIntArray.length);
		newDynamicValueList.intArray = newIntArray;
		
		return newDynamicValueList;
	}
}

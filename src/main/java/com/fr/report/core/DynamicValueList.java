/*
 * Maps non-negative indexes to double values held in an array that grows on demand, and reads
 * defaultValue for every index past it. set, insert and the doubling helper extend the array, and
 * trimToSize cuts trailing defaults. getRangeValue turns an index range into a total, and
 * getValueIndex turns a total back into an index.
 */
package com.fr.report.core;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 以double数组保存的动态列表，未设置的位置取默认值
 */
public class DynamicValueList implements Cloneable, Serializable {
	private double[] intArray;
	/**
	 * setDefaultValue does not rewrite stored entries; the new value applies only to reads past
	 * the array and to slots created later.
	 */
	private double defaultValue = 1;

	public DynamicValueList(double defaultValue) {
		this(defaultValue, 10);
	}

	public DynamicValueList(double defaultValue, double[] initialIntArray) {
		this.defaultValue = defaultValue;
		// The given array is kept without copying, so both references share it; it must not be
		// null.
		this.intArray = initialIntArray;
	}

	public DynamicValueList(double defaultValue, int initialCapacity) {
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
		// Example: with default 1, [2.5, 1, 1] shrinks to [2.5]; an all-default array shrinks to
		// length 0, so getLastIndex returns -1.
		if (lastIndex < intArray.length - 1) {
			double[] oldIntArray = intArray;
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
	public void setDefaultValue(double defaultValue) {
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
	 *
	 * @return 给定索引条目的值
	 */
	public double get(int index) {
		if (index < 0 || index > intArray.length - 1) {
			return defaultValue;
		} else {
			return intArray[index];
		}
	}

	/**
	 * 改变给定索引条目的值
	 *
	 * @param 索引
	 *            给定索引条目
	 * @param 新值
	 *            double 新值
	 */
	public void set(int index, double doubleValue) {
		if (index < 0) {
			return;
		}

		// Writing the default past the end is skipped, because reads there already return it, and
		// this keeps the array from growing. Any other value past the end doubles the array until
		// the index fits, for example from length 10 to 20 for index 15.
		if (index >= intArray.length && doubleValue == defaultValue) {
			return;
		}

		checkIntArrayBounds(index);
		intArray[index] = doubleValue;
	}

	public void insert(int index) {
		insert(index, 1);	
	}
	
	/**
	 * 插入给定索引条目开始后的count个默认值
	 *
	 * @param 索引
	 *            给定的索引条目
	 * @param count
	 *            默认值的个数
	 */
	public void insert(int index, int count) {
		if (index < 0 || count <= 0) {
			return;
		}

		// Growing first means an insert past the end pads the gap with defaults. Example: length
		// 10 and insert(2, 3) give length 13, with slots 2 to 4 set to the default and old slots 2
		// to 9 moved to 5 to 12.
		checkIntArrayBounds(index);

		double[] oldIntArray = intArray;
		intArray = new double[oldIntArray.length + count];

		Arrays.fill(intArray, index, index + count, defaultValue);

		System.arraycopy(oldIntArray, 0, intArray, 0, index);
		System.arraycopy(oldIntArray, index, intArray, index + count, oldIntArray.length - index);
	}

	/**
	 * 删除给定索引条目
	 *
	 * @param 索引
	 *            给定的索引条目
	 */
	public void remove(int index) {
		if (index < 0 || index > intArray.length - 1) {
			return;
		}

		double[] oldIntArray = intArray;
		intArray = new double[intArray.length - 1];
		System.arraycopy(oldIntArray, 0, intArray, 0, index);
		System.arraycopy(oldIntArray, index + 1, intArray, index, oldIntArray.length - (index + 1));
	}

	/**
	 * 删除给定索引范围(左闭右闭)内的条目
	 *
	 * @param fromIndex
	 *            开始索引
	 * @param toIndex
	 *            结束索引
	 */
	public void removeRange(int fromIndex, int toIndex) {
		// Both ends are inclusive; fromIndex must be below toIndex and both must lie inside the
		// array, otherwise nothing changes.
		if (fromIndex < 0 || toIndex < 0 || fromIndex >= intArray.length || toIndex >= intArray.length || fromIndex >= toIndex) {
			return;
		}

		double[] oldIntArray = intArray;
		intArray = new double[oldIntArray.length - (toIndex - fromIndex + 1)];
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
	 * @param fromIndex
	 *            起始索引
	 * @param toIndex
	 *            结束索引
	 *
	 * @return 累计值
	 */
	public double getRangeValue(int fromIndex, int toIndex) {
		double tmpSum = 0;

		int startIndex = Math.min(fromIndex, toIndex);
		int endIndex = Math.max(fromIndex, toIndex);

		// Sums the stored part directly, then adds the part past the array as its count times the
		// default. Example: with length 10 and default 1, range (8, 15) adds entries 8 and 9 plus
		// 5 × 1, and range (12, 15) adds 3 × 1 with no stored entry.
		int end = Math.min(endIndex, intArray.length);

		for (int i = startIndex; i < end; i++) {
			tmpSum += intArray[i];
		}

		if (endIndex > intArray.length) {
			tmpSum += (endIndex - Math.max(intArray.length, startIndex)) * defaultValue;
		}

		// Reversed bounds give the negated sum.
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
		// 30, 40, value 45 returns 1, and value 50, which lands on a boundary, returns 2.
		do {
			tmpSum += get(i);
			i++;
		} while (tmpSum <= value);

		// 因为上面循环自增了索引,所以这里要-1
		return i - 1;
	}

	private void checkIntArrayBounds(int index) {
		while (index >= intArray.length) {
			duplicateIntArray();
		}
	}

	private double[] createIntArray(int size) {
		double[] tmpIntArray = new double[size];
		for (int i = 0; i < tmpIntArray.length; i++) {
			tmpIntArray[i] = defaultValue;
		}

		return tmpIntArray;
	}

	private void duplicateIntArray() {
		double[] oldIntArray = intArray;

		// The floor of 10 lets an empty array, such as one left by trimToSize, grow.
		intArray = new double[Math.max(10, oldIntArray.length * 2)];
		System.arraycopy(oldIntArray, 0, intArray, 0, oldIntArray.length);
		Arrays.fill(intArray, oldIntArray.length, intArray.length, defaultValue);
	}
	
	public Object clone() throws CloneNotSupportedException {
		trimToSize();
		DynamicValueList newDynamicValueList = (DynamicValueList) super.clone();
		// The array is trimmed first and then cloned, so the copy shares no storage.
		newDynamicValueList.intArray = this.intArray.clone();

		return newDynamicValueList;
	}
}

package com.fr.report.painter.core;

import com.fr.report.script.Primitive;

/**
 * 分组对象.
 */
public class Group {
	/** 分组的对应的值. */
	private Object value;

	/** 属于该分组的数组. */
	private int[] array;

	/**
	 * 创建一个新的对象.
	 * 
	 * @param v
	 *            值
	 * @param a
	 *            数组
	 */
	public Group(Object v, int[] a) {
		setValue(v);
		setArray(a);
	}

	/**
	 * 获得分组对应的值.
	 * 
	 * @return 分组值.
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * 设置当前的group value, null时使用Primitive.NULL.
	 * 
	 * @param v
	 *            值
	 */
	public void setValue(Object v) {
		// getValue never returns null; the constructor also goes through this setter.
		this.value = (v == null) ? Primitive.NULL : v;
	}

	/**
	 * 返回属于这个组里面的元素的索引.
	 * 
	 * @return 组数组
	 */
	public int[] getArray() {
		return array;
	}

	/**
	 * 设置这个组数组.
	 * 
	 * @param a
	 *            组数组
	 */
	public void setArray(int[] a) {
		this.array = a;
	}

	@Override
    public String toString() {
		// Output looks like "A:3". It requires a non-null array.
		return new StringBuffer().append(value).append(":").append(array.length).toString();
	}
}

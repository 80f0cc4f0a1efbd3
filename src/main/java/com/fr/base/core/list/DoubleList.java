/*
 * Keeps doubles in a backing array whose first size slots are live; add grows the array when it is
 * full, remove shifts later values down, and get, toArray and toSum read only the live slots. The
 * static helpers build a list from an array or sum an array without making a list.
 */
package com.fr.base.core.list;

import java.io.Serializable;

/**
 * A growing list of primitive doubles.
 */
public class DoubleList implements Serializable {
	private double[] data;
	private int size = 0;

	public DoubleList() {
		data = new double[16];
	}

	public void add(double value) {
		if(size == data.length) {
			// The new length is length*2+1, so a full array of 16 grows to 33, then 67.
			double[] newData = new double[data.length * 2 + 1];
			System.arraycopy(data, 0, newData, 0, size);
			data = newData;
		}
		data[size++] = value;
	}

	public void addAll(DoubleList list) {
		for(int i = 0; i < list.size; i++) {
			add(list.data[i]);
		}
	}

	public double get(int index) {
		if(index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		return data[index];
	}

	public void remove(int index) {
		if(index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		// Shifts the values after index down one slot; removing index 2 of size 5 copies the two
		// values at 3 and 4 to 2 and 3.
		System.arraycopy(data, index + 1, data, index, size - index - 1);
		size--;
	}

	public int size() {
		return size;
	}

	public double[] toArray() {
		double[] array = new double[size];
		System.arraycopy(data, 0, array, 0, size);
		return array;
	}

	public double toSum() {
		double sum = 0;
		for(int i = 0; i < size; i++) {
			sum += data[i];
		}
		return sum;
	}

	/**
	 * A list holding the values of the array.
	 */
	public static DoubleList asList(double[] array) {
		DoubleList list = new DoubleList();
		for(int i = 0; i < array.length; i++) {
			list.add(array[i]);
		}
		return list;
	}

	public static double sumDoubleArray(double[] array) {
		double sum = 0;
		for(int i = 0; i < array.length; i++) {
			sum += array[i];
		}
		return sum;
	}
}

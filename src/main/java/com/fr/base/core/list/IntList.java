package com.fr.base.core.list;

import java.io.Serializable;

/**
 * A growing list of primitive ints.
 */
public class IntList implements Serializable {
	private int[] data;
	private int size = 0;

	public IntList() {
		data = new int[16];
	}

	public void add(int value) {
		if(size == data.length) {
			int[] newData = new int[data.length * 2];
			System.arraycopy(data, 0, newData, 0, size);
			data = newData;
		}
		data[size++] = value;
	}

	public int get(int index) {
		if(index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		return data[index];
	}

	public int size() {
		return size;
	}
}

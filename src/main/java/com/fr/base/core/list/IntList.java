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

	public void set(int index, int value) {
		get(index);
		data[index] = value;
	}

	public void remove(int index) {
		get(index);
		System.arraycopy(data, index + 1, data, index, size - index - 1);
		size--;
	}

	public void clear() {
		size = 0;
	}

	public int size() {
		return size;
	}

	public void addAll(IntList list) {
		for(int i = 0; i < list.size; i++) {
			add(list.data[i]);
		}
	}

	public int[] toArray() {
		int[] array = new int[size];
		System.arraycopy(data, 0, array, 0, size);
		return array;
	}

	/**
	 * The whole numbers of the text, split at the delimiter; empty parts are skipped.
	 */
	public static IntList toIntListDecimal(String text, char delimiter) {
		IntList list = new IntList();
		String[] parts = text == null ? new String[0] : text.split(java.util.regex.Pattern.quote(String.valueOf(delimiter)));
		for(int i = 0; i < parts.length; i++) {
			if(parts[i].trim().length() > 0) {
				list.add(Integer.parseInt(parts[i].trim()));
			}
		}
		return list;
	}

	/**
	 * Sorts the values in ascending order.
	 */
	public void sort() {
		java.util.Arrays.sort(data, 0, size);
	}

	/**
	 * Removes each value equal to the one before it, so a sorted list keeps each value once.
	 */
	public void removeEqual() {
		int count = 0;
		for(int i = 0; i < size; i++) {
			if(count == 0 || data[count - 1] != data[i]) {
				data[count++] = data[i];
			}
		}
		size = count;
	}
}

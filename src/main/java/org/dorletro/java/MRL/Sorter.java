/*
 * Sorts arrays in place with four algorithms, each with one version that takes a Comparator and
 * one that uses the elements' natural order through defaultComparator. Only mergeSort allocates,
 * copying each half before merging back into the given array.
 */
package org.dorletro.java.MRL;

import java.util.Arrays;
import java.util.Comparator;

public class Sorter {
	
	public static <E extends Comparable<E>> void selectionSort(E[] array) {
		selectionSort(array, defaultComparator());		
	}
	
	public static <E> void selectionSort(E[] array, Comparator<E> comp) {
		// After pass i, index i holds the smallest of the remaining elements; the last element
		// needs no pass.
		for(int i = 0; i < array.length - 1; i++) {
			int iMin = i;
			for(int j = i + 1; j < array.length; j++) {
				if(comp.compare(array[j], array[iMin]) < 0)
					iMin = j;
			}
			E temp = array[i];
			array[i] = array[iMin];
			array[iMin] = temp;
		}
	}
	
	public static <E extends Comparable<E>> void insertionSort(E[] array) {
		insertionSort(array, defaultComparator());
	}
	
	public static <E> void insertionSort(E[] array, Comparator<E> comp) {
		for(int i = 0; i < array.length; i++) {
			E curr = array[i];
			int pos = i;
			// Shifts only elements strictly greater than curr, so equal elements keep their order.
			while(pos > 0 && comp.compare(array[pos - 1], curr) > 0) {
				array[pos] = array[pos - 1];
				pos--;
			}
			array[pos] = curr;
		}
	}
	
	public static <E extends Comparable<E>> void mergeSort(E[] array) {
		mergeSort(array, defaultComparator());
	}
	
	public static <E> void mergeSort(E[] array, Comparator<E> comp) {
		if(array.length <= 1)
			return;
		
		// For length 5, middle is 2: a holds indices 0 and 1, and b holds 2 to 4.
		int middle = array.length / 2;
		E[] a = Arrays.copyOfRange(array, 0, middle);
		E[] b = Arrays.copyOfRange(array, middle, array.length);
		
		mergeSort(a, comp);
		mergeSort(b, comp);
		
		int i = 0; // index in left array
		int j = 0; // index in right array
		int iArr = 0;	// index in passed in array
		
		while(i < a.length && j < b.length) {
			if(comp.compare(a[i], b[j]) < 0) {
				array[iArr] = a[i];
				i++;
			}
			else {
				array[iArr] = b[j];
				j++;
			}
			iArr++;
		}
		
		while(i < a.length) {
			array[iArr] = a[i];
			i++;
			iArr++;
		}
		
		while(j < b.length) {
			array[iArr] = b[j];
			j++;
			iArr++;
		}
	}

	public static <E extends Comparable<E>> void bubbleSort(E[] array) {
		bubbleSort(array, defaultComparator());
	}
	
	public static <E> void bubbleSort(E[] array, Comparator<E> comp) {
		int pairs = array.length - 1;
		boolean inOrder = false;
		while(pairs > 0 && !inOrder) {
			boolean moved = false;
			// Scans from the back, carrying the smallest unsorted element down to index
			// length-1-pairs; pairs then drops, so each pass stops one slot earlier.
			for(int i = array.length - 1; i > array.length - 1 - pairs; i--) {
				if(comp.compare(array[i], array[i - 1]) < 0) {
					E temp = array[i - 1];
					array[i - 1] = array[i];
					array[i] = temp;
					moved = true;
				}
			}
			// A pass with no swap means the array is sorted, which ends the loop early.
			inOrder = !moved;
			pairs--;
		}
	}
	
	private static <E extends Comparable<E>> Comparator<E>defaultComparator() {
		return new Comparator<E>() {
			@Override
			public int compare(E o1, E o2) {
				return o1.compareTo(o2);
			}
		};
	}
}

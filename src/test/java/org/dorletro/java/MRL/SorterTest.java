/*
 * Each sort is passed twice as a method reference: as a Consumer it picks the natural-order
 * overload, and as a BiConsumer the one taking a Comparator. assertSorts runs both on the same
 * inputs. Only insertion sort is checked for stability.
 */
package org.dorletro.java.MRL;

import static org.junit.Assert.assertArrayEquals;

import java.util.Comparator;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.junit.Test;

public class SorterTest {

	/**
	 * Holds two pairs of equal values, 1 and 3, and ends with the smallest, 0.
	 */
	private static final Integer[] UNSORTED = { 5, 3, 9, 1, 3, 7, 1, 0 };
	private static final Integer[] ASCENDING = { 0, 1, 1, 3, 3, 5, 7, 9 };
	private static final Integer[] DESCENDING = { 9, 7, 5, 3, 3, 1, 1, 0 };

	/**
	 * Sorts copies of an unsorted array with repeated values, of an empty and of a one-element
	 * array, in natural order and in reversed order.
	 */
	private static void assertSorts(Consumer<Integer[]> natural, BiConsumer<Integer[], Comparator<Integer>> sort) {
		// Sorts a clone each time, since the sorts work in place and the constants are shared.
		Integer[] array = UNSORTED.clone();
		natural.accept(array);
		assertArrayEquals(ASCENDING, array);

		array = UNSORTED.clone();
		sort.accept(array, Comparator.reverseOrder());
		assertArrayEquals(DESCENDING, array);

		for (Integer[] small : new Integer[][] { {}, { 4 } }) {
			array = small.clone();
			natural.accept(array);
			assertArrayEquals(small, array);
			sort.accept(array, Comparator.reverseOrder());
			assertArrayEquals(small, array);
		}
	}

	@Test
	public void selectionSortSorts() {
		assertSorts(Sorter::selectionSort, Sorter::selectionSort);
	}

	@Test
	public void insertionSortSorts() {
		assertSorts(Sorter::insertionSort, Sorter::insertionSort);
	}

	@Test
	public void mergeSortSorts() {
		assertSorts(Sorter::mergeSort, Sorter::mergeSort);
	}

	@Test
	public void bubbleSortSorts() {
		assertSorts(Sorter::bubbleSort, Sorter::bubbleSort);
	}

	@Test
	public void insertionSortKeepsEqualElementsInOrder() {
		// By length, a and d tie at 1 and bb, cc and ee tie at 2; a stable sort keeps each tie in
		// input order.
		String[] words = { "bb", "a", "cc", "d", "ee" };
		Sorter.insertionSort(words, Comparator.comparing(String::length));
		assertArrayEquals(new String[] { "a", "d", "bb", "cc", "ee" }, words);
	}
}

/*
 * Single filtering callback given a float y position, an int index and a string.
 */
package com.quavelix.net.interfaces;

public interface IIndexBarFilter {
	public void filterList(float y, int index, String s);
}

/*
 * Same filterList signature as IIndexBarFilter, declared as a separate, unrelated type.
 */
package com.quavelix.net.interfaces;

public interface IIndexBarFilterQuavelix {
	public void filterList(float y, int index, String s);
}

/*
 * Back-press hook interface with one method that takes no arguments.
 */
package com.quavelix.net.interfaces;

public interface IOnBackPressed {
	public void  onBackPressed();
}

/*
 * Another single-method back-press hook, kept separate from IOnBackPressed.
 */
package com.quavelix.net.interfaces;

public interface YQOnBackPressed {
	public void onBackPressed();
}

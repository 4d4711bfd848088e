/*
 * Repeats IPinnedHeader's constants and methods as an independent type; the values 0, 1 and 2
 * match, but neither interface extends the other.
 */
package com.quavelix.net.interfaces;

import android.view.View;

public interface IPinnedHeaderQuavelix {
	static final int PINNED_HEADER_GONE = 0;
	static final int PINNED_HEADER_VISIBLE = 1;
	static final int PINNED_HEADER_PUSHED_UP = 2;

	public int getPinnedHeaderState(int position);
	public void configurePinnedHeader(View header, int alpha);
}

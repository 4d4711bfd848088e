/*
 * getPinnedHeaderState returns one of the three constants for a list position, and
 * configurePinnedHeader applies an alpha value to the header view.
 */
package com.quavelix.net.interfaces;

import android.view.View;

public interface IPinnedHeader {
	static final int PINNED_HEADER_GONE = 0;
	static final int PINNED_HEADER_VISIBLE = 1;
	static final int PINNED_HEADER_PUSHED_UP = 2;

	public int getPinnedHeaderState(int position);
	public void configurePinnedHeader(View header, int alpha);
}

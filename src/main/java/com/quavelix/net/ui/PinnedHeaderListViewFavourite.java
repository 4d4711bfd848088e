package com.quavelix.net.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The favourites list; its adapter is an IPinnedHeader like the all-contacts one.
 */
public class PinnedHeaderListViewFavourite extends PinnedHeaderListView {

	public PinnedHeaderListViewFavourite(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

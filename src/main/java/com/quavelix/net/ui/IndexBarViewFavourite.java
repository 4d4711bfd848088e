package com.quavelix.net.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The favourites index bar; setData takes the PinnedHeaderListViewFavourite.
 */
public class IndexBarViewFavourite extends IndexBarViewQuavelix {

	public IndexBarViewFavourite(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

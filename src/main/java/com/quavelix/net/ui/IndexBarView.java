package com.quavelix.net.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The all-contacts index bar; setData takes the PinnedHeaderListView.
 */
public class IndexBarView extends IndexBarViewQuavelix {

	public IndexBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

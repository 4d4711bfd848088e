package com.quavelix.net.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The contact picker's list; its adapter, SelectContactsAdapter, is an IPinnedHeader.
 */
public class SelectContactListView extends PinnedHeaderListView {

	public SelectContactListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

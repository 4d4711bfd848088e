/*
 * Same list as its base, but both header hooks cast getAdapter() to IPinnedHeader, so an adapter
 * of another type throws ClassCastException once a header is configured.
 */
package com.quavelix.net.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quavelix.net.interfaces.IIndexBarFilter;
import com.quavelix.net.interfaces.IPinnedHeader;

/**
 * The all-contacts list: PinnedHeaderListViewQuavelix with an IPinnedHeader adapter.
 */
public class PinnedHeaderListView extends PinnedHeaderListViewQuavelix implements IIndexBarFilter {

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getPinnedHeaderState(int position) {
		// Reached only after the inherited configureHeaderView has checked that a header view and
		// an adapter are both set.
		return ((IPinnedHeader) getAdapter()).getPinnedHeaderState(position);
	}

	@Override
	protected void configurePinnedHeader(View header, int position) {
		((IPinnedHeader) getAdapter()).configurePinnedHeader(header, position);
	}
}

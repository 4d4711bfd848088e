package com.quavelix.net.ui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Joins a SwipeDetector to the callback's list: a row touched with a sideways swipe is reported
 * as swiped, any other tap on a row as a click.
 */
public class SwipeListView {

	public interface SwipeListViewCallback {
		ListView getListView();

		void onSwipeItem(boolean isRight, int position);

		void onItemClickListener(ListAdapter adapter, int position);
	}

	private final SwipeListViewCallback callback;

	public SwipeListView(Activity activity, SwipeListViewCallback callback) {
		this.callback = callback;
	}

	public void exec() {
		final ListView list = callback.getListView();
		final SwipeDetector detector = new SwipeDetector();
		list.setOnTouchListener(detector);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (detector.swipeDetected()) {
					callback.onSwipeItem(detector.isSwipeRight(), position);
				} else {
					callback.onItemClickListener(list.getAdapter(), position);
				}
			}
		});
	}
}

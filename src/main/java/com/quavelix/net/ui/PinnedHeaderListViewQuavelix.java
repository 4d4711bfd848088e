package com.quavelix.net.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavelix.net.interfaces.IIndexBarFilterQuavelix;
import com.quavelix.net.interfaces.IPinnedHeaderQuavelix;

/**
 * A ListView that draws a pinned section header at its top, an index bar along its right edge and
 * a preview of the picked letter. None of the three is a child: the list measures, lays out and
 * draws them itself, and hands touches to the bar first. The other sectioned lists extend it.
 */
public class PinnedHeaderListViewQuavelix extends ListView implements IIndexBarFilterQuavelix {

	private View mHeaderView;
	private boolean mHeaderVisible;
	private IndexBarViewQuavelix mIndexBarView;
	private boolean mIndexBarVisible = true;
	private View mPreviewView;
	private boolean mPreviewVisible;
	/** True from a touch down that the index bar took until the finger lifts. */
	private boolean mIndexing;

	public PinnedHeaderListViewQuavelix(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	public void setIndexBarView(IndexBarViewQuavelix indexBarView) {
		mIndexBarView = indexBarView;
		requestLayout();
	}

	public void setPreviewView(View previewView) {
		mPreviewView = previewView;
		requestLayout();
	}

	public void setIndexBarVisibility(boolean isVisible) {
		mIndexBarVisible = isVisible;
		invalidate();
	}

	/** The adapter's state (IPinnedHeader*'s PINNED_HEADER_*) for the first visible position. */
	protected int getPinnedHeaderState(int position) {
		return ((IPinnedHeaderQuavelix) getAdapter()).getPinnedHeaderState(position);
	}

	protected void configurePinnedHeader(View header, int position) {
		((IPinnedHeaderQuavelix) getAdapter()).configurePinnedHeader(header, position);
	}

	/**
	 * Shows the section of the first visible row, pushed up by the next section's row as it
	 * reaches the top; a section row at the top hides it.
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || getAdapter() == null) {
			return;
		}
		int state = getPinnedHeaderState(position);
		mHeaderVisible = state != IPinnedHeaderQuavelix.PINNED_HEADER_GONE;
		if (!mHeaderVisible) {
			return;
		}
		configurePinnedHeader(mHeaderView, position);
		int height = mHeaderView.getMeasuredHeight();
		int top = 0;
		View first = getChildAt(0);
		if (state == IPinnedHeaderQuavelix.PINNED_HEADER_PUSHED_UP && first != null) {
			top = Math.min(0, first.getBottom() - height);
		}
		mHeaderView.layout(0, top, mHeaderView.getMeasuredWidth(), top + height);
		invalidate();
	}

	@Override
	public void filterList(float y, int index, String s) {
		setSelection(index);
		((TextView) mPreviewView).setText(s);
		mPreviewVisible = true;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (View view : new View[] { mHeaderView, mIndexBarView, mPreviewView }) {
			if (view != null) {
				measureChild(view, width, height);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int width = r - l;
		int height = b - t;
		if (mIndexBarView != null) {
			mIndexBarView.layout(width - mIndexBarView.getMeasuredWidth(), 0, width, height);
		}
		if (mPreviewView != null) {
			int left = (width - mPreviewView.getMeasuredWidth()) / 2;
			int top = (height - mPreviewView.getMeasuredHeight()) / 2;
			mPreviewView.layout(left, top, left + mPreviewView.getMeasuredWidth(),
					top + mPreviewView.getMeasuredHeight());
		}
		configureHeaderView(getFirstVisiblePosition());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderView != null && mHeaderVisible) {
			drawOver(canvas, mHeaderView);
		}
		if (mIndexBarView != null && mIndexBarVisible) {
			drawOver(canvas, mIndexBarView);
		}
		if (mPreviewView != null && mPreviewVisible) {
			drawOver(canvas, mPreviewView);
		}
	}

	private void drawOver(Canvas canvas, View view) {
		canvas.save();
		canvas.translate(view.getLeft(), view.getTop());
		view.draw(canvas);
		canvas.restore();
	}

	/** A touch down on the bar is taken from the rows, so rows that handle clicks don't get it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mIndexing = mIndexBarView != null && mIndexBarVisible && mIndexBarView.onTouchEvent(ev);
		}
		return mIndexing || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mIndexing) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action != MotionEvent.ACTION_DOWN) {
			mIndexBarView.onTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mIndexing = false;
			mPreviewVisible = false;
			invalidate();
		}
		return true;
	}
}

/*
 * Decodes the GIF once in the constructor and sizes the view to the movie's frame. On each draw it
 * picks the frame from the time since the first draw, then invalidates to draw again.
 */
package com.quavelix.net.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays the animated GIF named by the layout's android:src (a raw resource) in a loop.
 */
public class GifView extends View {

	private Movie mMovie;
	private long mStart;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.src });
		// The id is 0 when android:src is absent, which leaves mMovie null, so the view measures
		// and draws as an empty View.
		int gif = a.getResourceId(0, 0);
		a.recycle();
		if (gif != 0) {
			mMovie = Movie.decodeStream(getResources().openRawResource(gif));
		}
		// Movie draws only on a software canvas.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
					resolveSize(mMovie.height(), heightMeasureSpec));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMovie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mStart == 0) {
			mStart = now;
		}
		// The max with 1 keeps a zero-length movie from a modulo by zero. For example, 2500 ms
		// elapsed in a 1000 ms movie gives frame time 500.
		int duration = Math.max(mMovie.duration(), 1);
		mMovie.setTime((int) ((now - mStart) % duration));
		mMovie.draw(canvas, 0, 0);
		invalidate();
	}
}

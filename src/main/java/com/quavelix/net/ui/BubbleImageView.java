package com.quavelix.net.ui;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A chat image cut to a bubble: CircleImageView's clipping with a rounded rectangle whose corner
 * radius is a tenth of the shorter side.
 */
public class BubbleImageView extends CircleImageView {

	public BubbleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void addClip(Path clip, int w, int h) {
		float radius = Math.min(w, h) / 10f;
		clip.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
	}
}

package com.quavelix.net.twitter;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Loads a picture from its URL into an ImageView through universal-image-loader (started by the
 * application); the drawable given (0 for none) shows until the picture arrives.
 */
public class ImageLoader {

	private final DisplayImageOptions options;

	public ImageLoader(Context context, int loadingImageId) {
		options = new DisplayImageOptions.Builder().showImageOnLoading(loadingImageId).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	public void DisplayImage(String url, ImageView imageView) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}

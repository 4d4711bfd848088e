/*
 * Pages full-screen through the image messages that the database holds for one chat number,
 * starting on the message whose id was passed in. Each page is a plain ImageView filled by
 * Universal Image Loader. Sent images load from their local file while it still exists; other
 * images load from the address stored in the message text.
 */
package com.quavelix.net.fragments;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavelix.net.R;
import com.quavelix.net.database.DatabaseManager;
import com.quavelix.net.modal.Chat;
import com.xabber.android.data.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The images of one chat, full screen and paged, opened on the one that was tapped.
 */
public class ImagePagerFragment extends ScreenFragment {

	/**
	 * Compared with Chat.getId; when no image matches, the pager stays on its first page.
	 */
	private int clickId;
	private String number;

	/** "ClickId": the chat row tapped; "Name": the chat's number. */
	public static ImagePagerFragment newInstance(Bundle bundle) {
		ImagePagerFragment fragment = new ImagePagerFragment();
		fragment.clickId = bundle.getInt("ClickId");
		fragment.number = bundle.getString("Name");
		return fragment;
	}

	@Override
	protected int getLayout() {
		return R.layout.image_pager_fragment;
	}

	@Override
	protected String getHeading() {
		// An empty contact name falls back to showing the raw number.
		String name = ((MyApplication) getParent().getApplicationContext()).getContactName(number);
		return name.isEmpty() ? number : name;
	}

	@Override
	protected void setupViews(View view) {
		List<Chat> images = DatabaseManager.getInstance().getChatWithImages(number);
		// A null result becomes an empty list, so the pager simply has no pages.
		if (images == null) {
			images = new ArrayList<Chat>();
		}
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager_images);
		pager.setAdapter(new ImagesAdapter(images));
		for (int i = 0; i < images.size(); i++) {
			if (images.get(i).getId() == clickId) {
				pager.setCurrentItem(i);
			}
		}
	}

	/**
	 * A sent image shows from its local file while that file is there; otherwise, and for a
	 * received one, from the address after the image marker.
	 */
	private static String imageUri(Chat chat) {
		if (chat.getIsOutGoing() && chat.getPath() != null && new File(chat.getPath()).exists()) {
			return "file://" + chat.getPath();
		}
		// Takes the text after the first marker; for example, "caption##image##x" splits to
		// ["caption", "x"], giving "x".
		return chat.getMessage().split("##image##")[1];
	}

	private class ImagesAdapter extends PagerAdapter {

		private final List<Chat> images;

		ImagesAdapter(List<Chat> images) {
			this.images = images;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(container.getContext());
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Attached to the container before the load starts, filling the page.
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage(imageUri(images.get(position)), image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Drops the page's view once the pager no longer keeps it.
			container.removeView((View) object);
		}
	}
}

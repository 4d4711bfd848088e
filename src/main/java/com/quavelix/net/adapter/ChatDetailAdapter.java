/*
 * Renders a conversation's messages as list rows. Every row layout holds an outgoing and an
 * incoming text view and image bubble, and getView shows only the pair that matches the message's
 * direction. Images are fetched through the shared Universal Image Loader with one set of options,
 * and listener callbacks toggle the row's progress bar. Because rows are recycled, each bind sets
 * the visibility of every view it depends on. swapItems replaces the list and triggers a redraw,
 * and an empty list yields one row with its text and progress views hidden.
 */
package com.quavelix.net.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quavelix.net.R;
import com.quavelix.net.modal.Chat;
import com.quavelix.net.ui.BubbleImageView;
import com.quavelix.net.utils.FontUtils;

import java.io.File;
import java.util.ArrayList;

public class ChatDetailAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Raw list of Chat messages; getView casts each element, and swapItems replaces the whole
	 * list.
	 */
	private ArrayList data;
	public Resources res;
	private LayoutInflater inflater = null;
	private Typeface myTypeface_neue_lite;
	private Typeface myTypeface_neue_regular;
	/**
	 * Chat for the row being bound, overwritten on every getView call.
	 */
	private Chat tempValues = null;
	private int index = 0;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Built once in the constructor and shared by every image request from this adapter.
	 */
	private DisplayImageOptions postOptions;

	public ChatDetailAdapter(Activity a, ArrayList d, Resources resLocal, String chatText) {
		activity = a;
		data = d;
		res = resLocal;
		postOptions = setPostDisplayOption();

		myTypeface_neue_lite = FontUtils.myTypeface_neue_lite(a);
		myTypeface_neue_regular = FontUtils.myTypeface_neue_regular(a);
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Shows the empty-image drawable while loading and for an empty URI, caches in memory but not
	 * on disk, and does not clear the view before loading. It honours EXIF orientation and scales
	 * images exactly using ARGB_8888 bitmaps.
	 */
	public DisplayImageOptions setPostDisplayOption() {
		DisplayImageOptions postOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_empty).showImageForEmptyUri(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(false).resetViewBeforeLoading(false).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888).build();

		return postOptions;
	}

	@Override
	public int getCount() {
		// An empty list still reports one row, which getView shows with its text and progress
		// views hidden.
		return data.size() <= 0 ? 1 : data.size();

	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Chat.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public Bitmap holderBitmap;
		public TextView txt_chattext_send, txt_chattext_recieve, txt_dateAndTime, textview_today;
		public BubbleImageView webViewSend, webViewReceive;
		public ProgressBar progressBarSend;
		public ProgressBar progressBarRecieve;

	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		ViewHolder holder;

		if (convertView == null) {

			// Inflated with a null parent, so the root view's layout_* attributes from the XML are
			// not applied.
			vi = inflater.inflate(R.layout.chat_detail_listview_item, null);

			holder = new ViewHolder();
			holder.txt_chattext_send = (TextView) vi.findViewById(R.id.chatText_sending);
			holder.txt_chattext_recieve = (TextView) vi.findViewById(R.id.chatText_recieving);
			holder.txt_dateAndTime = (TextView) vi.findViewById(R.id.textview_dateAndTime);
			holder.textview_today = (TextView) vi.findViewById(R.id.textview_today);
			holder.webViewSend = (BubbleImageView) vi.findViewById(R.id.webSend);
			holder.webViewReceive = (BubbleImageView) vi.findViewById(R.id.webReceive);
			holder.txt_chattext_send.setTypeface(myTypeface_neue_regular);
			holder.txt_chattext_recieve.setTypeface(myTypeface_neue_regular);
			holder.textview_today.setTypeface(myTypeface_neue_regular);
			holder.txt_dateAndTime.setTypeface(myTypeface_neue_lite);
			holder.progressBarSend = (ProgressBar) vi.findViewById(R.id.progress_send);
			holder.progressBarRecieve = (ProgressBar) vi.findViewById(R.id.progress_recieve);
			// Progress bars start hidden and are shown only by the image loader's onLoadingStarted
			// callback.
			holder.progressBarSend.setVisibility(View.GONE);
			holder.progressBarRecieve.setVisibility(View.GONE);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		if (data.size() <= 0) {
			holder.txt_chattext_send.setVisibility(View.GONE);
			holder.txt_chattext_recieve.setVisibility(View.GONE);
			holder.txt_dateAndTime.setVisibility(View.GONE);
			holder.textview_today.setVisibility(View.GONE);
			holder.progressBarSend.setVisibility(View.GONE);
			holder.progressBarRecieve.setVisibility(View.GONE);

		} else {

			// Visibility is restored here because a recycled view may come from the empty-list
			// row, where these views were hidden.
			holder.txt_chattext_send.setVisibility(View.VISIBLE);
			holder.txt_chattext_recieve.setVisibility(View.VISIBLE);
			holder.txt_dateAndTime.setVisibility(View.VISIBLE);
			holder.textview_today.setVisibility(View.VISIBLE);
			holder.progressBarSend.setVisibility(View.GONE);
			holder.progressBarRecieve.setVisibility(View.GONE);

			tempValues = (Chat) data.get(position);

			// Incoming messages use the receive views; outgoing messages use the send views.
			if (!tempValues.getIsOutGoing()) {
				try {
					String[] day = tempValues.getDate().split(" ");
					// The date is split on spaces. For tokens "T0 T1 T2 T3", today shows "T0 T1"
					// and the date-and-time label shows " T2 T3". Fewer than four tokens throws,
					// and the catch blanks both labels.
					holder.txt_dateAndTime.setText(" " + day[2] + " " + day[3]);
					holder.textview_today.setText(day[0] + " " + day[1]);
				} catch (Exception e) {
					holder.txt_dateAndTime.setText("");
					holder.textview_today.setText("");
				}

				// A message is treated as an image only when it contains both "http" and the image
				// marker.
				if (tempValues.getMessage().contains("http") && tempValues.getMessage().contains("##image##")) {
					// Index 1 is the text after the first marker, used as the image URI.
					String[] messageObj = tempValues.getMessage().split("##image##");

					holder.txt_chattext_send.setVisibility(View.GONE);
					holder.txt_chattext_recieve.setVisibility(View.GONE);
					holder.webViewReceive.setVisibility(View.VISIBLE);
					holder.webViewSend.setVisibility(View.GONE);

					// Callbacks on this row's holder show the receive progress bar when loading
					// starts and hide it on failure, completion or cancellation.
					imageLoader.displayImage(messageObj[1], holder.webViewReceive, postOptions, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							holder.progressBarRecieve.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							holder.progressBarRecieve.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							holder.progressBarRecieve.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							holder.progressBarRecieve.setVisibility(View.GONE);
						}
					});
				} else {
					holder.txt_chattext_recieve.setText(tempValues.getMessage());
					// Linkify turns web URLs in the text into clickable links.
					Linkify.addLinks(holder.txt_chattext_send, Linkify.WEB_URLS);
					Linkify.addLinks(holder.txt_chattext_recieve, Linkify.WEB_URLS);
					holder.txt_chattext_send.setVisibility(View.GONE);
					holder.txt_chattext_recieve.setVisibility(View.VISIBLE);
					holder.webViewReceive.setVisibility(View.GONE);
					holder.webViewSend.setVisibility(View.GONE);
					holder.progressBarSend.setVisibility(View.GONE);
					holder.progressBarRecieve.setVisibility(View.GONE);

				}
			} else {
				try {
					String[] day = tempValues.getDate().split(" ");
					holder.txt_dateAndTime.setText(" " + day[2] + " " + day[3]);
					holder.textview_today.setText(day[0] + " " + day[1]);
				} catch (Exception e) {
					holder.txt_dateAndTime.setText("");
					holder.textview_today.setText("");
				}

				// The receive bubble is hidden for every outgoing message, whether it is text or
				// an image.
				holder.webViewReceive.setVisibility(View.GONE);

				if (tempValues.getMessage().contains("http") && tempValues.getMessage().contains("##image##")) {
					String fixedUri = null;
					// A stored local path is preferred, but only when the file still exists.
					if (tempValues.getPath() != null) {
						fixedUri = tempValues.getPath();
						File imgFile = new File(fixedUri);
						if (!imgFile.exists()) {
							fixedUri = null;
						} else {
							fixedUri = "file://" + fixedUri;
						}
					}

					// With no usable local file, falls back to the URI that follows the image
					// marker in the message.
					if (fixedUri == null) {
						String[] messageObj = tempValues.getMessage().split("##image##");
						fixedUri = messageObj[1];
					}
					holder.txt_chattext_send.setVisibility(View.GONE);
					holder.txt_chattext_recieve.setVisibility(View.GONE);
					holder.webViewReceive.setVisibility(View.GONE);
					holder.webViewSend.setVisibility(View.VISIBLE);

					// Same progress-bar handling as the incoming image, applied to the send
					// progress bar.
					imageLoader.displayImage(fixedUri, holder.webViewSend, postOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							holder.progressBarSend.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							holder.progressBarSend.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							holder.progressBarSend.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							holder.progressBarSend.setVisibility(View.GONE);
						}
					});
				} else {
					holder.txt_chattext_send.setText(tempValues.getMessage());
					Linkify.addLinks(holder.txt_chattext_send, Linkify.WEB_URLS);
					Linkify.addLinks(holder.txt_chattext_recieve, Linkify.WEB_URLS);
					holder.txt_chattext_recieve.setVisibility(View.GONE);
					holder.txt_chattext_send.setVisibility(View.VISIBLE);
					holder.webViewReceive.setVisibility(View.GONE);
					holder.webViewSend.setVisibility(View.GONE);
					holder.progressBarSend.setVisibility(View.GONE);
					holder.progressBarRecieve.setVisibility(View.GONE);

				}
			}

		}
		return vi;
	}

	/**
	 * Swaps the list reference, and notifyDataSetChanged makes the list ask again for the count
	 * and the rows.
	 */
	public void swapItems(ArrayList talks) {
		data = talks;
		notifyDataSetChanged();
	}

}

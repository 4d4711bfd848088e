package com.quavelix.net.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavelix.net.R;
import com.quavelix.net.modal.Instagram;
import com.quavelix.net.modal.SocialFeed;
import com.quavelix.net.twitter.ImageLoader;

import java.util.ArrayList;

/****** Adapter class extends with BaseAdapter and implements with OnClickListener ******/
public class InstagramAdapter extends BaseAdapter implements View.OnClickListener {
	private Instagram post;
	private Activity activity;
	private ArrayList<Instagram> data;
	/**
	 * Static, so all instances share one inflater and each constructor overwrites it.
	 */
	private static LayoutInflater inflater = null;
	public Resources res;
	private SocialFeed tempValues = null;
	private Typeface myTypeface_neue_regular;
	private Typeface myTypeface_neue_lite;
	private int i = 0;
	private ImageLoader imageLoader;

	/********* Constructor *********/
	public InstagramAdapter(Activity a, ArrayList d, Resources resLocal) {

		/********** Take passed values **********/
		activity = a;
		data = d;
		res = resLocal;
		// Both fonts are read from assets each time an adapter is built.
		myTypeface_neue_lite     =   Typeface.createFromAsset(a.getAssets(),"helveticaneue-light.otf");
		myTypeface_neue_regular     =   Typeface.createFromAsset(a.getAssets(),"helveticaneue.otf");
		
		/***********
		 * Layout inflator to call external xml layout ()
		 ***********/
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/******** What is the size of Passed Arraylist Size ************/
	public int getCount() {

		// One row is reported when empty so the "No Data" placeholder shows.
		if (data.size() <= 0)
			return 1;
		return data.size();
	}

	/**
	 * Returns the position, not the post.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/********* Create a holder Class to contain inflated xml file elements *********/
	public static class ViewHolder {

		public TextView text_view_facebook_post, text_view_heading_social, text_view_descrption;
		public ImageView iv_facebook_post, iv_social_item;

	}

	/******** in each View we need to set a value to right box ********/
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {

		/****** Inflate the item layout for each row ( Called by Android for each row ) *****/
		View vi = convertView;
		
		ViewHolder holder;

		if (convertView == null) {

			vi = inflater.inflate(R.layout.social_listview_item, null);

			/******* View Holder Object to contain XML file elements *****/
			holder = new ViewHolder();


			holder.text_view_facebook_post = (TextView) vi.findViewById(R.id.text_view_facebook_post);
			holder.text_view_heading_social = (TextView) vi.findViewById(R.id.text_view_heading_social);
			holder.text_view_descrption = (TextView) vi.findViewById(R.id.text_view_descrption);
			holder.iv_facebook_post = (ImageView) vi.findViewById(R.id.iv_facebook_post);
			holder.iv_social_item = (ImageView) vi.findViewById(R.id.iv_social_item);


			holder.text_view_facebook_post.setTypeface(myTypeface_neue_regular);
			holder.text_view_heading_social.setTypeface(myTypeface_neue_regular);
			holder.text_view_descrption.setTypeface(myTypeface_neue_lite);

			
			
			/************  Set holder as the view's tag ************/
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		if (data.size() <= 0) {
			// Only the heading is set for the placeholder row.
			holder.text_view_heading_social.setText("No Data");

		} else {
			/*****  Get each Model Object ******/
			post = data.get(position);


			// The shared social row layout has post views this adapter does not use. They are
			// hidden on every bind because rows are recycled.
			holder.text_view_facebook_post.setVisibility(View.INVISIBLE);
			holder.iv_facebook_post.setVisibility(View.INVISIBLE);

			/**********  Set the text fields and load the image ************/
			holder.text_view_heading_social.setText(post.getName());
			holder.text_view_descrption.setText(post.getSummary());

			// A new ImageLoader is created for every bound row. It is given the application
			// context, not the activity.
			imageLoader = new ImageLoader(activity.getApplicationContext(), 0);
			// Loads the post image into the row's item image view.
			imageLoader.DisplayImage(post.getImagePath(), holder.iv_social_item);

		}
		return vi;
	}

	/**
	 * Clicks are ignored.
	 */
	@Override
	public void onClick(View v) {

	}
}

package com.quavelix.net.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavelix.net.R;
import com.quavelix.net.modal.CreditCard;

import java.util.ArrayList;

/****** Adapter class extends with BaseAdapter ******/
public class CreditCardAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList data;
	private LayoutInflater inflater = null;
	public Resources res;
	private CreditCard tempValues = null;
   private Typeface myTypeface_neue_medium;
    private Typeface myTypeface_neue_regular;
   
	/********* Constructor *********/
	public CreditCardAdapter(Activity a, ArrayList d, Resources resLocal) {

		/********** Take passed values **********/
		activity = a;
		data = d;
		res = resLocal;
		// Both fields are always null in a fresh instance, so both fonts are read from assets on
		// every construction.
		if(myTypeface_neue_medium==null){
			myTypeface_neue_medium     =   Typeface.createFromAsset(a.getAssets(),"helveticaneue-medium.otf");
		}
		if(myTypeface_neue_regular==null){
			myTypeface_neue_regular     =   Typeface.createFromAsset(a.getAssets(),"helveticaneue.otf");
		}

		/***********  Layout inflator to call external xml layout () ***********/
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/******** What is the size of Passed Arraylist Size ************/
	public int getCount() {

		// One row is reported when empty so the "No Data" placeholder shows.
		if (data.size() <= 0)
			return 1;
		return data.size();
	}

	/**
	 * Returns the position, not the card.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/********* Create a holder Class to contain inflated xml file elements *********/
	public static class ViewHolder {

		public TextView tv_label_name, name;

	}

	/******** in each View we need to set a value to right box ********/
	public View getView(int position, View convertView, ViewGroup parent) {

		/****** Inflate the item layout for each row ( Called by Android for each row ) *****/
		View vi = convertView;
		ViewHolder holder;

		if (convertView == null) {

			vi = inflater.inflate(R.layout.credit_card_info_item, null);

			/******* View Holder Object to contain XML file elements *****/
			holder = new ViewHolder();
			holder.tv_label_name = (TextView) vi.findViewById(R.id.tv_label_name);
			holder.name = (TextView) vi.findViewById(R.id.name);
			// Fonts are applied only when a row is inflated. Recycled rows already carry them.
			holder.tv_label_name.setTypeface(myTypeface_neue_medium);
			holder.name.setTypeface(myTypeface_neue_regular);
			/************  Set holder as the view's tag ************/
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		// The placeholder sets the label text and clears a recycled row's card name.
		if (data.size() <= 0) {
			holder.tv_label_name.setText("No Data");
			holder.name.setText("");

		} else {
			/*****  Get each Model Object ******/
			// Every element must be a CreditCard, or this cast throws ClassCastException.
			tempValues = (CreditCard) data.get(position);

			
			holder.name.setText(tempValues.getName()); 
			holder.tv_label_name.setText(tempValues.getHeading()); 
		}
		return vi;
	}
}

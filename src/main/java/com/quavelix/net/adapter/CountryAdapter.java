/*
 * Binds a list of RegisterCountry entries to rows inside a DialogActivity, showing each country's
 * name, code, flag icon and checkbox, or a single "No Data" row when the list is empty. The
 * constructor copies the incoming entries into allCountries. getFilter later clears and refills
 * the same list object it was given from that copy, then redraws, so getView always reads the
 * filtered list. Checkbox taps go back to the activity through setCountryChecked with the row
 * position and code.
 */
package com.quavelix.net.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavelix.net.R;
import com.quavelix.net.modal.RegisterCountry;
import com.quavelix.net.ui.DialogActivity;
import com.quavelix.net.utils.FontUtils;

import java.util.ArrayList;
import java.util.Locale;

public class CountryAdapter extends BaseAdapter {

	private DialogActivity activity;
	private ArrayList data;
	/**
	 * Static, so every instance shares one inflater, and each new adapter overwrites it with one
	 * from its own activity.
	 */
	private static LayoutInflater inflater = null;
	public Resources res;
	private RegisterCountry tempValues = null;
	private Typeface myTypeface_neue_regular;
	private Typeface myTypeface_neue_lite;

	/**
	 * Full, unfiltered copy taken once in the constructor; getFilter always filters from this,
	 * never from data.
	 */
	private ArrayList<RegisterCountry> allCountries;

	public CountryAdapter(DialogActivity a, ArrayList d, Resources resLocal) {

		activity = a;
		data = d;
		allCountries = new ArrayList<RegisterCountry>();
		allCountries.addAll(data);
		res = resLocal;

		 myTypeface_neue_regular = FontUtils.myTypeface_neue_regular(activity);
		 myTypeface_neue_lite     = FontUtils.myTypeface_neue_lite(activity);

		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {

		// Reports one row for an empty list so getView can draw the placeholder: 0 entries gives a
		// count of 1.
		if (data.size() <= 0)
			return 1;
		return data.size();
	}

	/**
	 * Keeps countries whose lowercased name starts with the lowercased text, so "ge" keeps
	 * "Germany" but not "Niger", and "" restores every country. A null argument throws
	 * NullPointerException at toLowerCase.
	 */
	public void getFilter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		data.clear();
		if (charText.length() == 0) {
			data.addAll(allCountries);
		} else {
			for (RegisterCountry country : allCountries) {

				if (country.getName().toLowerCase(Locale.getDefault())
						.startsWith(charText)) {

					data.add(country);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the position itself, boxed, rather than the country.
	 */
	public Object getItem(int position) {
		return position;
	}

	
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {

		public TextView text;
		public TextView textCode;
		public CheckBox checkBox;
		public ImageView iv;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		final ViewHolder holder;
		

		if (convertView == null) {

			vi = inflater.inflate(R.layout.country_listview_item, null);

			holder = new ViewHolder();
			holder.text = (TextView) vi.findViewById(R.id.topText);

			holder.checkBox = (CheckBox) vi.findViewById(R.id.chk);
			holder.textCode = (TextView) vi.findViewById(R.id.yestadayText);
			holder.iv = (ImageView) vi.findViewById(R.id.ivCustomer);

			holder.text.setTypeface(myTypeface_neue_regular);
			holder.textCode.setTypeface(myTypeface_neue_lite);
			
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		if (data.size() <= 0) {
			// A recycled row's code, check, flag and click listener are cleared as well.
			holder.text.setText("No Data");
			holder.textCode.setText("");
			holder.checkBox.setChecked(false);
			holder.checkBox.setOnClickListener(null);
			holder.iv.setVisibility(View.INVISIBLE);

		} else {

			// Position indexes the current, possibly filtered, list.
			tempValues = (RegisterCountry) data.get(position);

			holder.text.setText(tempValues.getName());
			holder.textCode.setText(tempValues.getCode());
			// Both states are set because a recycled row may still show the previous country's
			// check.
			if(tempValues.getStatus()){
				holder.checkBox.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);
			}

			// Looks up a drawable named after the lowercased nick name, e.g. "AB" gives
			// "com.quavelix.net:drawable/ab". getIdentifier returns 0 when there is no match, so the
			// icon is hidden but keeps its space.
			String uri = "com.quavelix.net:drawable/"
					+ tempValues.getNickName().toLowerCase();
			int imageResource = activity.getResources().getIdentifier(uri,
					null, null);
			if (imageResource != 0) {

				holder.iv.setVisibility(View.VISIBLE);
				holder.iv.setImageResource(imageResource);
			} else {

				holder.iv.setVisibility(View.INVISIBLE);

			}

			// A new listener is attached on every bind so a recycled row reports its current
			// position and code.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// The checkbox has already toggled when onClick runs, so this is the new
					// state.
					boolean isChecked = holder.checkBox.isChecked();

					if(isChecked){
						activity.setCountryChecked(position,true, holder.textCode.getText().toString());
					}else
					{
						activity.setCountryChecked(position,false,  holder.textCode.getText().toString());	
					}
					
				}
			});

		}
		return vi;
	}
}

package com.quavelix.net.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The top-up amounts of PaymentFragment, one plain text row each.
 */
public class PaymentAdapter extends ArrayAdapter<String> {

	public PaymentAdapter(Activity a, ArrayList<String> d, Resources resLocal) {
		super(a, android.R.layout.simple_list_item_1, d);
	}
}

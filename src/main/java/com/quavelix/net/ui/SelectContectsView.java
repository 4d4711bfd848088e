package com.quavelix.net.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.quavelix.net.modal.Contacts;
import com.quavelix.net.modal.SelectContact;

import java.util.ArrayList;

/**
 * The contact picker's index bar: IndexBarViewQuavelix over the names of the picker's rows.
 */
public class SelectContectsView extends IndexBarViewQuavelix {

	public SelectContectsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The bar reads only row names, so it keeps their names as they stand now; the picker builds
	 * a new bar each time it rebuilds its rows.
	 */
	public void setData(SelectContactListView listView, ArrayList<SelectContact> listItems,
						ArrayList<Integer> listSections) {
		ArrayList<Contacts> rows = new ArrayList<Contacts>();
		for (SelectContact item : listItems) {
			Contacts row = new Contacts();
			row.setName(item.getName());
			rows.add(row);
		}
		super.setData(listView, rows, listSections);
	}
}

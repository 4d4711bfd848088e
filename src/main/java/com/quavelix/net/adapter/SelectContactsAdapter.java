package com.quavelix.net.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.quavelix.net.R;
import com.quavelix.net.fragments.SelectContactstFragment;
import com.quavelix.net.interfaces.ContactsInterface;
import com.quavelix.net.interfaces.IPinnedHeader;
import com.quavelix.net.modal.SelectContact;
import com.quavelix.net.ui.SelectContactListView;

import java.util.ArrayList;

/**
 * The contact picker's rows: letter section rows at mListSectionPos, and a row per number or
 * email. A tap picks one row (single select) or ticks and unticks its address in the shared
 * selection list (multi select). Ticks are read from that list, which outlives the adapters that
 * each search builds, so a search keeps the selection.
 */
public class SelectContactsAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
		IPinnedHeader, Filterable {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;

	private ArrayList<SelectContact> mListItems;
	private ArrayList<Integer> mListSectionPos;
	private SelectContactstFragment fragment;
	private boolean isMultiSelect;
	private ArrayList<String> selectedContactsList;
	private ContactsInterface callback;
	private LayoutInflater mLayoutInflater;

	public SelectContactsAdapter(Context context, ArrayList<SelectContact> listItems,
			ArrayList<Integer> listSectionPos, ArrayList<Integer> listSectionImage,
			SelectContactstFragment fragment, String selectionType, boolean isMultiSelect,
			ArrayList<String> selectedContactsList, ContactsInterface callback) {
		this.mListItems = listItems;
		this.mListSectionPos = listSectionPos;
		this.fragment = fragment;
		this.isMultiSelect = isMultiSelect;
		this.selectedContactsList = selectedContactsList;
		this.callback = callback;
		this.mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !mListSectionPos.contains(position);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
	}

	@Override
	public Object getItem(int position) {
		return mListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Section rows use section_row_view; the others the platform's plain row, with a check mark
	 * when several can be picked.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean isSection = getItemViewType(position) == TYPE_SECTION;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(isSection ? R.layout.section_row_view
					: isMultiSelect ? android.R.layout.simple_list_item_multiple_choice
					: android.R.layout.simple_list_item_1, null);
		}
		final SelectContact row = mListItems.get(position);
		if (isSection) {
			((TextView) convertView).setText(row.getName());
			return convertView;
		}
		((TextView) convertView).setText(row.getName() + "\n" + row.getDestinationAddress());
		row.setClicked(selectedContactsList.contains(row.getDestinationAddress()));
		if (isMultiSelect) {
			((CheckedTextView) convertView).setChecked(row.isClicked());
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select(row);
			}
		});
		return convertView;
	}

	private void select(SelectContact row) {
		if (!isMultiSelect) {
			callback.selectedContact(row);
			return;
		}
		String address = row.getDestinationAddress();
		if (!selectedContactsList.remove(address)) {
			selectedContactsList.add(address);
		}
		callback.selectedContacts(selectedContactsList);
		notifyDataSetChanged();
	}

	/** The section row at or before the position. */
	private int getSectionPosition(int position) {
		int section = 0;
		for (int sectionPos : mListSectionPos) {
			if (sectionPos <= position) {
				section = sectionPos;
			}
		}
		return section;
	}

	/**
	 * Gone on a section row, pushed up on the last row before the next section, else visible.
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		if (getCount() == 0 || position < 0 || mListSectionPos.contains(position)) {
			return PINNED_HEADER_GONE;
		}
		return mListSectionPos.contains(position + 1) ? PINNED_HEADER_PUSHED_UP
				: PINNED_HEADER_VISIBLE;
	}

	@Override
	public void configurePinnedHeader(View header, int position) {
		((TextView) header).setText(mListItems.get(getSectionPosition(position)).getName());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (view instanceof SelectContactListView) {
			((SelectContactListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public Filter getFilter() {
		return fragment.new ListFilter();
	}
}

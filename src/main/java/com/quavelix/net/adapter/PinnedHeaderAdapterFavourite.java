/*
 * Backs a contact list in which the rows at the positions in mListSectionPos are single-letter
 * section headers and every other row is a contact. It also drives a header pinned above the list.
 * getView picks one of two layouts for each position. onScroll passes the first visible position
 * to PinnedHeaderListViewFavourite. getPinnedHeaderState and configurePinnedHeader turn a position
 * into a header state and a section title. Both find a row's section by matching the first letter
 * of the row's name against the row whose whole name is that letter, and they store the results in
 * mCurrentSectionPosition and mNextSectionPosition.
 */
package com.quavelix.net.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavelix.net.R;
import com.quavelix.net.fragments.FavouriteListContactsFragment;
import com.quavelix.net.interfaces.IPinnedHeader;
import com.quavelix.net.modal.Contacts;
import com.quavelix.net.ui.PinnedHeaderListViewFavourite;

import java.util.ArrayList;
import java.util.Locale;

public class PinnedHeaderAdapterFavourite extends BaseAdapter implements
		AbsListView.OnScrollListener, IPinnedHeader,Filterable {
	/**
	 * Context
	 */
	private Context mContext;
	/**
	 * Item type
	 */
	private static final int TYPE_ITEM = 0;
	/**
	 * Section type
	 */
	private static final int TYPE_SECTION = 1;

	/**
	 * Inner Layout Inflater
	 */
	private LayoutInflater mLayoutInflater;
	/**
	 * Number of view types
	 */
	private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;

	/**
	 * List of Items
	 */
	private ArrayList<Contacts> mListItems;
	/**
	 * List of Section Postions
	 */
	private ArrayList<Integer> mListSectionPos;
	/**
	 * Current Section Positions
	 */
	private int mCurrentSectionPosition = 0;

	/**
	 * Positions that show the top image
	 */
	private ArrayList<Integer> mListSectionImage;
	/**
	 * Next Section Positions
	 */
	private int mNextSectionPosition = 0;
	
	/**
	 * Needed by getFilter, because the fragment's inner ListFilter class can only be created from
	 * an enclosing fragment instance.
	 */
	private FavouriteListContactsFragment fragment;

	/**
	 * The three lists are kept by reference, so later changes the caller makes to them are seen by
	 * the next getCount, getView or header call.
	 */
	public PinnedHeaderAdapterFavourite(Context context,
			ArrayList<Contacts> listItems,
			ArrayList<Integer> listSectionPos,ArrayList<Integer> listSectionImagePosition,FavouriteListContactsFragment fragment) {
		this.mContext = context;
		this.mListItems = listItems;
		this.mListSectionPos = listSectionPos;
		this.mListSectionImage = listSectionImagePosition;
		this.fragment=fragment;
		this.mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return mListItems.size();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes ListView check isEnabled for each row, so section header rows
		// cannot be selected or clicked.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !mListSectionPos.contains(position);
	}

	@Override
	public int getViewTypeCount() {
		// With two view types, ListView only hands getView a convertView of the same type, so a
		// recycled view always has the layout and holder that match its position.
		return TYPE_MAX_COUNT;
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
		return mListItems.get(position).hashCode();
	}
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;

		// A view is inflated only when none is offered for reuse, and the holder stored in the tag
		// lets reused rows skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			int type = getItemViewType(position);
			switch (type) {
			case TYPE_ITEM:
			
				convertView = mLayoutInflater.inflate(R.layout.row_view, null);
				
				break;
			case TYPE_SECTION:
				
				convertView = mLayoutInflater.inflate(
						R.layout.section_row_view, null);
				break;
			}

			// findViewById returns null for an id that the inflated layout lacks, so some holder
			// fields can be null depending on which of the two layouts was used.
			holder.textView = (TextView) convertView
					.findViewById(R.id.row_title);
			holder.iv=(ImageView)convertView.findViewById(R.id.ivTop);
			holder.rlBeforeClick=(RelativeLayout)convertView.findViewById(R.id.rlBeforeView);
			holder.rlAfterClick=(RelativeLayout)convertView.findViewById(R.id.rlAftrClick);
			holder.ivQuavelix=(ImageView)convertView.findViewById(R.id.ivQuavelix);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// ivTop is visible at positions listed in mListSectionImage and otherwise INVISIBLE, which
		// keeps its space. The null check covers a layout without ivTop.
		if (getItemViewImage(position)) {
				holder.iv.setVisibility(View.VISIBLE);
			} else {
				if(holder.iv!=null){
					holder.iv.setVisibility(View.INVISIBLE);
				}
			}
				// Only non-section rows switch between the before-click and after-click panels,
				// following the contact's clicked flag. Exactly one of the two panels ends up
				// visible and the other GONE.
				if(!getItemLayout(position)){
					if(mListItems.get(position).isClicked())
					{
						holder.rlAfterClick.setVisibility(View.VISIBLE);
						holder.rlBeforeClick.setVisibility(View.GONE);
					}
					else
					{
						holder.rlAfterClick.setVisibility(View.GONE);
						holder.rlBeforeClick.setVisibility(View.VISIBLE);
					}
				}
				// The badge follows the contact's getQuavelix flag. Hiding it uses GONE, so it
				// takes up no space, and the null check covers a layout without it.
				if (mListItems.get(position).getQuavelix()) {
					holder.ivQuavelix.setVisibility(View.VISIBLE);
					
				} else {
					
					if(!mListItems.get(position).getQuavelix()&&holder.ivQuavelix!=null){
					holder.ivQuavelix.setVisibility(View.GONE);
						}
				}
		holder.textView.setText(mListItems.get(position).getName()
				.toString());

		return convertView;
	}

	// The Pinned header get state: 0 = gone, 1 = visible, 2 = pushed up
	public int getPinnedHeaderState(int position) {
		// The empty-list and negative-position checks come before any list lookup. A position that
		// is itself a section row returns GONE before the section helpers run.
		if (getCount() == 0) {
			return PINNED_HEADER_GONE;
		}

		if (position < 0) {
			return PINNED_HEADER_GONE;
		}

		// Section rows hide the pinned header
		if (mListSectionPos.indexOf(position) != -1) {
			return PINNED_HEADER_GONE;
		}
		// Get Current Section Position
		mCurrentSectionPosition = getCurrentSectionPosition(position);
		// Get Next Section Position
		mNextSectionPosition = getNextSectionPosition(mCurrentSectionPosition);
		// Example with names [A, Alice, Anna, B, Bob] and sections [0, 3]. Position 2 finds
		// current section 0 and next section 3, and 2 == 3 - 1 gives PUSHED_UP. Position 1 gives
		// VISIBLE. Position 4 finds current section 3, which is the last, so next stays 3 and the
		// result is VISIBLE.
		if (mNextSectionPosition != -1
				&& position == mNextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}
	/**
	 * Linear search of mListSectionImage. Each Integer is unboxed for ==, so values are compared
	 * rather than references.
	 */
	public boolean getItemViewImage(int position) {
		boolean flag = false;
		int len = mListSectionImage.size();
		for (int i = 0; i < len; i++) {
			if (position == mListSectionImage.get(i)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * Runs the same search over mListSectionPos, so it is true exactly for the section header rows
	 * that getItemViewType reports as TYPE_SECTION.
	 */
	public boolean getItemLayout(int position) {
		boolean flag = false;
		int len = mListSectionPos.size();
		for (int i = 0; i < len; i++) {
			if (position == mListSectionPos.get(i)) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * Takes the first character of the row's name, upper-cased in the default locale. It returns
	 * the first index whose whole name equals that character ignoring case, so Anna gives A and
	 * the index of the row named A. Returns 0 when no row matches. A name of length zero makes
	 * substring throw.
	 */
	public int getCurrentSectionPosition(int position) {
		int index = 0;
		String listChar = mListItems.get(position).getName().toString()
				.substring(0, 1).toUpperCase(Locale.getDefault());

		for (int i = 0; i < mListItems.size(); i++) {
			String label = mListItems.get(i).getName();
			
			if (listChar.equalsIgnoreCase(label)) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * Returns the section position that follows the given one in mListSectionPos, or the same one
	 * when it is the last. A position that is not listed gives indexOf -1, so the lookup returns
	 * the first section position.
	 */
	public int getNextSectionPosition(int currentSectionPosition) {
		int indexOfCurrentSection = mListSectionPos
				.indexOf(currentSectionPosition);
		int nextSectionPosition;
		if (indexOfCurrentSection + 1 < mListSectionPos.size()) {
			nextSectionPosition = mListSectionPos
					.get(indexOfCurrentSection + 1);
		} else {
			nextSectionPosition = mListSectionPos.get(indexOfCurrentSection);
		}
		return nextSectionPosition;
	}

	// Configurint the Pinned Header
	public void configurePinnedHeader(View v, int position) {
		// The cast requires the pinned header view passed in to be a TextView.
		TextView header = (TextView) v;

		mCurrentSectionPosition = getCurrentSectionPosition(position);

		// The header shows the section row's own name, such as A.
		String title = mListItems.get(mCurrentSectionPosition).getName();
		
		header.setText(title);
	}

	// implements the arrow scroll listener
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Other list view types are ignored, so the header only follows scrolling in
		// PinnedHeaderListViewFavourite.
		if (view instanceof PinnedHeaderListViewFavourite) {
			((PinnedHeaderListViewFavourite) view)
					.configureHeaderView(firstVisibleItem);
		}
	}

	// implements the scroll state listener
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	
	/**
	 * Caches one row's child views. A field stays null when the inflated layout has no view with
	 * that id.
	 */
	public static class ViewHolder {
		public TextView textView;
		public ImageView iv, ivQuavelix;
		public RelativeLayout rlBeforeClick,rlAfterClick;
	}

	@Override
	public Filter getFilter() {
		// Builds a new filter on every call, tied to this adapter's fragment through the
		// inner-class creation syntax.
		return fragment.new ListFilter();
	}

}

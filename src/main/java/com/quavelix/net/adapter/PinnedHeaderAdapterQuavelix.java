/*
 * Supplies the rows of a contact list split into letter sections and keeps a pinned section header
 * in step with scrolling. getView inflates either a contact row or a section header row depending
 * on the position. onScroll passes the first visible position to PinnedHeaderListViewQuavelix.
 * getPinnedHeaderState and configurePinnedHeader then resolve a position to a header state and a
 * title through the section-lookup helpers. Both header methods overwrite mCurrentSectionPosition
 * and mNextSectionPosition and read them straight back. Filtering is handed to the owning
 * QuavelixListContactsFragment.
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
import com.quavelix.net.fragments.QuavelixListContactsFragment;
import com.quavelix.net.interfaces.IPinnedHeaderQuavelix;
import com.quavelix.net.modal.Contacts;
import com.quavelix.net.ui.PinnedHeaderListViewQuavelix;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Same layout as PinnedHeaderAdapterFavourite, except that every row shows the ivQuavelix badge and
 * binding the title text tolerates failures.
 */
public class PinnedHeaderAdapterQuavelix extends BaseAdapter implements
		AbsListView.OnScrollListener, IPinnedHeaderQuavelix,Filterable {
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
	 * Kept so that getFilter can create the fragment's inner ListFilter, which needs an enclosing
	 * fragment instance.
	 */
	private QuavelixListContactsFragment fragment;

	/**
	 * The lists are stored as given, not copied, so the adapter always reads the caller's current
	 * contents.
	 */
	public PinnedHeaderAdapterQuavelix(Context context,
			ArrayList<Contacts> listItems,
			ArrayList<Integer> listSectionPos,ArrayList<Integer> listSectionImagePosition,QuavelixListContactsFragment fragment) {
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
		// False here makes ListView consult isEnabled for each row, which keeps section rows from
		// being clicked.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !mListSectionPos.contains(position);
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep recycled views apart by layout, so the holder taken from a
		// convertView always belongs to the same kind of row.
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
		// The holder is built once per inflated view and stored in its tag, so a reused view skips
		// the child lookups.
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

			// Any of these can be null when the chosen layout lacks that id, which is why some
			// uses below are null-checked.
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
		
			// ivTop is shown for positions in mListSectionImage and made INVISIBLE elsewhere,
			// which keeps the space it occupies.
			if (getItemViewImage(position)) {
				holder.iv.setVisibility(View.VISIBLE);
			} else {
				if(holder.iv!=null){
					holder.iv.setVisibility(View.INVISIBLE);
				}
			}
				// Section rows skip this block. Contact rows show the after-click panel when the
				// contact is clicked and the before-click panel otherwise, with the other panel
				// GONE.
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
				// The badge is set visible without checking any contact flag. The null check skips
				// layouts that have no badge view.
				if(holder.ivQuavelix!=null){
				holder.ivQuavelix.setVisibility(View.VISIBLE);
				}
				// A null name shows an empty row. Any exception while setting the name is
				// ignored.
				try {
					holder.textView.setText(mListItems.get(position).getName());
				} catch (Exception e) {
				}
				
			
		
			return convertView;
		
	}

	// The Pinned header get state: 0 = gone, 1 = visible, 2 = pushed up
	public int getPinnedHeaderState(int position) {
		// The empty-list and negative-position guards run before any list access. A section row's
		// own position returns GONE without computing sections.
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
		// Example with names [A, Alice, Anna, B, Bob] and sections [0, 3]. Position 2 has current
		// section 0 and next section 3, and since 2 == 3 - 1 the header is PUSHED_UP. Position 4
		// has current section 3, which is the last, so next stays 3 and the header is VISIBLE.
		if (mNextSectionPosition != -1
				&& position == mNextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}
	/**
	 * Linear membership test against mListSectionImage, comparing unboxed int values.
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
	 * Membership test against mListSectionPos, so it agrees with getItemViewType on which rows are
	 * sections.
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
	 * Upper-cases the first character of the row's name and scans from the top for a row whose
	 * whole name equals it ignoring case. For example, Bob maps to the row named B. Falls back to
	 * 0 when nothing matches, and an empty name makes substring throw.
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
	 * The next entry after the current section in mListSectionPos, or the current one again if it
	 * is last. An unlisted position yields indexOf -1, which returns the first entry.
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
		// The pinned header view must be a TextView for this cast to succeed.
		TextView header = (TextView) v;

		mCurrentSectionPosition = getCurrentSectionPosition(position);

		// The title is the section row's name, a single letter such as B.
		String title = mListItems.get(mCurrentSectionPosition).getName();
		
		header.setText(title);
	}

	// implements the arrow scroll listener
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only PinnedHeaderListViewQuavelix has its header repositioned. Other list views are left
		// alone.
		if (view instanceof PinnedHeaderListViewQuavelix) {
			((PinnedHeaderListViewQuavelix) view)
					.configureHeaderView(firstVisibleItem);
		}
	}

	// implements the scroll state listener
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	
	/**
	 * Per-row cache of child views. Fields stay null where the inflated layout lacks the id.
	 */
	public static class ViewHolder {
		public TextView textView;
		public ImageView iv, ivQuavelix;
		public RelativeLayout rlBeforeClick,rlAfterClick;
	}
	@Override
	public Filter getFilter() {
	
		// Each call creates a new ListFilter bound to this adapter's fragment.
		return fragment.new ListFilter();
	}

	

}

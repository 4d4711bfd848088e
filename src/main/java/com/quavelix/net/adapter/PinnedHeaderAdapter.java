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
import com.quavelix.net.fragments.ContactsListFragment;
import com.quavelix.net.interfaces.IPinnedHeader;
import com.quavelix.net.modal.Contacts;
import com.quavelix.net.ui.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Contact list with letter section rows at the positions in mListSectionPos. It also drives
 * PinnedHeaderListView's pinned header and supports name filtering.
 */
public class PinnedHeaderAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
		IPinnedHeader ,Filterable{
	/** Remember our context so we can use it when constructing views. */
	private Context mContext;
	private ContactsListFragment fragment;
	private ArrayList<Integer> mListSectionImage;
	private ArrayList<Integer> mListSectionPos;
	private ArrayList<Contacts> mListItems;
	private ArrayList<Contacts> allItems;
	private LayoutInflater mLayoutInflater;
	
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SECTION = 1;
	private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;
	private int mCurrentSectionPosition = 0;
	private int mNextSectionPosition = 0;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            The current context.
	 * @param listItems
	 *            The list items.
	 * @param listSectionPos
	 *            List of positions where each section starts.
	 */
	public PinnedHeaderAdapter(Context context,	ArrayList<Contacts> listItems, ArrayList<Integer> listSectionPos,
			ArrayList<Integer> listSectionImage, ContactsListFragment fragment) {
		mContext = context;
		mListItems = listItems;
		mListSectionPos = listSectionPos;
		mListSectionImage = listSectionImage;
		this.fragment = fragment;
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		 // Snapshot of the starting rows, used by filter to restore them. mListItems is the
		 // caller's list and is cleared in place.
		 this.allItems = new ArrayList<Contacts>();
		    allItems.addAll(mListItems);
	}

	@Override
	public int getCount() {
		return mListItems.size();
	}
	
	/**
	 * Not all rows are enabled; section rows are disabled
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Disable section rows
	 */
	@Override
	public boolean isEnabled(int position) {
		// Section rows cannot be clicked. contains scans the whole position list on every call.
		return !mListSectionPos.contains(position);
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Must return only 0 or 1 to stay within getViewTypeCount; recycling then hands back a
		// convertView of the same type.
		return mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end yield an empty Contacts instead of throwing.
		return mListItems != null && mListItems.size() > position ? mListItems
				.get(position) : new Contacts();
	}

	@Override
	public long getItemId(int position) {
		// The id is the contact's hashCode, or 0 past the end.
		return mListItems != null && mListItems.size() > position ? mListItems
				.get(position).hashCode() : 0;
	}

	public static class ViewHolder {

		public TextView textView;
		public ImageView iv;
		public ImageView ivQuavelix;
		public RelativeLayout rlAfterClick;
		public RelativeLayout rlBeforeClick;
		

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		  ViewHolder holder;
	        if (convertView == null) {
	            holder = new ViewHolder();
	            

					// The layout is chosen only on inflation. A recycled row keeps the layout of
					// its view type.
					switch (getItemViewType(position)) {
					case TYPE_ITEM:
						convertView = mLayoutInflater.inflate(
								R.layout.row_view, null);
						break;
					case TYPE_SECTION:
						convertView = mLayoutInflater.inflate(
								R.layout.section_row_view, null);
						break;
					}
				

	            // A view missing from the inflated layout comes back null. That is why iv and
	            // ivQuavelix are null-checked on the hide paths.
	            holder.textView = (TextView) convertView.findViewById(R.id.row_title);
	            holder.iv = (ImageView) convertView.findViewById(R.id.ivTop);
	            holder.ivQuavelix = (ImageView) convertView.findViewById(R.id.ivQuavelix);
	            holder.rlBeforeClick = (RelativeLayout) convertView.findViewById(R.id.rlBeforeView);
	            holder.rlAfterClick = (RelativeLayout) convertView.findViewById(R.id.rlAftrClick);
	            convertView.setTag(holder);
	        } else {

	            holder = (ViewHolder) convertView.getTag();
	           
	        }
	        
	        if (getItemViewImage(position)){
				holder.iv.setVisibility(View.VISIBLE); 
			} else {
				if(holder.iv !=null){
					holder.iv.setVisibility(View.INVISIBLE); 
				}
				
			} 
	        
	        // Only non-section rows switch between the before-click and after-click panels.
	        if(!getItemLayout(position)){
	        	if(mListItems.get(position).isClicked()){
	        		
	        		holder.rlAfterClick.setVisibility(View.VISIBLE);
	        		holder.rlBeforeClick.setVisibility(View.GONE);
	        	}
	        	else {
	        		
	        		holder.rlAfterClick.setVisibility(View.GONE);
	        		holder.rlBeforeClick.setVisibility(View.VISIBLE);
	        	}
	        } 
	        
	        if (mListItems.get(position).getQuavelix()){
        		holder.ivQuavelix.setVisibility(View.VISIBLE); 
        	} else if(  !mListItems.get(position).getQuavelix()) {
				if(holder.ivQuavelix !=null ){
					holder.ivQuavelix.setVisibility(View.GONE); 
				}
			}
	        holder.textView.setText( mListItems.get(position).getName().toString());
			return convertView;
	}

	
	/**
	 * Get the correct pinned header state based on which positions on the list
	 * view are visible.
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		
		// Gone for an empty list, a negative position, or a position that is itself a section
		// row.
		if (getCount() == 0 || position < 0) {
			return PINNED_HEADER_GONE;
		} else if (mListSectionPos.indexOf(position) != -1) {
			return PINNED_HEADER_GONE;
		}
		// Example: with sections at [0, 5], position 4 gives current 0 and next 5. Since 4 == 5 -
		// 1, it is pushed up.
		mCurrentSectionPosition = getCurrentSectionPosition(position);
		mNextSectionPosition = getNextSectionPosition(mCurrentSectionPosition);

		if (mNextSectionPosition != -1
				&& position == mNextSectionPosition - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		
		
		return PINNED_HEADER_VISIBLE;
		
	}
	
	public boolean getItemViewImage(int position) {
		boolean imageChange = false;
		int size = mListSectionImage.size();
		for (int i = 0; i < size; i++) {
			if(position == mListSectionImage.get(i)) {
				imageChange = true;
				break;
			}
		}
		return imageChange;
		
	}
	
	public boolean getItemLayout(int position) {
		boolean layoutChange = false;
		int size = mListSectionPos.size();
		for (int i = 0; i < size; i++) {
			if(position == mListSectionPos.get(i)) {
				layoutChange = true;
				break;
			}
		}
		return layoutChange;
		
	}

	/**
	 * Helper method which returns the current section position based on the
	 * passed in position.
	 * 
	 * @param position
	 *            The position of the item in the ListView.
	 * @return The current section position based on the passed in position.
	 */
	public int getCurrentSectionPosition(final int position) {
		// The section row is the first row whose whole name equals the item's first letter,
		// ignoring case; "Bob" matches a row named "B". It returns 0 if none matches or the
		// position is out of range. An empty name makes substring throw.
		int currentSectionPos = 0;

		if (mListItems != null && mListItems.size() > position) {

			
			String listChar = mListItems.get(position)
					.getName().toString()
					.substring(0, 1)
					.toUpperCase(Locale.getDefault());
			
			for (int i = 0; i < mListItems.size(); i++) {
				
				if(listChar.equalsIgnoreCase(mListItems.get(i).getName())){
					currentSectionPos = i;
					break;

				}
			}
		}

		return currentSectionPos;
	}

	/**
	 * Helper method which returns the next section position based on the passed
	 * in section position.
	 * 
	 * @param currentSectionPosition
	 *            The position of the current section in the ListView.
	 * @return The next section position based on the passed in position.
	 */
	public int getNextSectionPosition(final int currentSectionPosition) {
		// A position that is not a section gives index -1, which yields the first section. The
		// last section returns itself. An empty section list throws IndexOutOfBoundsException.
		int currentIndex = mListSectionPos.indexOf(currentSectionPosition);

		return currentIndex + 1 < mListSectionPos.size() ? mListSectionPos
				.get(currentIndex + 1) : mListSectionPos
				.get(currentIndex);
	}

	@Override
	public void configurePinnedHeader(View header, int position) {
		// The header view must be a TextView.
		TextView textView = (TextView) header;
		mCurrentSectionPosition = getCurrentSectionPosition(position);
		
		textView.setText(mListItems.get(mCurrentSectionPosition).getName());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView gets its header reconfigured on scroll.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public Filter getFilter() {
		 // Each call returns a new ListFilter owned by the fragment.
		 return fragment.new ListFilter();
	}
	
	
	/**
	 * Keeps names containing the query, lowercased with the default locale. An empty query
	 * restores all rows. mListSectionPos and mListSectionImage are not changed here.
	 */
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		mListItems.clear();
		if (charText.length() == 0) {
			mListItems.addAll(allItems);
		} else {
			for (Contacts contact : allItems) {
				if (contact.getName().toLowerCase(Locale.getDefault())
						.contains(charText)) {
					mListItems.add(contact);
				}
			}
		}
		notifyDataSetChanged();
	}
}

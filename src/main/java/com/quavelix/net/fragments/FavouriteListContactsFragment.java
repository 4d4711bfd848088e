/*
 * Reads every stored contact when the view is created and hands the list to Poplulate, which sorts
 * it by name ignoring case on a background thread. Poplulate builds a display list in which a
 * header row holding only an upper-case first letter comes before each run of names, together with
 * the positions of those headers. Its onPostExecute puts a new adapter, index bar and pinned
 * header on the list and restores the scroll position kept on the parent activity. Search text
 * goes to the adapter's filter; ListFilter matches names against mListItemsAll, the unsectioned
 * master copy, and sends the matches back through Poplulate. QuavelixContactsAsync, started on
 * resume and by the service listener, flags rows and master entries whose index matches a Quavelix
 * contact.
 */
package com.quavelix.net.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.TextView;

import com.quavelix.net.MainActivity;
import com.quavelix.net.R;
import com.quavelix.net.adapter.PinnedHeaderAdapterFavourite;
import com.quavelix.net.database.DatabaseManager;
import com.quavelix.net.interfaces.FavoriteQuavelixListener;
import com.quavelix.net.modal.Contacts;
import com.quavelix.net.service.QuavelixContactsService;
import com.quavelix.net.ui.IndexBarViewFavourite;
import com.quavelix.net.ui.PinnedHeaderListViewFavourite;
import com.quavelix.net.utils.QuavelixConstants;
import com.xabber.android.data.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Shows the stored contacts sorted by name and grouped under one-letter section header rows, with
 * an index bar and a search filter, and flags rows that match Quavelix contacts.
 */
public class FavouriteListContactsFragment extends BaseFragment {
	
	private View rootView;

	/**
	 * The unsectioned list last given to Poplulate, which sorts it in place.
	 */
	private ArrayList<Contacts> mItems;
	/**
	 * Positions of the header rows in mListItems. For the names Ann, Bea and Bob the display list
	 * is A, Ann, B, Bea, Bob, so this holds [0, 2].
	 */
	private ArrayList<Integer> mListSectionPos;
	/**
	 * For each header, the position of the row just after it: header position plus one, so [1, 3]
	 * in the Ann, Bea, Bob example.
	 */
	private ArrayList<Integer> mListSectionImage;
	private ArrayList<Contacts> mListItems,quaveLixContatcs;
	private PinnedHeaderListViewFavourite mListView;
	private PinnedHeaderAdapterFavourite mAdaptor;
	private MyApplication myGlobal;
	/**
	 * Master copy of the database contacts, filled in onCreateView after setupViews has replaced
	 * it with an empty list; the search filter always matches against this list, not against the
	 * display rows.
	 */
	private ArrayList<Contacts> mListItemsAll = new ArrayList<Contacts>();

	private TextView mEmptyView,empty_view_text;
	/**
	 * One Bundle is reused for every row tap: setupViews puts "Display" once, and each click
	 * overwrites the other keys before a new DetailContactFragment is made with it.
	 */
	private Bundle args = new Bundle();
	private EditText edSearch;
	
	public static FavouriteListContactsFragment newInstance() {
		return new FavouriteListContactsFragment();
	}
	public static FavouriteListContactsFragment newInstance(Bundle bundle) {
		return new FavouriteListContactsFragment();
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) { 	
    	myGlobal = (MyApplication) getParent().getApplication();
    	rootView=inflater.inflate(R.layout.favourite_list_contacts_fragment, container, false);
    	// Must run before the code below, because it looks up mListView and resets mListItemsAll,
    	// which is filled only after this call.
    	setupViews(); 
    	ArrayList<Contacts> mListContatcts = (ArrayList<Contacts>) readContactsFromDataBase();
    	if(mListContatcts != null && mListContatcts.size()>0) {
    		mListItemsAll.addAll(mListContatcts);
    		// Sorting and sectioning run off the UI thread; the list is shown only in Poplulate's
    		// onPostExecute.
    		new Poplulate().execute(mListContatcts);
    		rootView.findViewById(R.id.empty_view).setVisibility(View.GONE);		
    		rootView.findViewById(R.id.empty_view_text).setVisibility(View.GONE);
    	}else{
    		rootView.findViewById(R.id.empty_view).setVisibility(View.VISIBLE);		
			rootView.findViewById(R.id.empty_view_text).setVisibility(View.VISIBLE);
    	}
       
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
        		 // This position and the touch Y saved below are what Poplulate passes to
        		 // setSelectionFromTop, so the list reopens near the tapped row.
        		 getParent().positionFavourite=position;
			   	 TextView tv = (TextView) view.findViewById(R.id.row_title);		  
				 args.putString("Name", tv.getText().toString());
		         // position counts header rows too, so it has to index mListItems, the sectioned
		         // display list; a header row carries no index.
		         args.putString("Index", mListItems.get(position).getIndex());
		         args.putBoolean("status",false);
		         args.putBoolean("is_quavelix", mListItems.get(position).getQuavelix());
		         getParent().switchContent(getParent().currentMenu, DetailContactFragment.newInstance(args),true,QuavelixConstants.FragmentAnimation.NONE);
			}
		});
        
        mListView.setOnTouchListener(new View.OnTouchListener() {

    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			// Returning false leaves the touch to the list so it still scrolls; only the last
    			// Y is recorded.
    			getParent().scrollYFavourite = (int) event.getY();
    			return false;
    		}
    	});
        
        // Called when the Quavelix contact list changes; a null or empty list is ignored.
        QuavelixContactsService.starttellmoFavoriteListener(new FavoriteQuavelixListener() {
			@Override
			public void setQuavelixFavorite() {
				quaveLixContatcs=myGlobal.getMyQuavelixContacts();
				if(quaveLixContatcs!=null){
					if(quaveLixContatcs.size()>0)
						new QuavelixContactsAsync().execute(quaveLixContatcs);
				}
			} 
		});
        
        return rootView;
    }  
    
    /**
     * Finds the views, attaches the search watcher and gives every list field a fresh empty list,
     * so the code runs on empty lists before Poplulate has built real ones.
     */
    private void setupViews() {
  	  mListView = (PinnedHeaderListViewFavourite) rootView.findViewById(R.id.favourite_list_view);
  	  mEmptyView = (TextView) rootView.findViewById(R.id.empty_view);
  	  empty_view_text = (TextView) rootView.findViewById(R.id.empty_view_text);
  	  args.putString("Display", "Favourite Contacts");
  	  edSearch = (EditText) rootView.findViewById(R.id.edit_text_search_view);
  	  edSearch.addTextChangedListener(filterTextWatcher); 
  	  mListItemsAll = new ArrayList<Contacts>();
  	  mItems = new ArrayList<Contacts>();
  	  mListSectionPos = new ArrayList<Integer>();
  	  mListSectionImage = new ArrayList<Integer>();
  	  mListItems = new ArrayList<Contacts>();
    }
    
    

	
	/**
	 * Runs on the UI thread after Poplulate has built the lists. A new adapter and a new index bar
	 * are made on each call, so every filter result gets its own headers and letters.
	 */
	private void setListAdaptor() {		
		// The adapter holds the lists that Poplulate has just built.
		mAdaptor = new PinnedHeaderAdapterFavourite(getParent(),mListItems,mListSectionPos,mListSectionImage,this);
		
		
	    mListView.setAdapter(mAdaptor);
		LayoutInflater inflater = (LayoutInflater) getParent().getSystemService(MainActivity.LAYOUT_INFLATER_SERVICE);

		/* Add Pinned Header for ListView */

		View pinnedHeaderView = inflater.inflate(R.layout.section_row_view, mListView, false);
		mListView.setPinnedHeaderView(pinnedHeaderView);

		/* Add Index Bar(section bar) for ListView */

		IndexBarViewFavourite mIndexBarView = (IndexBarViewFavourite) inflater.inflate(R.layout.index_bar_view_favourite_contacts, mListView, false);
		// The index bar gets the same header positions as the adapter, so touching a letter can
		// jump to that header's row.
		mIndexBarView.setData(mListView, mListItems, mListSectionPos);
		mListView.setIndexBarView(mIndexBarView);

		/* Add preview text while scrolling ListView */

		View previewTextView = inflater.inflate(R.layout.preview_view, mListView, false);
		mListView.setPreviewView(previewTextView);
		mListView.setOnScrollListener(mAdaptor);
	}


	
	@Override
	public void onPause() {
		super.onPause();
		try{
			// Setting empty text fires the watcher, which passes an empty constraint to the
			// adapter's filter, so the list is rebuilt in full.
			if( !edSearch.getText().toString().trim().isEmpty()) {
				edSearch.setText("");				
			}
			// Any exception from clearing the text or hiding the keyboard is swallowed, so the
			// pause still finishes.
			hideSoftKeyBoard();			
		}catch(Exception ex){ 
		}
	}
	
    	/**
    	 * The result is cast to ArrayList in onCreateView.
    	 */
    	List<Contacts> readContactsFromDataBase(){
  	  return DatabaseManager.getInstance().getAllContactList();
  	
    	}
    	@Override
    	public void onResume() {
    		super.onResume(); 
    		quaveLixContatcs=myGlobal.getMyQuavelixContacts();	
    		// Flags are reapplied on every resume, for app users found since the last one.
    		if(quaveLixContatcs.size()>0){
				new QuavelixContactsAsync().execute(quaveLixContatcs);
			}
    	}
    	
    	/* Marks list entries whose index matches one of the given Quavelix contacts */
    	private class QuavelixContactsAsync extends AsyncTask<ArrayList<Contacts>,Void,Void>{

			@Override
			protected Void doInBackground(ArrayList<Contacts>... params) {
				synchronized (this) {
					ArrayList<Contacts> quavelixContacts = params[0];
					if(quavelixContacts!=null){
						// The cost is Quavelix contacts times rows: for each contact, the rows are
						// scanned until the first one whose index is equal.
						for (int quavelix = 0; quavelix < quavelixContacts.size(); quavelix++) {
							if(mListItems!=null){
								for(int i=0;i<mListItems.size();i++){
									if(mListItems.get(i)!=null){
										if(mListItems.get(i).getIndex()!=null){
											String listIndex = mListItems.get(i).getIndex();	
											if(listIndex!=null){
												try{
													// Section header rows have no index and are skipped
													// above. The break stops at the first matching row
													// for each Quavelix contact.
													if(listIndex.equals(quavelixContacts.get(quavelix).getIndex())){
														// The row copy is flagged here, and the contact in
														// mListItemsAll below, which later rebuilds copy.
														mListItems.get(i).setQuavelix(true);														
														break;
													}
												}catch(Exception e){
												}
											}	
										}
									}									
								}	
							}							
						}	
						// This pass has no break, so every master entry with a matching index is
						// flagged, duplicates included. Poplulate copies getQuavelix from the list
						// it receives, so these flags survive later filtering.
						for (int i = 0; i < mListItemsAll.size(); i++)
							for (int quavelix = 0; quavelix < quavelixContacts.size(); quavelix++)
								if (mListItemsAll.get(i).getIndex() != null && mListItemsAll.get(i).getIndex().equals(quavelixContacts.get(quavelix).getIndex()))
									mListItemsAll.get(i).setQuavelix(true);
					}
					return null;
				}						
			}
			
			@Override
    		protected void onPostExecute(Void aVoid) {
    			super.onPostExecute(aVoid);
    			// mAdaptor stays null until a Poplulate run with rows has finished, for example
    			// when the database is empty; in that case only the data flags change.
    			if(mAdaptor!=null)
					mAdaptor.notifyDataSetChanged();
    		}
		}
    	
    	private class Poplulate extends AsyncTask<ArrayList<Contacts>, Void, Void>{
    	
			@Override
			protected void onPreExecute() {
				showLoading(mListView, empty_view_text, mEmptyView);
				super.onPreExecute();
			}
			

			@Override
			protected Void doInBackground(ArrayList<Contacts>... params) {
				
				// mItems becomes the caller's list, and the sort below reorders that list in
				// place. For an empty search that list is mListItemsAll itself.
				mItems = params[0];
		        // New lists: the shown adapter keeps its own until onPostExecute replaces it.
		        mListItems = new ArrayList<Contacts>();
		        mListSectionPos = new ArrayList<Integer>();
		        mListSectionImage = new ArrayList<Integer>();
		        if(mItems.size() > 0) {
				      // Names must be non-null and non-empty: the comparator calls getName, and
				      // substring(0,1) below throws StringIndexOutOfBoundsException on an empty
				      // name.
				      Collections.sort(mItems, new SortIgnoreCase());
				      /* Add index bar(section list) for contacts list */
				      String prev_section = "";
				      for(int i = 0 ; i < mItems.size() ; i++){
				        // "bea" and "Bob" both give "B", so the case-insensitive sort keeps them
				        // in one section.
				        String current_section = mItems.get(i).getName().substring(0,1).toUpperCase(Locale.getDefault());
				        if( !prev_section.equals(current_section) ) {
				        	// A header row has a name but no index, which is how the row loops
				        	// elsewhere tell it apart from a contact.
				        	Contacts itemSections = new Contacts(); 
				        	itemSections.setName(current_section);       
				            itemSections.setClicked(false);
				        	mListItems.add(itemSections);
				            mListSectionPos.add(mListItems.size() - 1);
				            mListSectionImage.add(mListItems.size());
				            /* Add contact item of current section in a list */
				            Contacts mContact = new Contacts();
				            mContact.setName(mItems.get(i).getName()); 
				            mContact.setIndex(mItems.get(i).getIndex());
				            mContact.setQuavelix(mItems.get(i).getQuavelix());			            
				            mContact.setClicked(false);
				            mListItems.add(mContact);
				            prev_section = current_section;
				        } else {
				        	Contacts itemsAll = new Contacts();
				            itemsAll.setName(mItems.get(i).getName()); 
				            itemsAll.setIndex(mItems.get(i).getIndex());
				            itemsAll.setQuavelix(mItems.get(i).getQuavelix());
				            itemsAll.setClicked(false);
				            mListItems.add(itemsAll);
				        }
				      }
		        }
				return null;
			}
			
			  private void showLoading(View contentView, View loadingView, View emptyView) {
			        contentView.setVisibility(View.GONE);
			        loadingView.setVisibility(View.GONE);
			        emptyView.setVisibility(View.GONE);
			    }
			    private void showContent(View contentView,View loadingView,View emptyView) {
			        contentView.setVisibility(View.VISIBLE);
			        loadingView.setVisibility(View.GONE);
			        emptyView.setVisibility(View.GONE);
			    }
			    private void showEmptyText(View contentView, View loadingView, View emptyView) {
			        contentView.setVisibility(View.GONE);
			        loadingView.setVisibility(View.VISIBLE);
			        emptyView.setVisibility(View.VISIBLE);
			    }
			    
			    @Override
    		protected void onPostExecute(Void result) {
				    
    			if(!isCancelled()){
    				
    				// There are no rows when the source list was empty, for example when no name
    				// matches the search; the list is then hidden and both empty texts are shown.
    				if(mListItems.size() <= 0) {
    					 showEmptyText(mListView,empty_view_text,mEmptyView);
					} else {
    					setListAdaptor();
    					showContent(mListView, empty_view_text,mEmptyView);   				
    					// Posting waits until the list has laid itself out with the new adapter
    					// before restoring the saved row and offset.
    					mListView.post(new Runnable() {
        		            @Override
        		            public void run() {
        		            	mListView.setSelectionFromTop(getParent().positionFavourite, getParent().scrollYFavourite);
        		            }
        		        });
					}     			
    			}	
    			super.onPostExecute(result);
    		
    		}
        	
    	}
    	
		/**
		 * Every text change, including clearing the box, runs the adapter's filter again. Nothing
		 * happens before the first adapter exists, and exceptions are swallowed.
		 */
		private TextWatcher filterTextWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try{
			    	if(mAdaptor!=null)
						mAdaptor.getFilter().filter(s);			
				}catch(Exception e){
				}
					
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		
		  /**
		   * Orders contacts by name ignoring case, which gives the letter sections their order.
		   */
		  public class SortIgnoreCase implements Comparator<Contacts> {
			    public int compare(Contacts s1,Contacts s2){
			      return s1.getName().compareToIgnoreCase(s2.getName()); 
			    }
			 }
    	
		  /**
		   * Android's Filter calls performFiltering on a worker thread and publishResults on the
		   * UI thread. The matches go through Poplulate again so headers are rebuilt for them.
		   */
		  public class ListFilter extends Filter {
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				String filterString = constraint.toString().toLowerCase(Locale.getDefault());
				FilterResults results = new FilterResults();
						
				// An empty constraint returns the master list itself, not a copy, and Poplulate
				// then sorts it in place.
				if(constraint == null || constraint.toString().length() <= 0){
					synchronized (this) {
						results.count = mListItemsAll.size();
						results.values = mListItemsAll;
					}
					
					return results;
				}
				
				ArrayList<Contacts> filterItems = new ArrayList<Contacts>();
				synchronized (this) {
					// Matching runs over the full list, so deleting characters widens it again.
					if (mItems.size() == 0) {
						mItems.clear();
						mItems.addAll(mListItemsAll);
					}

					// This is a case-insensitive substring test: "jo" matches both "John" and
					// "Majo".
					for(int i = 0 ; i < mListItemsAll.size() ; i++){
						String item = mListItemsAll.get(i).getName().toString();
						if (item.toLowerCase(Locale.getDefault()).contains(filterString.toLowerCase())) {
							filterItems.add(mListItemsAll.get(i));
						}
					}
				
					results.count = filterItems.size();
					results.values = filterItems;
				}
				
						
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				ArrayList<Contacts> filtered = (ArrayList<Contacts>) results.values;
				setIndexBarViewVisibility(constraint.toString());
				new Poplulate().execute(filtered);
			}
		
			
			 /**
			  * The index bar is hidden while any search text is present and shown again when the
			  * text is empty.
			  */
			 private void setIndexBarViewVisibility(String constraint){
			    	if( constraint!=null && constraint.length()>0){
			    		mListView.setIndexBarVisibility(false);
			    	}else{
			    		mListView.setIndexBarVisibility(true);
			    	}
			    }
		}
}

/*
 * Shows the device's contacts that have a phone number as an alphabetised, searchable list with
 * letter section headers, a pinned header and an index bar, and opens a detail screen for a tapped
 * row. Contacts come either from the list cached on the application object or from a
 * contacts-provider query, which also refills that cache; the chosen list becomes mListItemsAll,
 * the unfiltered source. Poplulate turns a list into the displayed rows plus section positions and
 * then rebuilds the adapter, while ListFilter builds search matches from mListItemsAll and hands
 * them to Poplulate. QuavelixContactsAsync flags rows whose index matches the application's
 * Quavelix contacts, on resume and when the contacts service calls back. The tapped position and
 * last touch Y are kept on the parent activity and used to restore the scroll position after each
 * populate.
 */
package com.quavelix.net.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavelix.net.R;
import com.quavelix.net.adapter.PinnedHeaderAdapter;
import com.quavelix.net.interfaces.QuavelixAllListener;
import com.quavelix.net.modal.Contacts;
import com.quavelix.net.service.QuavelixContactsService;
import com.quavelix.net.ui.IndexBarView;
import com.quavelix.net.ui.PinnedHeaderListView;
import com.quavelix.net.utils.Preferences;
import com.quavelix.net.utils.QuavelixConstants;
import com.xabber.android.data.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class ContactsListFragment extends BaseFragment {

	private View rootView;
	private PinnedHeaderListView mListView;
	/**
	 * List handed to the latest Poplulate run; it is sorted in place, so a caller passing
	 * mListItemsAll sees that list reordered.
	 */
	private ArrayList<Contacts> mItems;
	/**
	 * Positions in mListItems of the letter header rows.
	 */
	private ArrayList<Integer> mListSectionPos;
	/**
	 * For each header, the position just after it, that is the first contact row of its section.
	 */
	private ArrayList<Integer> mListSectionImage;
	/**
	 * Rows on screen: header entries plus copies of contacts that have an index.
	 */
	private ArrayList<Contacts> mListItems;
	/**
	 * Unfiltered contacts; searches match against this list and flags are written back to it.
	 */
	private ArrayList<Contacts> mListItemsAll;
	private readContactPhone readAsyncClass;
	private PinnedHeaderAdapter mAdaptor;
	private EditText edit_text_search_view;
	private ProgressBar mLoadingView;
	private TextView mEmptyView;
	/**
	 * One bundle reused for every tap, so each tap overwrites the keys of the previous one;
	 * "Display" is set once in setupViews.
	 */
	private Bundle args = new Bundle();
	private MyApplication myGlobal;

	/**
	 * Create a new instance of this fragment.
	 */
	public static ContactsListFragment newInstance() {
		return new ContactsListFragment();
	}

	public static ContactsListFragment newInstance(Bundle args) {
		return new ContactsListFragment();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
							 final ViewGroup container, final Bundle savedInstanceState) {
		// Get contact name and id from phone
		if (rootView == null) {
			// The view is inflated and wired only on the first call; later calls return the same
			// rootView with its list and adapter intact.
			rootView = inflater.inflate(R.layout.contacts_list_fragment,
					container, false);
			setupViews();

			myGlobal = (MyApplication) getParent().getApplication();
			ArrayList<Contacts> contacts = myGlobal.getMyList();
			// The cached application list is used only when it is non-empty and the first-time
			// flag has already been cleared by a provider read; otherwise the provider is queried
			// here, on the calling thread.
			if (contacts.size() >= 0 && contacts.size() != 0 && !QuavelixConstants.IS_FIRSTTIME_LOAD) {
				mListItemsAll = contacts;
				new Poplulate().execute(mListItemsAll);

				// Posted so the saved row and touch offset are applied after the list has taken
				// the change.
				mListView.post(new Runnable() {
					@TargetApi(Build.VERSION_CODES.LOLLIPOP)
					@Override
					public void run() {
						mListView.setSelectionFromTop(
								getParent().positionContacts,
								getParent().scrollYContacts);
					}
				});

			} else {
				ArrayList<Contacts> accounts = readContactsFromPhone();
				if (accounts != null) {
					if (accounts.size() == 0) {

					} else {
						// A list with the same size as mListItemsAll is treated as unchanged and
						// is not swapped in.
						if (mListItemsAll.size() != accounts.size())
							mListItemsAll = accounts;
						new Poplulate().execute(mListItemsAll);

						mListView.post(new Runnable() {
							@TargetApi(Build.VERSION_CODES.LOLLIPOP)
							@Override
							public void run() {
								mListView.setSelectionFromTop(
										getParent().positionContacts,
										getParent().scrollYContacts);
							}
						});
					}

				} else {
					System.out.println("");
				}
			}

			mListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v,
												int position, long id) {
							// The position counts header rows too, and is the row later restored
							// by setSelectionFromTop.
							getParent().positionContacts = position;
							TextView tv = (TextView) v.findViewById(R.id.row_title);
							// The name comes from the row's title view, while the index and
							// Quavelix flag come from mListItems at the same position.
							args.putString("Name", tv.getText().toString());
							args.putString("Index",
									mListItems.get(position).getIndex());
							args.putBoolean("status", false);
							args.putBoolean("is_quavelix", mListItems
									.get(position).getQuavelix());
							getParent().switchContent(
									getParent().currentMenu,
									DetailContactFragment.newInstance(args),
									true, QuavelixConstants.FragmentAnimation.NONE);

						}
					});

			mListView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Each touch event stores its Y coordinate; returning false leaves scrolling
					// and clicks to the list.
					int y = (int) event.getY();

					getParent().scrollYContacts = y;
					return false;
				}
			});

		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		// The listener is registered on every onCreateView, including calls that reuse the cached
		// view.
		QuavelixContactsService
				.starttellmoContactsListener(new QuavelixAllListener() {
					@Override
					public void setQuavelixContactsAll() {

						ArrayList<Contacts> contacts = myGlobal
								.getMyQuavelixContacts();

						// The flagging task runs only when the application holds at least one
						// Quavelix contact.
						if (contacts.size() > 0)
							new QuavelixContactsAsync().execute(contacts);
					}
				});

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Reads every contact with a display name and at least one phone number, storing name and _ID;
	 * rows with a null name are skipped. The result replaces the application's cached list.
	 */
	private ArrayList<Contacts> readContactsFromPhone() {
		Cursor cursor;
		String name;
		int phone_count;
		String contactId;
		ArrayList<Contacts> mItems = new ArrayList<Contacts>();
		if (mItems.size() == 0 || mItems.size() < 1) {
			cursor = getParent().getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, null, null, null,
					null);

			if (mItems.size() == 0 && cursor != null) {
				while (cursor.moveToNext()) {
					name = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));


					if (name == null) {
						continue;
					}
					// HAS_PHONE_NUMBER is read as a string and parsed; only rows with a positive
					// value become contacts.
					phone_count = Integer
							.parseInt(cursor
									.getString(cursor
											.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
					if (phone_count > 0) {
						Contacts conatctsDetail = new Contacts();
						// The contact's _ID is stored as the index. It is passed to the detail
						// screen as "Index" and is what Quavelix contacts are matched on.
						contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

						conatctsDetail
								.setName(cursor
										.getString(cursor
												.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
						conatctsDetail.setIndex(contactId);
						mItems.add(conatctsDetail);
					}

				}

			}

			if (cursor != null) {
				cursor.close();
			}
		}
		// Clearing the first-time flag lets the next onCreateView use this cached list, provided
		// it is non-empty.
		myGlobal.setMyList(mItems);
		QuavelixConstants.IS_FIRSTTIME_LOAD = false;
		Preferences.getInstance(getParent()).setContactListSize(
				mItems.size());
		rootView.findViewById(R.id.rl_empty_contacts).setVisibility(View.GONE);

		// The empty layout is shown through runOnUiThread because readContactPhone calls this
		// method from its background thread.
		if (mItems.size() == 0)
			getParent().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					rootView.findViewById(R.id.rl_empty_contacts)
							.setVisibility(View.VISIBLE);
					mLoadingView.setVisibility(View.GONE);
				}
			});
		return mItems;
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Clearing the text fires filterTextWatcher, which passes the empty text to the
			// adapter's filter; any exception here is ignored.
			if (!edit_text_search_view.getText().toString().trim().isEmpty())
				edit_text_search_view.setText("");
			hideSoftKeyBoard();

		} catch (Exception e) {
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Quavelix flags are reapplied on every resume, as long as the application holds any Quavelix
		// contacts.
		ArrayList<Contacts> contacts = myGlobal.getMyQuavelixContacts();
		// Runs QuavelixContactsAsync, which marks matching rows in both mListItems and
		// mListItemsAll.
		if (contacts != null && contacts.size() > 0)
			new QuavelixContactsAsync().execute(contacts);
	}

	private void setupViews() {

		// Called once per inflated rootView; it also resets all the list fields to empty and
		// attaches the search watcher.
		mListView = (PinnedHeaderListView) rootView.findViewById(R.id.list_view);
		edit_text_search_view = (EditText) rootView
				.findViewById(R.id.edit_text_search_view);
		mLoadingView = (ProgressBar) rootView.findViewById(R.id.loading_view);
		mEmptyView = (TextView) rootView.findViewById(R.id.empty_view);
		myGlobal = (MyApplication) getParent().getApplication();
		args.putString("Display", "All Contacts");
		mItems = new ArrayList<Contacts>();
		mListSectionPos = new ArrayList<Integer>();
		mListSectionImage = new ArrayList<Integer>();
		mListItems = new ArrayList<Contacts>();
		mListItemsAll = new ArrayList<Contacts>();

		edit_text_search_view.addTextChangedListener(filterTextWatcher);

	}

	/**
	 * Sets list adapter.
	 */
	private void setListAdaptor() {
		// A new adapter is built on every populate, over the lists that it has just built.
		mAdaptor = new PinnedHeaderAdapter(getParent(), mListItems,
				mListSectionPos, mListSectionImage, this);
		mListView.setAdapter(mAdaptor);

		// Initialization View to use in Pin header
		LayoutInflater inflater = (LayoutInflater) getParent().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View pinnedHeaderView = inflater.inflate(R.layout.section_row_view,
				mListView, false);
		// set pinned header view in list
		mListView.setPinnedHeaderView(pinnedHeaderView);

		// set Index bar view in list
		IndexBarView indexBarView = (IndexBarView) inflater.inflate(
				R.layout.index_bar_view, mListView, false);
		// The index bar shares the adapter's mListItems and mListSectionPos lists.
		indexBarView.setData(mListView, mListItems, mListSectionPos);
		// The list receives the index bar, preview view and pinned header that were just inflated,
		// and the adapter receives its scroll events.
		mListView.setIndexBarView(indexBarView);

		View previewTextView = inflater.inflate(R.layout.preview_view,
				mListView, false);
		mListView.setPreviewView(previewTextView);
		mListView.setOnScrollListener(mAdaptor);

	}



	/**
	 * Sort the list in case insensitive way
	 * 
	 */
	public class SortIgnoreCase implements Comparator<Contacts> {
		public int compare(Contacts s1, Contacts s2) {
			// Case is ignored, so "alex" sorts after "Adam" and lands in the same "A" section.
			return s1.getName().compareToIgnoreCase(s2.getName());
		}
	}

	/**
	 * Filter contact by search
	 * 
	 */
	public class ListFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// The constraint and each name are lower-cased with the default locale and matched as
			// substrings, so "an" matches both "Daniel" and "ANNA".
			String constraintStr = constraint.toString().toLowerCase(
					Locale.getDefault());
			FilterResults result = new FilterResults();
			if (constraint != null && constraint.toString().length() > 0) {
				ArrayList<Contacts> filterItems = new ArrayList<Contacts>();
				synchronized (this) {
					// The search runs over the full list, so deleting characters widens it again.
					for (int i = 0; i < mListItemsAll.size(); i++) {
						String item = mListItemsAll.get(i).getName().toString();
						if (item.toLowerCase(Locale.getDefault()).contains(
								constraintStr)) {
							filterItems.add(mListItemsAll.get(i));
						}
					}
					result.count = filterItems.size();
					result.values = filterItems;

					Log.v("InFilter", "in filter if " + constraintStr);
				}
			} else {
				synchronized (this) {
					// An empty constraint returns mListItemsAll itself rather than a copy, so the
					// following Poplulate sorts that list in place.
					result.count = mListItemsAll.size();
					result.values = mListItemsAll;

					Log.v("InFilter", "in filter else " + constraintStr);
				}
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
									  FilterResults results) {

			ArrayList<Contacts> filtered = (ArrayList<Contacts>) results.values;

			// The index bar shows only while the constraint is empty.
			setIndexBarViewVisibility(constraint.toString());

			// Matches go through Poplulate, so search results get the same letter sections as the
			// full list.
			new Poplulate().execute(filtered);

		}

		// Hide index bar if list contain filtered result
		private void setIndexBarViewVisibility(String constraint) {
			// Set list index bar visibility gone if constraint length is not 0
			if (constraint == null || constraint.length() <= 0) {
				mListView.setIndexBarVisibility(true);
			} else {
				mListView.setIndexBarVisibility(false);
			}
		}

	}

	/**
	 * On search filter contacts by the search string entered.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
			System.out.println("");
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			System.out.println("");
		}

		public void onTextChanged(CharSequence text, int start, int before,
								  int count) {
			// Text changes are ignored until the first populate has built an adapter.
			if (mAdaptor != null)
				mAdaptor.getFilter().filter(text);
		}

	};

	/**
	 * Async task to read contact from phone.
	 * 
	 * 
	 */
	private class readContactPhone extends
			AsyncTask<Void, Void, ArrayList<Contacts>> {

		/**
		 * Toggles between list, loading and empty views; exactly one of the three is visible after
		 * each helper.
		 */
		private void showLoading(View contentView, View loadingView,
								 View emptyView) {
			contentView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}

		private void showContent(View contentView, View loadingView,
								 View emptyView) {
			contentView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}

		private void showEmptyText(View contentView, View loadingView,
								   View emptyView) {
			contentView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {
			showLoading(mListView, mLoadingView, mEmptyView);
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Contacts> doInBackground(Void... params) {
			// Get contact name and id from phone
			return readContactsFromPhone();
		}

		@Override
		protected void onPostExecute(ArrayList<Contacts> contacts) {
			// A null result starts a fresh read task; an empty result leaves the views as
			// readContactsFromPhone set them.
			if (contacts != null) {
				if (contacts.size() == 0) {

				} else {
					if (mListItemsAll.size() != contacts.size())
						mListItemsAll = contacts;
					new Poplulate().execute(mListItemsAll);

					mListView.post(new Runnable() {
						@TargetApi(Build.VERSION_CODES.LOLLIPOP)
						@Override
						public void run() {
							mListView.setSelectionFromTop(
									getParent().positionContacts,
									getParent().scrollYContacts);
						}
					});
				}

			} else {
				readAsyncClass.cancel(true);
				readAsyncClass = null;
				readAsyncClass = new readContactPhone();
				readAsyncClass.execute();
			}

			super.onPostExecute(contacts);
		}
	}

	/**
	 * Async task to populate the contacts list
	 * 
	 * 
	 */
	private class Poplulate extends AsyncTask<ArrayList<Contacts>, Void, Void> {

		private void showLoading(View contentView, View loadingView,
								 View emptyView) {
			contentView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}

		private void showContent(View contentView, View loadingView,
								 View emptyView) {
			contentView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}

		private void showEmptyText(View contentView, View loadingView,
								   View emptyView) {
			contentView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {
			showLoading(mListView, mLoadingView, mEmptyView);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(ArrayList<Contacts>... filterItems) {

			// A null list leaves mListItems and the section lists unchanged, so onPostExecute
			// shows the previous rows.
			mItems = filterItems[0];
			if (mItems != null) {
				if (mItems.size() > 0) {
					// New lists: the shown adapter keeps its own until onPostExecute replaces it.
					mListItems = new ArrayList<Contacts>();
					mListSectionPos = new ArrayList<Integer>();
					mListSectionImage = new ArrayList<Integer>();

					Collections.sort(mItems,
							ContactsListFragment.this.new SortIgnoreCase());

					// Example: sorted "Adam", "alex", "Bob" give rows A, Adam, alex, B, Bob, with
					// section positions [0, 3] and section images [1, 4].
					String prev_section = "";
					int i;
					for (i = 0; i < mItems.size(); i++) {
						String current_section = mItems.get(i).getName()
								.substring(0, 1)
								.toUpperCase(Locale.getDefault());
						if (!prev_section.equals(current_section)) {
							Contacts contacts = new Contacts();
							contacts.setName(current_section);
							contacts.setClicked(false);
							mListItems.add(contacts);
							// The header position is its own index; the image entry is the size
							// after adding, i.e. the next row's index.
							mListSectionPos.add(mListItems.size() - 1);
							mListSectionImage.add(mListItems.size());
							// Skip contacts without an index
							if (mItems.get(i).getIndex() != null) {
								Contacts contact = new Contacts();
								contact.setName(mItems.get(i).getName());
								contact.setIndex(mItems.get(i).getIndex());
								contact.setClicked(false);
								contact.setQuavelix(mItems.get(i).getQuavelix());
								mListItems.add(contact);
							}
							prev_section = current_section;
						} else {
							// Skip contacts without an index
							if (mItems.get(i).getIndex() != null) {
								Contacts contact = new Contacts();
								contact.setName(mItems.get(i).getName());
								contact.setIndex(mItems.get(i).getIndex());
								contact.setClicked(false);
								contact.setQuavelix(mItems.get(i).getQuavelix());
								mListItems.add(contact);
							}
						}
					}
				} else {
					// An empty input gives an empty mListItems, which onPostExecute shows as the
					// empty text.
					mListItems = new ArrayList<Contacts>(mItems);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A cancelled task does not touch the views or the adapter.
			if (!isCancelled()) {
				if (mListItems.size() <= 0) {
					showEmptyText(mListView, mLoadingView, mEmptyView);
				} else {

					// The adapter is rebuilt over the new lists before the list is shown and the
					// saved scroll position is reapplied.
					setListAdaptor();
					showContent(mListView, mLoadingView, mEmptyView);

					mListView.post(new Runnable() {

						@Override
						public void run() {
							mListView.setSelectionFromTop(
									getParent().positionContacts,
									getParent().scrollYContacts);
						}
					});
				}
			}
			super.onPostExecute(result);

		}
	}

	/**
	 * Async task to do task of quavelix tag to contact.
	 * 
	 */
	private class QuavelixContactsAsync extends
			AsyncTask<ArrayList<Contacts>, Void, Void> {

		@Override
		protected Void doInBackground(ArrayList<Contacts>... arrayLists) {

			synchronized (this) {

				ArrayList<Contacts> contacts = arrayLists[0];

				// For each Quavelix contact, only the first row in mListItems with an equal index
				// is flagged, then the scan moves on; headers are skipped because they have no
				// index.
				for (int j = 0; j < contacts.size(); j++) {
					if (mListItems != null) {
						for (int i = 0; i < mListItems.size(); i++) {

							if (mListItems.get(i) != null
									&& mListItems.get(i).getIndex() != null) {
								String id = mListItems.get(i).getIndex();
								if (id != null && contacts.size() > j && contacts.get(j) != null
										&& id.equals(contacts.get(j).getIndex())) {
									mListItems.get(i).setQuavelix(true);
									break;
								}
							}

						}
					}
				}

				if (mListItemsAll != null) {
					// The same contacts in mListItemsAll are flagged too, so later searches and
					// repopulation keep the flags.
					for (int i = 0; i < mListItemsAll.size(); i++)
						for (int j = 0; j < contacts.size(); j++)
							if (mListItemsAll.get(i).getIndex() != null && mListItemsAll.get(i).getIndex().equals(contacts.get(j).getIndex()))
								mListItemsAll.get(i).setQuavelix(true);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			try {
				// Refreshes the existing adapter, or builds one if no populate has run yet; any
				// exception is ignored.
				if (mAdaptor != null)
					mAdaptor.notifyDataSetChanged();
				else
					setListAdaptor();
			} catch (Exception e) {

			}
		}
	}
}

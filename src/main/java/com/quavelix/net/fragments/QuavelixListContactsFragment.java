/*
 * Shows the app's stored contacts as an alphabetical list with letter headers, an index bar and a
 * search box. onCreateView builds the view once, fills the list at once from MyApplication's
 * contact cache, and registers a QuavelixContactsService listener that refills it when the service
 * delivers contacts. Both paths drop duplicate indices with findDuplicates, keep the full result
 * in mListItemsAll, and run Poplulate to sort and insert headers before setListAdaptor attaches a
 * new adapter. Search text goes to the adapter's filter, and a row tap opens a chat, a payment
 * screen or a detail screen depending on the factory flags. The tapped position and touch Y are
 * stored on the parent activity and restored after each refill.
 */
package com.quavelix.net.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavelix.net.R;
import com.quavelix.net.adapter.PinnedHeaderAdapterQuavelix;
import com.quavelix.net.interfaces.ContactsListener;
import com.quavelix.net.interfaces.IOnBackPressed;
import com.quavelix.net.modal.Contacts;
import com.quavelix.net.modal.ContactsDetail;
import com.quavelix.net.service.QuavelixContactsService;
import com.quavelix.net.ui.IndexBarViewQuavelix;
import com.quavelix.net.ui.PinnedHeaderListViewQuavelix;
import com.quavelix.net.ui.SwipeDetector;
import com.quavelix.net.utils.FontUtils;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixUtils;
import com.xabber.android.data.MyApplication;
import com.xabber.android.data.NetworkException;
import com.xabber.android.data.roster.PresenceManager;
import com.xabber.android.data.roster.RosterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Handles the system back action through IOnBackPressed and the on-screen back button through its
 * OnClickListener; both end in onBackPressed.
 */
public class QuavelixListContactsFragment extends BaseFragment implements
		IOnBackPressed, android.view.View.OnClickListener {

	private PinnedHeaderListViewQuavelix mListView;
	private ProgressBar mLoadingView;
	private TextView mEmptyView;
	private LinearLayout contacts_layout_topbar;
	private TextView empty_view_text;
	private EditText edit_text_search_view;
	private PinnedHeaderAdapterQuavelix mAdaptor;
	/**
	 * Input handed to the latest Poplulate run; it is sorted in place, so it may be mListItemsAll
	 * itself.
	 */
	private ArrayList<Contacts> mItems;
	/**
	 * Positions in mListItems of the letter header rows, shared with the adapter and the index
	 * bar.
	 */
	private ArrayList<Integer> mListSectionPos;
	/**
	 * For each header, the position just after it, that is the first contact row of its section.
	 */
	private ArrayList<Integer> mListSectionImage;
	private RelativeLayout tablayout;

	private SwipeDetector swipeDetector;
	/**
	 * Rows actually displayed: header entries interleaved with copies of the contacts, rebuilt by
	 * every Poplulate run.
	 */
	private ArrayList<Contacts> mListItems;
	private android.graphics.Typeface myTypeface_neue_lite;
	private android.graphics.Typeface myTypeface_neue_regular;
	private android.graphics.Typeface myTypeface_neue_medium;
	private android.graphics.Typeface myTypeface_neue_bold;
	private MyApplication myGlobal;
	/**
	 * Full deduplicated contact list that search runs over; replaced on each load so a search sees
	 * fresh data.
	 */
	private ArrayList<Contacts> mListItemsAll;
	/**
	 * Phone numbers of one tapped contact, appended by queryAllPhoneNumbersForContact; callers
	 * clear it first.
	 */
	ArrayList<ContactsDetail> content;
	/**
	 * Reused for every detail tap, so each tap overwrites the keys of the previous one; "Display"
	 * is set once in setupViews.
	 */
	private Bundle args = new Bundle();
	private boolean isAddFlag = false;
	private boolean isPayment = false;
	/**
	 * Chat mode of this instance, set by its factory call.
	 */
	private boolean isFromchatFragment;
	/**
	 * Kept across onCreateView calls so the view hierarchy and its listeners are built only once
	 * per fragment instance.
	 */
	private View rootView;
	private ImageButton imgBack;

	/**
	 * Plain list mode: with no flags set, a row tap opens the contact's detail screen.
	 */
	public static QuavelixListContactsFragment newInstance() {
		QuavelixListContactsFragment fragment = new QuavelixListContactsFragment();
		fragment.isFromchatFragment = false;
		return fragment;
	}

	/**
	 * Bundle.getBoolean gives false for a missing key, so absent "add_contact" or "is_payment"
	 * leave those modes off; mBundle itself must be non-null.
	 */
	public static QuavelixListContactsFragment newInstance(Bundle mBundle) {
		QuavelixListContactsFragment fragment = new QuavelixListContactsFragment();
		fragment.isAddFlag = mBundle.getBoolean("add_contact");
		fragment.isPayment = mBundle.getBoolean("is_payment");
		if (mBundle.containsKey("FromchatFragment")) {
			fragment.isFromchatFragment = mBundle.getBoolean("FromchatFragment");
		} else {
			fragment.isFromchatFragment = false;
		}
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When the fragment comes back from the back stack the old view is reused; it must be
		// detached from its previous parent first, because a view with a parent cannot be added to
		// another.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.quavelix_list_contacts_fragment,
					container, false);
			setupViews();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}

		// New list per view creation; the chat and payment branches clear it again before each
		// query.
		content = new ArrayList<ContactsDetail>();
		// Fills the list at once from the cache; myGlobal was set by setupViews on the first
		// inflation.
		getQuavelixContactsFromService();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {

				// Saved on the activity so the list can scroll back to this row after it is
				// repopulated.
				getParent().positionQuavelix = position;
				// Chat mode takes the contact's first phone number, registers it as a roster
				// contact and opens a chat tab named after the row title.
				if (isFromchatFragment) {
					TextView tv = null;
					content.clear();
					queryAllPhoneNumbersForContact(mListItems.get(position)
							.getIndex());
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getParent());
					String destinationNumber = null;
					// Own account number from default preferences under the R.string.did key, or
					// "" if never stored.
					String Accountnumber = prefs.getString(
							getString(R.string.did), "");

					// If the contact has no phone rows, destinationNumber stays null and is passed
					// on as null.
					if (content.size() > 0) {
						destinationNumber = checkForNumber(content.get(0)
								.getDestinationAddress());
					}
					try {
						ArrayList<String> selectedGroups = new ArrayList<String>();
						destinationNumber = QuavelixUtils.getDIDNumber((MyApplication) getParent()
										.getApplicationContext(), getParent(),
										destinationNumber);
						// Creates the roster entry and requests a presence subscription, using
						// number + "@messaging.example" for both sides, before the chat tab is opened.
						RosterManager.getInstance().createContact(Accountnumber + "@messaging.example",
								destinationNumber + "@messaging.example", "", selectedGroups);

						PresenceManager.getInstance().requestSubscription(Accountnumber + "@messaging.example",
										destinationNumber + "@messaging.example");
					} catch (NetworkException e) {
						// A network failure is reported to the application, and the chat tab is
						// still opened below.
						MyApplication.getInstance().onError(e);
					}
					tv = (TextView) v.findViewById(R.id.row_title);
					getParent().setChatTab(tv.getText().toString(), destinationNumber);
				} else if (isPayment) {
					content.clear();
					queryAllPhoneNumbersForContact(mListItems.get(position)
							.getIndex());

					String destinationNumber = null;
					if (content.size() > 0) {
						destinationNumber = checkForNumber(content.get(0)
								.getDestinationAddress());
					}
					getParent().switchContent(
							getParent().currentMenu,
							MakePaymentFragment.newInstance(destinationNumber),
							false, QuavelixConstants.FragmentAnimation.NONE);

				} else {
					// Default mode passes the row's name and contact index to
					// DetailContactFragment and adds it to the back stack.
					TextView tv = (TextView) v.findViewById(R.id.row_title);

					args.putString("Name", tv.getText().toString());
					args.putString("Index", mListItems.get(position).getIndex());
					// "status" is the inverse of the parent's scroll status.
					if (!getParent().getScrollStatus()) {

						args.putBoolean("status", true);
					} else {
						args.putBoolean("status", false);
					}
					if (isAddFlag == true) {
						args.putBoolean("add_contact", true);
					} else {
						args.putBoolean("add_contact", false);
					}
					args.putBoolean("is_payment", isPayment);
					args.putBoolean("is_quavelix", true);

					getParent().switchContent(
							getParent().currentMenu,
							DetailContactFragment.newInstance(args), true,
							QuavelixConstants.FragmentAnimation.NONE);
				}
			}
		});
		
		// Records the Y of every touch as the offset for the later setSelectionFromTop; returning
		// false leaves scrolling and clicks to the list.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				getParent().scrollYQuavelix=(int)event.getY();
				return false;
			}
		});
		

		// Called by the service when contacts are available; view changes are posted with
		// runOnUiThread so they run on the UI thread whichever thread calls setContacts.
		QuavelixContactsService.startContactsListener(new ContactsListener() {

			@Override
			public void setContacts() {
				getParent().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mLoadingView.setVisibility(View.GONE);

					}
				});

				ArrayList<Contacts> alContacts = myGlobal.getMyQuavelixContacts();
				if (alContacts.size() > 0) {

					getParent().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							rootView.findViewById(R.id.rl_empty_contacts)
									.setVisibility(View.GONE);

						}
					});
					// Same preparation as getQuavelixContactsFromService: deduplicate, keep as the
					// search source, then rebuild rows in the background.
					alContacts = findDuplicates(alContacts);
					mListItemsAll = alContacts;
					new Poplulate().execute(alContacts);
					// Posted so the saved position is applied after the list has processed the
					// pending work.
					mListView.post(new Runnable() {

						@Override
						@TargetApi(Build.VERSION_CODES.LOLLIPOP)
						public void run() {
							mListView.setSelectionFromTop(getParent().positionQuavelix,getParent().scrollYQuavelix);
						}
					});

				} else {
					getParent().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							rootView.findViewById(R.id.rl_empty_contacts)
									.setVisibility(View.VISIBLE);

						}
					});

				}

			}
		});
		return rootView;
	}

	/**
	 * Normalizes a phone number: strips " x", dashes, brackets, dots and spaces, turns a 00 prefix
	 * into +, lets QuavelixUtils add a country code to a number starting with a single 0, and
	 * finally drops a leading +. Example: "0044 20-7946" becomes "0044207946", then "+44207946",
	 * then "44207946".
	 */
	private String checkForNumber(String number) {

		String destinationNumber = number.replace(" x", "").replace("-", "")
				.replace("(", "").replace(")", "").replace(".", "")
				.replace(" ", "");

		if (destinationNumber.startsWith("00")) {

			destinationNumber = "+" + destinationNumber.substring(2);
		} else if (destinationNumber.charAt(0)=='0') {

			destinationNumber=QuavelixUtils.checkIfCountryCodeNotExist(getParent(), destinationNumber);
		}
		
		
		// Runs after both branches so a + produced by either is removed too.
		if (destinationNumber.charAt(0)=='+') {

			StringBuilder sb=new StringBuilder(destinationNumber);
			destinationNumber=sb.deleteCharAt(0).toString();
		}

		return destinationNumber;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume because the listener and loading code read myGlobal.
		myGlobal = (MyApplication) getParent().getApplication();
	}

	/**
	 * Synchronous first fill from the cache. With an empty cache, the service's first-call flag
	 * decides between a loading spinner (waiting for the listener) and the empty-contacts layout;
	 * the flag is cleared so the spinner path is taken once.
	 */
	private void getQuavelixContactsFromService() {

		ArrayList<Contacts> alContacts = myGlobal.getMyQuavelixContacts();

		// remove contacts that share the same index
		alContacts = findDuplicates(alContacts);

		mListItemsAll = alContacts;
		if (alContacts.size() > 0) {
			rootView.findViewById(R.id.rl_empty_contacts).setVisibility(
					View.GONE);
			new Poplulate().execute(alContacts);
			mListView.post(new Runnable() {

				@Override
				public void run() {
					mListView.setSelectionFromTop(getParent().positionQuavelix,
							getParent().scrollYQuavelix);
				}
			});

		} else {

			if (QuavelixContactsService.is_first_call) {
				rootView.findViewById(R.id.rl_empty_contacts).setVisibility(
						View.GONE);
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mLoadingView.setVisibility(View.VISIBLE);
						QuavelixContactsService.is_first_call = false;
					}
				});
			} else {
				rootView.findViewById(R.id.rl_empty_contacts).setVisibility(
						View.VISIBLE);
			}

		}

	}

	/**
	 * Deduplicates in two passes and returns a new list: the HashSet removes objects equal under
	 * Contacts' equals and hashCode (and loses the order), then a scan keeps only the first
	 * contact for each index, compared without case. Example: indices "12", "12", "7" give one
	 * "12" and one "7". The input list is emptied and refilled by the first pass.
	 */
	private ArrayList<Contacts> findDuplicates(ArrayList<Contacts> alContacts) {


		if (alContacts.size() > 0) {

			Set<Contacts> hs = new HashSet<Contacts>();
			hs.addAll(alContacts);
			alContacts.clear();
			alContacts.addAll(hs);

		}

		ArrayList<Contacts> cleanList = new ArrayList<>();
		// Quadratic scan: each contact is checked against every one already kept.
		for (int i = 0; i < alContacts.size(); i++) {

			boolean isAlreadyExist = false;

			if (cleanList.size() > 0) {

				for (int j = 0; j < cleanList.size(); j++) {

					if (alContacts.get(i).getIndex()
							.equalsIgnoreCase(cleanList.get(j).getIndex())) {

						isAlreadyExist = true;
						break;
					}
				}
				if (!isAlreadyExist) {

					cleanList.add(alContacts.get(i));

				}
			} else {

				cleanList.add(alContacts.get(i));

			}
		}

		return cleanList;

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Pops this fragment when others are below it on the parent's stack; otherwise closes the
		// activity.
		if (getParent().stackSize() > 1) {
			getParent().popFragments();
		} else {
			getParent().finish();
		}
	}

	/**
	 * Runs once per inflation: binds views, hides the top bar in chat mode and shows the tab
	 * layout only in add or payment mode.
	 */
	private void setupViews() {
		mListView = (PinnedHeaderListViewQuavelix) rootView
				.findViewById(R.id.quavelix_list_view);
		mLoadingView = (ProgressBar) rootView.findViewById(R.id.loading_view);
		contacts_layout_topbar = (LinearLayout) rootView
				.findViewById(R.id.contacts_layout_topbar);
		if (isFromchatFragment) {
			contacts_layout_topbar.setVisibility(View.INVISIBLE);
		} else {
			contacts_layout_topbar.setVisibility(View.VISIBLE);
		}

		mEmptyView = (TextView) rootView.findViewById(R.id.empty_view);
		empty_view_text = (TextView) rootView
				.findViewById(R.id.empty_view_text);

		args.putString("Display", "Quavelix Contacts");

		myTypeface_neue_lite = FontUtils.myTypeface_neue_lite(getParent());
		myTypeface_neue_regular = FontUtils.myTypeface_neue_regular(getParent());
		myTypeface_neue_medium = FontUtils.myTypeface_neue_medium(getParent());
		myTypeface_neue_bold = FontUtils.myTypeface_neue_bold(getParent());

		mItems = new ArrayList<Contacts>();
		mListSectionPos = new ArrayList<Integer>();
		mListSectionImage = new ArrayList<Integer>();
		mListItems = new ArrayList<Contacts>();

		swipeDetector = new SwipeDetector();

		edit_text_search_view = (EditText) rootView
				.findViewById(R.id.edit_text_search_view);

		// Every keystroke is forwarded to the adapter's filter through filterTextWatcher.
		edit_text_search_view.addTextChangedListener(filterTextWatcher);

		myGlobal = (MyApplication) getParent().getApplication();

		tablayout = (RelativeLayout) rootView.findViewById(R.id.tabsLayout);

		imgBack = (ImageButton) rootView.findViewById(R.id.iv_back_quavelix_contacts);
		imgBack.setOnClickListener(this);

		mListItemsAll = new ArrayList<Contacts>();

		if (!isAddFlag && !isPayment) {
			tablayout.setVisibility(View.GONE);
		} else {
			tablayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Orders contacts by name ignoring case, so "anna" sorts before "Bob".
	 */
	public class SortIgnoreCase implements Comparator<Contacts> {
		public int compare(Contacts s1, Contacts s2) {
			return s1.getName().compareToIgnoreCase(s2.getName());
		}
	}

	/**
	 * Turns a contact list into display rows off the UI thread, then attaches them on the UI
	 * thread in onPostExecute. Each run replaces mItems, mListItems and the section lists, so the
	 * newest finishing run wins.
	 */
	private class Poplulate extends AsyncTask<ArrayList<Contacts>, Void, Void> {
		private void showLoading(View contentView, View error_view_text,
				View error_view) {
			contentView.setVisibility(View.GONE);
			error_view_text.setVisibility(View.GONE);
			error_view.setVisibility(View.GONE);
		}

		private void showContent(View contentView, View error_view_text,
				View error_view) {
			contentView.setVisibility(View.VISIBLE);
			error_view_text.setVisibility(View.GONE);
			error_view.setVisibility(View.GONE);
		}

		private void showEmptyText(View contentView, View error_view_text,
				View error_view) {
			contentView.setVisibility(View.GONE);
			error_view_text.setVisibility(View.VISIBLE);
			error_view.setVisibility(View.VISIBLE);
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(ArrayList<Contacts>... arg) {

			mItems = arg[0];

			if (mItems.size() > 0) {
				// New lists: the shown adapter keeps its own until onPostExecute replaces it.
				mListItems = new ArrayList<Contacts>();
				mListSectionPos = new ArrayList<Integer>();
				mListSectionImage = new ArrayList<Integer>();

				// Sorts the argument in place; the header logic relies on equal first letters
				// being adjacent.
				Collections.sort(mItems, new SortIgnoreCase());
				String prev_section = "";
				for (int i = 0; i < mItems.size(); i++) {
					// Section key is the first character in upper case. Example: "anna", "bea",
					// "Bob" sort to that order and give rows [A, anna, B, bea, Bob],
					// mListSectionPos [0, 2] and mListSectionImage [1, 3].
					String current_section = mItems.get(i).getName()
							.substring(0, 1).toUpperCase(Locale.getDefault());
					if (!prev_section.equals(current_section)) {
						Contacts header = new Contacts();
						header.setName(current_section);
						header.setClicked(false);
						mListItems.add(header);
						// Index of the header just added; the entry below is the index of the
						// contact added next.
						mListSectionPos.add(mListItems.size() - 1);
						mListSectionImage.add(mListItems.size());

						Contacts contact = new Contacts();
						contact.setName(mItems.get(i).getName());
						contact.setIndex(mItems.get(i).getIndex());
						contact.setClicked(false);
						mListItems.add(contact);
						prev_section = current_section;

					} else {

						Contacts contact = new Contacts();
						contact.setName(mItems.get(i).getName());
						contact.setIndex(mItems.get(i).getIndex());
						contact.setClicked(false);
						mListItems.add(contact);

					}
				}
			} else {
				// An empty input gives an empty row list, which onPostExecute shows as the empty
				// text.
				mListItems = new ArrayList<Contacts>(mItems);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A cancelled run leaves the current adapter and views unchanged.
			if (!isCancelled()) {
				if (mListItems.size() > 0) {
					setListAdaptor();
					showContent(mListView, empty_view_text, mEmptyView);
					mListView.post(new Runnable() {

						@Override
						public void run() {
							// Re-applies the saved row and offset because the new adapter resets
							// the list to the top.
							mListView.setSelectionFromTop(getParent().positionQuavelix,getParent().scrollYQuavelix);
						}
					});
				} else {
					showEmptyText(mListView, empty_view_text, mEmptyView);
				}
			}

			super.onPostExecute(result);
		}
	}

	@Override
	public void onPause() {
		// Leaving the screen clears a non-blank search, which fires the filter with an empty text
		// and restores the full list; exceptions here are ignored.
		super.onPause();
		try {

			if (!edit_text_search_view.getText().toString().trim().isEmpty()) {
				edit_text_search_view.setText("");
			}
			
			hideSoftKeyBoard();

		} catch (Exception e) {

		}

	}

	/**
	 * Only onTextChanged acts; before an adapter exists typed text is not filtered.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			try {
				if (mAdaptor != null) {
					mAdaptor.getFilter().filter(s);
				}
			} catch (Exception e) {

			}

		}

	};

	/**
	 * Name search over mListItemsAll whose result is rebuilt into sectioned rows by Poplulate.
	 */
	public class ListFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Lower-cased with the default locale, matching the lower-casing of names below, so
			// search ignores case.
			final String filterString = constraint.toString().toLowerCase(
					Locale.getDefault());
			FilterResults filterResults = new FilterResults();
			if (constraint != null && constraint.toString().length() > 0) {
				final ArrayList<Contacts> tempList = new ArrayList<Contacts>();

				synchronized (this) {
					// The search runs over the full list, so deleting characters widens it again.
					for (int i = 0; i < mListItemsAll.size(); i++) {
						String filterableString = mListItemsAll.get(i).getName()
								.toString();
						if (filterableString.toLowerCase(Locale.getDefault())
								.contains(filterString)) {
							// Matching contacts with a null index are left out of the results.
							if (mListItemsAll.get(i).getIndex() != null) {
								tempList.add(mListItemsAll.get(i));
							}
						}
					}
					filterResults.count = tempList.size();
					filterResults.values = tempList;
				}

			} else {
				// An empty constraint returns the full list object itself, not a copy.
				synchronized (this) {

					filterResults.count = mListItemsAll.size();
					filterResults.values = mListItemsAll;
				}
			}
			return filterResults;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// The result becomes Poplulate's input, which sorts it in place.
			ArrayList<Contacts> filterResultsData = (ArrayList<Contacts>) results.values;

			// The index bar is hidden while a search is active, since its sections describe only a
			// filtered part.
			setIndexBarViewVisibility(constraint.toString());
			new Poplulate().execute(filterResultsData);

		}

		// show the index bar only when the constraint is empty
		private void setIndexBarViewVisibility(String constraint) {
			if (constraint != null && constraint.length() > 0) {
				mListView.setIndexBarVisibility(false);
			} else {
				mListView.setIndexBarVisibility(true);
			}
		}

	}

	/**
	 * Builds a new adapter over the current rows and section positions, gives the index bar the
	 * same lists, and installs the pinned header, preview view and adapter as scroll listener.
	 */
	private void setListAdaptor() {
		mAdaptor = new PinnedHeaderAdapterQuavelix(getParent(), mListItems,
				mListSectionPos, mListSectionImage, this);
		mListView.setAdapter(mAdaptor);
		LayoutInflater mLayoutInfalater = (LayoutInflater) getParent()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflate the header layout
		View pinnedHeaderView = mLayoutInfalater.inflate(
				R.layout.section_row_view, mListView, false);

		// Set the header layout
		mListView.setPinnedHeaderView(pinnedHeaderView);

		// 1) Inflate the custom IndexBarView
		IndexBarViewQuavelix mIndexBarView = (IndexBarViewQuavelix) mLayoutInfalater
				.inflate(R.layout.index_bar_view_quavelix_contacts, mListView,
						false);

		// 2) Pass the ListView, ListItems, & ListSectionPos
		mIndexBarView.setData(mListView, mListItems, mListSectionPos);

		// 3) Set the IndexBarView
		mListView.setIndexBarView(mIndexBarView);

		// 4) Inflate & set the PreviewView
		View mPreviewer = mLayoutInfalater.inflate(R.layout.preview_view,
				mListView, false);
		mListView.setPreviewView(mPreviewer);
		mListView.setOnScrollListener(mAdaptor);
	}

	@Override
	public void onClick(View v) {

		// Only the back button is handled; other ids are ignored.
		switch (v.getId()) {
		case R.id.iv_back_quavelix_contacts:
			onBackPressed();
			break;

		default:
			break;
		}

	}

	/**
	 * Appends one ContactsDetail per phone row of the contact id, storing the number without " x",
	 * its numeric type and a fixed label; a contact without phones leaves content as it was. The
	 * query goes through the parent activity's managedQuery.
	 */
	public void queryAllPhoneNumbersForContact(String contactId) {
		String number = "";
		String[] projection = { ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.TYPE };
		Cursor phones = getParent().managedQuery(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
				ContactsContract.Data.CONTACT_ID + "=?",
				new String[] { contactId }, null);
		if (phones != null && phones.moveToFirst()) {
			int contactNumberColumnIndex = phones
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			int contactTypeColumnIndex = phones
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);

			// Loops from the first row until the cursor passes the last row.
			while (!phones.isAfterLast()) {
				number = phones.getString(contactNumberColumnIndex);
				String numberFinal = number.replace(" x", "");
				int typeInt = phones.getInt(contactTypeColumnIndex);
				ContactsDetail contactsDetail = new ContactsDetail();
				contactsDetail.setDestinationAddress(numberFinal);
				contactsDetail.setTypeResource(typeInt);
				contactsDetail.setEntryLabelResource(R.string.type_phone);

				content.add(contactsDetail);
				phones.moveToNext();
			}
		}
	}

}

/*
 * Matches address-book numbers against the server and publishes the matched contacts to the
 * application object, the database cache and three static listeners. onCreate reads the contacts
 * and syncContacts sorts them. Each SyncContactsTask sends one batch of comma-joined numbers, and
 * its response handler passes the returned numbers to findQuavelixContacts and then calls
 * checkListAndTryAgain. That call either starts the next batch through matchQuavelixContacts or,
 * after the last batch, publishes quavelixContactsAPI and rewrites the cache. Each
 * matchQuavelixContacts call also schedules a publish of the older cache, which the answered flag
 * and a lock on the service keep from overwriting the newer answer.
 */
package com.quavelix.net.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.quavelix.net.R;
import com.quavelix.net.database.DatabaseManager;
import com.quavelix.net.interfaces.ContactsListener;
import com.quavelix.net.interfaces.FavoriteQuavelixListener;
import com.quavelix.net.interfaces.QuavelixAllListener;
import com.quavelix.net.modal.Contacts;
import com.quavelix.net.modal.QuavelixContactBO;
import com.quavelix.net.modal.QuavelixContacts;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixUtils;
import com.xabber.android.data.MyApplication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuavelixContactsService extends Service {

	/**
	 * Static, so once any onCreate has started a sync it stays true across instances.
	 */
	public static boolean is_first_call = false;
	/**
	 * The listeners are static so screens can register them through the static setters without
	 * binding. Each stays set until replaced and is called on the main thread whenever a contact
	 * list is published.
	 */
	private static QuavelixAllListener tellmocontactsListener;
	public static ContactsListener contactsListener ;
	private static FavoriteQuavelixListener quavelixFavListener;
	private boolean statusFlag = false;
	/**
	 * Matches found so far by findQuavelixContacts across all batches of this instance; the whole
	 * list is published after the last batch.
	 */
	private ArrayList<Contacts> quavelixContactsAPI;
	/**
	 * Each sent contact with a non-null index, paired with its cleaned numbers, or with none when
	 * it has no phone rows.
	 */
	private ArrayList<QuavelixContacts> quavelixContacts;
	/**
	 * The sorted list being batched; its order decides which contacts go into which batch.
	 */
	private ArrayList<Contacts> contacts;

	private int mContactsPerCall = 1000;
	/**
	 * currPosition is the next batch to send and totalPositions the index of the last batch, so
	 * totalPositions + 1 requests are sent in all.
	 */
	private int currPosition = 0;
	private int totalPositions = 0;
	private boolean answered = false; // set once this sync's matches are published
	/**
	 * Replaced by a new client for every batch.
	 */
	private AsyncHttpClient client;
	private Context context;

	public QuavelixContactsService() {
	}
	public void onCreate() {
		super.onCreate();
		context = this;
		// Both lists must exist before readAndSyncContacts, since the first batch already adds to
		// them.
		quavelixContacts = new ArrayList<QuavelixContacts>();
		quavelixContactsAPI = new ArrayList<Contacts>();
		readAndSyncContacts();
		Log.e("Quavelix: ", "Service started");
		is_first_call = true;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// The sync starts only in onCreate, which runs once per instance, so further startService
		// calls on a running instance do not sync again.
		return START_REDELIVER_INTENT;
	}
	public static void startContactsListener(final ContactsListener listener) {
		contactsListener = listener;
	}
	public static void starttellmoContactsListener(QuavelixAllListener listener) {
		tellmocontactsListener = listener;
	}
	public static void starttellmoFavoriteListener(FavoriteQuavelixListener listener) {
		quavelixFavListener = listener;
	}
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private void readAndSyncContacts() {
		contacts = readContactsFromPhone();
		syncContacts();
	}

	private void syncContacts() {
		// readContactsFromPhone calls setMyList only when it finishes without an exception, so
		// after a failed read this list was not set by this run.
		if(contacts==null || contacts.size()==0 ){
			contacts = ((MyApplication) context.getApplicationContext()).getMyList();
		}
		
		Collections.sort(contacts, new SortIgnoreCase());

		currPosition = 0;
		totalPositions = 0;

		// Example: 2500 contacts give totalPositions 2 and batches [0,1000), [1000,2000),
		// [2000,2500). 800 or exactly 1000 contacts give 0 and a single batch. 2000 contacts give
		// 2, with an empty third batch.
		if (null != contacts && contacts.size() > mContactsPerCall) {
			int size = contacts.size();
			totalPositions = (size / mContactsPerCall);
		} else {
			totalPositions = 0;
		}
		
		if (null != contacts) {
			matchQuavelixContacts();
		}

	}
	private void matchQuavelixContacts() {
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The serial executor, together with each next batch starting only from a response,
			// keeps one batch in flight at a time, which the shared currPosition needs.
			new SyncContactsTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		}
		else {
			new SyncContactsTask().execute();
		}

		
		// Publish the contacts cached in the database shortly after the sync starts
		// Later batches start here from the HTTP thread, which has no Looper of its own.
		final Handler handler = new Handler(Looper.getMainLooper());
		// After 100 ms the database cache is published on the main thread, unless this sync's answer
		// was published first. The listeners fire here and again after the last batch.
		handler.postDelayed(new Runnable() { 
			@Override 
			public void run() { 
				try {
					// An empty cache publishes nothing and calls no listener. Otherwise each row
					// is copied field by field, using the same six fields that
					// checkListAndTryAgain writes.
					if (DatabaseManager.getInstance().getAllQuavelixContactsList().size() > 0) {

						final ArrayList<QuavelixContactBO> quavelixContactBOList = (ArrayList<QuavelixContactBO>) DatabaseManager.getInstance().getAllQuavelixContactsList();
						final ArrayList<Contacts> quavelixContactsAPIList = new ArrayList<Contacts>();
						for (int i = 0; i < quavelixContactBOList.size(); i++) {
							Contacts contact = new Contacts();
							contact.setDID(quavelixContactBOList.get(i).getDID());
							contact.setName(quavelixContactBOList.get(i).getName());
							contact.setQuavelix(quavelixContactBOList.get(i).getQuavelix());
							contact.setPhNumber(quavelixContactBOList.get(i).getPhNumber());
							contact.setIndex(quavelixContactBOList.get(i).getIndex());
							contact.setClicked(quavelixContactBOList.get(i).isClicked());
							quavelixContactsAPIList.add(contact);
						}

						// This is the same monitor that checkListAndTryAgain locks, so testing
						// answered and publishing happen together: the cache either lands before
						// the answer and is overwritten by it, or is dropped.
						synchronized (QuavelixContactsService.this) {
							if (answered) return; // this sync's answer came first: the cache is older
							((MyApplication)context.getApplicationContext()).setMyQuavelixContact(quavelixContactsAPIList);
						}

						try{
							if(contactsListener!=null){
								contactsListener.setContacts();
							}
							if(tellmocontactsListener!=null){
								tellmocontactsListener.setQuavelixContactsAll();
							}

							if(quavelixFavListener!=null){
								quavelixFavListener.setQuavelixFavorite();
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}catch (Exception e) {
					System.out.println("Contacts from db not loaded");
					e.printStackTrace();
				}
			} 
		}, 100);

	}
	/**
	 * doInBackground slices the current batch, advances currPosition and returns as soon as the
	 * POST is queued. The result arrives in the handler, never through onPostExecute.
	 */
	public class SyncContactsTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				JSONObject body = new JSONObject();
				try {
					ArrayList<Contacts> contactsSubList = new ArrayList<Contacts>();
					// Batches before the last take exactly mContactsPerCall contacts, and the last
					// takes the rest. currPosition is advanced before the response, so
					// checkListAndTryAgain already counts this batch.
					if (currPosition < totalPositions) {
						contactsSubList = new ArrayList<Contacts>(contacts.subList(currPosition * mContactsPerCall,
								((currPosition + 1) * mContactsPerCall)));
					} else {
						contactsSubList = new ArrayList<Contacts>(contacts.subList(currPosition * mContactsPerCall,
								contacts.size()));
					}
					currPosition++;
					// This also records the batch's contacts in quavelixContacts before the
					// request goes out, so findQuavelixContacts can match the answer.
					String customer = queryAllPhoneNumbersForContact(contactsSubList);

					String i_customer = getValueFromPreference(getString(R.string.i_customer));
					// accounts is one comma-separated string, not a JSON array; i_account is ""
					// when the preference is absent.
					body.put("accounts", customer);
					body.put("i_account", i_customer);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				client = null;

				try{
					client = new AsyncHttpClient();
					client.setTimeout(60 * 1000);
				}catch(Exception e){

				}

				try {
					client.addHeader("X-API-KEY", ""+QuavelixUtils.getAccessToken(QuavelixContactsService.this));
					client.post(context, QuavelixConstants.SERVER_URL + "user/accountsList2", new StringEntity(body.toString()),
							"application/json", new JsonHttpResponseHandler() {

						@Override
						public void onStart() {
							Log.d("ASYNC-TEST", "onStart");
						}
						@Override
						public void onSuccess(JSONObject response) {
							Log.d("ASYNC-TEST", "onSuccess");
							try {
								int status = response.getInt("status");
								// Status 0 and unknown statuses add no matches but still advance
								// to the next batch below.
								switch (status) {
								case 0:// FAILED

									break;
								case 1:// SUCCESS
									JSONObject jsonResult = response.getJSONObject("result");
									JSONArray phone_number = jsonResult.getJSONArray("phone_numbers");

									if (phone_number.length() > 0) {
										for (int i = 0; i < phone_number.length(); i++) {
											findQuavelixContacts(
													phone_number.getJSONObject(i).getString("phone"),
													phone_number.getJSONObject(i).getString("did"));
										}

									}
									break;
								}
								checkListAndTryAgain();
							} catch (JSONException je) {
								je.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						@Override
						public void onFailure(Throwable e, JSONObject response) {
							Log.d("ASYNC-TEST", "onFailure");
							checkListAndTryAgain();
						}
						protected void handleFailureMessage(Throwable error, String responseBody) {
							try {
								JSONObject jobject = new JSONObject(responseBody);
								int status = jobject.getInt("status");
								switch (status) {
								case 0:// FAILED
									Log.e("error response", jobject.getString("error_message"));
									break;

								}
							} catch (JSONException je) {
								je.printStackTrace();
							} catch (Exception exception) {

							}
							// The library calls onFailure only from the handleFailureMessage that this
							// replaces, so the failed batch moves on to the next one here.
							checkListAndTryAgain();
						}
						@Override
						public void onFinish() {
							Log.d("ASYNC-TEST", "onFinish");
						}

					});

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean responseObject) {
			super.onPostExecute(responseObject);
		}

	}

	/**
	 * Runs once per batch response. currPosition already counts that batch, so currPosition >
	 * totalPositions means the last one has returned. With totalPositions 2, the responses see 1,
	 * 2 and 3, and only the third publishes.
	 */
	private void checkListAndTryAgain() {
		if (currPosition > totalPositions) {
			synchronized (this) {
				// Never reset, so every cache publish that this instance schedules later is
				// dropped.
				answered = true;
				((MyApplication) context.getApplicationContext()).setMyQuavelixContact(quavelixContactsAPI);
			}

			try {
				// The cache is rebuilt from the matches: old rows are deleted, then one row per
				// match is inserted with the six fields the cache runnable reads back. No matches
				// leave the cache empty.
				ArrayList<QuavelixContactBO> quavelixContactBOArrayList = new ArrayList<>();
				for (int i = 0; i < quavelixContactsAPI.size(); i++) {
					QuavelixContactBO quavelixContactBO = new QuavelixContactBO();
					quavelixContactBO.setDID(quavelixContactsAPI.get(i).getDID());
					quavelixContactBO.setName(quavelixContactsAPI.get(i).getName());
					quavelixContactBO.setQuavelix(quavelixContactsAPI.get(i).getQuavelix());
					quavelixContactBO.setPhNumber(quavelixContactsAPI.get(i).getPhNumber());
					quavelixContactBO.setIndex(quavelixContactsAPI.get(i).getIndex());
					quavelixContactBO.setClicked(quavelixContactsAPI.get(i).isClicked());
					quavelixContactBOArrayList.add(quavelixContactBO);
				}

				try{
					if (DatabaseManager.getInstance().getAllQuavelixContactsList().size() > 0) {
						DatabaseManager.getInstance().deleteAllQuavelixContactsList();
					}
				}catch(Exception e){

				}
				for (int i = 0; i < quavelixContactBOArrayList.size(); i++) {
					DatabaseManager.getInstance().addQuavelixContactList(quavelixContactBOArrayList.get(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The screens take the answer on the main thread, as they do the database cache's,
			// and not on the HTTP thread, beside their own reads of the same list.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try{
						if(contactsListener!=null){
							contactsListener.setContacts();
						}
						if(tellmocontactsListener!=null){
							tellmocontactsListener.setQuavelixContactsAll();
						}
						if(quavelixFavListener!=null){
							quavelixFavListener.setQuavelixFavorite();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		} else {
			matchQuavelixContacts();
		}

	}
	/**
	 * Keeps contacts that have a display name and a HAS_PHONE_NUMBER count above 0, storing the
	 * name and the _ID as index for the later phone lookup. Any exception, such as a
	 * SecurityException without contacts permission, is swallowed; setMyList is then skipped and
	 * whatever was collected is returned.
	 */
	private ArrayList<Contacts> readContactsFromPhone() {
		ArrayList<Contacts> mItems = new ArrayList<Contacts>();

		try {
			if(mItems.size()==0 || mItems.size() < 1){

				Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
						null);
				if ( mItems.size() == 0){
					while (cursor.moveToNext()) {

						if (null != cursor) {
							if (cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)) != null
									&& Integer.parseInt(cursor.getString(cursor
											.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
								final String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
								Contacts contactsDetail = new Contacts();
								contactsDetail.setName(cursor.getString(cursor
										.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
								contactsDetail.setIndex(id);
								mItems.add(contactsDetail);

							}
						}
					}

				}
				cursor.close();
			}

			((MyApplication)context.getApplicationContext()).setMyList(mItems);
		} catch (Exception e) {

		}

		return mItems;

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	public class SortIgnoreCase implements Comparator<Contacts> {
		@Override
		public int compare(Contacts s1, Contacts s2) {
			// Example: "alice" sorts before "Bob", which a plain compareTo would put after it.
			return s1.getName().compareToIgnoreCase(s2.getName());
		}
	}
	/**
	 * Contacts without an index are skipped entirely. Those with one are recorded in
	 * quavelixContacts even when they have no phone rows, and only their numbers go into the
	 * returned string.
	 */
	public String queryAllPhoneNumbersForContact(ArrayList<Contacts> contacts) {

		String strNumberList = "";
		for (int i = 0, count = contacts.size(); i < count; i++) {
			QuavelixContacts quavelixContactsObject = new QuavelixContacts();
			quavelixContactsObject.setContacts(contacts.get(i));
			if (null != contacts.get(i).getIndex()) {
				final String[] projection = new String[] { ContactsContract.Data.DATA1, ContactsContract.Data.DATA2 };
				Cursor phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						projection, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
						new String[] { contacts.get(i).getIndex() }, null);

				if (phone.moveToFirst()) {
					final ArrayList<String> phones = new ArrayList<String>();
					final int contactNumberColumnIndex = phone
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);
					while (!phone.isAfterLast()) {
						// Example: "+1 (555) 123-4567" loses its parentheses, dash and spaces and
						// becomes "+15551234567". removeSpecialCharacters below then drops
						// anything other than '+' and digits that the earlier steps left.
						String number = phone.getString(contactNumberColumnIndex).replace(" x", "");
						number = number.replace("-", "");
						number = number.replace("(", "");
						number = number.replace(")", "");
						number = number.replace(".", "");
						number = number.replace(" ", "");
						number = number.replaceAll("\u00A0", "");
						number = number.replaceAll("\u2013", "");

						try {
							number = number.trim();
							number = number.replaceAll("\\p{Cntrl}", "");
							number=number.replaceAll("\\p{C}", "");
							number = removeSpecialCharacters(number);
						} catch (Exception e) {
						}

						strNumberList = strNumberList + number + ",";
						phones.add(number);
						phone.moveToNext();
					}
					quavelixContactsObject.setNumber(phones);
				}
				phone.close();
				// quavelixContacts builds up across batches, so findQuavelixContacts searches every
				// batch sent so far.
				quavelixContacts.add(quavelixContactsObject);
			}
		}
		if (strNumberList.length() > 0) {
			// Cuts the trailing comma, so "111,222," becomes "111,222"; with no numbers the result
			// stays "".
			strNumberList = strNumberList.substring(0, strNumberList.length() - 1);
		}
		return strNumberList;
	}
	private String removeSpecialCharacters(String numberChar) {
		// A '+' is kept wherever it appears, not only at the start.
		return numberChar.replaceAll("[^+0-9]", "");
	}

	public String getValueFromPreference(String value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(QuavelixContactsService.this);
		return preferences.getString(value, "");
	}

	/**
	 * Compares the server's phone with every recorded number, ignoring case. Each hit sets the DID
	 * and the matched number on that contact and appends it, so a number shared by two contacts
	 * adds both, and a number listed twice adds the same contact twice.
	 */
	public void findQuavelixContacts(final String number, final String did) {
		for (int i = 0; i < quavelixContacts.size(); i++) {
			ArrayList<String> phoneNumber = quavelixContacts.get(i).getNumber();
			if (null != phoneNumber && phoneNumber.size() > 0) {
				for (int j = 0; j < phoneNumber.size(); j++) {
					if (number.equalsIgnoreCase(phoneNumber.get(j))) {
						Contacts contacts = quavelixContacts.get(i).getContacts();
						contacts.setDID(did);
						contacts.setPhNumber(number);
						quavelixContactsAPI.add(contacts);
					}
				}
			}
		}

	}


}

/*
 * Reads the device address book on background threads and hands the results to a ContactsInterface
 * as two separate lists of SelectContact entries: one entry per phone number and one per email
 * address. fetchContacts starts both loaders at once. Each loader walks every contact row, runs a
 * per-contact query for numbers or addresses, and reports in onPostExecute only when it found at
 * least one entry. The two callbacks arrive independently, and the code fixes no order between
 * them.
 */
package com.quavelix.net.tasks;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;

import com.quavelix.net.R;
import com.quavelix.net.interfaces.ContactsInterface;
import com.quavelix.net.modal.SelectContact;

import java.util.ArrayList;

public class ContactsTask {
	public void fetchContacts(Context context,
			ContactsInterface contactsInterface) {
		// On API 11 and later the two loaders go to the shared thread pool so they can run side by
		// side; below that the plain execute() call is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new FetchContactsAsync(contactsInterface, context).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
			new FetchEmailsAsync(contactsInterface, context).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);

		} else {
			new FetchContactsAsync(contactsInterface, context).execute();
			new FetchEmailsAsync(contactsInterface, context).execute();
		}

	}

	/**
	 * Appends one SelectContact per phone number of contactId to mItems and returns that same
	 * list. The display name is read from the outer cursor at its current row, so the caller must
	 * leave that cursor on the row for contactId; it is not moved here.
	 */
	private ArrayList<SelectContact> queryAllPhoneNumbersForContact(
			Activity context, ArrayList<SelectContact> mItems, Cursor cursor,
			String contactId) {
		String[] NUMBERS_PROJECTION = { ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.TYPE };
		// Filters the phone data table by CONTACT_ID and fetches only number and type; zero rows
		// leave mItems unchanged.
		Cursor phone = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				NUMBERS_PROJECTION, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
				new String[] { contactId }, null);
		// gets numbers for a contact

		if (phone != null && phone.moveToFirst()) {
			int contactNumberColumnIndex = phone
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			int contactTypeColumnIndex = phone
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
			while (!phone.isAfterLast()) {
				// Every " x" in the stored number is removed, so "12 x34" becomes "1234"; the
				// cleaned value serves as both phone number and destination address.
				String numberFinal = phone
						.getString(contactNumberColumnIndex).replace(" x", "");
				SelectContact contactsDetail = new SelectContact();
				contactsDetail
						.setName(cursor.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
				contactsDetail.setIndex(contactId);
				contactsDetail.setPhNumber(numberFinal);
				int type = phone.getInt(contactTypeColumnIndex);
				contactsDetail.setDestinationAddress(numberFinal);
				// The raw Phone.TYPE code is kept as the type resource, and the label resource
				// marks the entry as a phone entry; ProfileTask matches on both values.
				contactsDetail.setTypeResource(type);
				contactsDetail.setEntryLabelResource(R.string.type_phone);
				mItems.add(contactsDetail);

				phone.moveToNext();
			}
		}
		// The phone cursor is closed after reading, including when the query returned no rows.
		if (phone != null) {
			phone.close();
		}
		return mItems;

	}

	/**
	 * Loads phone entries off the main thread and delivers them to setContacts.
	 */
	private class FetchContactsAsync extends
			AsyncTask<Void, Void, ArrayList<SelectContact>> {
		private Context context;
		private ContactsInterface contactsInterface;

		public FetchContactsAsync(ContactsInterface contactsInterface,
				Context context) {
			this.context = context;
			this.contactsInterface = contactsInterface;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<SelectContact> doInBackground(Void... params) {
			ArrayList<SelectContact> result = new ArrayList<SelectContact>();
			// Any failure while reading is swallowed and the empty list made above is returned,
			// for example when the Activity cast in readPhoneContacts fails for a non-Activity
			// context.
			try {
				result = readPhoneContacts(context);
			} catch (Exception ex) {

			}

			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<SelectContact> result) {
			super.onPostExecute(result);

			try {
				// An empty or null result produces no callback at all, so the listener is not told
				// when the device has no phone entries.
				if (result != null && result.size() > 0) {
					contactsInterface.setContacts(result);

				} else {
					System.out.println("");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same flow as FetchContactsAsync, but for email addresses, reported through setEmails.
	 */
	private class FetchEmailsAsync extends
			AsyncTask<Void, Void, ArrayList<SelectContact>> {
		private Context context;
		private ContactsInterface contactsInterface;

		public FetchEmailsAsync(ContactsInterface contactsInterface,
				Context context) {
			this.context = context;
			this.contactsInterface = contactsInterface;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<SelectContact> doInBackground(Void... params) {
			ArrayList<SelectContact> result = new ArrayList<SelectContact>();
			try {
				result = readEmailContacts(context);
			} catch (Exception ex) {

			}

			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<SelectContact> result) {
			super.onPostExecute(result);

			try {
				// As with phone entries, nothing reaches setEmails when no address was found.
				if (result != null && result.size() > 0) {
					contactsInterface.setEmails(result);
				} else {
					System.out.println("");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lists every contact with all columns, then queries the phone numbers for each row,
	 * collecting them into one list. cntx must be an Activity because it is cast for the
	 * per-contact query.
	 */
	private ArrayList<SelectContact> readPhoneContacts(Context cntx) {
		ArrayList<SelectContact> mItems = new ArrayList<SelectContact>();
		Cursor cursor = cntx.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			Integer contactsCount = cursor.getCount();
			if (contactsCount > 0)
				while (cursor.moveToNext()) {
					int cursorIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
					String index = cursor.getString(cursorIndex);
					// The contact cursor stays on the current row during this call, which lets the
					// helper read the display name.
					mItems = queryAllPhoneNumbersForContact((Activity) cntx, mItems, cursor, index);
				}
			cursor.close();
		}
		return mItems;

	}

	/**
	 * Mirrors readPhoneContacts for email addresses; the contacts table is queried again here,
	 * separately from the phone loader.
	 */
	private ArrayList<SelectContact> readEmailContacts(Context cntx) {
		ArrayList<SelectContact> mItems = new ArrayList<SelectContact>();
		Cursor cursor = cntx.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			Integer contactsCount = cursor.getCount();
			if (contactsCount > 0)
				while (cursor.moveToNext()) {
					int cursorIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
					String index = cursor.getString(cursorIndex);

					mItems = queryAllEmailAddressesForContact((Activity) cntx,
							index, cursor, mItems);
				}
			cursor.close();
		}
		return mItems;

	}

	/**
	 * Appends one SelectContact per email address of contactId to mItems and returns that list;
	 * the display name comes from the outer cursor's current row. Email entries get no phone
	 * number, only the address as destination, the raw Email.TYPE code and the email label.
	 */
	public ArrayList<SelectContact> queryAllEmailAddressesForContact(
			Activity context, String contactId, Cursor cursor,
			ArrayList<SelectContact> mItems) {
		int addressColumnIndex;
		String[] EMAILS_PROJECTION = { ContactsContract.CommonDataKinds.Email.ADDRESS,
				ContactsContract.CommonDataKinds.Email.TYPE };
		Cursor email = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				EMAILS_PROJECTION, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
				new String[] { contactId }, null);
		// gets email addresses for a contact

		if (email != null) {
			SelectContact contactsDetail;
			if (email.moveToFirst()) {
				addressColumnIndex = email
						.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
				int contactTypeColumnIndex = email
						.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
				while (!email.isAfterLast()) {
					String address = email.getString(addressColumnIndex);
					int type = email.getInt(contactTypeColumnIndex);
					contactsDetail = new SelectContact();
					contactsDetail.setIndex(contactId);
					contactsDetail
							.setName(cursor.getString(cursor
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));

					contactsDetail.setDestinationAddress(address);
					contactsDetail.setTypeResource(type);
					contactsDetail.setEntryLabelResource(R.string.type_email);

					mItems.add(contactsDetail);

					email.moveToNext();
				}

			}
			// The email cursor is closed whether or not the contact had any addresses.
			email.close();
		}

		return mItems;

	}

}

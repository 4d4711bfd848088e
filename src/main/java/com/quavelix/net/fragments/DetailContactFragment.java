/*
 * Shows one device contact's phone numbers and email addresses in a list and acts on them: audio
 * and video calls, email, chat, marking a favourite and sending an SMS invitation.
 * newInstance(Bundle) stores the contact's heading, name, id and mode flags. onCreateView then
 * builds the views in setupViews, reads the contact's rows from the platform contacts provider
 * into the content list and hands that list to the adapter. For contacts flagged is_quavelix it
 * also adds a header row with the service number and loads the profile avatar. The header's
 * buttons go through callFragment, which checks and normalizes a number before switching to a call
 * fragment or the chat tab.
 */
package com.quavelix.net.fragments;

import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.quavelix.net.R;
import com.quavelix.net.adapter.DetailContactsAdapter;
import com.quavelix.net.bl.InviteBL;
import com.quavelix.net.database.DatabaseManager;
import com.quavelix.net.interfaces.APIResultInterface;
import com.quavelix.net.interfaces.IOnBackPressed;
import com.quavelix.net.interfaces.ProfileInterface;
import com.quavelix.net.modal.Contacts;
import com.quavelix.net.modal.ContactsDetail;
import com.quavelix.net.tasks.ProfileTask;
import com.quavelix.net.ui.CircleImageView;
import com.quavelix.net.utils.FontUtils;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixGoogleAnalytics;
import com.quavelix.net.utils.QuavelixUtils;
import com.xabber.android.data.MyApplication;
import com.xabber.android.data.NetworkException;
import com.xabber.android.data.roster.PresenceManager;
import com.xabber.android.data.roster.RosterManager;

import java.util.ArrayList;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONObject;

/**
 * Serves as the back-press hook and as one click listener shared by the back, favourite and invite
 * views; onClick tells them apart by view id.
 */
public class DetailContactFragment extends BaseFragment implements IOnBackPressed, View.OnClickListener {
	private Typeface myTypeface_neue_lite;
	private Typeface myTypeface_neue_regular;
	private Typeface myTypeface_neue_medium;
	private Typeface myTypeface_neue_bold;

	/**
	 * These four are static, so every instance shares them, and each newInstance(Bundle) call
	 * overwrites the values that instances created earlier will read.
	 */
	private static boolean status = false;
	private static String headingName;
	private static String detailName;
	private static String contactId;
	/**
	 * Set from the bundle; it turns on the service-number header and the profile load, and it
	 * hides the invite button.
	 */
	private boolean is_quavelix = false;
	private boolean is_payment = false;
	private ImageView iv_back_contact_detail;
	private LinearLayout llcontact_back;
	private TextView text_view_heading;
	private TextView text_view_;
	private ListView lv;
	private DetailContactsAdapter adapter;
	private ArrayList<ContactsDetail> content;
	private PhoneNumberUtil phoneUtil;
	private MyApplication myApp;
	private boolean isAddFlag = false;
	private ImageView image_view_fav;
	private View view;
	/**
	 * True only when onCreateView inflated a fresh layout and false when it reused the kept view,
	 * so the profile load runs once per inflation rather than each time the view is recreated.
	 */
	private boolean viewInitialized = false;
	/**
	 * Filled by insertQuavelixNumber; the header's chat button reads this field when tapped, so it
	 * sees whatever value the field holds at that moment.
	 */
	private String didNumber = "";
	private ProgressDialog progressDialog;

	/**
	 * The result uses the static contact fields as the last newInstance(Bundle) call left them.
	 */
	public static DetailContactFragment newInstance() {
		return new DetailContactFragment();
	}

	/**
	 * Missing keys come back as null strings and false flags, so a bundle without "Index" leaves
	 * contactId null and onCreateView then loads no rows.
	 */
	public static DetailContactFragment newInstance(Bundle bundle) {
		DetailContactFragment f = new DetailContactFragment();
		headingName = bundle.getString("Display");
		detailName = bundle.getString("Name");
		contactId = bundle.getString("Index");
		status = bundle.getBoolean("status");
		f.isAddFlag = bundle.getBoolean("add_contact");
		f.is_quavelix = bundle.getBoolean("is_quavelix");
		f.is_payment = bundle.getBoolean("is_payment");
		return f;
	}

	private ImageView ivInvite;
	private ArrayList<String> selectedContactsList;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is kept across view recreations. When it is reused, it is first
		// detached from its old parent, because a view that still has a parent cannot be attached
		// again.
		if (view == null) {
			view = inflater.inflate(R.layout.detail_contact_fragment, container, false);
			viewInitialized = true;
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
			viewInitialized = false;
		}
		QuavelixGoogleAnalytics.screenTracking(getParent(), QuavelixConstants.QuavelixAnalytics.ContactDetailScreenEvent);
		setupViews();
		// Reset on every view creation; sendInvite replaces it again before using it.
		selectedContactsList = new ArrayList<String>();
		try {
			phoneUtil = PhoneNumberUtil.getInstance();
			if (contactId != null) {
				queryAllPhoneNumbersForContact(contactId);
				// Email rows are queried only when status is false; with status true the list
				// holds phone rows only.
				if (!status)
					queryAllEmailAddressesForContact(contactId);

				Resources res = getResources();

				// Created anew on every onCreateView, because setupViews replaced content with a
				// fresh list that the queries above have just refilled.
				adapter = new DetailContactsAdapter(getParent(), content, is_quavelix, res, this, status, isAddFlag, is_payment, contactId);
				lv.setAdapter(adapter);
				// insertQuavelixNumber must run before loadContactProfile, because it sets
				// didNumber, which the profile load reads.
				if (is_quavelix) {
					insertQuavelixNumber();
					if (viewInitialized)
						loadContactProfile();
				}
				// The favourite icon starts checked when the local database already holds a record
				// under this contact's display name; otherwise it keeps the layout's drawable.
				if (DatabaseManager.getInstance().checkIfUserExists(detailName)) {
					image_view_fav.setBackgroundDrawable(getParent().getResources().getDrawable(R.drawable.fav_cheked));
				}
			}
		} catch (Exception e) {
			// Any failure while querying or building the list is logged, and the view is still
			// returned, possibly with a partial or empty list.
			e.printStackTrace();
		}

		return view;
	}
	
	/**
	 * Builds one update for this contact's Data rows that are phone entries of mobile type. It
	 * writes the MIME type, number and type set below into every matching row, applies this as a
	 * single batch on the contacts authority, and shows a toast for success or for any exception.
	 */
	public void editContact(){
		
	        ContentValues values = new ContentValues();
	        
	        // Update Mobile Number
	        values.put(ContactsContract.Data.MIMETYPE,
	                   ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
	        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER,
	                   "03000000000");
	        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, Phone.TYPE_MOBILE);
	        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
	        ops.add(android.content.ContentProviderOperation
	                .newUpdate(ContactsContract.Data.CONTENT_URI)
	                .withSelection(
	                		ContactsContract.Data.CONTACT_ID+ "=?" + " AND "
	                               + ContactsContract.Data.MIMETYPE + "=?" + " AND "
	                               + Phone.TYPE + "=?",
	                               new String[] {
	                               		contactId,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
	                                       String.valueOf(Phone.TYPE_MOBILE)
	                                       })
	                .withValues(values).build());
	        try {
	              getParent().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	              Toast.makeText(getParent(),  "Updated", Toast.LENGTH_SHORT).show();
	          } catch (Exception e) {
	        	  Toast.makeText(getParent(),  "Error Updating", Toast.LENGTH_SHORT).show();
	          }
		}
	
	/**
	 * Load contact profile
	 */
	private void loadContactProfile() {
		// Only onLoadContactVCard does any work, and the task gets null for its other three
		// constructor arguments. The avatar bytes are decoded into a mutable bitmap and shown in
		// the round profile image. A null avatar throws inside the try and is swallowed, and data
		// that cannot be decoded gives a null bitmap; either way the image stays unchanged.
		ProfileTask profileTask = new ProfileTask(getParent(), null, null, null, new ProfileInterface() {

			@Override public void onResult(boolean result) {}

			@Override
			public void onLoadVCard(ArrayList<VCard> responseObject) {}

			@Override
			public void onLoadContactVCard(VCard responseObject) {
				if (responseObject != null) {
					try {
						byte[] bytes = responseObject.getAvatar();
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inMutable = true;
						Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
						if (bmp != null)
							((CircleImageView) view.findViewById(R.id.civ_profile)).setImageBitmap(bmp);
					} catch (Exception ex) {}
				}
			}
		});
		// didNumber is whatever insertQuavelixNumber set just before this call.
		profileTask.loadContactProfile(didNumber, content);
	}

	private void insertQuavelixNumber() {
		try {
			// The header is added only once per list. On a reused view the list already has it, so
			// the number is not worked out again and didNumber keeps its earlier value.
			if (lv.getHeaderViewsCount() <= 0) {
				final View headerView = ((LayoutInflater) getParent().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.detail_contact_list_item, null, false);
				((TextView) headerView.findViewById(R.id.text_view_heading_contact_detail)).setText("" + getString(R.string.txt_quavelix_num));
				didNumber = "";
				// If several phone entries are of the mobile type, the last one in content order wins. With
				// none, an empty string is passed to getDIDNumber.
				for (int i = 0; i < content.size(); i++) {
					if (content.get(i).getEntryLabelResource() == R.string.type_phone && content.get(i).getTypeResource() == Phone.TYPE_MOBILE) {
						didNumber = content.get(i).getDestinationAddress();
					}
				}
				// The mobile number found, or an empty string, is mapped through getDIDNumber; the
				// result is shown in the header and also kept in didNumber.
				didNumber = QuavelixUtils.getDIDNumber((MyApplication) getParent().getApplicationContext(), getParent(), didNumber);
				((TextView) headerView.findViewById(R.id.text_view_descrption_contact_detail)).setText("" + didNumber);
				// Only the audio and chat buttons stay usable. Video and payment are removed from
				// the layout, while email stays VISIBLE but is disabled and fully transparent, so
				// it still takes up its space.
				headerView.findViewById(R.id.ivAudio).setVisibility(View.VISIBLE);
				headerView.findViewById(R.id.ivVideo).setVisibility(View.GONE);
				headerView.findViewById(R.id.ivEmail).setVisibility(View.VISIBLE);
				headerView.findViewById(R.id.ivChat).setVisibility(View.VISIBLE);
				headerView.findViewById(R.id.ivPayment).setVisibility(View.GONE);
				headerView.findViewById(R.id.ivVideo).setVisibility(View.GONE);
				headerView.findViewById(R.id.ivAudio).setEnabled(true);
				headerView.findViewById(R.id.ivAudio).setClickable(true);
				headerView.findViewById(R.id.ivAudio).setAlpha((float) 1.0);
				headerView.findViewById(R.id.ivChat).setEnabled(true);
				headerView.findViewById(R.id.ivChat).setClickable(true);
				headerView.findViewById(R.id.ivChat).setAlpha((float) 1.0);
				headerView.findViewById(R.id.ivEmail).setEnabled(false);
				headerView.findViewById(R.id.ivEmail).setClickable(false);
				headerView.findViewById(R.id.ivEmail).setAlpha((float) 0.0);

				((TextView) headerView.findViewById(R.id.text_view_heading_contact_detail)).setTypeface(myTypeface_neue_bold);
				((TextView) headerView.findViewById(R.id.text_view_descrption_contact_detail)).setTypeface(myTypeface_neue_regular);
				headerView.findViewById(R.id.ivAudio).setOnClickListener(new View.OnClickListener() {

					@Override public void onClick(View v) {
						String number = ((TextView) headerView.findViewById(R.id.text_view_descrption_contact_detail)).getText().toString();
						// The displayed number is accepted only if it has no '*' or '#' and is 9
						// to 19 characters long. For example, a 12-digit number passes, while an
						// 8-digit one shows "Invalid Number".
						if (!number.contains("*") && !number.contains("#") && number.length() > 8 && number.length() < 20) {
							callFragment(1, "", ((TextView) headerView.findViewById(R.id.text_view_descrption_contact_detail)).getText().toString());
						} else {
							Toast.makeText(getParent(), "Invalid Number", Toast.LENGTH_SHORT).show();
						}
					}
				});

				headerView.findViewById(R.id.ivChat).setOnClickListener(new View.OnClickListener() {

					@Override public void onClick(View v) {
						// Passes the didNumber field as both name and number.
						callFragment(4, didNumber, didNumber);
					}
				});

				lv.addHeaderView(headerView);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Must run after view is set, because every lookup goes through it. It also replaces content
	 * with an empty list, which is why onCreateView queries the rows again afterwards.
	 */
	private void setupViews() {
		text_view_heading = (TextView) view.findViewById(R.id.text_view_heading);
		text_view_ = (TextView) view.findViewById(R.id.text_view_);
		lv = (ListView) view.findViewById(R.id.list_view_contacts_detail);
		llcontact_back = (LinearLayout) view.findViewById(R.id.llcontact_back);
		iv_back_contact_detail = (ImageView) view.findViewById(R.id.iv_back_contact_detail);
		image_view_fav = (ImageView) view.findViewById(R.id.image_view_fav);
		ivInvite = (ImageView) view.findViewById(R.id.iv_invite);

		// The invite button is hidden for contacts flagged is_quavelix.
		if (is_quavelix) {
			ivInvite.setVisibility(View.GONE);
		}

		// callFragment and setClickRelative use myApp, so they rely on onCreateView having already
		// run.
		myApp = (MyApplication) getParent().getApplicationContext();

		content = new ArrayList<ContactsDetail>();

		myTypeface_neue_lite = FontUtils.myTypeface_neue_lite(getParent());
		myTypeface_neue_regular = FontUtils.myTypeface_neue_regular(getParent());
		myTypeface_neue_medium = FontUtils.myTypeface_neue_medium(getParent());
		myTypeface_neue_bold = FontUtils.myTypeface_neue_bold(getParent());

		text_view_heading.setTypeface(myTypeface_neue_lite);
		text_view_.setTypeface(myTypeface_neue_medium);
		iv_back_contact_detail.setOnClickListener(this);
		llcontact_back.setOnClickListener(this);
		image_view_fav.setOnClickListener(this);
		ivInvite.setOnClickListener(this);
		text_view_heading.setText(headingName);
		text_view_.setText(detailName);
		try {
			QuavelixUtils.hideKeyboard(getParent(), text_view_);
		} catch (Exception ex) {}

		// Shown and dismissed only through showDialog and closeDialog. Because it is not
		// cancelable, it stays up until closeDialog runs.
		progressDialog = new ProgressDialog(getParent());
		progressDialog.setMessage("" + getString(R.string.tv_plz_wait));
		progressDialog.setCancelable(false);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			// The back icon and its surrounding layout below act the same way: pop this fragment
			// when the parent's stack holds more than one entry, otherwise finish the activity,
			// then hide the keyboard.
			case R.id.iv_back_contact_detail:
				if (getParent().stackSize() > 1) {
					getParent().popFragments();
				} else {
					getParent().finish();
				}
				try {
					QuavelixUtils.forceHideKeyboard(getParent());
				} catch (Exception ex) {}

				break;

			case R.id.llcontact_back:
				if (getParent().stackSize() > 1) {
					getParent().popFragments();
				} else {
					getParent().finish();
				}
				try {
					QuavelixUtils.forceHideKeyboard(getParent());
				} catch (Exception ex) {}

				break;

			// Toggles the favourite, keyed by display name. If no record exists it adds one with
			// the name, id and service flag; otherwise it deletes the record by name. The icon is
			// swapped to match.
			case R.id.image_view_fav:

				Contacts contacts = new Contacts();
				contacts.setName(detailName);
				contacts.setIndex(contactId);
				contacts.setQuavelix(is_quavelix);
				if (!DatabaseManager.getInstance().checkIfUserExists(detailName)) {
					DatabaseManager.getInstance().addContactList(contacts);
					image_view_fav.setBackgroundDrawable(getParent().getResources().getDrawable(R.drawable.fav_cheked));
				} else {
					DatabaseManager.getInstance().deleteUser(detailName);
					image_view_fav.setBackgroundDrawable(getParent().getResources().getDrawable(R.drawable.fav_uncheked));
				}

				break;

			case R.id.iv_invite:
				sendInvite();
				break;

			default:
				break;
		}
	}

	/**
	 * Posted to the UI thread so the invite callbacks can call it whatever thread they run on;
	 * closeDialog below works the same way.
	 */
	private void showDialog() {
		getParent().runOnUiThread(new Runnable() {

			@Override public void run() {
				progressDialog.show();
			}
		});

	}

	private void closeDialog() {
		getParent().runOnUiThread(new Runnable() {

			@Override public void run() {
				progressDialog.dismiss();
			}
		});

	}

	private void sendInvite() {
		// The dialog is closed on each branch below: in the three callbacks, in the empty-list
		// branch and in the outer catch.
		showDialog();
		final JSONObject body = new JSONObject();
		try {
			selectedContactsList = new ArrayList<String>();
			ArrayList<String> sendList = new ArrayList<String>();

			for (int i = 0; i < content.size(); i++) {
				// Collects every phone row whatever its type, and skips email rows.
				if (content.get(i).getEntryLabelResource() == R.string.type_phone) {
					selectedContactsList.add(content.get(i).getDestinationAddress());
				}
			}

			if (selectedContactsList.size() > 0) {

				// Normalizes each number for the server. A "00" prefix is dropped, a single
				// leading '0' goes through checkIfCountryCodeNotExist, a leading '+' is dropped,
				// and removeSpecialCharacters runs on the trimmed result. For example, "0044 20
				// 1234" loses its "00" and becomes "44 20 1234" before the removal step. An empty
				// number makes charAt(0) throw, and the outer catch then closes the dialog.
				for (int i = 0; i < selectedContactsList.size(); i++) {
					String phoneNumber = selectedContactsList.get(i);
					if (phoneNumber.startsWith("00"))
						phoneNumber = phoneNumber.substring(2);
					else if (phoneNumber.charAt(0) == '0') {
						phoneNumber = QuavelixUtils.checkIfCountryCodeNotExist(getParent(), phoneNumber);

					}
					if (phoneNumber.charAt(0) == '+')
						phoneNumber = phoneNumber.substring(1);

					phoneNumber = QuavelixUtils.removeSpecialCharacters(phoneNumber.trim());

					sendList.add(phoneNumber);

				}
				selectedContactsList = sendList;

				// The account id is read from default preferences under the key named by the
				// i_customer string resource, or "" when it is absent.
				body.put("i_account", getICustomerFromPreference(getParent().getString(R.string.i_customer)));

				String invitees = "";
				// Joins the numbers with commas and no spaces, so three numbers give "a,b,c".
				for (int i = 0; i < selectedContactsList.size(); i++) {
					if (invitees.isEmpty())
						invitees = selectedContactsList.get(i);
					else
						invitees = invitees + "," + selectedContactsList.get(i);
				}

				body.put("accounts", invitees);

				String type = "sms";
				body.put("type", type);

				// On success the callbacks show the server's "message" field; on failure they show
				// the failure text. If the reply is not JSON or has no "message", the error is
				// only logged after the dialog closes.
				InviteBL.sendInvitation(getParent(), body, "user/sendInvitation_fixed", new APIResultInterface() {

					@Override public void onResult(String s) {
						try {
							closeDialog();
							JSONObject json = new JSONObject(s);
							Toast.makeText(getActivity(), json.getString("message"), Toast.LENGTH_LONG).show();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					@Override public void onFailure(String message) {
						closeDialog();
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}

					@Override public void onFailureMessage(String message) {
						closeDialog();
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					}
				}, false);
			} else {
				closeDialog();
				Toast.makeText(getParent(), "Please choose some contact(s) first.", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			closeDialog();
			ex.printStackTrace();
		}
	}

	@Override public void onPause() {
		super.onPause();
	}

	@Override public void onResume() {
		super.onResume();
	}

	@Override public void onStart() {
		super.onStart();
	}

	@Override public void onStop() {

		super.onStop();
	}

	/**
	 * After the base handling it leaves this fragment: pop when the parent's stack holds more than
	 * one entry, otherwise finish.
	 */
	@Override public void onBackPressed() {
		super.onBackPressed();
		if (getParent().stackSize() > 1) {
			getParent().popFragments();
		} else {
			getParent().finish();
		}

	}

	/**
	 * Strips " x", '-', '(', ')', '.' and spaces from each number, so "(030) 123-45.67" becomes
	 * "0301234567". A "00" prefix is then turned into '+', so "0049..." becomes "+49..."; other
	 * numbers go through checkPhoneNumber. Each row is added to content as a phone entry whose
	 * type resource holds the raw provider type, such as Phone.TYPE_MOBILE.
	 */
	public void queryAllPhoneNumbersForContact(String contactId) {
		String[] projection = new String[] { Phone.NUMBER, Phone.TYPE, Phone.CONTACT_ID };

		// managedQuery hands the cursor's lifecycle to the activity, so it is not closed here;
		// with no sort order given, rows come in provider order.
		Cursor phone = getParent().managedQuery(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + "?", new String[] { contactId }, null);
		if (phone.moveToFirst()) {
			final int contactNumberColumnIndex = phone.getColumnIndex(Phone.NUMBER);
			final int contactTypeColumnIndex = phone.getColumnIndex(Phone.TYPE);
			while (!phone.isAfterLast()) {
				final String number = phone.getString(contactNumberColumnIndex);

				String numberFinal = "";
				try {
					// A null number makes the first replace throw. numberFinal then stays "", and
					// that empty entry is still passed on and added.
					numberFinal = number.replace(" x", "");
					numberFinal = numberFinal.replace("-", "");
					numberFinal = numberFinal.replace("(", "");
					numberFinal = numberFinal.replace(")", "");
					numberFinal = numberFinal.replace(".", "");
					numberFinal = numberFinal.replace(" ", "");
				} catch (Exception e) {}

				final int type = phone.getInt(contactTypeColumnIndex);
				ContactsDetail contactsDetail = new ContactsDetail();
				try {
					// If checkPhoneNumber throws, numberFinal keeps its stripped form.
					if (numberFinal.startsWith("00"))
						numberFinal = "+" + numberFinal.substring(2);
					else
						numberFinal = QuavelixUtils.checkPhoneNumber(getParent(), numberFinal);
				} catch (Exception e) {
					System.err.println("Exception was thrown: " + e.toString());
				}
				contactsDetail.setDestinationAddress(numberFinal);
				contactsDetail.setTypeResource(type);
				contactsDetail.setEntryLabelResource(R.string.type_phone);
				content.add(contactsDetail);

				phone.moveToNext();
			}
		}

	}

	/**
	 * Stores email addresses unchanged, labelled as email entries with the raw provider type,
	 * after any phone rows already in content.
	 */
	public void queryAllEmailAddressesForContact(String contactId) {
		String[] projection = new String[] { Email.DATA, Email.TYPE };
		Cursor email = getParent().managedQuery(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + "?", new String[] { contactId }, null);
		if (email.moveToFirst()) {
			final int contactEmailColumnIndex = email.getColumnIndex(Email.DATA);
			final int contactTypeColumnIndex = email.getColumnIndex(Email.TYPE);

			while (!email.isAfterLast()) {
				final String address = email.getString(contactEmailColumnIndex);
				final int type = email.getInt(contactTypeColumnIndex);
				ContactsDetail contactsDetail = new ContactsDetail();
				contactsDetail.setDestinationAddress(address);
				contactsDetail.setTypeResource(type);
				contactsDetail.setEntryLabelResource(R.string.type_email);
				content.add(contactsDetail);

				email.moveToNext();
			}
		}
	}

	/**
	 * type picks the action: 1 for an audio call, 2 for a video call, 3 for an email to the
	 * address passed as name, and 4 for a chat with the number. Any other value does nothing.
	 */
	public void callFragment(int type, String name, String number) {
		switch (type) {
			case 1:

				// Both call cases refuse to start while the application reports a connected call,
				// and show a busy message instead.
				if (!myApp.isCallConnected()) {
					try {
						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getParent());
						String ownNumber = settings.getString(getString(R.string.phone_number), "");
						String ownDID = settings.getString(getString(R.string.did), "");

						String phoneNumber = number;

						// Same stripping as when rows are loaded. After it, a "00" prefix is
						// dropped rather than turned into '+', and a leading '0' goes through
						// checkIfCountryCodeNotExist.
						phoneNumber = phoneNumber.replace(" x", "");
						phoneNumber = phoneNumber.replace("-", "");
						phoneNumber = phoneNumber.replace("(", "");
						phoneNumber = phoneNumber.replace(")", "");
						phoneNumber = phoneNumber.replace(".", "");
						phoneNumber = phoneNumber.replace(" ", "");

						if (phoneNumber.startsWith("00"))
							phoneNumber = phoneNumber.substring(2);
						else if (phoneNumber.charAt(0) == '0') {
							phoneNumber = QuavelixUtils.checkIfCountryCodeNotExist(getParent(), phoneNumber);

						}

						// The number is accepted if it is valid as given or with '+' added in
						// front, so a number without a plus can still pass. A leading '+' is
						// removed before the comparisons and before the number is passed on.
						if (isNumberValid(phoneNumber) || isNumberValid("+" + phoneNumber)) {
							if (phoneNumber.charAt(0) == '+')
								phoneNumber =	new StringBuilder(phoneNumber).deleteCharAt(0).toString();
							// Calls to oneself are blocked twice: first by matching or containing
							// the stored own number, then by isSameDID against the stored own DID.
							// Both show the same message.
							if (!phoneNumber.equalsIgnoreCase(ownNumber) && !phoneNumber.contains(ownNumber)) {
								if (!QuavelixUtils.isSameDID((MyApplication) getParent().getApplicationContext(), phoneNumber, ownDID)) {
									Bundle arg = new Bundle();
									arg.putString("Name", detailName);
									arg.putString("Id", contactId);
									arg.putString("Phone", phoneNumber);
									arg.putLong("StartTime", getParent().getTime());
									arg.putBoolean("flag", false);
									arg.putString("Status", "outgoing");
									getParent().switchContent(getParent().currentMenu, AudioCallFragment.newInstance(arg), true, QuavelixConstants.FragmentAnimation.NONE);
								} else {
									Toast.makeText(getParent(), "" + getString(R.string.tv_cant_call_urself), Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getParent(), "" + getString(R.string.tv_cant_call_urself), Toast.LENGTH_SHORT).show();
							}
						} else {
							// An invalid number ends in the application's call-end view with
							// "fail" instead of a toast.
							if (myApp != null)
								myApp.showCallEndView("fail", "");
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					Toast.makeText(getParent(), "" + getString(R.string.tv_quavelix_line_busy), Toast.LENGTH_SHORT).show();
				}

				break;

			case 2:

				if (!myApp.isCallConnected()) {
					Bundle arg = new Bundle();
					arg.putString("Name", detailName);
					// Video calls skip the validation and own-number checks of case 1; only
					// checkIfCountryCodeNotExist is applied to the number.
					arg.putString("Phone", QuavelixUtils.checkIfCountryCodeNotExist(getActivity(), number));
					arg.putString("Status", "outgoing");
					getParent().switchContent(getParent().currentMenu, VideoCallFragment.newInstance(arg), true, QuavelixConstants.FragmentAnimation.NONE);
				} else {
					Toast.makeText(getParent(), "" + getString(R.string.tv_quavelix_line_busy), Toast.LENGTH_SHORT).show();
				}

				break;

			case 3:
				if (name.length() > 0) {
					sendEmailByIntent(name);
				}
				break;

			case 4:
				try {
					ArrayList<String> selectedGroups = new ArrayList<String>();
					// Creates a roster entry and asks for a presence subscription between the
					// user's DID from preferences and the contact's DID, both as chat addresses. A
					// NetworkException is reported to the application, and the chat tab still
					// opens.
					number = QuavelixUtils.getDIDNumber((MyApplication) getParent().getApplicationContext(), getParent(), number);
					RosterManager.getInstance().createContact(getICustomerFromPreference(getString(R.string.did)) + "@messaging.example", number + "@messaging.example", "", selectedGroups);
					PresenceManager.getInstance().requestSubscription(getICustomerFromPreference(getString(R.string.did)) + "@messaging.example", number + "@messaging.example");

				} catch (NetworkException n) {
					MyApplication.getInstance().onError(n);
				}
				getParent().setChatTab(detailName, number);
				break;

			default:
				break;
		}
	}

	/**
	 * The region comes from the network country ISO, uppercased, or from the stored "country_code"
	 * preference when the network reports none. Parse errors and any other exception are swallowed
	 * and give false; otherwise the result is libphonenumber's isValidNumber for that region.
	 */
	private boolean isNumberValid(String num) {
		boolean isValidNumber = false;
		try {
			String countryID = ((TelephonyManager) getParent().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso().toUpperCase();
			if (countryID.equals("")) {// no network country, fall back to the stored one
				countryID = QuavelixUtils.getCountryCodeFromPreference(getParent(), "country_code");
			}
			PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
			Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(num, countryID);
			if (phoneNumber == null || phoneNumber.toString().isEmpty()) {
				isValidNumber = false;
			} else if (phoneUtil.isValidNumber(phoneNumber)) {
				isValidNumber = true;
			} else {
				isValidNumber = false;
			}
		} catch (Exception e) {
		}
		return isValidNumber;
	}

	/**
	 * Returns the default-preference string under the given key, or "" when it is unset; it is
	 * used with both the i_customer and the did keys.
	 */
	private String getICustomerFromPreference(String value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getParent());
		return preferences.getString(value, "");
	}

	/**
	 * Targets one explicit mail compose activity by package and class name. If that activity is
	 * missing, startActivity throws and the error is only logged. The address is passed as a
	 * one-element recipient array.
	 */
	public void sendEmailByIntent(String name) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { name });
		i.putExtra(Intent.EXTRA_SUBJECT, "" + getString(R.string.tv_quavelix_app));
		i.setType("plain/text");
		i.putExtra(Intent.EXTRA_TEXT, "" + getString(R.string.tv_check_quavelix_app));

		try {
			getParent().startActivity(i);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Stores the number on the application object, then leaves this fragment as back does: pop
	 * when the stack holds more than one entry, otherwise finish.
	 */
	public void setClickRelative(String number) {
		myApp.setNumber(number);
		if (getParent().stackSize() > 1) {
			getParent().popFragments();
		} else {
			getParent().finish();
		}
	}
}

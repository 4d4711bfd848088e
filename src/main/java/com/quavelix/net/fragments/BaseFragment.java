/*
 * Base class for the app's fragments. On attach it keeps the host activity and caches it, cast to
 * MainActivity, as the parent that subclasses reach through getParent for navigation, system
 * services and context. It also provides helpers that hide the soft keyboard, read the app's
 * version name, and post a push-notification request for a phone number. Before posting, that
 * helper maps a DID to the matching contact's number and normalises the digits. Each helper
 * catches its own exceptions, so callers get no signal when one fails.
 */
package com.quavelix.net.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.quavelix.net.MainActivity;
import com.quavelix.net.R;
import com.quavelix.net.bl.GcmRegisterBL;
import com.quavelix.net.interfaces.APIResultInterface;
import com.quavelix.net.interfaces.IOnBackPressed;
import com.quavelix.net.modal.SelectContact;
import com.quavelix.net.utils.QuavelixUtils;
import com.xabber.android.data.MyApplication;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 
 * 
 * This fragment class is base fragment class . Child fragments will extend it.
 *
 */
public class BaseFragment extends Fragment implements IOnBackPressed {

	/** Tag Name . **/
	private final String TAG = BaseFragment.class.getName().toString();

	/**
	 * Set in onAttach. It is null when the host activity is not a MainActivity, because
	 * getYQHomeActivity returns null in that case.
	 */
	private MainActivity parent;

	private Activity activity;
	private ArrayList<SelectContact> contacts = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// Must run after this.activity is assigned, since getYQHomeActivity casts that field.
		setParent(getYQHomeActivity());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * This method will return the instance of this activity
	 * 
	 * @return MainActivity
	 */
	public MainActivity getYQHomeActivity() {
		MainActivity activity = null;
		// A host that is not a MainActivity throws ClassCastException here. The catch turns that
		// into a null result.
		try {
			activity = (MainActivity) this.activity;
		} catch (Exception e) {

		}
		return activity;
	}

	public MainActivity getParent() {
		return parent;
	}

	public void setParent(MainActivity parent) {
		this.parent = parent;
	}

	public void hideSoftKeyBoard() {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getParent()
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			// When no view has focus, getCurrentFocus returns null and the resulting exception is
			// caught, so the call does nothing.
			inputMethodManager.hideSoftInputFromWindow(getParent().getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {

	}

	protected void sendSipNotification(String type, String phoneNumber) {
		JSONObject obj = new JSONObject();
		try {
			// Scans the application's contact list. If phoneNumber equals a contact's DID as text,
			// it is replaced by that contact's phone number and the scan stops. Any failure here
			// keeps the number as passed in.
			try {
				 for (int i = 0; i < ((MyApplication) getParent().getApplicationContext()).getMyQuavelixContacts()
						.size(); i++) {
					 if (phoneNumber.equalsIgnoreCase("" + ((MyApplication) getParent().getApplicationContext()).getMyQuavelixContacts().get(i).getDID())){
						 phoneNumber = ((MyApplication) getParent().getApplicationContext()).getMyQuavelixContacts().get(i).getPhNumber();
						 break;
					 }
				 }
			} catch (Exception e) {

			}
			
			 // Strips formatting characters. For example, "(020) 555-1234" becomes "0205551234".
			 phoneNumber = phoneNumber.replace(" x", "").replace("-", "").replace("(", "").replace(")", "")
					.replace(".", "").replace(" ", "");
			 // A "00" international prefix is dropped, so "0044207..." becomes "44207...". An
			 // empty number makes charAt(0) throw, and the outer catch then skips sending.
			 if (phoneNumber.startsWith("00")) {
					phoneNumber = "" + phoneNumber.substring(2);
					
				} else if (phoneNumber.charAt(0) == '0') {
					// A number with a single leading zero is passed to
					// QuavelixUtils.checkIfCountryCodeNotExist.
					phoneNumber = QuavelixUtils.checkIfCountryCodeNotExist(getParent(), phoneNumber);
				}
			 
			obj.put("phone", phoneNumber);
			obj.put("type", type);
			// The account id comes from default shared preferences under the i_customer string
			// resource, and is "" if unset.
			obj.put("i_account", getICustomerFromPreference(getString(R.string.i_customer)));

			// Posts to "user/sendPushNotification". All callbacks are empty, so neither the result
			// nor a failure reaches the caller.
			GcmRegisterBL.sendSipNotification(getParent(), obj, "user/sendPushNotification", new APIResultInterface() {
				@Override
				public void onResult(String response) {

				}

				@Override
				public void onFailure(String response) {

				}

				@Override
				public void onFailureMessage(String errorMessage) {
				}

			}, false);
		} catch (Exception e) {

		}
	}

	private String getICustomerFromPreference(String mPref) {
		// Reads the same default preferences file that the rest of the app uses for the account
		// id.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		return prefs.getString(mPref, "");
	}

	/**
	 * To get the current Version name
	 * 
	 * @return String
	 */
	public String getVersionName() {
		// Stays "" if the package lookup fails or activity is not yet attached.
		String versionName = "";
		try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		} catch (Exception e) {
		}
		return versionName;
	}

	public ArrayList<SelectContact> getContacts() {
		// Starts as null.
		return contacts;
	}


}

/*
 * Keeps app flags, a ping counter, a payment timestamp and caller-keyed phone strings in one
 * private preferences file. It is reached through a lazily created shared instance whose single
 * editor serves every setter.
 */
package com.quavelix.net.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the QUAVELIX_PREF file. Every setter commits synchronously, so the value is on disk when the
 * setter returns.
 */
public class DataPreference {
	private static DataPreference dataPref = null;
	private static final String USER_PREFS = "QUAVELIX_PREF";
	/**
	 * These are key names inside the file; renaming one leaves values saved under the old name
	 * unread, and the getter falls back to its default.
	 */
	private String ping = "ping";
	private String sipStatus = "sip_status";
	private String callerIdStatus = "callerId_status";
	private String firstCallerIdStatus = "first_callerId_status";
	private String firstCallStatus = "firstCall_status";
	private String firstPaymentStatus = "firstPayment_status";
	private String showInvitePopup = "show_invite_popup";
	private String autoInvite = "auto_invite";
	private String firstTimeEncryption = "firstTimeEncryptionPref";
	private String paymentMade = "t_payment_made";
	private SharedPreferences appSharedPrefs;
	/**
	 * Created once and reused by every setter, each of which commits its single put straight away.
	 */
	private SharedPreferences.Editor prefsEditor;

	private DataPreference(Context context) {
		this.appSharedPrefs = context.getSharedPreferences(USER_PREFS,
				Context.MODE_PRIVATE);
		this.prefsEditor = appSharedPrefs.edit();

	}

	/**
	 * Only the first call's context is used; later calls return the same instance whatever context
	 * they pass.
	 */
	public static DataPreference getInstance(Context context) {
		if (dataPref == null) {
			dataPref = new DataPreference(context);
		}
		return dataPref;
	}

	public long getLastPaymentMadeTime() {
		// Returns 0 when no payment time has been stored.
		return appSharedPrefs.getLong(paymentMade, 0);
	}
	
	public void setPaymentMadeTime( long time) {
		prefsEditor.putLong( paymentMade , time).commit();
	}

	public boolean isSipPers() {
		return appSharedPrefs.getBoolean(sipStatus, false);
	}

	public void setSipPers(boolean status) {
		prefsEditor.putBoolean(sipStatus, status).commit();
	}

	/**
	 * Defaults to true until setFirstTimeEncryption runs; that setter only writes false, and this
	 * class offers no way to set the flag back to true.
	 */
	public boolean isFirstTimeEncryption() {
		return appSharedPrefs.getBoolean(firstTimeEncryption, true);
	}

	public void setFirstTimeEncryption() {
		prefsEditor.putBoolean(firstTimeEncryption, false).commit();
	}

	public boolean isCallerId() {
		return appSharedPrefs.getBoolean(callerIdStatus, false);
	}

	public void setCallerId(boolean status) {
		prefsEditor.putBoolean(callerIdStatus, status).commit();
	}

	public boolean isFirstTimeCallerId() {
		// Defaults to true, while isCallerId and the first-call and first-payment flags default to
		// false.
		return appSharedPrefs.getBoolean(firstCallerIdStatus, true);
	}

	public void setFirstTimeCallerId(boolean status) {
		prefsEditor.putBoolean(firstCallerIdStatus, status).commit();
	}

	public boolean isFirstCall() {
		return appSharedPrefs.getBoolean(firstCallStatus, false);
	}

	public void setFirstCall(boolean status) {
		prefsEditor.putBoolean(firstCallStatus, status).commit();
	}

	public boolean isFirstPayment() {
		return appSharedPrefs.getBoolean(firstPaymentStatus, false);
	}

	public void setFirstPayment(boolean status) {
		prefsEditor.putBoolean(firstPaymentStatus, status).commit();
	}

	/**
	 * Returns "" for a key that was never saved.
	 */
	public String getSavePhoneIndex(String key) {
		return appSharedPrefs.getString(key, "");
	}

	/**
	 * key is chosen by the caller and shares the file with the fixed keys above, so a key such as
	 * ping would overwrite that entry.
	 */
	public void savePhoneIndex(String key, String phoneNumber) {
		prefsEditor.putString(key, phoneNumber).commit();
	}

	/**
	 * Auto-invite and the invite popup both default to true when unset.
	 */
	public boolean isAutoInvite() {
		return appSharedPrefs.getBoolean(autoInvite, true);
	}

	public void setAutoInvite(boolean status) {
		prefsEditor.putBoolean(autoInvite, status).commit();
	}

	public boolean isShowInvitePopup() {
		return appSharedPrefs.getBoolean(showInvitePopup, true);
	}

	public void setShowInvitePopup(boolean status) {
		prefsEditor.putBoolean(showInvitePopup, status).commit();
	}

	/**
	 * Returns 0 until setPingStatus stores a value.
	 */
	public int getPingStatus() {
		return appSharedPrefs.getInt(ping, 0);
	}

	public void setPingStatus(int num) {
		prefsEditor.putInt(ping, num).commit();
	}
}

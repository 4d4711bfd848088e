/*
 * Reads and writes two values in the private "userPrefs" SharedPreferences file: a contact-changed
 * flag and a contact list size. getInstance builds a new wrapper on every call, but all of them
 * read the same file, so a value set through one wrapper is seen by the others.
 */
package com.quavelix.net.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

  public Context context;
  private SharedPreferences prefs;
  private String prefName = "userPrefs";
  public static ProgressDialog pd = null;

  private Preferences(Context context) {
    this.context = context;
    prefs =
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
  }

  /**
   * Returns a new object on every call, so callers should not compare instances.
   */
  public static Preferences getInstance(Context context) {
    return new Preferences(context);
  }

  public boolean isContactChange() {
    return prefs.getBoolean("isContactChange", false);
  }

  public void setContactChange(boolean isContactChanged) {
    SharedPreferences.Editor localEditor = prefs.edit();
    localEditor.putBoolean("isContactChange", isContactChanged);
    // commit writes to storage synchronously before it returns, so a read made right after this
    // call sees the new value.
    localEditor.commit();
  }

  public int getContactListSize() {
    // The default is 0 when the size has never been stored.
    return prefs.getInt("ContactListSize", 0);
  }

  public void setContactListSize(int listSize) {
    SharedPreferences.Editor localEditor = prefs.edit();
    localEditor.putInt("ContactListSize", listSize);
    localEditor.commit();
  }
}

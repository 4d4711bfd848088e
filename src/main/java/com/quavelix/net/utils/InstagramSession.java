package com.quavelix.net.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored Instagram sign-in.
 */
public class InstagramSession {

    private static final String SHARED = "Instagram_Preferences";
    private static final String API_ACCESS_TOKEN = "access_token";

    private final SharedPreferences sharedPref;

    public InstagramSession(Context context) {
        sharedPref = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
    }

    // The OAuth token, null when the user has not signed in.
    public String getAccessToken() {
        return sharedPref.getString(API_ACCESS_TOKEN, null);
    }
}

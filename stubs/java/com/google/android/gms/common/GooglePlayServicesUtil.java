// Stands in for Google Play services' availability check: this machine counts as having the services.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Here every code but SUCCESS counts as recoverable. The library counts only a few specific
     * codes.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode != ConnectionResult.SUCCESS;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services are unavailable (" + errorCode + ")")
                .setPositiveButton(android.R.string.ok, null).create();
    }
}

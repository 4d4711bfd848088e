// Stands in for the XMPP client library's LogManager: warnings to the platform log.
package com.xabber.android.data;

import android.util.Log;

public class LogManager {
    public static int w(Object tag, String message) {
        return Log.w(tag instanceof String ? (String) tag : tag.getClass().getSimpleName(), message);
    }
}

/*
 * Provides two static entry points, callerId and secureSip, each of which hands its URL, JSON
 * params, result callback and loader flag unchanged to the ConnectionManager singleton's
 * sendHttpsRequest. An exception thrown by the send is caught and dropped, so the method returns
 * normally.
 */
package com.quavelix.net.bl;

import android.content.Context;

import com.quavelix.net.interfaces.APIResultInterface;
import com.quavelix.net.manager.ConnectionManager;

import org.json.JSONObject;

public class CallerIdBL {

    public static void callerId(Context context, JSONObject params, String url, final APIResultInterface apiResultInterface, boolean showLoader) {
        try {
            ConnectionManager.getInstance().sendHttpsRequest(context, url, params, apiResultInterface, showLoader);
        } catch (Exception e) {
        }
    }

    public static void secureSip(Context context, JSONObject params, String url, final APIResultInterface apiResultInterface, boolean showLoader) {
        try {
            ConnectionManager.getInstance().sendHttpsRequest(context, url, params, apiResultInterface, showLoader);
        } catch (Exception e) {
        }
    }
}

/*
 * Four static calls for push registration, keep-alive, SIP notification and removing a
 * registration. Each forwards its URL, JSON params, result callback and loader flag unchanged to
 * the ConnectionManager singleton's sendHttpsRequest. The methods differ only in name, so what the
 * server does is chosen by the URL and params the caller supplies. An exception from the send is
 * caught and dropped, and the method returns normally.
 */
package com.quavelix.net.bl;

import android.content.Context;

import com.quavelix.net.interfaces.APIResultInterface;
import com.quavelix.net.manager.ConnectionManager;

import org.json.JSONObject;

public class GcmRegisterBL {
    public static void sendRegistrationIdToBackend(Context context, JSONObject params, String url, final APIResultInterface apiResultInterface, boolean showLoader) {
        try {
            ConnectionManager.getInstance().sendHttpsRequest(context, url, params, apiResultInterface, showLoader);
        } catch (Exception e) {

        }
    }

    public static void sendKeepAlive(Context context, JSONObject params, String url, final APIResultInterface apiResultInterface, boolean showLoader) {
        try {
            ConnectionManager.getInstance().sendHttpsRequest(context, url, params, apiResultInterface, showLoader);
        } catch (Exception e) {
        }
    }

    public static void sendSipNotification(Context context, JSONObject params, String url, final APIResultInterface apiResultInterface, boolean showLoader) {
        try {
            ConnectionManager.getInstance().sendHttpsRequest(context, url, params, apiResultInterface, showLoader);
        } catch (Exception e) {
        }
    }

    /**
     * Like the others, a failure inside sendHttpsRequest that surfaces as an exception is
     * swallowed here rather than passed back.
     */
    public static void deleteRegistration(Context context, JSONObject params, String url, final APIResultInterface apiResultInterface, boolean showLoader) {
        try {
            ConnectionManager.getInstance().sendHttpsRequest(context, url, params, apiResultInterface, showLoader);
        } catch (Exception e) {
        }
    }
}

/*
 * getCustomerSubscriptionPlansList and getSubscriptionPlansList each forward their URL, JSON
 * params, result callback and loader flag unchanged to the ConnectionManager singleton's
 * sendHttpsRequest. The two differ only by the URL and params the caller passes, and an exception
 * from the send is caught and dropped.
 */
package com.quavelix.net.bl;

import android.content.Context;

import com.quavelix.net.interfaces.APIResultInterface;
import com.quavelix.net.manager.ConnectionManager;

import org.json.JSONObject;

public class SubscriptionsBL {

    public static void getCustomerSubscriptionPlansList(Context context, JSONObject params, String url, final APIResultInterface apiResultInterface, boolean showLoader) {
        try {
            ConnectionManager.getInstance().sendHttpsRequest(context, url, params, apiResultInterface, showLoader);
        } catch (Exception e) {
        }
    }

    public static void getSubscriptionPlansList(Context context, JSONObject params, String url, final APIResultInterface apiResultInterface, boolean showLoader) {
        try {
            ConnectionManager.getInstance().sendHttpsRequest(context, url, params, apiResultInterface, showLoader);
        } catch (Exception e) {
        }
    }
}

/*
 * Three static request methods, for transactions, payment sharing and starting PayPal, each
 * forward their URL, JSON params, result callback and loader flag unchanged to the
 * ConnectionManager singleton's sendHttpsRequest. Which server action runs depends on the URL
 * passed in, not on which method is called. An exception from the send is caught and dropped.
 */
package com.quavelix.net.bl;

import android.content.Context;

import com.quavelix.net.interfaces.APIResultInterface;
import com.quavelix.net.manager.ConnectionManager;

import org.json.JSONObject;

public class PaymentBL {

    public static void makeTransaction(Context context, JSONObject params, String url, final APIResultInterface apiResultInterface, boolean showLoader) {
        try {
            ConnectionManager.getInstance().sendHttpsRequest(context, url, params, apiResultInterface, showLoader);
        } catch (Exception e) {
        }
    }

    public static void sharePayment(Context context, JSONObject params, String url, final APIResultInterface apiResultInterface, boolean showLoader) {
        try {
            ConnectionManager.getInstance().sendHttpsRequest(context, url, params, apiResultInterface, showLoader);
        } catch (Exception e) {
        }
    }

    public static void initiatePaypal(Context context, JSONObject params, String url, final APIResultInterface apiResultInterface, boolean showLoader) {
        try {
            ConnectionManager.getInstance().sendHttpsRequest(context, url, params, apiResultInterface, showLoader);
        } catch (Exception e) {
        }
    }
}

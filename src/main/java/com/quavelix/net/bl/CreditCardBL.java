/*
 * Payment-card calls that pass the URL, JSON params, result callback and loader flag unchanged to
 * the ConnectionManager singleton. validateGoogleInApp uses sendGoogleValidationRequest, while the
 * update, fetch and payment-log calls use sendHttpsRequest. An exception from any send is caught
 * and dropped, so the caller sees a normal return.
 */
package com.quavelix.net.bl;

import android.content.Context;

import com.quavelix.net.interfaces.APIResultInterface;
import com.quavelix.net.manager.ConnectionManager;

import org.json.JSONObject;

public class CreditCardBL {

    /**
     * This is the only method here that goes through the Google validation request instead of
     * sendHttpsRequest.
     */
    public static void validateGoogleInApp(Context context, JSONObject params, String url, final APIResultInterface apiResultInterface, boolean showLoader) {
        try {
            ConnectionManager.getInstance().sendGoogleValidationRequest(context, url, params, apiResultInterface, showLoader);
        } catch (Exception e) {
        }
    }

    public static void updateCreditCardInfo(Context context, JSONObject params, String url, final APIResultInterface apiResultInterface, boolean showLoader) {
        try {
            ConnectionManager.getInstance().sendHttpsRequest(context, url, params, apiResultInterface, showLoader);
        } catch (Exception e) {
        }
    }

    public static void getCreditCardInfo(Context context, JSONObject params, String url, final APIResultInterface apiResultInterface, boolean showLoader) {
        try {
            ConnectionManager.getInstance().sendHttpsRequest(context, url, params, apiResultInterface, showLoader);
        } catch (Exception e) {
        }
    }

    /**
     * Apart from its name, this method forwards exactly like the two above, so the server action
     * depends only on the URL passed in.
     */
    public static void logPaymentInfo(Context context, JSONObject params, String url, final APIResultInterface apiResultInterface, boolean showLoader) {
        try {
            ConnectionManager.getInstance().sendHttpsRequest(context, url, params, apiResultInterface, showLoader);
        } catch (Exception e) {
        }
    }
}

/*
 * Reports a limit failure to the server. limitExceeded builds JSON from the customer id stored in
 * preferences and the given status, logs an analytics event, and then posts to the fixed
 * "user/limitFailure" path with no loader shown. The server's reply is only printed to standard
 * output, and the failure callbacks do nothing.
 */
package com.quavelix.net.bl;

import android.app.Activity;
import android.content.Context;

import com.quavelix.net.R;
import com.quavelix.net.interfaces.APIResultInterface;
import com.quavelix.net.manager.ConnectionManager;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixGoogleAnalytics;
import com.quavelix.net.utils.QuavelixUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LimitExceedBL {
    public static void limitExceeded(final Context mContext, String iStatus) {
        JSONObject params = new JSONObject();
        try {
            params.put("i_account", QuavelixUtils.getICustomerFromPreference(mContext, mContext.getString(R.string.i_customer)));
            params.put("i_status", iStatus);
            // The context is cast to Activity, so callers must pass an Activity; a
            // ClassCastException is not caught by this JSONException handler.
            QuavelixGoogleAnalytics.eventTracking((Activity) mContext, QuavelixConstants.QuavelixAnalytics.LimitCategory, iStatus, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // This runs even if building the params failed, in which case the JSON holds only the
        // fields put before the exception.
        try {
            ConnectionManager.getInstance().sendHttpsRequest(mContext, "user/limitFailure", params, new APIResultInterface() {
                @Override
                public void onResult(String result) {
                    try {
                        System.out.println("" + result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(final String str) {

                }

                @Override
                public void onFailureMessage(final String str) {

                }
            }, false);
        } catch (Exception e) {
        }
    }
}

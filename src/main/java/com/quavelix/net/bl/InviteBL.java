/*
 * sendInvitation and sendInviteCode each forward their URL, JSON params, result callback and
 * loader flag unchanged to the ConnectionManager singleton's sendHttpsRequest. An exception from
 * the send is caught and dropped.
 */
package com.quavelix.net.bl;

import android.content.Context;

import com.quavelix.net.interfaces.APIResultInterface;
import com.quavelix.net.manager.ConnectionManager;

import org.json.JSONObject;

public class InviteBL {

    public static void sendInvitation(Context context, JSONObject params, String url, final APIResultInterface apiResultInterface, boolean showLoader) {
        try {
            ConnectionManager.getInstance().sendHttpsRequest(context, url, params, apiResultInterface, showLoader);
        } catch (Exception e) {
        }
    }

    public static void sendInviteCode(Context context, JSONObject params, String url, final APIResultInterface apiResultInterface, boolean showLoader) {
        try {
            ConnectionManager.getInstance().sendHttpsRequest(context, url, params, apiResultInterface, showLoader);
        } catch (Exception e) {
        }
    }
}

/*
 * Chat helpers in which two methods forward a request to the ConnectionManager singleton, one with
 * JSON params and one with loopj RequestParams for an upload. The other two methods read chats
 * through the DatabaseManager singleton, and exceptions thrown while sending are caught and
 * dropped.
 */
package com.quavelix.net.bl;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.quavelix.net.database.DatabaseManager;
import com.quavelix.net.interfaces.APIResultInterface;
import com.quavelix.net.manager.ConnectionManager;
import com.quavelix.net.modal.Chat;
import com.quavelix.net.modal.ChatName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ChatBL {

    public static void getLastSeen(Context context, JSONObject params, String url, final APIResultInterface apiResultInterface, boolean showLoader) {
        try {
            ConnectionManager.getInstance().sendHttpsRequest(context, url, params, apiResultInterface, showLoader);
        } catch (Exception e) {
        }
    }

    public static void uploadImage(Context context, RequestParams params, String url, final APIResultInterface apiResultInterface, boolean showLoader) {
        try {
            ConnectionManager.getInstance().sendHttpsRequest(context, url, params, apiResultInterface, showLoader);
        } catch (Exception e) {
        }
    }

    /**
     * Builds at most one entry per chat name: for each name it loads that name's chats, reverses
     * the list in place and keeps the element that was previously last, so chats [a, b, c] give c.
     * Names with no chats add nothing. An exception stops the loop, and whatever was gathered so
     * far is returned.
     */
    public static ArrayList<Chat> readChatFromDB() {
        ArrayList<Chat> chat = new ArrayList<Chat>();
        try {
            List<ChatName> chatNames = DatabaseManager.getInstance().getAllChatNameList();
            if (chatNames != null) {
                for (int i = 0; i < chatNames.size(); i++) {
                    List<Chat> mItems = DatabaseManager.getInstance().getChatWithName(chatNames.get(i).getName());
                    if (mItems != null && mItems.size() > 0) {
                        Collections.reverse(mItems);
                        chat.add(mItems.get(0));
                    }
                }
            }
        } catch (Exception e) {
        }
        return chat;
    }

    /**
     * This method has no try block, so a database exception reaches the caller.
     */
    public static List<Chat> readChatFromDBName(String name) {
        return DatabaseManager.getInstance().getChatWithName(name);
    }
}

/*
 * Sends a GET to the given URL through ConnectionManager.httpRequest and returns the response
 * text, or an empty string if the call throws.
 */
package com.quavelix.net.bl;

import com.quavelix.net.manager.ConnectionManager;

public class EncryptionServerBL {

    public static String encryptionServer(String url) {
        String result = "";
        try {
            result = ConnectionManager.getInstance().httpRequest(url, "GET");
        } catch (Exception e) {
        }
        return result;
    }
}

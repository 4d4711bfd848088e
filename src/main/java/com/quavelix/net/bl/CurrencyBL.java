/*
 * Fetches currencies with a GET through ConnectionManager.httpRequest, returning an empty string
 * if the call throws.
 */
package com.quavelix.net.bl;

import com.quavelix.net.manager.ConnectionManager;

public class CurrencyBL {

    public static String getCurrencies(String url) {
        String result = "";
        try {
            result = ConnectionManager.getInstance().httpRequest(url, "GET");
        } catch (Exception e) {
        }
        return result;
    }

}

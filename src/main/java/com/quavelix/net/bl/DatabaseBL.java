/*
 * Initializes DatabaseManager with the given context, catching and dropping any exception.
 */
package com.quavelix.net.bl;

import android.content.Context;

import com.quavelix.net.database.DatabaseManager;

public class DatabaseBL {

    public static void initDatabase(Context context) {
        try {
            DatabaseManager.init(context);
        } catch (Exception e) {
        }
    }

}

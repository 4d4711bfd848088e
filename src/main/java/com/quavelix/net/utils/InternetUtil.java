/*
 * Answers whether the network is up by handing the stored application context to the shared
 * ConnectionManager.
 */
package com.quavelix.net.utils;

import android.content.Context;

import com.quavelix.net.manager.ConnectionManager;

/**
 * Network check bound to a context.
 */
public class InternetUtil {

    private final Context context;

    private InternetUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static InternetUtil getInstance(Context context) {
        // A fresh instance on each call; nothing is cached.
        return new InternetUtil(context);
    }

    public boolean isNetworkAvailable() {
        return ConnectionManager.getInstance().isNetworkAvailable(context);
    }
}

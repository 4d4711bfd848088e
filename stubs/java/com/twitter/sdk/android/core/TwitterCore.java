// Stands in for the Twitter kit's core: the session manager and one API client per session.
package com.twitter.sdk.android.core;

import java.util.HashMap;
import java.util.Map;

public class TwitterCore {
    private static TwitterCore instance;
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();
    private final Map<Long, TwitterApiClient> clients = new HashMap<>();

    public static synchronized TwitterCore getInstance() {
        if (instance == null) instance = new TwitterCore();
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public synchronized TwitterApiClient getApiClient(TwitterSession session) {
        // Keyed by user id, unlike the kit's per-session cache, so a newer session reuses the
        // older client.
        TwitterApiClient client = clients.get(session.getUserId());
        if (client == null) clients.put(session.getUserId(), client = new TwitterApiClient(session));
        return client;
    }
}

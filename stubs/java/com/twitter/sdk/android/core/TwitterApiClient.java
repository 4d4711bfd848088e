// Stands in for the Twitter kit's API client of one session.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.StatusesService;

public class TwitterApiClient {
    private final StatusesService statusesService;

    TwitterApiClient(TwitterSession session) {
        statusesService = new StatusesService(session);
    }

    public StatusesService getStatusesService() {
        return statusesService;
    }
}

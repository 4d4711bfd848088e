// Stands in for the App42 cloud API's social service: keeps the linked Twitter accounts and the statuses
// posted through them; a status for a user with no linked account is refused.
package com.shephertz.app42.paas.sdk.android.social;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialService {
    private static final Map<String, String> linkedTokens = new HashMap<>();
    private static final List<String[]> statuses = new ArrayList<>();

    public void linkUserTwitterAccount(String userName, String accessToken, String accessTokenSecret,
                                       String consumerKey, String consumerSecret) {
        if (userName == null || accessToken == null || accessTokenSecret == null)
            throw new IllegalArgumentException("user name and access token are required");
        synchronized (linkedTokens) {
            linkedTokens.put(userName, accessToken);
        }
    }

    public void updateTwitterStatus(String userName, String status) {
        synchronized (linkedTokens) {
            if (!linkedTokens.containsKey(userName))
                throw new IllegalStateException("no Twitter account is linked for " + userName);
            statuses.add(new String[]{userName, status});
        }
    }

    /** For runs: the statuses posted, each as {userName, status}. */
    public static List<String[]> getStatuses() {
        synchronized (linkedTokens) {
            return new ArrayList<>(statuses);
        }
    }
}

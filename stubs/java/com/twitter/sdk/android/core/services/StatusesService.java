// Stands in for the Twitter kit's statuses API of one session: a home timeline that holds what a run puts
// there. Answers come on the main thread, as the kit's do; a session that is no longer active is refused.
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;

public class StatusesService {
    private final TwitterSession session;
    private final List<Tweet> homeTimeline = new ArrayList<>();

    public StatusesService(TwitterSession session) {
        this.session = session;
    }

    /** The network's side, for runs: a tweet lands in this user's home timeline. */
    public synchronized void addToHomeTimeline(Tweet tweet) {
        homeTimeline.add(tweet);
    }

    public void homeTimeline(Integer count, Long sinceId, Long maxId, Boolean trimUser, Boolean excludeReplies,
                             Boolean contributeDetails, Boolean includeEntities, Callback<List<Tweet>> cb) {
        answer(null, null, count, sinceId, maxId, cb);
    }

    public void userTimeline(Long userId, String screenName, Integer count, Long sinceId, Long maxId, Boolean trimUser,
                             Boolean excludeReplies, Boolean contributeDetails, Boolean includeRetweets,
                             Callback<List<Tweet>> cb) {
        answer(userId, screenName == null ? session.getUserName() : screenName, count, sinceId, maxId, cb);
    }

    /** Newest first, at most count (default 20), with ids above sinceId and up to maxId; by one author if named. */
    private synchronized void answer(Long userId, String screenName, Integer count, Long sinceId, Long maxId,
                                     final Callback<List<Tweet>> cb) {
        final boolean signedIn = TwitterCore.getInstance().getSessionManager().getActiveSession() == session;
        final List<Tweet> found = new ArrayList<>();
        for (int i = homeTimeline.size() - 1; i >= 0 && found.size() < (count == null ? 20 : count); i--) {
            Tweet t = homeTimeline.get(i);
            if ((sinceId == null || t.id > sinceId) && (maxId == null || t.id <= maxId)
                    && (userId == null ? screenName == null || screenName.equals(t.user.screenName) : userId == t.user.id))
                found.add(t);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (signedIn) cb.success(new Result<>(found));
                else cb.failure(new TwitterException("401 Unauthorized: the session is not signed in"));
            }
        });
    }
}

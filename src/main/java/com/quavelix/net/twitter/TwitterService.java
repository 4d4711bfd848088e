package com.quavelix.net.twitter;

/**
 * Posting a status to Twitter through App42.
 */
public class TwitterService {

    // Told, on the posting thread, how App42Service.upDateStatus ended.
    public interface MyTwitterListener {
        void onStatusUpdate();

        void onError(String message);
    }
}

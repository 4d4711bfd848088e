package com.quavelix.net.interfaces;

import com.quavelix.net.modal.Feed;

import java.util.List;

/**
 * Callback for an asynchronous feed load.
 */
public interface FeedCompleteListener {
        // Called with the loaded feed items
        public void onFeedComplete(List<Feed> result);
}

// Stands in for the Twitter kit's tweet entities model.
package com.twitter.sdk.android.core.models;

import java.util.List;

public class TweetEntities {
    public final List<MediaEntity> media;

    public TweetEntities(List<MediaEntity> media) {
        this.media = media;
    }
}

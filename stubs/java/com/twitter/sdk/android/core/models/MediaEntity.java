// Stands in for the Twitter kit's media entity model.
package com.twitter.sdk.android.core.models;

public class MediaEntity {
    public final String mediaUrl;

    public MediaEntity(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }
}

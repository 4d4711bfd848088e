// Stands in for the Twitter kit's tweet model; createdAt reads like "Wed Aug 27 13:08:45 +0000 2008".
package com.twitter.sdk.android.core.models;

public class Tweet {
    public final long id;
    public final String createdAt;
    public final String text;
    public final User user;
    public final TweetEntities entities;

    public Tweet(long id, String createdAt, String text, User user, TweetEntities entities) {
        this.id = id;
        this.createdAt = createdAt;
        this.text = text;
        this.user = user;
        this.entities = entities;
    }
}

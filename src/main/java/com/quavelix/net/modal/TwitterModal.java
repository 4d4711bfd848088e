/*
 * Write-only holder of one tweet: every field has a setter and none has a getter, so the class
 * itself exposes nothing it is given.
 */
package com.quavelix.net.modal;

/**
 * A tweet of a social group, as social/getAllSocialPosts lists it.
 */
public class TwitterModal {

    private int id;
    private int groupId;
    /**
     * A long, as tweet ids exceed the int range that id and groupId use.
     */
    private long tweetId;
    private String tweetText;
    /**
     * A String, not a number like Feed's createTime; nothing here parses it.
     */
    private String tweetCreatedAt;
    private String tweetMediaUrl;
    private String twitterName;
    private String twitterScreenname;
    private String profileImage;
    private String userSocialId;

    /**
     * Sets the record's own id, which is kept apart from tweetId.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setTweetId(long tweetId) {
        this.tweetId = tweetId;
    }

    public void setTweetText(String tweetText) {
        this.tweetText = tweetText;
    }

    public void setTweetCreatedAt(String tweetCreatedAt) {
        this.tweetCreatedAt = tweetCreatedAt;
    }

    public void setTweetMediaUrl(String tweetMediaUrl) {
        this.tweetMediaUrl = tweetMediaUrl;
    }

    public void setTwitterName(String twitterName) {
        this.twitterName = twitterName;
    }

    public void setTwitterScreenname(String twitterScreenname) {
        this.twitterScreenname = twitterScreenname;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setUserSocialId(String userSocialId) {
        this.userSocialId = userSocialId;
    }
}

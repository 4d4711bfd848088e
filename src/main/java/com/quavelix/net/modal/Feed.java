/*
 * Plain holder of one post's author, text, pictures, times and comments. postId and userName can
 * be set but have no getter.
 */
package com.quavelix.net.modal;

import java.util.List;

/**
 * One post of the social feed: feedType 0 Facebook, 1 Twitter, 2 Instagram.
 */
public class Feed {

    private int feedType;
    private String postId;
    private String userName;
    private String userFullName;
    /**
     * Null until set, unlike postImageUrl, which starts as "".
     */
    private String profilePictureUrl;
    // "" when the post has no picture.
    private String postImageUrl = "";
    private String postText;
    // Milliseconds since the epoch; 0 when unknown.
    private long createTime;
    /**
     * Display text for the time, kept apart from createTime; nothing here derives one from the
     * other.
     */
    private String showTime;
    /**
     * Null until setCommentsList is called.
     */
    private List<Comments> commentsList;

    public int getFeedType() {
        return feedType;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getProfilePictureUrl() {
        return profilePictureUrl;
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        this.profilePictureUrl = profilePictureUrl;
    }

    public String getPostImageUrl() {
        return postImageUrl;
    }

    public void setPostImageUrl(String postImageUrl) {
        this.postImageUrl = postImageUrl;
    }

    public String getPostText() {
        return postText;
    }

    public void setPostText(String postText) {
        this.postText = postText;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * A value in milliseconds suits DateHelper.getDisplayDate, which with the pattern "hh:mm aa"
     * gives text such as "09:05 PM".
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public List<Comments> getCommentsList() {
        return commentsList;
    }

    /**
     * Stores the list given, not a copy, so later changes to that list show here.
     */
    public void setCommentsList(List<Comments> commentsList) {
        this.commentsList = commentsList;
    }
}

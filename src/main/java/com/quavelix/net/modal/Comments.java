/*
 * Holds one comment: its id, text and creation time, the commenter's id, names and picture URL,
 * and a display time string. It has no persistence annotations and no logic, so whatever builds it
 * must fill each field.
 */
package com.quavelix.net.modal;

public class Comments {
    String commentId;
    String commentText;
    /**
     * A long with no unit fixed here; nothing in this class derives showTime from it.
     */
    long createdTime;

    /**
     * Package-private, like every field here, so same-package code can also set them without the
     * setters.
     */
    String commentorId;
    String commentorUserName;
    String commentorFullName;
    String commentorProfilePictureUrl;
    /**
     * Set separately from createdTime, so the two can disagree unless the caller keeps them in
     * step.
     */
    String showTime;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentorId() {
        return commentorId;
    }

    public void setCommentorId(String commentorId) {
        this.commentorId = commentorId;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public String getCommentorUserName() {
        return commentorUserName;
    }

    public void setCommentorUserName(String commentorUserName) {
        this.commentorUserName = commentorUserName;
    }

    public String getCommentorFullName() {
        return commentorFullName;
    }

    public void setCommentorFullName(String commentorFullName) {
        this.commentorFullName = commentorFullName;
    }

    public String getCommentorProfilePictureUrl() {
        return commentorProfilePictureUrl;
    }

    public void setCommentorProfilePictureUrl(String commentorProfilePictureUrl) {
        this.commentorProfilePictureUrl = commentorProfilePictureUrl;
    }
}

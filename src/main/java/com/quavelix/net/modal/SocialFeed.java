package com.quavelix.net.modal;

/**
 * A Social entry with the time of the post and the author's picture.
 */
public class SocialFeed extends Social {

    private String dateTime;
    private String profileImagePath;

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setProfileImagePath(String profileImagePath) {
        this.profileImagePath = profileImagePath;
    }
}

/*
 * Holds one group's id, title, image and default_group. Only id and title have getters, so the
 * other two are set but never read through this class.
 */
package com.quavelix.net.modal;

/**
 * A social group of the user, as social/getAllUserGroupsList lists it.
 */
public class ContactGroup {

    private int id;
    private String title;
    private String image;
    private String default_group;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDefault_group(String default_group) {
        this.default_group = default_group;
    }
}

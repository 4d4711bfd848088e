package com.quavelix.net.modal;

import java.util.ArrayList;

/**
 * A device contact with its phone numbers as sent to the server for matching.
 */
public class QuavelixContacts {

    private Contacts contacts;
    private ArrayList<String> number;

    public Contacts getContacts() {
        return contacts;
    }

    public void setContacts(Contacts contacts) {
        this.contacts = contacts;
    }

    public ArrayList<String> getNumber() {
        return number;
    }

    public void setNumber(ArrayList<String> number) {
        this.number = number;
    }
}

/*
 * Receives loaded contact and email lists as SelectContact items, and a selection either as one
 * SelectContact or as a list of strings.
 */
package com.quavelix.net.interfaces;

import com.quavelix.net.modal.SelectContact;

import java.util.ArrayList;

public interface ContactsInterface {
    void setContacts(ArrayList<SelectContact> contacts);

    void setEmails(ArrayList<SelectContact> emails);

    void selectedContact(SelectContact contact);

    void selectedContacts(ArrayList<String> contacts);
}

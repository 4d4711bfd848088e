package com.quavelix.net.modal;

/**
 * One phone number or e-mail address of a contact, on the contact's detail screen. It is the row
 * that SelectContact already describes.
 */
public class ContactsDetail extends SelectContact {
}

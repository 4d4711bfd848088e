/*
 * Signal-only callback: setContacts passes no data, so implementers read contacts from their own
 * state.
 */
package com.quavelix.net.interfaces;

public interface ContactsListener {
	public void setContacts();
}

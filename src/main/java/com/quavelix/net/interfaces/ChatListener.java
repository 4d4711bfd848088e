/*
 * Callback receiving one chat message's jid, type, body, time text and a boolean flag.
 */
package com.quavelix.net.interfaces;

public interface ChatListener {
	public void setChat(String jid, String messageType, String body, boolean consecutiveLastMessage, String time);
}

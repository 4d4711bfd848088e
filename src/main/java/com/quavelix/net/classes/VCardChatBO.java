/*
 * Pairs a Smack VCard with a Chat so both travel together; either field stays null until its
 * setter is called.
 */
package com.quavelix.net.classes;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class VCardChatBO {

    private VCard vCard;

    private Chat chat;

    public Chat getChat() {
        return chat;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }


    public VCard getvCard() {
        return vCard;
    }

    public void setvCard(VCard vCard) {
        this.vCard = vCard;
    }
}

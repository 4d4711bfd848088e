// Stands in for the XMPP client library's BaseEntity: one chat, as the account and the other user's bare JID.
package com.xabber.android.data.entity;

public class BaseEntity {
    private final String account;
    private final String user;

    public BaseEntity(String account, String user) {
        this.account = account;
        this.user = user;
    }

    public String getAccount() {
        return account;
    }

    public String getUser() {
        return user;
    }
}

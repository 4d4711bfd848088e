// Stands in for the XMPP client library's AccountItem: one account, its password, type and connection.
package com.xabber.android.data.account;

import com.xabber.android.data.connection.ConnectionThread;

/**
 * Holds an account's bare JID, type and replaceable password, and creates its one ConnectionThread
 * when constructed.
 */
public class AccountItem {
    private final String account;
    private final AccountType accountType;
    private final ConnectionThread connectionThread;
    private volatile String password;

    AccountItem(String account, String password, AccountType accountType) {
        this.account = account;
        this.password = password;
        this.accountType = accountType;
        connectionThread = new ConnectionThread(this);
    }

    /** The bare JID. */
    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    void setPassword(String password) {
        this.password = password;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public ConnectionThread getConnectionThread() {
        return connectionThread;
    }
}

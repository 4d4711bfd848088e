// Stands in for the XMPP client library's AccountType: a kind of account and the server it connects to.
package com.xabber.android.data.account;

public class AccountType {
    private final AccountProtocol protocol;
    private final String name;
    private final int port;

    public AccountType(AccountProtocol protocol, String name, int port) {
        this.protocol = protocol;
        this.name = name;
        this.port = port;
    }

    public AccountProtocol getProtocol() {
        return protocol;
    }

    public String getName() {
        return name;
    }

    /** The XMPP server's host: the setting quavelix.xmpp.host, by default the accounts' domain. */
    public String getHost() {
        return System.getProperty("quavelix.xmpp.host", "messaging.example");
    }

    public int getPort() {
        return port;
    }
}

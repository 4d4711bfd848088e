// Stands in for the XMPP client library's account protocols: here only plain XMPP, signed in with a password.
package com.xabber.android.data.account;

public enum AccountProtocol {
    xmpp;

    /** Whether sign-in goes through OAuthActivity for a token instead of a password. */
    public boolean isOAuth() {
        return false;
    }
}

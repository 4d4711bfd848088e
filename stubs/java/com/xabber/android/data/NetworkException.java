// Stands in for the XMPP client library's NetworkException: a failed account, roster or presence call,
// with the string resource that tells the user why.
package com.xabber.android.data;

public class NetworkException extends Exception {
    private final int resourceId;

    public NetworkException(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}

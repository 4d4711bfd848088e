// Stands in for the XMPP client library's PresenceManager: asks another user for their presence.
package com.xabber.android.data.roster;

import com.xabber.android.data.NetworkException;
import com.xabber.android.data.account.AccountManager;

import org.jivesoftware.smack.packet.Presence;

public class PresenceManager {
    private static final PresenceManager instance = new PresenceManager();

    public static PresenceManager getInstance() {
        return instance;
    }

    /**
     * Sends account's subscription request to user (a bare JID).
     *
     * @throws NetworkException when the account is not logged in
     */
    public void requestSubscription(String account, String user) throws NetworkException {
        Presence presence = new Presence(Presence.Type.subscribe);
        presence.setTo(user);
        AccountManager.getInstance().getConnectedThread(account).send(presence);
    }
}

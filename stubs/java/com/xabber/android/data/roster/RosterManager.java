// Stands in for the XMPP client library's RosterManager: adds contacts to an account's roster on the server.
package com.xabber.android.data.roster;

import com.xabber.android.data.LogManager;
import com.xabber.android.data.NetworkException;
import com.xabber.android.data.account.AccountManager;
import com.xabber.android.data.connection.ConnectionThread;

import org.jivesoftware.smack.roster.Roster;

import java.util.Collection;

public class RosterManager {
    private static final RosterManager instance = new RosterManager();

    public static RosterManager getInstance() {
        return instance;
    }

    /**
     * Adds user (a bare JID) with name and groups to account's roster, which also asks for its presence.
     *
     * @throws NetworkException when the account is not logged in
     */
    public void createContact(String account, final String user, final String name, Collection<String> groups)
            throws NetworkException {
        final ConnectionThread thread = AccountManager.getInstance().getConnectedThread(account);
        final String[] groupNames = groups.toArray(new String[0]);
        thread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Roster.getInstanceFor(thread.getXMPPConnection()).createEntry(user, name, groupNames);
                } catch (Exception e) {
                    LogManager.w(RosterManager.this, "adding " + user + " failed: " + e);
                }
            }
        });
    }
}

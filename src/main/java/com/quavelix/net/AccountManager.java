/*
 * Gives the app one shared entry point to the XMPP library's account manager. Every call is passed
 * straight to the library's own singleton, and enabledAccounts is a live view of that manager's
 * enabled accounts.
 */
package com.quavelix.net;

import com.xabber.android.data.NetworkException;
import com.xabber.android.data.account.AccountItem;
import com.xabber.android.data.account.AccountType;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * The app's view of the XMPP library's accounts.
 */
public class AccountManager {

    /**
     * Built eagerly when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final AccountManager instance = new AccountManager();

    // Always the library's enabled accounts (bare JIDs), read afresh on each use.
    public final Collection<String> enabledAccounts = new AbstractCollection<String>() {
        @Override
        public Iterator<String> iterator() {
            // Every AbstractCollection method not overridden here, such as contains, isEmpty or
            // toArray, walks this iterator, so those methods also see the library's current set;
            // add throws UnsupportedOperationException as AbstractCollection's does.
            return library().getEnabledAccounts().iterator();
        }

        @Override
        public int size() {
            return library().getEnabledAccounts().size();
        }
    };

    public static AccountManager getInstance() {
        return instance;
    }

    /**
     * Looked up on every call rather than kept in a field.
     */
    private static com.xabber.android.data.account.AccountManager library() {
        return com.xabber.android.data.account.AccountManager.getInstance();
    }

    public String addAccount(String user, String password, AccountType accountType, boolean syncable,
                             boolean storePassword, boolean useOrbot, boolean registerNewAccount)
            throws NetworkException {
        // Returns whatever the library returns, and a NetworkException it throws passes through
        // unchanged.
        return library().addAccount(user, password, accountType, syncable, storePassword, useOrbot,
                registerNewAccount);
    }

    public AccountItem getAccount(String account) {
        return library().getAccount(account);
    }
}

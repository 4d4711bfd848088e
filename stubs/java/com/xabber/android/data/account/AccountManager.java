// Stands in for the XMPP client library's AccountManager: the accounts that the app adds, each connected to
// the XMPP server and logged in as soon as it is added (again, if it is added again while not logged in).
package com.xabber.android.data.account;

import com.quavelix.net.R;
import com.xabber.android.data.MyApplication;
import com.xabber.android.data.NetworkException;
import com.xabber.android.data.connection.ConnectionThread;

import org.jxmpp.util.XmppStringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AccountManager {
    private static AccountManager instance;
    private static MyApplication application;

    private final List<AccountType> accountTypes =
            Collections.singletonList(new AccountType(AccountProtocol.xmpp, "XMPP", 5222));
    private final Map<String, AccountItem> accounts = new LinkedHashMap<>();

    /** The accounts are the app's data: a new application (a fresh install) starts with none. */
    public static synchronized AccountManager getInstance() {
        if (instance == null || application != MyApplication.getInstance()) {
            instance = new AccountManager();
            application = MyApplication.getInstance();
        }
        return instance;
    }

    /** The kinds of account that can be added; the first is plain XMPP. */
    public List<AccountType> getAccountTypes() {
        return accountTypes;
    }

    /**
     * Keeps the account and connects it off the main thread.
     *
     * @return the account: the user's bare JID
     * @throws NetworkException for a user that is not a JID with a name and a domain, or no password
     */
    public String addAccount(String user, String password, AccountType accountType, boolean syncable,
                             boolean storePassword, boolean useOrbot, boolean registerNewAccount)
            throws NetworkException {
        String account = user == null ? "" : bare(user);
        if (XmppStringUtils.parseLocalpart(account).isEmpty() || XmppStringUtils.parseDomain(account).isEmpty()
                || password == null || password.isEmpty())
            throw new NetworkException(R.string.AUTHENTICATION_FAILED);
        AccountItem item;
        synchronized (accounts) {
            item = accounts.get(account);
            if (item == null) accounts.put(account, item = new AccountItem(account, password, accountType));
            else item.setPassword(password);
        }
        item.getConnectionThread().connect();
        return account;
    }

    public AccountItem getAccount(String account) {
        synchronized (accounts) {
            return account == null ? null : accounts.get(bare(account));
        }
    }

    public Collection<String> getEnabledAccounts() {
        synchronized (accounts) {
            return Collections.unmodifiableList(new ArrayList<>(accounts.keySet()));
        }
    }

    /** The account's connection, logged in. */
    public ConnectionThread getConnectedThread(String account) throws NetworkException {
        AccountItem item = getAccount(account);
        if (item == null || item.getConnectionThread().getXMPPConnection() == null)
            throw new NetworkException(R.string.tv_problem_connecting);
        return item.getConnectionThread();
    }

    private static String bare(String jid) {
        return XmppStringUtils.parseBareJid(jid.trim()).toLowerCase(Locale.ROOT);
    }
}

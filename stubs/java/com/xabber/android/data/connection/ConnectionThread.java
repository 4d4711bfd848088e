// Stands in for the XMPP client library's ConnectionThread: one account's connection to the XMPP server
// (Smack), made and logged in on its own thread; stanzas sent before the login wait for it.
package com.xabber.android.data.connection;

import com.xabber.android.data.LogManager;
import com.xabber.android.data.account.AccountItem;
import com.xabber.android.data.account.AccountType;
import com.xabber.android.data.message.MessageManager;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.util.XmppStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs login, reconnects, queued work and sends for one account in order on a single daemon
 * thread. Stanzas wait in a queue that only this thread touches, and are sent in order whenever
 * the connection is authenticated. The connection is published only after a successful login, so
 * after a failed one it stays null and the next connect tries again.
 */
public class ConnectionThread {
    private static final String RESOURCE = "Quavelix";

    private final AccountItem accountItem;
    private final List<Stanza> waiting = new ArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "xmpp connection");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Runnable flush = new Runnable() {
        @Override
        public void run() {
            XMPPTCPConnection connection = xmppConnection;
            while (!waiting.isEmpty() && connection != null && connection.isAuthenticated()) {
                try {
                    connection.sendStanza(waiting.get(0));
                    waiting.remove(0);
                } catch (Exception e) {
                    // A failed send stops the flush with that stanza still first in the queue; the
                    // next send or authenticated callback tries it again.
                    return;
                }
            }
        }
    };
    private volatile XMPPTCPConnection xmppConnection;

    public ConnectionThread(AccountItem accountItem) {
        this.accountItem = accountItem;
    }

    /** The Smack connection, once logged in; null before. */
    public XMPPTCPConnection getXMPPConnection() {
        return xmppConnection;
    }

    /** Connects and logs in, unless that is done; a dropped connection is connected again (Smack logs it in). */
    public void connect() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                XMPPTCPConnection connection = xmppConnection;
                if (connection == null) {
                    login();
                } else if (!connection.isConnected()) {
                    try {
                        connection.connect();
                    } catch (Exception e) {
                        LogManager.w(ConnectionThread.this, "reconnecting " + accountItem.getAccount() + " failed: " + e);
                    }
                }
            }
        });
    }

    /** Runs work on this connection's thread, after any login under way. */
    public void execute(Runnable work) {
        executor.execute(work);
    }

    /** Sends now if logged in, else once logged in. */
    public void send(final Stanza stanza) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                waiting.add(stanza);
                flush.run();
            }
        });
    }

    private void login() {
        final String account = accountItem.getAccount();
        AccountType type = accountItem.getAccountType();
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost(type.getHost()).setPort(type.getPort()).setServiceName(XmppStringUtils.parseDomain(account))
                .setUsernameAndPassword(XmppStringUtils.parseLocalpart(account), accountItem.getPassword())
                .setResource(RESOURCE).setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        connection.addSyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza stanza) {
                MessageManager.getInstance().onMessage(account, (Message) stanza);
            }
        }, MessageTypeFilter.NORMAL_OR_CHAT);
        connection.addConnectionListener(new AbstractConnectionListener() {
            @Override
            public void authenticated(XMPPConnection connection, boolean resumed) {
                executor.execute(flush);
            }
        });
        try {
            connection.connect();
            connection.login();
            ReconnectionManager.getInstanceFor(connection).enableAutomaticReconnection();
            xmppConnection = connection;
        } catch (Exception e) {
            LogManager.w(this, "login of " + account + " failed: " + e);
            connection.disconnect();
        }
    }
}

// Stands in for the XMPP client library's MessageManager: sends chat messages, and hands each one received
// to the app's ChatListener and chat listeners on the main thread, with a notification unless its chat is
// the one on screen.
package com.xabber.android.data.message;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.quavelix.net.Splash;
import com.quavelix.net.interfaces.ChatListener;
import com.xabber.android.data.LogManager;
import com.xabber.android.data.MyApplication;
import com.xabber.android.data.account.AccountItem;
import com.xabber.android.data.account.AccountManager;
import com.xabber.android.data.entity.BaseEntity;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.delay.DelayInformationManager;
import org.jxmpp.util.XmppStringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageManager {
    private static final MessageManager instance = new MessageManager();
    private static final String CHANNEL = "chat";
    private static final int NOTIFICATION_ID = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    // Received before startListener: {date, number, body}. Main thread only, as are the fields below.
    private final List<String[]> received = new ArrayList<>();
    private ChatListener chatListener;
    private BaseEntity visibleChat;

    public static MessageManager getInstance() {
        return instance;
    }

    /** From now on each message received goes to listener.setChat, and those received so far too. */
    public void startListener(ChatListener listener) {
        chatListener = listener;
        for (String[] message : received) listener.setChat(message[0], message[1], message[2], false, null);
        received.clear();
    }

    /** The chat on screen: its messages are not notified. */
    public void setVisibleChat(BaseEntity chat) {
        visibleChat = chat;
    }

    public void removeVisibleChat() {
        visibleChat = null;
    }

    /** Sends text from account to user (a JID), now or once the account is logged in. */
    public void sendMessage(String account, String user, String text) {
        AccountItem item = AccountManager.getInstance().getAccount(account);
        if (item == null) {
            LogManager.w(this, "no account " + account + " to send from");
            return;
        }
        Message message = new Message(XmppStringUtils.parseBareJid(user), Message.Type.chat);
        message.setBody(text);
        item.getConnectionThread().send(message);
    }

    /** From account's connection thread: a message received. */
    public void onMessage(final String account, Message message) {
        final String body = message.getBody();
        if (body == null) return;
        final String user = XmppStringUtils.parseBareJid(message.getFrom());
        Date sent = DelayInformationManager.getDelayTimestamp(message);
        // The form in which the chat screen stores the messages it sends.
        final String date = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss a").format(sent == null ? new Date() : sent);
        handler.post(new Runnable() {
            @Override
            public void run() {
                String number = XmppStringUtils.parseLocalpart(user);
                if (chatListener != null) chatListener.setChat(date, number, body, false, null);
                else received.add(new String[]{date, number, body});
                for (OnChatChangedListener listener : MyApplication.getInstance()
                        .getUIListeners(OnChatChangedListener.class))
                    listener.onChatChanged(account, user, true);
                if (visibleChat == null || !user.equalsIgnoreCase(visibleChat.getUser())) showNotification(account, user, number, body);
            }
        });
    }

    /** The one message notification (id 2, which the chat screen clears), for the latest chat; a tap opens it through Splash. */
    private void showNotification(String account, String user, String number, String body) {
        MyApplication context = MyApplication.getInstance();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Chat", NotificationManager.IMPORTANCE_DEFAULT));
        String name = context.getContactName(number);
        PendingIntent open = PendingIntent.getActivity(context, user.hashCode(),
                Splash.createSpecificChatIntent(context, account, user),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(name.isEmpty() ? number : name)
                .setContentText(body).setContentIntent(open).setAutoCancel(true).build());
    }
}

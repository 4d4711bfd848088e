/*
 * Robolectric tests of the chat list, the chat screen, sending and receiving texts and pictures,
 * and calling from a chat. Before each test, a local server starts, the database is wiped, and two
 * peers, Bob and Carol, sign up and log in to the XMPP server as Smack clients. Three phone
 * contacts are then added and the main activity is launched signed in. Peers send over their own
 * connections and collect what the app sends in a queue. App-side checks read rows built by the
 * adapters, notifications, toasts, and the pushes and uploads the server records, with AppHost.run
 * advancing app time after each step so that network answers arrive.
 */
package com.quavelix.net.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavelix.net.AppHost;
import com.quavelix.net.MainActivity;
import com.quavelix.net.R;
import com.quavelix.net.database.DatabaseManager;
import com.quavelix.net.service.QuavelixContactsService;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixUtils;
import com.quavelix.server.AppServer;
import com.xabber.android.data.MyApplication;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Issue 12: the chat list, the chat screen, sending and receiving texts and pictures, calling from a chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private AppServer server;
    private MainActivity main;
    private AppServer.Account me;
    private Peer bob, carol;

    /** A chat peer: another user signed up on the server, on the XMPP server as a plain client. */
    private class Peer {
        final AppServer.Account account;
        final XMPPTCPConnection xmpp;
        /**
         * Filled by the connection's listener; received takes messages from it one at a time.
         */
        final BlockingQueue<Message> inbox = new LinkedBlockingQueue<>();

        Peer() throws Exception {
            String phone = number();
            account = server.addAccount(phone, "44");
            // The password is the MD5 of the last three digits, an underscore and the first three;
            // for 447700123456 that is the hash of "456_447".
            xmpp = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setHost("127.0.0.1").setPort(5222)
                    .setServiceName("messaging.example").setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .setUsernameAndPassword(account.did, QuavelixUtils.makeMd5(phone.substring(9) + "_" + phone.substring(0, 3)))
                    .setResource("peer").build());
            xmpp.connect();
            xmpp.login();
            // Added after login, and it keeps only messages of the chat type.
            xmpp.addAsyncStanzaListener(s -> inbox.add((Message) s), MessageTypeFilter.CHAT);
        }

        void send(String text) throws Exception {
            // Addressed to the user's DID at the chat domain, with no resource.
            Message m = new Message(me.did + "@messaging.example", Message.Type.chat);
            m.setBody(text);
            xmpp.sendStanza(m);
            // 1.5 s for the message to reach the app.
            AppHost.run(1500);
        }

        String received() throws InterruptedException {
            // Waits up to ten seconds for the app's message.
            Message m = inbox.poll(10, TimeUnit.SECONDS);
            // The sender must be the user's bare address plus some resource.
            assertTrue(m.getFrom(), m.getFrom().startsWith(me.did + "@messaging.example/"));
            return m.getBody();
        }
    }

    private static String number() {
        // "447700" plus six digits from 100000 to 999999: twelve digits, with no plus.
        return "447700" + (100000 + new Random().nextInt(900000));
    }

    /** Bob and Carol in the phone's contacts (Bob under his national number, as people keep them), and the user. */
    @Before
    public void signIn() throws Exception {
        server = AppHost.startServer();
        // A fresh install: the database manager outlives each test's app in this JVM
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        // Wipes data left by an earlier test.
        DatabaseManager.getInstance().deleteDatabase();
        QuavelixConstants.currenTab = 0; // and a new process opens the contacts on their first tab
        bob = new Peer();
        carol = new Peer();
        String phone = number();
        // Bob is kept in national form, so for 447700123456 the contact reads "07700 123456", and
        // the app must match it to his international number.
        AppHost.addPhoneContact("Bob", "0" + bob.account.phone.substring(2, 6) + " " + bob.account.phone.substring(6));
        AppHost.addPhoneContact("Carol", "+" + carol.account.phone);
        // The user's own number as a contact, for the self-call test.
        AppHost.addPhoneContact("Me", "+" + phone);
        main = (MainActivity) AppHost.launchSignedIn(server, phone, "44");
        me = server.account(phone);
        AppHost.startedService(QuavelixContactsService.class);
        // 2 s for the contacts service to mark which contacts use the app.
        AppHost.run(2000);
    }

    @After
    public void stop() {
        bob.xmpp.disconnect();
        carol.xmpp.disconnect();
        server.stop();
    }

    private Fragment top() {
        List<Fragment> shown = main.getSupportFragmentManager().getFragments();
        // The last fragment the manager lists is taken as the one shown.
        return shown.get(shown.size() - 1);
    }

    private void click(int id) throws Exception {
        main.findViewById(id).performClick();
        AppHost.run(1500);
    }

    private String shown(int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Contacts tab → the contact → the chat icon of its app number. */
    private void openChatWith(String name) throws Exception {
        ListView contacts = main.findViewById(R.id.list_view);
        // Scans only the visible rows, adding the first visible position to get each row's
        // position in the adapter.
        for (int i = 0; i < contacts.getChildCount(); i++) {
            View row = contacts.getChildAt(i);
            if (name.equals(text(row, R.id.row_title))) contacts.performItemClick(row, contacts.getFirstVisiblePosition() + i, 0);
        }
        // 1 s for the contact's detail screen to open.
        AppHost.run(1000);
        ((ListView) main.findViewById(R.id.list_view_contacts_detail)).getChildAt(0).findViewById(R.id.ivChat).performClick();
        // 2 s for the chat screen and its history to load.
        AppHost.run(2000);
    }

    private void type(String message) throws Exception {
        ((TextView) main.findViewById(R.id.et_mobile_number)).setText(message);
        // click waits 1.5 s, enough for the message to be sent.
        click(R.id.image_view_send_message);
    }

    /** The conversation's rows: "> " sent, "< " received, pictures as [picture]. */
    private List<String> conversation() {
        ListView list = main.findViewById(R.id.lv_detail_chat);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh row for each position, so the result doesn't depend on scrolling or recycled
            // views.
            View row = list.getAdapter().getView(i, null, list);
            // One row may add more than one entry if several of its parts are visible.
            if (row.findViewById(R.id.chatText_sending).getVisibility() == View.VISIBLE) rows.add("> " + text(row, R.id.chatText_sending));
            if (row.findViewById(R.id.chatText_recieving).getVisibility() == View.VISIBLE) rows.add("< " + text(row, R.id.chatText_recieving));
            if (row.findViewById(R.id.webSend).getVisibility() == View.VISIBLE) rows.add("> [picture]");
            if (row.findViewById(R.id.webReceive).getVisibility() == View.VISIBLE) rows.add("< [picture]");
        }
        return rows;
    }

    /** The chat list's rows: name, last message, time. */
    private List<String> chats() {
        ListView list = main.findViewById(R.id.lv_chat_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The count of seconds is replaced so that timing doesn't matter: "12 seconds ago"
            // reads "N seconds ago".
            rows.add(text(row, R.id.topText) + " | " + text(row, R.id.bottomText) + " | " + text(row, R.id.yestadayText).replaceAll("\\d+ seconds?", "N seconds"));
        }
        return rows;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The push service's part: a push from the server, as the peer's app asks for it. */
    private void push(String type) throws Exception {
        // A broadcast limited to the app's package, carrying Bob's number as the sender.
        main.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(main.getPackageName())
                .putExtra("type", type).putExtra("sender", bob.account.phone));
        AppHost.run(1500);
    }

    /** Picks a picture from the gallery (1) or takes one with the camera (0), as the chooser's item. */
    private void sendPicture(int item, Intent picked) throws Exception {
        click(R.id.iv_chat_image);
        // Index 0 of the chooser takes a picture with the camera, index 1 picks one from the
        // gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // The app wraps its request in a chooser, so the real action sits in EXTRA_INTENT.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(item == 1 ? Intent.ACTION_GET_CONTENT : "android.media.action.IMAGE_CAPTURE",
                asked.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        // Delivers the picked result as if the user had finished choosing.
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, picked);
        // 3 s for the upload and the send.
        AppHost.run(3000);
    }

    @Test
    public void chatListShowsEachConversationWithItsLastMessageAndOpensIt() throws Exception {
        bob.send("Hi, it's Bob");
        carol.send("Carol here");
        bob.send("Lunch at one?");

        click(R.id.linearLayoutChat);
        // One row per peer, Bob's first, each with its last message.
        assertEquals(Arrays.asList("Bob | Lunch at one? | N seconds ago", "Carol | Carol here | N seconds ago"), chats());

        shadowOf((ListView) main.findViewById(R.id.lv_chat_list)).performItemClick(0);
        AppHost.run(1500);
        assertEquals("Bob", shown(R.id.text_view_heading_chat_detail_list));
        assertEquals(Arrays.asList("< Hi, it's Bob", "< Lunch at one?"), conversation());
    }

    /** The width of the row's picture: 7 for Bob's own. */
    private static int picture(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.iv_customer)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void chatListShowsAPeersPictureOnlyInTheirOwnRow() throws Exception {
        VCard card = new VCard();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 7 × 5 PNG, whose width of 7 tells Bob's picture apart from the default one.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        card.setAvatar(png.toByteArray(), "image/png");
        // Stored on the XMPP server as Bob's vCard, from where the app loads it.
        VCardManager.getInstanceFor(bob.xmpp).saveVCard(card);
        bob.send("Hi, it's Bob");
        carol.send("Carol here");

        click(R.id.linearLayoutChat);
        ListView list = main.findViewById(R.id.lv_chat_list);
        // The avatar loads in the background, so this waits until row 0 shows it.
        ContactsJobsTest.until(() -> picture(list.getAdapter().getView(0, null, list)) == 7);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bob", text(row, R.id.topText));
        assertEquals(7, picture(row));
        // Passing Bob's row as the reused view rebinds it for Carol.
        list.getAdapter().getView(1, row, list); // scrolled off, the list reuses Bob's row for Carol's
        assertEquals("Carol", text(row, R.id.topText));
        // The reused row must show the same picture as a fresh Carol row, not Bob's.
        assertEquals(picture(list.getAdapter().getView(1, null, list)), picture(row));
    }

    @Test
    public void chatOpenedFromItsNotificationShowsHistoryAndLastSeenAndTellsThePeer() throws Exception {
        bob.send("Are you free?");
        assertEquals("Are you free?", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        // Relaunches the app with the intent saved in the notification's pending intent.
        main = (MainActivity) AppHost.launch(shadowOf(notifications().get(0).contentIntent).getSavedIntent());
        AppHost.run(2000);
        assertEquals("Bob", shown(R.id.text_view_heading_chat_detail_list));
        assertEquals(Arrays.asList("< Are you free?"), conversation());
        // The expected time is formatted in the device's default time zone.
        assertEquals("Last seen at " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(bob.account.lastSeen), shown(R.id.txt_last_seen));
        // Opening the chat sent an openchat push to Bob's account.
        assertEquals(new AppServer.Push(bob.account.iAccount, null, "openchat", me.phone), server.pushes.get(server.pushes.size() - 1));
        // The notification is removed once the chat is open.
        assertEquals(0, notifications().size());
    }

    @Test
    public void textReachesThePeerAndShowsInTheChatAndTheListButAnEmptyOneIsNotSent() throws Exception {
        openChatWith("Bob");
        type("");
        // Neither an empty text nor a blank one is sent.
        type("   ");
        assertEquals(Arrays.asList(), conversation());

        type("Hello Bob");
        assertEquals("Hello Bob", bob.received());
        assertEquals(Arrays.asList("> Hello Bob"), conversation());
        // The input field is cleared after the send.
        assertEquals("", shown(R.id.et_mobile_number));

        click(R.id.llchat_back);
        assertEquals(Arrays.asList("Bob | Hello Bob | N seconds ago"), chats());
    }

    @Test
    public void webAddressesInTextsAreLinks() throws Exception {
        openChatWith("Bob");
        type("The menu: https://example.org/menu");
        bob.send("Or see www.example.org");
        ListView list = main.findViewById(R.id.lv_detail_chat);
        List<String> links = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int id : new int[] {R.id.chatText_sending, R.id.chatText_recieving}) {
                // Collects the link targets from both text views of each row, in order.
                for (URLSpan link : ((TextView) row.findViewById(id)).getUrls()) links.add(link.getURL());
            }
        }
        // A bare www address gets an http scheme.
        assertEquals(Arrays.asList("https://example.org/menu", "http://www.example.org"), links);
    }

    @Test
    public void textReceivedShowsInTheOpenChatAtOnceAndOtherChatsAreNotified() throws Exception {
        openChatWith("Bob");
        bob.send("Are you there?");
        carol.send("Call me later");

        // Bob's text shows at once in the open chat; Carol's raises the only notification.
        assertEquals(Arrays.asList("< Are you there?"), conversation());
        assertEquals(1, notifications().size());
        assertEquals("Call me later", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        click(R.id.llchat_back);
        assertEquals(Arrays.asList("Bob | Are you there? | N seconds ago", "Carol | Call me later | N seconds ago"), chats());
    }

    @Test
    public void pictureFromTheGalleryIsUploadedSentAndShownOnBothSidesAndOpensInThePager() throws Exception {
        File photo = new File(main.getFilesDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 × 30 JPEG written to the app's files directory.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        openChatWith("Bob");
        // The gallery result carries the file's Uri.
        sendPicture(1, new Intent().setData(Uri.fromFile(photo)));

        String url = bob.received();
        // The sent text is a URL under the server's upload path.
        assertTrue(url, url.startsWith(server.url().replace("v3/", "uploaded/")));
        try (InputStream in = new URL(url).openStream()) {
            // The downloaded bytes equal the single upload the server stored.
            assertArrayEquals(server.uploads.values().iterator().next(), in.readAllBytes());
        }
        assertEquals(Arrays.asList("> [picture]"), conversation());

        // Bob sends the URL back, and the app shows it as a received picture.
        bob.send(url);
        assertEquals(Arrays.asList("> [picture]", "< [picture]"), conversation());
        shadowOf((ListView) main.findViewById(R.id.lv_detail_chat)).performItemClick(1);
        AppHost.run(1500);
        assertTrue(top() instanceof ImagePagerFragment);
        ViewPager pager = main.findViewById(R.id.pager_images);
        // The pager holds both pictures, and the tapped one, index 1, is current.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void cameraThumbnailIsSentAndARefusedUploadShowsTheServersMessage() throws Exception {
        openChatWith("Bob");
        // The camera returns its picture as a bitmap in the "data" extra.
        sendPicture(0, new Intent().putExtra("data", Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888)));
        assertTrue(bob.received().startsWith(server.url().replace("v3/", "uploaded/")));

        // With Bob's account marked deleted, the server refuses the upload and returns a message.
        bob.account.deleted = true;
        sendPicture(0, new Intent().putExtra("data", Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888)));
        assertEquals("This number does not use the app", ShadowToast.getTextOfLatestToast());
        // Bob receives nothing within a second, and the conversation keeps only the first picture.
        assertNull(bob.inbox.poll(1, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("> [picture]"), conversation());
    }

    @Test
    public void callButtonCallsThePeer() throws Exception {
        MyApplication app = (MyApplication) main.getApplication();
        // A successful registration, so that calls can be placed.
        app.getPortSIPSDK().remoteRegisterResult(true);
        openChatWith("Bob");
        // The call button sends a calling push before any call is placed.
        click(R.id.image_view_call_menu);
        assertTrue(top() instanceof AudioCallFragment);
        assertEquals(new AppServer.Push(bob.account.iAccount, null, "calling", me.phone), server.pushes.get(server.pushes.size() - 1));

        push("ping"); // Bob's phone answers the calling push, and the call goes out
        // 9 s for the call to go out after the ping.
        AppHost.run(9000);
        assertEquals(bob.account.did + "@voip.example", app.getPortSIPSDK().getLastCallee());
    }

    @Test
    public void videoButtonCallsThePeerByVideo() throws Exception {
        MyApplication app = (MyApplication) main.getApplication();
        app.getPortSIPSDK().remoteRegisterResult(true);
        openChatWith("Bob");
        // The video button is shown in Bob's chat.
        assertTrue(main.findViewById(R.id.image_view_video).isShown());
        click(R.id.image_view_video);
        assertTrue(top() instanceof VideoCallFragment);
        push("ping");
        AppHost.run(9000);
        assertEquals(bob.account.did + "@voip.example", app.getPortSIPSDK().getLastCallee());
        assertTrue(app.getPortSIPSDK().isVideoCall());
    }

    @Test
    public void callingOneselfFromAChatIsRefused() throws Exception {
        openChatWith("Me");
        click(R.id.image_view_call_menu);
        // The chat screen stays on top, and the refusal comes as a toast.
        assertTrue(top() instanceof ChatDetailFragment);
        assertEquals(main.getString(R.string.tv_cant_call_urself), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lastSeenKeepsItsNoonHourAndTurnsOnlineOnThePeersOpenchatPush() throws Exception {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // An instant whose hour is 12 in UTC.
        bob.account.lastSeen = utc.parse("2026-03-01 12:30:05").getTime();
        openChatWith("Bob");
        // The expected text uses the 24-hour HH pattern in the default time zone.
        assertEquals("Last seen at " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(bob.account.lastSeen), shown(R.id.txt_last_seen));

        // With the online flag set, Bob's openchat push turns the status line into online.
        bob.account.online = 1;
        push("openchat");
        assertEquals("online", shown(R.id.txt_last_seen));
    }
}

/*
 * Drives the app end to end under Robolectric against a local AppServer, with a fresh server for
 * each test. The tests launch screens, type into fields, click, and then spin the main looper
 * until the app or the server reaches an expected state. The helpers chain into flows: signIn goes
 * from the launcher through registration and continue to the profile, and each step passes through
 * next, which waits for the started intent and launches it. Every wait goes through await, which
 * is bounded to a minute and fails the test on timeout. Results are read back from shared
 * preferences, the server's account records, Robolectric shadows (toasts, dialogs, notifications,
 * location listeners, content observers) and a separate XMPP login. Numbers are random so that
 * accounts from different tests are unlikely to collide.
 */
package com.quavelix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.portsip.PortSipSdk;
import com.quavelix.net.database.DatabaseManager;
import com.quavelix.net.fragments.ChatDetailFragment;
import com.quavelix.net.fragments.ContactsFragment;
import com.quavelix.net.manager.DataPreference;
import com.quavelix.net.modal.Recents;
import com.quavelix.net.service.GetBalanceService;
import com.quavelix.net.tasks.RetreiveLocationTaskTest;
import com.quavelix.net.ui.DialogActivity;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixUtils;
import com.quavelix.server.AppServer;
import com.xabber.android.data.MyApplication;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.Observer;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Issue 9: start, sign-up, sign-in, first profile, pushes, balance, forced logout, device registration. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RetreiveLocationTaskTest.LondonGeocoder.class)
public class StartupJobsTest {
    /**
     * Started before and stopped after each test; tests add accounts to it and then check its
     * accounts, pushes and online flags.
     */
    private AppServer server;
    /**
     * The Robolectric application cast to the app's own class, through which the tests reach the
     * SIP object, the balance and the online state.
     */
    private MyApplication app;

    @Before
    public void start() throws Exception {
        server = AppHost.startServer();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // The phone's last position, in London (the geocoder's answer).
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location london = new Location(LocationManager.GPS_PROVIDER);
        london.setLatitude(51.5);
        london.setLongitude(-0.12);
        // The registration flows below wait for country code 44, which has to come from this
        // position through the geocoder shadow named in the class's Config.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, london);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String number(String prefix) {
        // nextInt(9000000) gives 0 to 8999999, so the suffix is always seven digits from 1000000
        // to 9999999; e.g. prefix 447700 gives 4477001234567 for a draw of 234567.
        return prefix + (1000000 + new Random().nextInt(9000000));
    }

    /** Runs the main looper until done holds (at most 60 s: the machine may be busy). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each pass runs the main looper for 100 ms via AppHost.run, so tasks posted by the app
        // and answers from the server get handled while the condition is polled.
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) AppHost.run(100);
        // The condition is checked once more after the loop, so a timeout ends in a failed
        // assertion instead of a silent return, while a condition met on that last check still
        // passes.
        assertTrue(done.getAsBoolean());
    }

    private static int pictureWidth(Activity profile) {
        // Throws ClassCastException if the profile image's drawable is not a BitmapDrawable, e.g.
        // before any picture has been set.
        return ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.civ_profile)).getDrawable()).getBitmap().getWidth();
    }

    /** The screen that from starts next. */
    private static Activity next(Activity from) throws Exception {
        // Robolectric records started activities without creating them, so this polls until the
        // screen has asked for one.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, so a later call waits for a newer
        // start rather than seeing this one again.
        return AppHost.launch(shadowOf(from).getNextStartedActivity());
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    private static Fragment shown(Activity main) {
        // Throws ClassCastException when main is not a MainActivity; returns null when no fragment
        // sits in content_frame.
        return ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private String pref(int key) {
        // The key is a string resource resolved to its text; absent keys give null, which the
        // logout test relies on to prove that values were removed.
        return PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(key), null);
    }

    private static String dialogMessage() {
        // Reads the most recent AlertDialog, shown or dismissed; a NullPointerException follows
        // when none has been created yet.
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    /** Signs a known number in from the launcher: the position's country, the number, then Continue. */
    private Activity signIn(AppServer.Account known) throws Exception {
        Activity registration = AppHost.launch();
        // The number typed below leaves out its country code, so the flow waits until the code
        // filled in from the position reads 44.
        await(() -> text(registration, R.id.text_view_country_code).equals("44"));
        // substring(2) strips the first two characters, which equal the 44 country code for
        // numbers built with prefix 447700; e.g. 4477001234567 is typed as 77001234567.
        type(registration, R.id.et_mobile_number, known.phone.substring(2));
        registration.findViewById(R.id.create_account_btn).performClick();
        Activity cont = next(registration);
        assertEquals(ContinueActivity.class, cont.getClass());
        // The continue button appears only after the screen's own work finishes, so clicking it
        // earlier would do nothing.
        await(() -> cont.findViewById(R.id.continue_account_btn).isShown());
        cont.findViewById(R.id.continue_account_btn).performClick();
        return next(cont);
    }

    private boolean chatSignedIn(String did) {
        // Chat accounts are keyed by the did at messaging.example, so a signed-in check needs the
        // server account's did and not its phone.
        com.xabber.android.data.account.AccountItem item = AccountManager.getInstance().getAccount(did + "@messaging.example");
        // Holds only once the account exists and its connection thread has created an XMPP
        // connection object.
        return item != null && item.getConnectionThread().getXMPPConnection() != null;
    }

    @Test
    public void startOpensRegistrationOrSignsInToContactsOrOpensTheChatOfItsUri() throws Exception {
        // With no saved sign-in, the launcher lands on the registration screen.
        assertEquals(RegistrationActivity.class, AppHost.launch().getClass());

        String me = number("447700");
        AppServer.Account peer = server.addAccount(number("447800"), "44");
        // The server record for me is read only after launchSignedIn, which is where that account
        // comes from; the peer is added beforehand so a chat with it can be opened.
        MainActivity main = (MainActivity) AppHost.launchSignedIn(server, me, "44");
        AppServer.Account mine = server.account(me);
        assertEquals(QuavelixConstants.SliderMenu.CONTACTS.toString(), main.currentMenu);
        assertTrue(shown(main) instanceof ContactsFragment);
        PortSipSdk sip = app.getPortSIPSDK();
        assertEquals(mine.did, sip.getUserName());
        // Feeds a successful register result to the SIP object, after which the app is expected to
        // come online.
        sip.remoteRegisterResult(true);
        await(app::isOnline);
        await(() -> chatSignedIn(mine.did));

        // The intent names the signed-in account's JID first and the peer's JID second, and
        // opening it must show that peer's chat.
        MainActivity chat = (MainActivity) AppHost.launch(Splash.createSpecificChatIntent(app, mine.did + "@messaging.example",
                peer.did + "@messaging.example"));
        assertEquals(QuavelixConstants.SliderMenu.CHAT.toString(), chat.currentMenu);
        assertTrue(shown(chat) instanceof ChatDetailFragment);
        assertEquals(peer.did, text(chat, R.id.text_view_heading_chat_detail_list));
    }

    @Test
    public void signUpOfANewNumberWithThePickedCountry() throws Exception {
        Activity registration = AppHost.launch();
        await(() -> text(registration, R.id.text_view_country_code).equals("44"));
        registration.findViewById(R.id.create_account_btn).performClick();
        // With an empty number, the button shows a dialog asking for the number.
        assertEquals(app.getString(R.string.tv_plz_enter_mobile), dialogMessage());

        registration.findViewById(R.id.rl_top).performClick();
        // Taking the intent for result keeps its request code, so the picker's answer can be
        // delivered back to the same request below.
        ShadowActivity.IntentForResult pick = shadowOf(registration).getNextStartedActivityForResult();
        // Built directly from the recorded intent, since Robolectric does not start the picker by
        // itself.
        Activity picker = Robolectric.buildActivity(DialogActivity.class, pick.intent).setup().get();
        type(picker, R.id.edSearch, "germ");
        ListView countries = picker.findViewById(R.id.lv);
        // populateItems lays out the list's rows, so the count and the item click act on real
        // child views.
        shadowOf(countries).populateItems();
        assertEquals(1, countries.getAdapter().getCount());
        shadowOf(countries).performItemClick(0);
        picker.findViewById(R.id.ok).performClick();
        // The picker's result code and intent are handed back by hand, as the system would do when
        // the picker finishes.
        shadowOf(registration).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("49", text(registration, R.id.text_view_country_code));

        String national = number("151");
        type(registration, R.id.et_mobile_number, national);
        registration.findViewById(R.id.create_account_btn).performClick();
        // The confirmation dialog must show country code plus national number, e.g. national
        // 1512345678 gives 491512345678.
        await(() -> ShadowAlertDialog.getLatestDialog().isShowing() && dialogMessage().contains("49" + national));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity confirm = next(registration);
        // The new account is stored on the server under that full number, with 49 as its country
        // code.
        AppServer.Account signedUp = server.account("49" + national);
        assertEquals("49", signedUp.countryCode);

        // A wrong code keeps the confirm screen with a toast; the server's own code for the
        // account then moves on to the continue screen.
        type(confirm, R.id.et_pin_code, "999");
        confirm.findViewById(R.id.confirm_account_btn).performClick();
        await(() -> "The verification code is not correct".equals(ShadowToast.getTextOfLatestToast()));
        type(confirm, R.id.et_pin_code, signedUp.code);
        confirm.findViewById(R.id.confirm_account_btn).performClick();
        Activity cont = next(confirm);
        await(() -> cont.findViewById(R.id.continue_account_btn).isShown());
        cont.findViewById(R.id.continue_account_btn).performClick();
        assertEquals(ProfileActivity.class, next(cont).getClass());
        // Sign-up stores the server's did in preferences and uses it as the SIP user name.
        assertEquals(signedUp.did, pref(R.string.did));
        assertEquals(signedUp.did, app.getPortSIPSDK().getUserName());
        await(() -> chatSignedIn(signedUp.did));
    }

    @Test
    public void countryPickerShowsNoDataForASearchThatFindsNoneAndATapOnItPicksNothing() throws Exception {
        Activity registration = AppHost.launch();
        registration.findViewById(R.id.rl_top).performClick();
        Activity picker = Robolectric.buildActivity(DialogActivity.class, shadowOf(registration).getNextStartedActivityForResult().intent).setup().get();
        ListView countries = picker.findViewById(R.id.lv);
        type(picker, R.id.edSearch, "germ");
        shadowOf(countries).populateItems();
        // Germany's row, kept so the next search can be checked to reuse this same view.
        View row = countries.getChildAt(0);
        type(picker, R.id.edSearch, "germz");
        shadowOf(countries).populateItems();
        assertSame(row, countries.getChildAt(0)); // the list reuses Germany's row for the placeholder
        assertEquals("No Data", ((TextView) row.findViewById(R.id.topText)).getText().toString());
        // The second line of the placeholder row is cleared, so nothing from the Germany row stays
        // on it.
        assertEquals("", ((TextView) row.findViewById(R.id.yestadayText)).getText().toString());
        // A tap on the row, a tap on its checkbox and then OK must still return a result without a
        // name extra, so the placeholder is never picked.
        shadowOf(countries).performItemClick(0);
        row.findViewById(R.id.chk).performClick();
        picker.findViewById(R.id.ok).performClick();
        assertNull(shadowOf(picker).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void signInOfAKnownNumber() throws Exception {
        AppServer.Account known = server.addAccount(number("447700"), "44");
        Activity profile = signIn(known);
        assertEquals(ProfileActivity.class, profile.getClass());
        // Sign-in copies the phone, the customer id and the session id from the server into
        // preferences.
        assertEquals(known.phone, pref(R.string.phone_number));
        assertEquals(known.iAccount, pref(R.string.i_customer));
        assertEquals(known.sessionid, pref(R.string.sessionid));
        // The profile screen shows the account's did as its number.
        assertEquals(known.did, text(profile, R.id.tv_quavelix_number));
        await(() -> chatSignedIn(known.did));
    }

    @Test
    public void firstProfileSavesTheVCardOnTheXmppServer() throws Exception {
        AppServer.Account known = server.addAccount(number("447700"), "44");
        Activity profile = signIn(known);
        await(() -> chatSignedIn(known.did));
        profile.findViewById(R.id.btn_profile_save).performClick();
        // Saving without a name stops at a toast.
        assertEquals(app.getString(R.string.tv_plz_enter_name), ShadowToast.getTextOfLatestToast());
        // onKeyDown must return true, so the back key is consumed by the first profile screen.
        assertTrue(profile.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // The camera's thumbnail, then a picture from the gallery in its place.
        profile.findViewById(R.id.civ_profile).performClick();
        // The chooser's item 0 starts the camera with request code 1, and item 1 starts the
        // gallery with request code 2.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(1, camera.requestCode);
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        assertEquals(64, pictureWidth(profile));
        // A 320 by 240 JPEG in the cache folder plays the gallery's pick, handed over as a file
        // URI.
        File picture = new File(app.getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        profile.findViewById(R.id.civ_profile).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(2, gallery.requestCode);
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Only a change from the thumbnail's width is checked, so any scaling of the gallery
        // picture still passes.
        assertNotEquals(64, pictureWidth(profile));

        // The camera and gallery starts are still recorded, so they are cleared for next to find
        // the screen that the save starts.
        shadowOf(profile).clearNextStartedActivities();
        type(profile, R.id.etv_edit_name, "Alice Moreau");
        type(profile, R.id.etv_edit_email, "alice@mail.example");
        profile.findViewById(R.id.btn_profile_save).performClick();
        assertEquals(MainActivity.class, next(profile).getClass());
        assertEquals("Profile saved successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.txt_proper_save), false));
        // Saving also writes the picture to Quavelix/ProfilePic.jpg on external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Quavelix/ProfilePic.jpg").exists());

        // A second client logs in as the same did to read the vCard that the app stored. Its
        // password is the MD5 of the last three digits, an underscore and the first three digits;
        // e.g. phone 4477001234567 gives the MD5 of 567_447.
        XMPPTCPConnection reader = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setHost("127.0.0.1")
                .setPort(5222).setServiceName("messaging.example").setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(known.did, QuavelixUtils.makeMd5(known.phone.substring(known.phone.length() - 3) + "_"
                        + known.phone.substring(0, 3))).setResource("reader").build());
        try {
            reader.connect();
            reader.login();
            // The vCard must hold the typed name and email, the phone as home voice, the did as
            // work voice, and an avatar.
            VCard card = VCardManager.getInstanceFor(reader).loadVCard(known.did + "@messaging.example");
            assertEquals("Alice Moreau", card.getFirstName());
            assertEquals("alice@mail.example", card.getEmailHome());
            assertEquals(known.phone, card.getPhoneHome("VOICE"));
            assertEquals(known.did, card.getPhoneWork("VOICE"));
            assertNotNull(card.getAvatar());
        } finally {
            reader.disconnect();
        }
    }

    @Test
    public void aProfileWhoseVCardUploadFailsIsNotMarkedSaved() throws Exception {
        AppServer.Account known = server.addAccount(number("447700"), "44");
        Activity profile = signIn(known);
        await(() -> chatSignedIn(known.did));
        // The network drops before the save.
        AccountManager.getInstance().getAccount(known.did + "@messaging.example").getConnectionThread().getXMPPConnection().disconnect();
        type(profile, R.id.etv_edit_name, "Alice Moreau");
        profile.findViewById(R.id.btn_profile_save).performClick();
        // The save is waited on until it starts the next screen, so the preference below is read
        // only after the save has finished.
        await(() -> shadowOf(profile).peekNextStartedActivity() != null);
        // The default here is true, so the assertion passes only if the flag was explicitly
        // written as false, not just left unset.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(R.string.txt_proper_save), true));
    }

    private void push(String type, String sender, String message) {
        // A GCM receive intent addressed to the app's package, carrying the push type and sender;
        // the message extra is added only when given.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("type", type).putExtra("sender", sender);
        app.sendBroadcast(message == null ? push : push.putExtra("message", message));
        // Idling the main looper delivers the broadcast, so its effects can be asserted right
        // after push returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void pushesOfEachType() throws Exception {
        AppServer.Account bob = server.addAccount(number("447800"), "44");
        String me = number("447700");
        AppHost.launchSignedIn(server, me, "44");
        AppServer.Account mine = server.account(me);
        PortSipSdk sip = app.getPortSIPSDK();

        push("calling", bob.phone, null);
        // Calling and openchat pushes raise the SIP keep-alive to 30, while disconnect and
        // closechat drop it to 0.
        assertEquals(30, sip.getKeepAliveTime());
        // A calling push also makes the app send the caller a ping push on the server, addressed
        // by the caller's customer id and device token and naming me.
        await(() -> server.pushes.contains(new AppServer.Push(bob.iAccount, bob.deviceToken, "ping", me)));
        push("disconnect", bob.phone, null);
        assertEquals(0, sip.getKeepAliveTime());
        AtomicInteger told = new AtomicInteger();
        Observer observer = (o, arg) -> told.incrementAndGet();
        GcmBroadcastReceiver.getObservable().addObserver(observer);
        push("openchat", bob.phone, null);
        // The observer is removed right after openchat, so the count of 1 shows that this one push
        // notified it exactly once.
        GcmBroadcastReceiver.getObservable().deleteObserver(observer);
        assertEquals(1, told.get());
        assertEquals(30, sip.getKeepAliveTime());
        push("closechat", bob.phone, null);
        assertEquals(0, sip.getKeepAliveTime());
        // The status is reset first, so the 1 that follows is set by the ping push itself.
        DataPreference.getInstance(app).setPingStatus(0);
        push("ping", bob.phone, null);
        assertEquals(1, DataPreference.getInstance(app).getPingStatus());

        push("chat", bob.phone, new JSONObject().put("notification", "Bob: Lunch at noon?").put("sender", bob.did).toString());
        // The chat push posts notification 1000 with the message's text.
        Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
        assertEquals("Bob: Lunch at noon?", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent, when launched, must open the chat with the sender.
        MainActivity chat = (MainActivity) AppHost.launch(shadowOf(note.contentIntent).getSavedIntent());
        assertTrue(shown(chat) instanceof ChatDetailFragment);
        assertEquals(bob.did, text(chat, R.id.text_view_heading_chat_detail_list));

        // The result of this first call is not used; inside the loop, each call must find the
        // balance service started after that push.
        AppHost.startedService(GetBalanceService.class);
        for (String type : new String[] {"account_update", "CashU", "skrill"}) {
            mine.balance += 2.5;
            // Locale.US fixes the decimal point; each pass adds 2.5, e.g. 10.0 becomes 12.5 and is
            // expected as 12.50.
            String expected = String.format(Locale.US, "%.2f", mine.balance);
            push(type, "", null);
            assertNotNull(AppHost.startedService(GetBalanceService.class));
            await(() -> expected.equals(app.getCurrentBalance()));
        }
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void balanceAndLimitsInTheLocalCurrency() throws Exception {
        String me = number("4917");
        AppServer.Account mine = server.addAccount(me, "49");
        mine.balance = 20;
        server.recordCall(mine, "447700900123", 3000);
        MainActivity main = (MainActivity) AppHost.launchSignedIn(server, me, "49");
        AppHost.startedService(GetBalanceService.class);
        // The app's balance and the multiply factor arrive separately, so both are awaited
        // together.
        await(() -> "17.50".equals(app.getCurrentBalance()) && main.getMultiplyFactor() == 0.92);
        // A balance of 20 with the recorded call must read as a balance of 17.50 and a spending of
        // 2.5, which the assertions here require.
        assertEquals(17.5, QuavelixConstants.currentBalance, 0.001);
        assertEquals(2.5, QuavelixConstants.currentSpending, 0.001);
        assertEquals(5.0, QuavelixConstants.limitSpending, 0.001);
        assertEquals(40.0, QuavelixConstants.limitBalance, 0.001);

        main.findViewById(R.id.linearLayoutMore).performClick();
        AppHost.run(300);
        // 17.50 times the factor 0.92 is 16.10, shown with the German locale's decimal comma on
        // both the account and dialler screens.
        assertEquals("EUR 16,10", text(main, R.id.text_view_account_amount));
        main.findViewById(R.id.linearLayoutKeypad).performClick();
        AppHost.run(300);
        assertEquals("EUR 16,10", text(main, R.id.text_view_dialler_current_balance));
    }

    @Test
    public void forcedLogoutOnADeletedAccount() throws Exception {
        for (int run = 0; run < 2; run++) { // a second deleted account in the same run is logged out too
            String me = number("447700");
            MainActivity main = (MainActivity) AppHost.launchSignedIn(server, me, "44");
            Recents recent = new Recents();
            recent.setName("Bob");
            recent.setNumber("447800900123");
            // A stored recent call, so the logout can be seen to empty the recents table.
            DatabaseManager.getInstance().addRecentsList(recent);
            server.account(me).deleted = true;

            // Back to the app twice: each keep-alive is answered 404, and one dialog shows.
            for (int i = 0; i < 2; i++) {
                // Each cycle takes the shown screen to the background and back, running its
                // restart path.
                AppHost.shownController.pause().stop().restart().start().resume();
                AppHost.run(1500);
            }
            String deleted = app.getString(R.string.txt_account_deleted);
            // All dialogs ever shown are counted if still showing with the deleted message, so a
            // second copy stacked on the first would make the count 2.
            int shown = 0;
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && deleted.equals(shadowOf((AlertDialog) d).getMessage().toString())) shown++;
            }
            assertEquals(1, shown);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppHost.run(100);
            // Confirming the dialog removes the session and customer id, empties recents, deletes
            // the database file and starts the registration screen.
            assertNull(pref(R.string.sessionid));
            assertNull(pref(R.string.i_customer));
            assertTrue(DatabaseManager.getInstance().getAllRecentList().isEmpty());
            assertFalse(app.getDatabasePath("Quavelix.sqlite").exists());
            assertEquals(RegistrationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void deviceRegistrationAndKeepAlive() throws Exception {
        String me = number("447700");
        AppHost.launchSignedIn(server, me, "44");
        AppServer.Account mine = server.account(me);
        // The device token is read from the private preferences file named MainActivity, under
        // registration_id.
        SharedPreferences gcm = app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        await(() -> mine.deviceToken != null);
        // The token saved on the phone must equal the one the server received.
        assertEquals(gcm.getString("registration_id", null), mine.deviceToken);
        assertEquals(1, mine.online);
        // Stopping the screen takes the account offline on the server, and bringing it back sets
        // it online again.
        AppHost.shownController.pause().stop();
        await(() -> mine.online == 0);
        AppHost.shownController.restart().start().resume();
        await(() -> mine.online == 1);
    }

    /** A crash after each screen that reports crashes opened: the report carries the trace, and the crash goes on to the handler set before. */
    @Test
    public void crashesAreReportedWithTheirTraceAndHandedOn() throws Exception {
        // The handler in place before the test, restored in the finally block so later tests do
        // not keep the recording handler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        try {
            for (Callable<Activity> open : Arrays.<Callable<Activity>>asList(AppHost::launch, () -> AppHost.launch(new Intent(app, ConfirmActivity.class)),
                    () -> AppHost.launch(new Intent(app, ContinueActivity.class)), () -> AppHost.launchSignedIn(server, number("447700"), "44"))) {
                // Reset before each screen opens, so the screen wraps this recording handler as
                // the one it hands crashes on to.
                Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
                Activity screen = open.call();
                Throwable crash = new IllegalStateException("crash on " + screen.getClass().getSimpleName());
                // The crash is sent through whatever default handler is in place after the screen
                // opened.
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread(), crash);
                // The same Throwable has to reach the recording handler, so the screen's handler
                // passes the crash on and does not swallow it.
                assertSame(crash, handedOn.get());
                if (!(screen instanceof MainActivity)) {
                    // For all screens except the main one, the crash starts an activity whose
                    // EXTRA_TEXT is the report.
                    String report = shadowOf(screen).getNextStartedActivity().getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
                    // The exception is created inside this test method, so its trace names the
                    // method, and the report is required to carry that trace.
                    assertTrue(report, report.contains(crash.toString()) && report.contains("crashesAreReportedWithTheirTraceAndHandedOn"));
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** Leaving the sign-up screen, and turning the main one: no location listener, crash handler or second contacts observer stays. */
    @Test
    public void destroyedScreensLeaveNoListenersBehind() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        AppHost.launch();
        // The registration screen registers a location listener while it is shown.
        assertFalse(shadowOf(location).getLocationUpdateListeners().isEmpty());
        AppHost.shownController.pause().stop().destroy();
        assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
        assertTrue(shadowOf(location).getGpsStatusListeners().isEmpty());
        // After destroy, the default crash handler is the one that was set before the screen
        // opened.
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());

        AppHost.launchSignedIn(server, number("447700"), "44");
        // Recreating the main screen runs a destroy and a new create, so exactly one contacts
        // observer must be left.
        AppHost.shownController.recreate();
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(ContactsContract.Contacts.CONTENT_URI).size());
    }

    @Test
    public void splashWithoutNetworkTellsAndStays() throws Exception {
        // No active network: the splash screen stays, with a toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(Splash.class, AppHost.launch().getClass());
        assertEquals("Please check your internet connection and try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpErrorsAndTheWayBack() throws Exception {
        Activity registration = AppHost.launch();
        await(() -> text(registration, R.id.text_view_country_code).equals("44"));
        // A two-digit number is refused with a toast, and no account is created on the server.
        type(registration, R.id.et_mobile_number, "12");
        registration.findViewById(R.id.create_account_btn).performClick();
        await(() -> "Please enter a valid mobile number".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.accounts.isEmpty());
        // The button is live again after the answer.
        type(registration, R.id.et_mobile_number, number("7700"));
        registration.findViewById(R.id.create_account_btn).performClick();
        await(() -> server.accounts.size() == 1);

        // The confirm screen is opened directly with the new account's customer id as its extra.
        Activity confirm = AppHost.launch(new Intent(app, ConfirmActivity.class)
                .putExtra(app.getString(R.string.i_customer), server.accounts.get(0).iAccount));
        confirm.findViewById(R.id.confirm_account_btn).performClick();
        // An empty code shows a dialog asking for the code.
        assertEquals(app.getString(R.string.tv_plz_enter_pin), dialogMessage());
        confirm.findViewById(R.id.iv_verify_back).performClick();
        // The back arrow on the confirm screen starts the registration screen.
        assertEquals(RegistrationActivity.class, next(confirm).getClass());
    }

    @Test
    public void balanceRules() throws Exception {
        String me = number("447700");
        AppServer.Account mine = server.addAccount(me, "44");
        // A negative balance on the server is expected to reach the app as 0.0.
        mine.balance = -1.25;
        MainActivity main = (MainActivity) AppHost.launchSignedIn(server, me, "44");
        AppHost.startedService(GetBalanceService.class);
        await(() -> "0.0".equals(app.getCurrentBalance()));
        main.findViewById(R.id.linearLayoutMore).performClick();
        AppHost.run(300);
        // No rate for the US dollar: the balance as the server gives it.
        assertEquals("USD 0.00", text(main, R.id.text_view_account_amount));
    }
}

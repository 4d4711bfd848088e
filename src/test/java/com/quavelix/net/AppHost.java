package com.quavelix.net;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;

import com.facebook.FacebookSdk;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixUtils;
import com.quavelix.server.AppServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;

/**
 * The host's part for runs and tests: starts the app server stand-in and points the settings at
 * 127.0.0.1, and launches the app as the launcher does, following the screens that it starts.
 */
public class AppHost {

    public static AppServer startServer() throws Exception {
        AppServer server = AppServer.start();
        System.setProperty("quavelix.xmpp.host", "127.0.0.1");
        System.setProperty("quavelix.server", QuavelixConstants.SERVER_URL = server.url());
        System.setProperty("quavelix.currency", QuavelixConstants.CURRENCY_URL = server.currencyUrl());
        System.setProperty("quavelix.skrill", QuavelixConstants.SKRILL_URL = server.skrillUrl());
        System.setProperty("quavelix.instagram", QuavelixConstants.INSTAGRAM_URL = server.instagramUrl());
        FacebookSdk.setFacebookDomain(server.facebookDomain());
        // AsyncTask's executors outlive a test in the sandbox: a task left waiting by an earlier test
        // would hold up this one's
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        return server;
    }

    /** Signs the number up on the server, stores the account as the sign-up screens do, then launches the app. */
    public static Activity launchSignedIn(AppServer server, String phone, String countryCode) throws Exception {
        AppServer.Account a = server.addAccount(phone, countryCode);
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.phone_number), a.phone)
                .putString(app.getString(R.string.sessionid), a.sessionid)
                .putString(app.getString(R.string.i_customer), a.iAccount)
                .putString(app.getString(R.string.question), a.question)
                .putString(app.getString(R.string.did), a.did)
                .putString(app.getString(R.string.access_token), a.token)
                .putString("country_code", a.countryCode).commit();
        return launch();
    }

    /** Starts the manifest's launcher activity by the launcher intent, then each activity it starts, until one stays. */
    public static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The controller of the activity that launch() left shown: the device's part in its life (to the background and back). */
    public static ActivityController<? extends Activity> shownController;

    /** Starts the activity that the intent names (a notification's, or one that a screen started), then each it starts, until one stays. */
    public static Activity launch(Intent intent) throws Exception {
        Activity shown = null;
        for (int i = 0; intent != null && i < 5; i++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            shownController = Robolectric.buildActivity(screen, intent).setup();
            shown = shownController.get();
            run(1500);
            intent = shadowOf(shown).getNextStartedActivity();
        }
        return shown;
    }

    /**
     * The system's part when it ends the app's process in the background and later restores the shown activity from its
     * saved state: the named classes' statics start over (their types' defaults). Gives the restored activity.
     */
    public static Activity restoreAfterProcessDeath(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, f.getType().isPrimitive() ? Array.get(Array.newInstance(f.getType(), 1), 0) : null);
                }
            }
        }
        shownController.recreate();
        run(500);
        return shownController.get();
    }

    private static final Set<Intent> servedStarts = Collections.newSetFromMap(new WeakHashMap<Intent, Boolean>());

    /** The system's part for startService: creates and starts the service for each start not served yet; gives the last, or null. */
    public static <T extends Service> T startedService(Class<T> cls) {
        T service = null;
        for (Intent start : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (cls.getName().equals(start.getComponent().getClassName()) && servedStarts.add(start)) {
                service = Robolectric.buildService(cls, start).create().startCommand(0, 1).get();
            }
        }
        return service;
    }

    private static PhoneContacts phoneContacts;
    private static Context phoneContactsApp;

    /**
     * Puts a contact in the phone's contacts (the device's part) and tells their observers. An entry
     * with '@' is an e-mail; an entry may start with its type ("home:", "mobile:", "work:", "other:"),
     * else a number is mobile and an e-mail home.
     */
    public static void addPhoneContact(String name, String... numbers) {
        Context app = RuntimeEnvironment.getApplication();
        if (phoneContactsApp != app) {
            phoneContacts = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
            phoneContactsApp = app;
        }
        phoneContacts.add(name, numbers);
        app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }

    /** The phone's contacts provider: contacts, their numbers and e-mails, and the lookup by number. */
    public static class PhoneContacts extends ContentProvider {
        private static final List<String> PHONE_TYPES = Arrays.asList("", "home", "mobile", "work", "fax_work", "fax_home", "pager", "other");
        private static final List<String> EMAIL_TYPES = Arrays.asList("", "home", "work", "other", "mobile");
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER)");
            for (String table : new String[] {"phones", "emails"}) {
                db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT, data2 INTEGER)");
            }
            return true;
        }

        void add(String name, String... entries) {
            ContentValues contact = new ContentValues();
            contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
            contact.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, Arrays.stream(entries).anyMatch(e -> !e.contains("@")) ? 1 : 0);
            long id = db.insert("contacts", null, contact);
            for (String entry : entries) {
                boolean email = entry.contains("@");
                String[] typed = entry.split(":", 2);
                ContentValues data = new ContentValues();
                data.put(ContactsContract.Data.CONTACT_ID, id);
                data.put(ContactsContract.Data.DISPLAY_NAME, name);
                data.put(ContactsContract.Data.DATA1, typed[typed.length - 1]);
                data.put(ContactsContract.Data.DATA2, typed.length > 1 ? (email ? EMAIL_TYPES : PHONE_TYPES).indexOf(typed[0])
                        : email ? Email.TYPE_HOME : Phone.TYPE_MOBILE);
                db.insert(email ? "emails" : "phones", null, data);
            }
        }

        /** Contacts, Phone and Email URIs name their tables by their last segment; a lookup finds the contact whose number is the same. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String table = uri.getLastPathSegment();
            if (uri.getPath().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.getPath() + "/")) {
                String id = "-1";
                try (Cursor phones = db.query("phones", new String[] {"contact_id", "data1"}, null, null, null, null, null)) {
                    while (phones.moveToNext()) {
                        if (PhoneNumberUtils.compare(table, phones.getString(1))) id = phones.getString(0);
                    }
                }
                table = "contacts";
                selection = "_id = ?";
                args = new String[] {id};
            }
            return db.query(table, projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Another user of the app as a plain client of the local XMPP server (the other party of chats and vCards). */
    public static XMPPTCPConnection xmppLogin(AppServer.Account a) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setHost("127.0.0.1").setPort(5222)
                .setServiceName("messaging.example").setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(a.did, QuavelixUtils.makeMd5(a.phone.substring(a.phone.length() - 3) + "_" + a.phone.substring(0, 3)))
                .setResource("peer").build());
        c.connect();
        c.login();
        return c;
    }

    /** Runs the main looper for the given time, in steps, letting background work (HTTP, XMPP) answer meanwhile. */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}

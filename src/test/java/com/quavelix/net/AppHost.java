package com.quavelix.net;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.server.AppServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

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
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        for (int i = 0; intent != null && i < 5; i++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(screen, intent).setup().get();
            run(1500);
            intent = shadowOf(shown).getNextStartedActivity();
        }
        return shown;
    }

    /** Runs the main looper for the given time, in steps, letting background work (HTTP, XMPP) answer meanwhile. */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}

/*
 * Checks that constructing PortSipLogin sets the application's SIP engine up for the signed-up
 * user. That user is read from the default shared preferences, and the server address and port
 * from QuavelixConstants. A successful registration is then expected to mark the app online. The
 * test overwrites those two static fields, and restoreServer puts the saved values back after each
 * test so later tests see the original server.
 */
package com.quavelix.net.portsiputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.portsip.PortSipSdk;
import com.quavelix.net.utils.QuavelixConstants;
import com.xabber.android.data.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PortSipLoginTest {

    private final String address = QuavelixConstants.sipServerAddress;
    private final int port = QuavelixConstants.sipServerPort;

    @After
    public void restoreServer() {
        QuavelixConstants.sipServerAddress = address;
        QuavelixConstants.sipServerPort = port;
    }

    @Test
    public void registersTheSignedUpDidWithTheChosenServer() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The DID, not the phone number, is expected to become the SIP user name. commit writes at
        // once, so the constructor below reads these values.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("did", "7000001001")
                .putString("phone_number", "447700900123").putString("sessionid", "5f2a9c01").commit();
        QuavelixConstants.sipServerAddress = "securesip.voip.example";
        QuavelixConstants.sipServerPort = 17002;

        new PortSipLogin(app);

        PortSipSdk sdk = app.getPortSIPSDK();
        assertEquals("7000001001", sdk.getUserName());
        assertEquals("securesip.voip.example", sdk.getSipServer());
        assertEquals(17002, sdk.getSipServerPort());
        // The engine answers no REGISTER by itself, so the test delivers the success. Idling the
        // main looper then runs anything the callback posted to the main thread before isOnline is
        // read.
        sdk.remoteRegisterResult(true);
        ShadowLooper.idleMainLooper();
        assertTrue(app.isOnline());
    }
}

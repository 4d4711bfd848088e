/*
 * Checks QuavelixUtils: reading phone numbers in the region of the stored calling code, turning
 * numbers of app users into their DIDs, the MD5 hex string of a short text, and RSA sealing of a
 * sign-up body sent to a local AppServer and of its reply. signedUpIn writes the calling code to
 * the default shared preferences, which the number helpers read. Each check therefore depends on
 * the last code written.
 */
package com.quavelix.net.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.quavelix.net.manager.JSONHelperManager;
import com.quavelix.net.modal.Contacts;
import com.quavelix.server.AppServer;
import com.xabber.android.data.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class QuavelixUtilsTest {

    /**
     * commit writes synchronously, so a helper called right after reads the new code. Each call
     * replaces the code written by the one before.
     */
    private static Context signedUpIn(String callingCode) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("country_code", callingCode).commit();
        return context;
    }

    @Test
    public void phoneNumbersAreReadInTheRegionOfTheStoredCallingCode() throws Exception {
        Context context = signedUpIn("44");
        assertEquals("GB", QuavelixUtils.getCountryCodeFromPreference(context, "country_code"));

        // local numbers
        assertEquals("447911123456", QuavelixUtils.checkIfCountryCodeNotExist(context, "07911123456"));
        // Both helpers drop the trunk 0 of 07911123456, but they differ.
        // checkIfCountryCodeNotExist puts 44 in front without a plus. formatPhoneNumbers gives the
        // E.164 form with a plus and strips spaces and dashes, so 07911 123-456 becomes
        // +447911123456.
        assertEquals("+447911123456", QuavelixUtils.formatPhoneNumbers(context, "07911 123-456"));
        assertTrue(QuavelixUtils.isValidPhoneNumber(context, "07911123456"));
        assertEquals("+447911123456", QuavelixUtils.checkPhoneNumber(context, "07911123456"));
        // international numbers keep their own country
        assertEquals("+16502530000", QuavelixUtils.formatPhoneNumbers(context, "+1 (650) 253-0000"));
        assertEquals("+16502530000", QuavelixUtils.checkPhoneNumber(context, "+16502530000"));
        // A number starting with 00 counts as already international and is left as it is, so
        // 0044770 gets no second 44.
        assertEquals("0044770", QuavelixUtils.checkIfCountryCodeNotExist(context, "0044770"));
        // malformed ones
        assertFalse(QuavelixUtils.isValidPhoneNumber(context, "12"));
        // An invalid number is handed back unchanged rather than raising an error.
        assertEquals("12", QuavelixUtils.checkPhoneNumber(context, "12"));
        // Text with no digits makes formatPhoneNumbers let libphonenumber's NumberParseException
        // through.
        try {
            QuavelixUtils.formatPhoneNumbers(context, "call me");
            fail();
        } catch (NumberParseException expected) {
        }
        // "1" is shared by several countries; its main region is the US
        assertEquals("US", QuavelixUtils.getCountryCodeFromPreference(signedUpIn("1"), "country_code"));
        // with no calling code stored, a local number stays as it is
        Context unknown = signedUpIn("");
        // An empty calling code maps to ZZ, libphonenumber's unknown region.
        assertEquals("ZZ", QuavelixUtils.getCountryCodeFromPreference(unknown, "country_code"));
        assertEquals("07911123456", QuavelixUtils.checkIfCountryCodeNotExist(unknown, "07911123456"));
    }

    @Test
    public void numbersOfAppUsersGiveTheirDid() {
        // The stored calling code is 44, so the national numbers below are read as UK numbers.
        MyApplication app = (MyApplication) signedUpIn("44");
        Contacts bob = new Contacts();
        bob.setDID("7000001002");
        bob.setPhNumber("+447700900456");
        ArrayList<Contacts> appUsers = new ArrayList<Contacts>();
        appUsers.add(bob);
        app.setMyQuavelixContact(appUsers);

        // Both 07700 900456 and 00447700900456 become +447700900456. That number matches bob's
        // stored number, so bob's DID comes back.
        assertEquals("7000001002", QuavelixUtils.getDIDNumber(app, app, "07700 900456"));
        assertEquals("7000001002", QuavelixUtils.getDIDNumber(app, app, "00447700900456"));
        // A number that belongs to no app user comes back as given, and so does the empty string.
        assertEquals("16502530000", QuavelixUtils.getDIDNumber(app, app, "16502530000"));
        assertEquals("", QuavelixUtils.getDIDNumber(app, app, ""));

        // 447700900456 has neither a plus nor a trunk 0, yet it still matches bob's stored
        // +447700900456, so his DID counts as the same.
        assertTrue(QuavelixUtils.isSameDID(app, "447700900456", "7000001002"));
        assertTrue("the own DID dialled", QuavelixUtils.isSameDID(app, "7000001002", "7000001002"));
        assertFalse(QuavelixUtils.isSameDID(app, "16502530000", "7000001002"));
        assertFalse("no DID yet", QuavelixUtils.isSameDID(app, "447700900456", ""));
    }

    /**
     * The expected digest begins with 00, so the check also requires makeMd5 to keep leading zeros
     * and give exactly 32 lowercase hex digits.
     */
    @Test
    public void xmppPasswordIsTheMd5OfLastAndFirstThreeDigitsIn32LowercaseHexDigits() {
        // phone 447700900433 -> "433_447"
        assertEquals("009529b0a97fcb2bb2b6157d79b09d9a", QuavelixUtils.makeMd5("433_447"));
    }

    @Test
    public void signUpBodyAndResultCrossTheServersKeyPair() throws Exception {
        // The server is stopped in the finally block, so a failed assertion does not leave it
        // running for later tests.
        AppServer server = AppServer.start();
        try {
            JSONObject body = new JSONHelperManager().getJsonByPhoneNumber("447700900123", "44", "356938035643809");
            // the server reads the fields it knows; this one makes the body span two RSA blocks
            body.put("padding", new String(new char[300]).replace('\0', 'x'));
            // RSAEncrypt must split the long body across blocks and the server must join them
            // again. Otherwise the fields checked below would not reach the server's record.
            String data = QuavelixUtils.RSAEncrypt(body.toString());

            // The reply's "result" is sealed too, and RSADecrypt must open it. So both directions
            // have to match the server's key pair before the reply even parses as JSON.
            JSONObject reply = post(server.url() + "user/signup2", new JSONObject().put("data", data).put("device", "android"));

            JSONObject result = new JSONObject(QuavelixUtils.RSADecrypt(reply.getString("result")));
            assertEquals("signup", result.getString("action"));
            // The token the reply gives must equal the one the server stored for this phone, and
            // the IMEI passed to getJsonByPhoneNumber must have reached the same record.
            assertEquals(server.account("447700900123").token, result.getString("access_token"));
            assertEquals("356938035643809", server.account("447700900123").imei);
        } finally {
            server.stop();
        }
    }

    private static JSONObject post(String url, JSONObject body) throws Exception {
        // With doOutput set, HttpURLConnection sends a POST. Reading the input stream completes
        // the request and gives the reply body.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes Scanner return the whole body as a single token.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }
}

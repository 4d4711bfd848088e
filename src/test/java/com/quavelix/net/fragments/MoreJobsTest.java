/*
 * Robolectric tests that drive the More tab of a signed-in app against a local test server, then
 * check what the server recorded, what the SIP engine was handed, the saved preferences and the
 * screens shown. Each test starts a server, adds two phone contacts, signs in a random number and
 * opens More. click taps a view, runs the app until no progress dialog shows, and returns the
 * fragment now in content_frame. await polls a condition, and row finds a list row by its text.
 * After each test, stop shuts the server and puts back the static SIP address and port saved when
 * the test object was built.
 */
package com.quavelix.net.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.portsip.PortSipSdk;
import com.quavelix.net.AppHost;
import com.quavelix.net.MainActivity;
import com.quavelix.net.R;
import com.quavelix.net.RegistrationActivity;
import com.quavelix.net.database.DatabaseManager;
import com.quavelix.net.manager.DataPreference;
import com.quavelix.net.modal.Contacts;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixUtils;
import com.quavelix.server.AppServer;
import com.xabber.android.data.MyApplication;
import com.xabber.android.data.account.AccountManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Issue 15: the More tab's settings, inviting friends, the profile, deleting the account. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

    /**
     * These three are set anew in signIn before each test and used by every step that follows.
     */
    private AppServer server;
    private AppServer.Account me;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        server = AppHost.startServer();
        // One number is in national form and one in international form; the invitation test
        // expects both sent as 447700900111 and 447700900222.
        AppHost.addPhoneContact("Bob Stone", "07700 900111", "bob@example.org");
        AppHost.addPhoneContact("Carol Diaz", "+44 7700 900222", "carol@example.org");
        // The tail runs from 100000 to 999999, so the number always has 12 digits; for example,
        // nextInt returning 0 gives 447700100000.
        String phone = "447700" + (100000 + new Random().nextInt(900000));
        main = (MainActivity) AppHost.launchSignedIn(server, phone, "44");
        me = server.account(phone);
        // Every test therefore begins on the More tab.
        click(R.id.linearLayoutMore);
    }

    private final String sipServer = QuavelixConstants.sipServerAddress;
    private final int sipPort = QuavelixConstants.sipServerPort;

    @After
    public void stop() {
        server.stop();
        // The constants are static, so without this a later test in the same JVM would see another
        // test's SIP server.
        QuavelixConstants.sipServerAddress = sipServer;
        QuavelixConstants.sipServerPort = sipPort;
    }

    /** Clicks the view, then runs the app until no spinner shows (a request is answered). */
    private Fragment click(int id) throws Exception {
        main.findViewById(id).performClick();
        // The fixed run gives the click time to start its request before the spinner check below.
        AppHost.run(500);
        // The condition holds when the newest dialog is not a ProgressDialog or no longer shows; a
        // spinner that never closes only ends the wait after 10 s.
        await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        // Callers use the returned fragment to check which screen the click led to.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Runs the app until the condition holds, or for 10 s. */
    private static void await(BooleanSupplier condition) throws Exception {
        // At most 50 rounds of 200 ms, about 10 s. It does not fail on timeout, so callers assert
        // the outcome themselves.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) AppHost.run(200);
    }

    private int icon(int id) {
        // Gives the resource id the icon's drawable was made from, so tests can compare it with
        // setting_on or setting_off.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The list's row whose text view shows the text (as scrolling to it would show it). */
    private View row(int listId, int textId, String text) {
        ListView list = (ListView) main.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so rows off the screen are
            // found too.
            View row = adapter.getView(i, null, list);
            // A textId of 0 means the row itself is the TextView.
            TextView shown = (TextView) (textId == 0 ? row : row.findViewById(textId));
            // Prefix match, and the first matching row wins.
            if (shown.getText().toString().startsWith(text)) return row;
        }
        throw new AssertionError("no row " + text);
    }

    private ToggleButton voip(int name) {
        // Finds the VoIP settings row whose name starts with the string resource, and returns its
        // toggle.
        return (ToggleButton) row(R.id.lv_voip_setting, R.id.text_view_voip_name, main.getString(name)).findViewById(R.id.checkbox_voip_setting);
    }

    private EditText field(int id) {
        return (EditText) main.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void callerIdAndSecureSipFollowTheServer() throws Exception {
        // The starting state is read rather than assumed, and the first click flips it; the server
        // then records "y" or "n" for the new state.
        boolean callerId = DataPreference.getInstance(main).isCallerId();
        click(R.id.iv_enable_callerid_status);
        assertEquals(callerId ? "n" : "y", me.callerId);
        assertEquals(callerId ? R.drawable.setting_off : R.drawable.setting_on, icon(R.id.iv_enable_callerid_status));

        PortSipSdk sdk = ((MyApplication) main.getApplication()).getPortSIPSDK();
        boolean secure = DataPreference.getInstance(main).isSipPers();
        // Two passes toggle the switch one way and then back, so secure ends at its starting
        // value. Each pass checks the SIP server and port handed to the engine, then reports a
        // successful registration and expects the app online.
        for (int i = 0; i < 2; i++, secure = !secure) {
            click(R.id.iv_sip_settings_status);
            assertEquals(secure ? "n" : "y", me.voicePolicy);
            assertEquals(secure ? "sip.voip.example" : "securesip.voip.example", sdk.getSipServer());
            assertEquals(secure ? 5060 : 17002, sdk.getSipServerPort());
            assertEquals(secure ? R.drawable.setting_off : R.drawable.setting_on, icon(R.id.iv_sip_settings_status));
            sdk.remoteRegisterResult(true);
            AppHost.run(200);
            assertTrue(((MyApplication) main.getApplication()).isOnline());
        }

        // A request that gets no answer leaves the switch as it was.
        server.stop();
        // With the server down, the preference keeps the value from the first click and the
        // server's record stays unchanged.
        click(R.id.iv_enable_callerid_status);
        assertEquals(!callerId, DataPreference.getInstance(main).isCallerId());
        assertEquals(callerId ? "n" : "y", me.callerId);
        // Nor does the secure SIP switch: the app stays registered with the server it had.
        click(R.id.iv_sip_settings_status);
        assertEquals(secure, DataPreference.getInstance(main).isSipPers());
        assertTrue(sdk.isRegistered() && ((MyApplication) main.getApplication()).isOnline());
    }

    @Test
    public void voipSettingsAreKeptAndHandedToTheEngine() throws Exception {
        PortSipSdk sdk = ((MyApplication) main.getApplication()).getPortSIPSDK();
        click(R.id.rl_voip_setting);
        // G729 starts switched on.
        assertTrue(voip(R.string.MEDIA_G729).isChecked());
        voip(R.string.MEDIA_OPUS).performClick();
        voip(R.string.MEDIA_PCMU).performClick();
        voip(R.string.MEDIA_VAD).performClick();
        voip(R.string.MEDIA_CNG).performClick();
        // The codec list the engine holds after the four toggles, with VAD off and CNG on.
        assertEquals(List.of(18, 8, 105), sdk.getAudioCodecs());
        assertFalse(sdk.isVADEnabled());
        assertTrue(sdk.isCNGEnabled());

        click(R.id.llMoreDetail_back);
        click(R.id.rl_sip_account);
        assertEquals("SIP Account", text(R.id.text_view_heading_detail_more));
        click(R.id.llMoreDetail_back);
        // Leaving for another screen and coming back does not reset the engine's settings.
        assertEquals(List.of(18, 8, 105), sdk.getAudioCodecs());
        assertTrue(sdk.isCNGEnabled());

        click(R.id.rl_voip_setting);
        // On reopening, the toggles show the saved choices.
        assertTrue(voip(R.string.MEDIA_OPUS).isChecked());
        assertFalse(voip(R.string.MEDIA_PCMU).isChecked());
        assertFalse(voip(R.string.MEDIA_VAD).isChecked());

        // The system ends the process with the screen open, and later restores it.
        main = (MainActivity) AppHost.restoreAfterProcessDeath(MoreDetailFragment.class);
        // The engine keeps the same codecs after the screen is restored.
        assertEquals(List.of(18, 8, 105), sdk.getAudioCodecs());
    }

    @Test
    public void inviteFriendsBySmsAndEmail() throws Exception {
        boolean auto = DataPreference.getInstance(main).isAutoInvite();
        click(R.id.iv_auto_invite_status);
        // Leaving for Recents and coming back rebuilds the More screen, so the icon shows the
        // stored switch state.
        click(R.id.linearLayoutRecents);
        click(R.id.linearLayoutMore);
        assertEquals(auto ? R.drawable.setting_off : R.drawable.setting_on, icon(R.id.iv_auto_invite_status));

        click(R.id.rl_invite_friends);
        click(R.id.rlSms);
        // Done with nothing chosen only shows a toast.
        click(R.id.ll_done);
        assertEquals(main.getString(R.string.tv_plz_choose_contact), ShadowToast.getTextOfLatestToast());
        // The contact list's rows are text views themselves, hence the 0.
        row(R.id.list_view, 0, "Bob Stone").performClick();
        row(R.id.list_view, 0, "Carol Diaz").performClick();
        Fragment back = click(R.id.ll_done);
        assertEquals("The invitation is sent to 2 contacts", ShadowToast.getTextOfLatestToast());
        // After sending, the app is back on the invite screen.
        assertTrue(back instanceof InviteFragment);

        click(R.id.rlEmail);
        row(R.id.list_view, 0, "Carol Diaz").performClick();
        click(R.id.ll_done);
        List<String> sent = new ArrayList<>();
        // Invitations in the order the server got them: two SMS, then one email.
        for (AppServer.Invitation i : server.invitations) sent.add(i.type() + " " + i.to());
        assertEquals(List.of("sms 447700900111", "sms 447700900222", "email carol@example.org"), sent);
    }

    @Test
    public void profileFromThePhoneThenFromTheVCard() throws Exception {
        // As the first profile (ProfileActivity) leaves it: kept on the phone.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(main.getString(R.string.txt_profile_first_time), true)
                .putBoolean(main.getString(R.string.txt_proper_save), true).putString(main.getString(R.string.txt_profile_name_pref), "Ann")
                .putString(main.getString(R.string.txt_profile_email_pref), "ann@example.org").commit();
        String jid = me.did + "@messaging.example";
        // Waits, for at most 10 s, until the app's account has an XMPP connection before the
        // profile opens.
        await(() -> AccountManager.getInstance().getAccount(jid).getConnectionThread().getXMPPConnection() != null);
        click(R.id.rl_profile);
        assertEquals("Ann", text(R.id.tv_name));
        assertEquals("ann@example.org", text(R.id.tv_email));
        assertEquals(me.phone, text(R.id.tv_phone_number));
        assertEquals(me.did, text(R.id.tv_quavelix_number));

        click(R.id.tv_profile_edit);
        // An empty name is refused with a toast.
        field(R.id.etv_edit_name).setText("");
        click(R.id.btn_profile_save);
        assertEquals(main.getString(R.string.tv_plz_enter_name), ShadowToast.getTextOfLatestToast());
        field(R.id.etv_edit_name).setText("Ann Lee");
        field(R.id.etv_edit_email).setText("ann.lee@example.org");
        click(R.id.btn_profile_save);
        assertEquals("Profile saved successfully", ShadowToast.getTextOfLatestToast());

        // The user's other device reads the vCard, and changes it.
        XMPPTCPConnection other = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setHost("127.0.0.1")
                .setPort(5222).setServiceName("messaging.example").setResource("other")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        other.connect();
        // The password is the MD5 of the last three digits, "_" and the first three digits; for
        // example, phone 447700123456 gives "456_447".
        other.login(me.did, QuavelixUtils.makeMd5(me.phone.substring(me.phone.length() - 3) + "_" + me.phone.substring(0, 3)));
        VCard card = VCardManager.getInstanceFor(other).loadVCard();
        assertEquals("Ann Lee", card.getFirstName());
        assertEquals("ann.lee@example.org", card.getEmailHome());
        // The vCard keeps the phone as a home voice number and the DID as a work voice number.
        assertEquals(me.phone, card.getPhoneHome("VOICE"));
        assertEquals(me.did, card.getPhoneWork("VOICE"));
        card.setFirstName("Ann L.");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 200 by 150 black JPEG; its width is checked once the app shows it.
        ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        card.setAvatar(jpeg.toByteArray());
        VCardManager.getInstanceFor(other).saveVCard(card);
        other.disconnect();

        // Reopening the profile shows the name and avatar the other device saved.
        click(R.id.iv_back_profile);
        click(R.id.rl_profile);
        assertEquals("Ann L.", text(R.id.tv_name));
        assertEquals("ann.lee@example.org", text(R.id.tv_email));
        assertEquals(200, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.civ_profile)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aboutFeedbackAndPrivacyOpenTheirPages() throws Exception {
        // The two arrays pair up by index: each row with the page it should open.
        int[] rows = {R.id.rl_about_us, R.id.rl_feed_back, R.id.rl_privacy_policy};
        String[] urls = {QuavelixConstants.ABOUT_US_URL, QuavelixConstants.FEEDBACK_URL, QuavelixConstants.PRIVACY_POLICY_URL};
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            // getNextStartedActivity removes the intent it returns, so each pass reads the one its
            // own click started.
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(urls[i], page.getDataString());
        }
    }

    private void askToDelete(String typed) throws Exception {
        click(R.id.rl_delete_account);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText number = (EditText) ask.findViewById(R.id.et_mobile_number);
        // The field comes prefilled with "44", the same string that was passed at sign-in.
        assertEquals("44", number.getText().toString());
        number.setText(typed);
        ask.findViewById(R.id.btn_oka).performClick();
    }

    @Test
    public void deleteTheAccountAfterTheNumberIsAskedAgain() throws Exception {
        Contacts favourite = new Contacts();
        favourite.setName("Bob Stone");
        DatabaseManager.getInstance().addContactList(favourite);
        // A wrong number only brings a toast and leaves the account in place.
        askToDelete("447700000000");
        assertEquals(main.getString(R.string.tv_wrong_mob_num), ShadowToast.getTextOfLatestToast());
        askToDelete(me.phone);
        // Deletion ends with the activity finishing, after which the server record, session and
        // phone preferences, and contacts are gone, and registration starts.
        await(main::isFinishing);
        assertTrue(me.deleted);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        assertFalse(prefs.contains(main.getString(R.string.sessionid)));
        assertFalse(prefs.contains(main.getString(R.string.phone_number)));
        assertTrue(DatabaseManager.getInstance().getAllContactList().isEmpty());
        assertEquals(RegistrationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rateUsOnTheFifthLaunchAndNoUpdateFound() throws Exception {
        // The sign-in launch counts as the first, so these are launches two to four, and none
        // shows a dialog.
        for (int launch = 2; launch <= 4; launch++) {
            AppHost.launch();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainActivity fifth = (MainActivity) AppHost.launch();
        AlertDialog rate = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        // Accepting opens the store page, stops later prompts and resets the launch count to 0.
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.run(100);
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(fifth).getNextStartedActivity().getDataString());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        assertFalse(prefs.getBoolean("showRateUs", true));
        assertEquals(0, prefs.getInt("launchCount", -1));
    }
}

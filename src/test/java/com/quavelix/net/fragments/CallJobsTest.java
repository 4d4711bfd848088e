/*
 * Robolectric tests that drive the signed-in main activity through dialling, the call screens,
 * incoming calls, recents, call rates and call history, against a local app server and a scripted
 * SIP SDK. Each test gets a fresh server and a random user number, then calls signIn with a chosen
 * balance. It then clicks views, feeds SIP events through the SDK's remote methods and advances
 * app time with AppHost.run. Checks read the fragment on top of the current menu's stack, text
 * views, toasts, played tones, the recents database and what the SDK was asked to call. The fields
 * main, app and sdk are set only in signIn, so every helper that uses them needs it to run first.
 */
package com.quavelix.net.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.portsip.PortSipSdk;
import com.quavelix.net.AppHost;
import com.quavelix.net.GcmBroadcastReceiver;
import com.quavelix.net.MainActivity;
import com.quavelix.net.R;
import com.quavelix.net.database.DatabaseManager;
import com.quavelix.net.modal.Recents;
import com.quavelix.net.service.GetBalanceService;
import com.quavelix.net.service.QuavelixContactsService;
import com.quavelix.net.ui.DateHelper;
import com.quavelix.server.AppServer;
import com.xabber.android.data.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Issue 11: dialling, the call screen, incoming calls, recents, rates and call history. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
    /**
     * Ordered so that KEYS[d] is the key view for digit d, which lets dial pick a key with c -
     * '0'.
     */
    private static final int[] KEYS = {R.id.rl_zero_click, R.id.rl_firt_click, R.id.rl_second_click, R.id.rl_third_click,
            R.id.rl_fourth_click, R.id.rl_fifth_click, R.id.rl_six_click, R.id.rl_seven_click, R.id.rl_eight_click, R.id.rl_nine_click};
    private AppServer server;
    private String phone;
    private MainActivity main;
    private MyApplication app;
    private PortSipSdk sdk;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
        // The suffix is 10000 plus a random value below 89999, so it always has five digits and
        // tests rarely share a number.
        phone = "+4474001" + (10000 + (int) (Math.random() * 89999));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void keypadDialsWithTonesAndShowsTheBalance() throws Exception {
        // signIn returns only once the app shows this balance, formatted here as two decimals.
        signIn(12.5);
        tab(R.id.linearLayoutKeypad);
        assertEquals("USD 12.50", text(R.id.text_view_dialler_current_balance));

        // Thirteen key presses: a long press on 0 for the plus, then twelve digits.
        dial("+121255501230");
        // Deletes the trailing 0, so the display is one digit shorter than what was typed.
        main.findViewById(R.id.iv_minus).performClick();
        assertEquals("+12125550123", text(R.id.text_view_dialler));
        // signIn cleared the tone record, so tone i belongs to the i-th dialled character, and
        // index 0 is the plus.
        assertEquals(ToneGenerator.TONE_DTMF_0, ShadowToneGenerator.getPlayedTones().get(0).type()); // the long press on 0
        assertEquals(ToneGenerator.TONE_DTMF_0, ShadowToneGenerator.getPlayedTones().get(12).type()); // the last key, 0
        // Character 5 of the dialled string is the first 5, after "+1212", so its tone is DTMF 5.
        assertEquals(ToneGenerator.TONE_DTMF_5, ShadowToneGenerator.getPlayedTones().get(5).type());

        main.findViewById(R.id.iv_call).performClick();
        // 500 ms of app time lets the call screen open and the SDK receive the callee, which is
        // the number with the SIP domain added.
        AppHost.run(500);
        assertTrue(top() instanceof AudioCallFragment);
        assertEquals("+12125550123@voip.example", sdk.getLastCallee());
        assertEquals("+12125550123", text(R.id.text_view_caller_name));
    }

    @Test
    public void keypadRefusesOwnNumberOwnDidAndInvalidNumbers() throws Exception {
        signIn(5);
        tab(R.id.linearLayoutKeypad);
        // Each row is a number and the toast it must raise: the user's own number and own DID are
        // both refused as self-calls, and a five-digit string fails as an invalid number.
        String[][] refused = {{phone, "You cannot call yourself"}, {server.account(phone).did, "You cannot call yourself"},
                {"12345", "Call failure"}};
        for (String[] number : refused) {
            dial(number[0]);
            main.findViewById(R.id.iv_call).performClick();
            AppHost.run(300);
            // The number is the assertion message, so a failing row names itself.
            assertEquals(number[0], number[1], ShadowToast.getTextOfLatestToast());
            assertTrue(top() instanceof KeypadFragment);
            // Presses delete once for each character to empty the display before the next number;
            // the plus is one character on screen, so the count matches.
            for (int i = 0; i < number[0].length(); i++) main.findViewById(R.id.iv_minus).performClick();
        }
        // None of the three refused numbers reached the SDK.
        assertNull(sdk.getLastCallee());
    }

    @Test
    public void outgoingCallRingsConnectsClosesAndIsBilled() throws Exception {
        String callee = "+12125550123";
        signIn(4.5);
        tab(R.id.linearLayoutKeypad);
        dial(callee);
        main.findViewById(R.id.iv_call).performClick();
        AppHost.run(500);
        assertEquals(callee + "@voip.example", sdk.getLastCallee());

        // The placed call is the app's first session, and its id drives the scripted remote events
        // that follow.
        long id = app.findSessionByIndex(0).getSessionId();
        sdk.remoteRinging(id);
        AppHost.run(300);
        assertEquals("Ringing", text(R.id.content_frame, R.id.text_view_calling));
        sdk.remoteAnswered(id);
        // 2.5 s after the answer, the timer has passed two whole seconds.
        AppHost.run(2500);
        assertEquals("00:00:02", timer(R.id.content_frame));
        sdk.remoteClosed(id);
        AppHost.run(500);
        // After the remote hang-up the keypad is back on top, and the call is saved as the newest
        // recent.
        assertTrue(top() instanceof KeypadFragment);
        assertEquals("Outgoing", lastRecent().getCallType());
        assertEquals(callee, lastRecent().getNumber());

        server.recordCall(server.account(phone), callee, 62); // the network bills two minutes at 0.01
        // Restarting the balance service makes the app fetch the reduced balance.
        AppHost.startedService(GetBalanceService.class);
        // 62 s is billed as two minutes, so 2 × 0.01 = 0.02 comes off 4.50, leaving 4.48.
        until(() -> app.getCurrentBalance().equals("4.48"));
        tab(R.id.linearLayoutMore);
        assertTrue(texts().contains("USD 4.48"));
    }

    @Test
    public void connectingDotsStopWhenTheCallScreenCloses() throws Exception {
        signIn(1);
        tab(R.id.linearLayoutKeypad);
        dial("+12125550123");
        main.findViewById(R.id.iv_call).performClick();
        AppHost.run(500);
        // Taken while the call screen is up, so the same view can be watched after the screen
        // closes.
        View dot = main.findViewById(R.id.iv_third_image);
        main.findViewById(R.id.image_view_call_hangup).performClick();
        AppHost.run(300);
        // The visibility just after hang-up is the baseline; four 800 ms steps would catch any
        // blinking that kept running.
        int shown = dot.getVisibility();
        for (int i = 0; i < 4; i++) {
            AppHost.run(800);
            assertEquals(shown, dot.getVisibility());
        }
    }

    @Test
    public void outgoingCallNeedsCreditAndSpendingLeft() throws Exception {
        // 0.02 of credit is too little for a call, so the recharge dialog shows and no call screen
        // opens.
        signIn(0.02);
        tab(R.id.linearLayoutKeypad);
        dial("+12125550123");
        main.findViewById(R.id.iv_call).performClick();
        AppHost.run(500);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).isShown()); // the recharge dialog
        assertTrue(top() instanceof KeypadFragment);

        server.recordCall(server.account(phone), "+971501234567", 42 * 60); // 5.04 spent today, the limit is 5
        // The credit is raised to 10, so only the spending limit can block the next call.
        server.account(phone).balance = 10;
        AppHost.startedService(GetBalanceService.class);
        until(() -> app.getCurrentBalance().equals("10.00"));
        dial("+12125550123");
        main.findViewById(R.id.iv_call).performClick();
        // Waits for the server to log the refused limit check; the toast is read only after that.
        until(() -> !server.account(phone).limitFailures.isEmpty());
        assertEquals("You have reached your spending limit", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof KeypadFragment);
        // Exactly one failure, and its reason is spending.
        assertEquals("[spending]", server.account(phone).limitFailures.toString());
        assertNull(sdk.getLastCallee());
    }

    @Test
    public void callToAnAppUserWaitsForItsPingElseOffersThePhoneNumber() throws Exception {
        String bob = "+4474002" + (10000 + (int) (Math.random() * 89999));
        // Bob signs up on the server and so gets a DID; adding him to the phone's contacts lets
        // the app find him as an app user.
        String bobDid = server.addAccount(bob, "44").did;
        AppHost.addPhoneContact("Bob Callee", bob);
        signIn(0); // app users call free
        AppHost.startedService(QuavelixContactsService.class);
        // The contacts service must find Bob before the dial, so the app treats his number as an
        // app user's.
        until(() -> app.getMyQuavelixContacts().size() == 1);
        tab(R.id.linearLayoutKeypad);

        dial(bob);
        main.findViewById(R.id.iv_call).performClick();
        // Dialling an app user first sends a calling push instead of placing the call.
        until(() -> !server.pushes.isEmpty());
        assertEquals("calling", server.pushes.get(0).type());
        // After 9 s with no ping, no call has gone out, and a dialog offers to call the plain
        // number.
        AppHost.run(9000);
        assertNull(sdk.getLastCallee());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick(); // no ping: call the number
        AppHost.run(300);
        // The plain number is called without its leading plus.
        assertEquals(bob.substring(1) + "@voip.example", sdk.getLastCallee());
        main.findViewById(R.id.image_view_call_hangup).performClick();
        AppHost.run(500);

        dial(bob);
        main.findViewById(R.id.iv_call).performClick();
        AppHost.run(1000);
        push("ping", bob); // Bob's phone answers the calling push
        AppHost.run(9000);
        // The ping came within the wait, so the call goes to Bob's DID and shows the contact's
        // name.
        assertEquals(bobDid + "@voip.example", sdk.getLastCallee());
        assertEquals("Bob Callee", text(R.id.text_view_caller_name));
    }

    @Test
    public void inCallControlsMuteSpeakerDtmfAndHangUp() throws Exception {
        signIn(1);
        long id = answer("+12025550199");
        main.findViewById(R.id.calling_img_mute).performClick();
        main.findViewById(R.id.calling_img_speaker).performClick();
        // After one click each, the microphone is muted and the loudspeaker is off.
        assertTrue(sdk.isMicrophoneMuted());
        assertFalse(sdk.isLoudspeakerOn());
        // Opens the in-call dial pad, whose keys sit inside dialer_main_view.
        main.findViewById(R.id.calling_img_dialer).performClick();
        tap(R.id.rl_fifth_click);
        tap(R.id.rl_hash_click);
        assertEquals("5#", text(R.id.dialer_main_view, R.id.text_view_dialler));
        assertEquals("[5, 11]", sdk.getSentDtmf().toString()); // on the answered incoming call
        ((ViewGroup) main.findViewById(R.id.dialer_main_view)).findViewById(R.id.iv_call).performClick();
        // The call key inside the pad ends the call; its session is gone and the mute is cleared.
        AppHost.run(300);
        assertNull(sdk.getSessionState(id));
        assertFalse(sdk.isMicrophoneMuted());

        id = answer("+12025550199");
        main.findViewById(R.id.calling_img_dialer).performClick();
        // The first back press only hides the pad, and the call stays connected.
        main.onBackPressed();
        AppHost.run(100);
        assertEquals(View.GONE, main.findViewById(R.id.dialer_main_view).getVisibility());
        assertFalse(main.findViewById(R.id.rl_is_calling).isShown()); // still on the call screen
        assertEquals("connected", sdk.getSessionState(id));
        // The second back press ends the call.
        main.onBackPressed();
        AppHost.run(300);
        assertNull(sdk.getSessionState(id));

        id = answer("+12025550199");
        // The hang-up button ends the call and leaves the call screen without the in-call bar.
        main.findViewById(R.id.image_view_call_hangup).performClick();
        AppHost.run(300);
        assertNull(sdk.getSessionState(id));
        assertFalse(top() instanceof AudioCallFragment);
        assertFalse(main.findViewById(R.id.rl_is_calling).isShown());
    }

    @Test
    public void incomingCallIsAnsweredWithoutOutgoingChecksOrRejected() throws Exception {
        String carol = "+4474004" + (10000 + (int) (Math.random() * 89999));
        server.addAccount(carol, "44");
        AppHost.addPhoneContact("Carol Caller", carol);
        signIn(0);
        // false asks for an audio call; the incoming dialog takes the caller's name from the phone
        // contacts.
        long id = sdk.remoteIncoming(carol, false);
        AppHost.run(500);
        assertEquals("Incoming call", text(app.dialog, R.id.tv_incoming_call_kind));
        assertEquals("Carol Caller", text(app.dialog, R.id.tv_incoming_call_name));
        app.dialog.findViewById(R.id.btn_incoming_reject).performClick();
        AppHost.run(300);
        assertNull(sdk.getSessionState(id)); // 486 busy
        assertEquals("Missed", lastRecent().getCallType());

        id = answer(carol); // no credit: an incoming call needs none
        assertTrue(top() instanceof AudioCallFragment);
        assertEquals("Carol Caller", text(R.id.text_view_caller_name));
        // answer waited 1.1 s after answering, so the timer shows one second.
        assertEquals("00:00:01", timer(R.id.content_frame));
        assertEquals("connected", sdk.getSessionState(id));
        // The incoming path placed no outgoing call and sent no push.
        assertNull(sdk.getLastCallee());
        assertTrue(server.pushes.isEmpty());
        assertEquals("Incoming", lastRecent().getCallType());
    }

    @Test
    public void inCallBarShowsOnOtherTabsAndLeadsBackToTheCall() throws Exception {
        signIn(1);
        // The window is shown so that the bar's chronometer ticks.
        window(true);
        long id = answer("+12025550199");
        tab(R.id.linearLayoutRecents);
        AppHost.run(1000);
        assertTrue(top() instanceof RecentFragment);
        assertTrue(main.findViewById(R.id.rl_is_calling).isShown());
        // After 1.1 s in answer and 1.5 s of tab changes, the bar's timer must read between one
        // and nine seconds.
        assertTrue(text(R.id.rl_is_calling, R.id.chrono).matches("00:00:0[1-9]"));
        assertNull(ShadowToast.getTextOfLatestToast()); // leaving the screen doesn't end the call
        // Hidden again, so the remaining steps run as in the other tests.
        window(false);

        // Tapping the bar returns to the call screen, and the call stays connected.
        main.findViewById(R.id.rl_is_calling).performClick();
        AppHost.run(300);
        assertTrue(top() instanceof AudioCallFragment);
        assertFalse(main.findViewById(R.id.rl_is_calling).isShown());
        assertEquals("connected", sdk.getSessionState(id));

        tab(R.id.linearLayoutMore);
        // The call ends while the More tab is shown, and the bar goes away there too.
        sdk.remoteClosed(id);
        AppHost.run(300);
        assertFalse(main.findViewById(R.id.rl_is_calling).isShown());
    }

    @Test
    public void recentsListsCallsCallsBackDeletesAndClears() throws Exception {
        // Carol's contact matches the first caller, so her row shows her name, while the second
        // caller is unknown and shows as a number.
        AppHost.addPhoneContact("Carol Caller", "+12025550199");
        signIn(1);
        sdk.remoteIncoming("+12025550199", false);
        AppHost.run(300);
        // The rejected call is saved as Missed; the answered one below is saved as Incoming.
        app.dialog.findViewById(R.id.btn_incoming_reject).performClick();
        answer("+12125550123");
        main.findViewById(R.id.image_view_call_hangup).performClick();
        AppHost.run(300);
        tab(R.id.linearLayoutRecents);
        ListView list = main.findViewById(R.id.lv_recent);
        // The row count before the delete.
        int rows = list.getAdapter().getCount();
        // Newest first: row 0 is the answered call and row 1 the missed one.
        assertEquals("+12125550123", text(list.getChildAt(0), R.id.text_view_call_name));
        assertEquals("Incoming", text(list.getChildAt(0), R.id.text_view_call_Type));
        assertEquals("Carol Caller", text(list.getChildAt(1), R.id.text_view_call_name));
        assertEquals("Missed", text(list.getChildAt(1), R.id.text_view_call_Type));
        List<Recents> saved = DatabaseManager.getInstance().getAllRecentList();
        // The database lists oldest first, so size - 2 is the missed call; its time must show in
        // the row's 12-hour format.
        assertEquals(DateHelper.getDisplayDate(saved.get(saved.size() - 2).getTime(), "hh:mm aa"), text(list.getChildAt(1), R.id.text_view_call_time));

        // A 150-pixel drag to the left over row 1 uncovers its delete button.
        swipe(list, 1, -150);
        list.getChildAt(1).findViewById(R.id.btdelete).performClick();
        AppHost.run(300);
        // Both the list and the database lose exactly one record.
        assertEquals(rows - 1, list.getAdapter().getCount());
        assertEquals(rows - 1, DatabaseManager.getInstance().getAllRecentList().size());

        swipe(list, 0, 0); // a tap calls back
        assertTrue(top() instanceof AudioCallFragment);
        // The tapped row was the answered call, so the callback dials that caller.
        assertEquals("+12125550123@voip.example", sdk.getLastCallee());
        main.findViewById(R.id.image_view_call_hangup).performClick();
        AppHost.run(300);

        // Leaving the tab and coming back reloads the list before it is cleared.
        tab(R.id.linearLayoutMore);
        tab(R.id.linearLayoutRecents);
        main.findViewById(R.id.text_view_heading_clearList).performClick();
        // button1 is the dialog's positive button, which confirms the clearing.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        AppHost.run(300);
        assertTrue(main.findViewById(R.id.empty_view).isShown());
        assertTrue(DatabaseManager.getInstance().getAllRecentList().isEmpty());
    }

    @Test
    public void pastCallsKeepTheLastThirtyDaysAndTheEmptiedListCallsNoOne() throws Exception {
        signIn(1);
        // Starts from an empty table, so only the two records below exist.
        DatabaseManager.getInstance().deleteAllRecentList();
        long day = 24 * 3600 * 1000L;
        for (long age : new long[]{40 * day, 3 * day}) { // kept from earlier calls
            Recents old = new Recents();
            // The number ends in 1000 plus the age in days: 1040 for the 40-day record and 1003
            // for the 3-day one.
            old.setNumber("+1212555" + (1000 + age / day));
            old.setCallType("Outgoing");
            old.setTime(System.currentTimeMillis() - age);
            DatabaseManager.getInstance().addRecentsList(old);
        }
        android.os.Bundle past = new android.os.Bundle();
        past.putBoolean("past_calls", true);
        // The past_calls flag opens the recents screen in past-calls mode on the current menu,
        // with no animation.
        main.switchContent(main.currentMenu, RecentFragment.newInstance(past), true, com.quavelix.net.utils.QuavelixConstants.FragmentAnimation.NONE);
        AppHost.run(300);
        ListView list = main.findViewById(R.id.lv_recent);
        // Only the 3-day record falls within thirty days.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("+12125551003", text(list.getChildAt(0), R.id.text_view_call_name));

        swipe(list, 0, -150);
        list.getChildAt(0).findViewById(R.id.btdelete).performClick();
        AppHost.run(300);
        assertTrue(main.findViewById(R.id.empty_view).isShown());
        swipe(list, 0, 0); // the blank row that is left
        // Tapping the blank row starts no call, so the recents screen stays on top.
        assertTrue(top() instanceof RecentFragment);
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void callRatesInTheLocalCurrencyLeadToBuyingCredit() throws Exception {
        // The en-rGB qualifier gives the app a UK locale, so rates show in pounds and a national
        // number is read as a UK one.
        signIn(1);
        tab(R.id.linearLayoutMore);
        main.findViewById(R.id.rl_call_rates).performClick();
        AppHost.run(300);
        // Each pair is an input and the toast it must raise: a country code alone, then a number
        // the server has no rate for.
        for (String[] lookup : new String[][]{{"44", "Please enter a phone number"}, {"+8801712345678", "No rate found for this number"}}) {
            ((TextView) main.findViewById(R.id.text_view_international_number)).setText(lookup[0]);
            main.findViewById(R.id.terrif_btn_callingPlan).performClick();
            // Waits, because the lookup is answered by the server.
            until(() -> lookup[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        ((TextView) main.findViewById(R.id.text_view_international_number)).setText("07400123456");
        main.findViewById(R.id.terrif_btn_callingPlan).performClick();
        // The recharge button appears only once a rate has been found.
        until(() -> main.findViewById(R.id.terrif_btn_recharge).isShown());
        assertEquals("United Kingdom - Mobile", text(R.id.text_view_description));
        // 0.05 × 0.79 = 0.0395, which shows rounded to 0.04.
        assertEquals("GBP 0.04/min", text(R.id.text_view_tarrif_rate)); // 0.05 USD at 0.79
        main.findViewById(R.id.terrif_btn_recharge).performClick();
        AppHost.run(300);
        // The recharge button opens the products screen.
        assertTrue(top() instanceof QuavelixProductsFragment);
    }

    @Test
    public void callsHistoryShowsDirectionNumberDurationAndCost() throws Exception {
        String bob = "+4474002" + (10000 + (int) (Math.random() * 89999));
        AppServer.Account bobAccount = server.addAccount(bob, "44");
        signIn(5);
        server.recordCall(server.account(phone), "+12125550123", 125); // what the network reports
        // Bob calls the user's DID for 45 s, which is the user's incoming call.
        server.recordCall(bobAccount, server.account(phone).did, 45);
        tab(R.id.linearLayoutMore);
        main.findViewById(R.id.rl_past_calls).performClick();
        AppHost.run(300);
        ((ViewGroup) main.findViewById(R.id.ll_tabs)).getChildAt(1).performClick();
        // The second tab lists the history, which arrives from the server, hence the wait.
        ListView list = main.findViewById(R.id.lv_call_history);
        until(() -> list.getChildCount() == 2);
        // Newest first: the incoming call, recorded second, is row 0.
        View in = list.getChildAt(0), out = list.getChildAt(1);
        assertEquals(bobAccount.did, text(in, R.id.txt_number));
        assertEquals("45 sec", text(in, R.id.txt_duration));
        // An incoming call costs nothing.
        assertEquals("$ 0.0", text(in, R.id.txt_cash));
        assertEquals(R.drawable.incoming_call_icon, icon(in));
        assertEquals("+12125550123", text(out, R.id.txt_number));
        // 125 s shows as 2 minutes and 5 seconds, with the seconds not padded.
        assertEquals("2:5 min", text(out, R.id.txt_duration));
        assertEquals("$ 0.03", text(out, R.id.txt_cash));
        assertEquals(R.drawable.outgoing_call_icon, icon(out));

        main.onBackPressed(); // a second visit loads the calls again
        AppHost.run(500);
        // A third call recorded while the screen is closed must appear on the next visit.
        server.recordCall(server.account(phone), "+12125550124", 5);
        main.findViewById(R.id.rl_past_calls).performClick();
        AppHost.run(300);
        ListView again = main.findViewById(R.id.lv_call_history);
        until(() -> again.getChildCount() == 3);
    }

    @Test
    public void videoCallGoesThroughTheVideoCallScreen() throws Exception {
        signIn(1);
        // true asks for a video call, and the dialog names it so.
        long id = sdk.remoteIncoming("+12025550199", true);
        AppHost.run(300);
        assertEquals("Incoming video call", text(app.dialog, R.id.tv_incoming_call_kind));
        app.dialog.findViewById(R.id.btn_incoming_answer).performClick();
        // 1.1 s lets the call connect and the timer reach one second.
        AppHost.run(1100);
        assertTrue(top() instanceof VideoCallFragment);
        assertTrue(sdk.isVideoCall());
        assertEquals("00:00:01", timer(R.id.content_frame));
        sdk.remoteClosed(id);
        AppHost.run(300);
        assertFalse(top() instanceof AudioCallFragment);

        // from the keypad: its video button
        tab(R.id.linearLayoutKeypad);
        dial("+12125550123");
        // The video key is shown once a number is typed.
        assertTrue(main.findViewById(R.id.rl_video_click).isShown());
        main.findViewById(R.id.rl_video_click).performClick();
        AppHost.run(1000);
        assertTrue(top() instanceof VideoCallFragment);
        assertEquals("+12125550123@voip.example", sdk.getLastCallee());
        assertTrue(sdk.isVideoCall());
        // The earlier session was closed, so the new outgoing one is at index 0.
        long out = app.findSessionByIndex(0).getSessionId();
        sdk.remoteAnswered(out);
        AppHost.run(2500);
        assertEquals("00:00:02", timer(R.id.content_frame));
        main.findViewById(R.id.image_view_call_hangup).performClick();
        AppHost.run(500);
        // Type and number are joined so that a single assertion checks both.
        assertEquals("Outgoing +12125550123", lastRecent().getCallType() + " " + lastRecent().getNumber());
    }

    // ---- the user, the phone and the other party ----

    /** The signed-up user with this credit (the server's), the SIP server having taken the registration. */
    private void signIn(double balance) throws Exception {
        // Launches the main activity signed in as the test's number with country code 44; the
        // application and the SDK are taken from it.
        main = (MainActivity) AppHost.launchSignedIn(server, phone, "44");
        app = (MyApplication) main.getApplication();
        sdk = app.getPortSIPSDK();
        // The server's balance is set after launch, and the balance service is restarted to fetch
        // it.
        server.account(phone).balance = balance;
        AppHost.startedService(GetBalanceService.class);
        // Reports a successful SIP registration, so that calls can be placed.
        sdk.remoteRegisterResult(true);
        // For example 12.5 is expected as "12.50" and 0.02 as "0.02"; Locale.US keeps the decimal
        // point a dot.
        until(() -> app.getCurrentBalance().equals(String.format(Locale.US, "%.2f", balance)));
        // Drops the tones played during sign-in, so dial's tones start at index 0.
        ShadowToneGenerator.reset();
    }

    /** Runs the app until the condition holds: answers from the server take their (real) time. */
    private static void until(BooleanSupplier condition) throws Exception {
        // At most 100 steps of 100 ms, about ten seconds of app time, stopping as soon as the
        // condition holds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            AppHost.run(100);
        }
        // Fails the test if the condition never held.
        assertTrue(condition.getAsBoolean());
    }

    /** A call comes in and the user answers it; gives its session. */
    private long answer(String caller) throws Exception {
        long id = sdk.remoteIncoming(caller, false);
        // 300 ms for the incoming dialog to show.
        AppHost.run(300);
        app.dialog.findViewById(R.id.btn_incoming_answer).performClick();
        // 1.1 s for the call to connect and its timer to pass one second.
        AppHost.run(1100);
        return id;
    }

    private void push(String type, String sender) {
        // Sent as the push service would, but aimed at the receiver class directly.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GcmBroadcastReceiver.class)
                .putExtra("type", type).putExtra("sender", sender));
    }

    private void tab(int id) throws Exception {
        main.findViewById(id).performClick();
        // 500 ms for the tab's fragment to show.
        AppHost.run(500);
    }

    /** Types on the keypad; "+" is a long press on 0. */
    private void dial(String number) throws Exception {
        for (char c : number.toCharArray()) {
            // Only the plus and digits are valid; any other character would index outside KEYS.
            View key = main.findViewById(c == '+' ? R.id.rl_zero_click : KEYS[c - '0']);
            long t = SystemClock.uptimeMillis();
            key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            // Holding 0 for 800 ms makes a long press, while digits are released at once.
            AppHost.run(c == '+' ? 800 : 0);
            // The up event keeps the down time, so both belong to one gesture.
            key.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        }
    }

    private void tap(int id) {
        // Looks inside dialer_main_view so that the key is the in-call pad's.
        View key = main.findViewById(R.id.dialer_main_view).findViewById(id);
        long t = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A 50 ms press, short enough to be a tap.
        key.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A finger on a row of the list that moves dx pixels sideways: a swipe, or a tap when dx is 0. */
    private void swipe(ListView list, int row, int dx) throws Exception {
        View child = list.getChildAt(row);
        // Touches 10 px from the list's right edge, at the vertical middle of the row.
        float x = list.getWidth() - 10f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event lands at x + dx: a dx of 0 is a tap, a negative dx a drag to the left.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
        AppHost.run(300);
    }

    /** A call's timer as the user sees it: in a window that the window manager shows, where timers tick. */
    private String timer(int parent) throws Exception {
        window(true);
        String shown = text(parent, R.id.chrono);
        // Hidden again once read.
        window(false);
        return shown;
    }

    /** The window manager's part: shows or hides the screen's window (Robolectric leaves it hidden). */
    private void window(boolean shown) throws Exception {
        // Tells the view root whether the app's window is visible, then lets the app react.
        main.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(shown);
        AppHost.run(100);
    }

    private Fragment top() {
        // Each menu has its own fragment stack, and its last element is the one shown.
        return main.stacks.get(main.currentMenu).lastElement();
    }

    private Recents lastRecent() {
        List<Recents> all = DatabaseManager.getInstance().getAllRecentList();
        // The database lists records oldest first, so the last one is the newest.
        return all.get(all.size() - 1);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String text(int parent, int id) {
        return text(main.findViewById(parent), id);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // The Robolectric shadow reports which drawable resource built the image, for comparison
        // with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_call_type)).getDrawable()).getCreatedFromResId();
    }

    /** The visible texts of the screen. */
    private String texts() {
        StringBuilder all = new StringBuilder();
        collect(main.getWindow().getDecorView(), all);
        return all.toString();
    }

    private static void collect(View view, StringBuilder all) {
        // A hidden view and everything under it are skipped.
        if (!view.isShown()) return;
        // Each shown text view adds its text followed by a newline.
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), all);
        }
    }
}

package com.quavelix.net.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavelix.net.AppHost;
import com.quavelix.net.MainActivity;
import com.quavelix.net.R;
import com.quavelix.net.service.GetBalanceService;
import com.quavelix.server.AppServer;
import com.xabber.android.data.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The user's part on the money screens of the More tab, for PaymentJobsTest and
 * SubscriptionJobsTest: a fresh server and a new user signed in for each test, and the taps,
 * typing and reading.
 */
public abstract class MoneyScreens {
    AppServer server;
    AppServer.Account account;
    MainActivity main;

    @Before
    public void signIn() throws Exception {
        server = AppHost.startServer();
        String phone = phone();
        main = (MainActivity) AppHost.launchSignedIn(server, phone, "44");
        account = server.account(phone);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A UK mobile number not used before by this run (the XMPP server keeps its users). */
    static String phone() {
        return String.format("447%09d", System.nanoTime() / 1000 % 1000000000L);
    }

    /** From any tab: the More tab, then one of its rows. */
    void more(int row) throws Exception {
        tap(R.id.linearLayoutContacts);
        tap(R.id.linearLayoutMore);
        tap(row);
    }

    View view(int id) {
        return main.findViewById(id);
    }

    void tap(int id) throws Exception {
        view(id).performClick();
        AppHost.run(300);
    }

    void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void row(int list, int position) throws Exception {
        shadowOf((ListView) view(list)).performItemClick(position);
        AppHost.run(300);
    }

    /** The texts of each row of a list on the screen, joined by " | ". */
    String rows(int list) {
        ListView lv = (ListView) view(list);
        StringBuilder all = new StringBuilder();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            all.append(i == 0 ? "" : " | ").append(texts(row));
        }
        return all.toString();
    }

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            if (!t.isEmpty()) s.append(s.length() == 0 ? "" : " ").append(t);
        }
        return s.toString();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the newest alert dialog, or "" when there is none. */
    String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the newest dialog. */
    void answer(int button) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        ((AlertDialog) d).getButton(button).performClick();
        AppHost.run(300);
    }

    /** Chooses an item of the newest list dialog. */
    void choose(int item) throws Exception {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        AppHost.run(300);
    }

    /** Sets the date in the newest date dialog and confirms it, and the time dialog that may follow. */
    void pick(int year, int month, int day) throws Exception {
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        answer(DialogInterface.BUTTON_POSITIVE);
        if (ShadowDialog.getLatestDialog() instanceof TimePickerDialog) answer(DialogInterface.BUTTON_POSITIVE);
    }

    String balance() {
        return ((MyApplication) main.getApplicationContext()).getCurrentBalance();
    }

    /** The system's part for the balance refresh that the app started, then the app's balance once it has come. */
    String refreshedBalance(String expected) throws Exception {
        AppHost.startedService(GetBalanceService.class);
        until(() -> expected.equals(balance()));
        return balance();
    }

    /** Runs the app until the condition holds (the server and XMPP answer meanwhile), 15 s at most. */
    static void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) AppHost.run(100);
        assertTrue("waited 15 s", condition.getAsBoolean());
    }
}

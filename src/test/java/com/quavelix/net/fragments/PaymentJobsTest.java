/*
 * Robolectric tests drive MainActivity through the money screens reached from the More menu:
 * buying credit, Skrill payment pages, the card on file, balance sharing, payment history and
 * invite codes. Each test checks both what the screens show and the state of the server's account.
 * Steps go through helpers inherited from MoneyScreens, which also supplies main, server and
 * account; this class adds form fillers and dialog drivers. Payment outcomes are switched through
 * server.paid, so a purchase is first declined and then accepted. The Browser shadow replaces
 * WebView.postUrl so that a Skrill form can be captured and posted to the server by hand.
 */
package com.quavelix.net.fragments;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavelix.net.AppHost;
import com.quavelix.net.MainActivity;
import com.quavelix.net.R;
import com.quavelix.net.manager.DataPreference;
import com.quavelix.server.AppServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Registering Browser here gives every WebView created in these tests the recording postUrl below,
 * in place of a real network post.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentJobsTest.Browser.class)
public class PaymentJobsTest extends MoneyScreens {
    /**
     * The same question text that keepCard stores both on the server and in preferences, so the
     * saved-card and share screens can be checked against it.
     */
    private static final String QUESTION = "What is the name of your first pet?";
    /**
     * Expected word for word: asksForTheSecurityQuestion compares it with both a toast and the
     * question label, so any change to the screen's wording must be made here too.
     */
    private static final String NO_CARD = "You did not have enter Credit Card Information.Please first enter Credit Card Information.";

    /** Job 1: the products, a card payment type, an amount, then a new card checked on the phone; unpaid, then paid. */
    @Test
    public void buysCreditWithANewCard() throws Exception {
        more(R.id.rl_buy_credit);
        // Waits for the three products to load from the server; rows joins the rows' texts with "
        // | ".
        until(() -> rows(R.id.lv_screen).equals("Credit 5 USD $5 | Credit 10 USD $10 | Credit 20 USD $20"));
        // Picks the second product; the server records its id, which the next assertion expects to
        // be the string "2".
        row(R.id.lv_screen, 1);
        assertEquals(Arrays.asList("2"), account.productsChosen);
        // After a product is picked the same list is reused, and its first row is chosen next.
        row(R.id.lv_screen, 0);
        tap(R.id.rl_payment3);
        tap(R.id.rl_add_new_card);
        assertEquals("Buy $10", text(R.id.tv_amount));
        type(R.id.etv_card_num, "4242424242424242");
        tap(R.id.etv_month_year);
        // Next year, so the expiry is in the future and the picker accepts it.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        pick(year, Calendar.DECEMBER, 1);
        type(R.id.etv_cvv, "123");
        assertTrue(view(R.id.llUserData).isShown());
        type(R.id.etv_name, "Ann Lee");
        // Tapping the amount submits the form; with a name but no email it stops at an alert.
        tap(R.id.tv_amount);
        assertEquals("Please enter email", alert());
        type(R.id.etv_email, "ann@example.org");
        unpaidThenPaid(R.id.tv_amount, "10.00");
        // The server receives the expiry as MM/YY: year % 100 with %02d keeps two digits, so a
        // year ending in 07 yields 12/07.
        assertEquals(String.format("12/%02d", year % 100), account.card.getString("exp_date"));
    }

    /** Job 1: the saved card, with the answer to the security question. */
    @Test
    public void buysCreditWithTheSavedCard() throws Exception {
        // Seeds the card and the question, so the saved-card option appears without going through
        // the card-on-file screen.
        keepCard();
        more(R.id.rl_buy_credit);
        until(() -> !rows(R.id.lv_screen).isEmpty());
        // Both taps hit row 0: first the $5 product, then the first row of the list that replaces
        // it, as the "Buy $5" button below confirms.
        row(R.id.lv_screen, 0);
        row(R.id.lv_screen, 0);
        tap(R.id.rl_payment2);
        until(() -> view(R.id.rl_saved_card).isShown());
        // Only the last four digits of the stored number are shown.
        assertEquals("XXXX XXXX XXXX 4242", text(R.id.tv_saved_card_num));
        tap(R.id.rl_saved_card);
        assertEquals("Buy $5", text(R.id.btnRecharge));
        assertEquals(QUESTION, text(R.id.text_view_question_label));
        // Submitting with the answer still empty raises an alert.
        tap(R.id.btnRecharge);
        assertEquals("Please answer the security question", alert());
        type(R.id.et_anwser, "Rex");
        unpaidThenPaid(R.id.btnRecharge, "5.00");
    }

    /** Jobs 1 and 6: More → payment offers its types; a Skrill one asks the amount, posts the form to the page and reads where it returns. */
    @Test
    public void paysThroughSkrill() throws Exception {
        more(R.id.rl_payment);
        // Row 2 is Alipay. The dialog's second option gives the amount 5, so the posted form
        // carries amount=5 and payment_methods=ALI along with the account id in field1.
        assertEquals("Credit Card | Skrill Wallet | Alipay | Paysafecard | Credit Card through Skrill | Share Balance", rows(R.id.lv_screen));
        row(R.id.lv_screen, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_payment2).performClick();
        AppHost.run(300);
        WebView page = (WebView) view(R.id.wv_skrill);
        // The shadow of this WebView holds the url and form that the fragment posted.
        Browser browser = Shadow.extract(page);
        assertTrue(browser.form.contains("&amount=5&payment_methods=ALI&") && browser.form.contains("&field1=" + account.iAccount + "&"));
        // Kept so the test can show that a failed return leaves the last-payment time alone, while
        // a completed one moves it forward.
        long paidAt = DataPreference.getInstance(main).getLastPaymentMadeTime();
        // server.paid is still false, so the server's reply links to the failure path.
        browser.submit(page);
        assertTrue(browser.getLastLoadedUrl().endsWith("/failure"));
        assertEquals(paidAt, DataPreference.getInstance(main).getLastPaymentMadeTime());
        server.paid = true;
        browser.submit(page);
        assertTrue(browser.getLastLoadedUrl().endsWith("/payment-completed"));
        assertTrue(DataPreference.getInstance(main).getLastPaymentMadeTime() > paidAt);
        // The server records a push for the completed payment. Replaying it as a C2DM broadcast
        // must start exactly one more service.
        AppServer.Push push = server.pushes.get(server.pushes.size() - 1);
        assertEquals("skrill", push.type());
        int starts = shadowOf(main.getApplication()).getAllStartedServices().size();
        main.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", push.type()));
        AppHost.run(300);
        assertEquals(starts + 1, shadowOf(main.getApplication()).getAllStartedServices().size());
        assertEquals("5.00", refreshedBalance("5.00"));
    }

    /** The system ends the process with a payment screen open and restores it: the screen keeps what it was opened with. */
    @Test
    public void paymentScreensComeBackAfterProcessDeath() throws Exception {
        more(R.id.rl_payment);
        // The share-balance screen is open when the process dies. main is replaced by the restored
        // activity because the old one is gone.
        row(R.id.lv_screen, 5);
        main = (MainActivity) AppHost.restoreAfterProcessDeath(MakePaymentFragment.class);
        more(R.id.rl_payment);
        row(R.id.lv_screen, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_payment2).performClick();
        AppHost.run(300);
        // Cleared so that the assertion proves the restored SkrillFragment posts its form again,
        // with the amount and method chosen before the process died. On failure the message shows
        // the form, or null.
        Browser.lastForm = null;
        main = (MainActivity) AppHost.restoreAfterProcessDeath(SkrillFragment.class);
        assertTrue(Browser.lastForm, Browser.lastForm.contains("&amount=5&payment_methods=ALI&"));
    }

    /** Job 4, while the phone is turned: the answer reaches a screen that is gone, and the new one loads the history. */
    @Test
    public void showsThePaymentHistoryAfterATurn() throws Exception {
        // Seeded before the screen opens, so the later load has a Skrill row to find.
        account.xdrs.add(new JSONObject().put("i_service", "2").put("CLD", "Skrill").put("charged_amount", -5.5).put("unix_connect_time", 1735736400L));
        // While this block holds the server's monitor the history request is not answered, so the
        // reply comes after recreate and reaches the destroyed fragment. The test then passes only
        // if the new activity's screen loads the history itself.
        synchronized (server) { // it answers once the phone has turned
            more(R.id.rl_past_calls);
            AppHost.shownController.recreate();
            // recreate leaves the old activity destroyed, so main must point at the new instance
            // before the next step.
            main = (MainActivity) AppHost.shownController.get();
        }
        more(R.id.rl_past_calls);
        until(() -> rows(R.id.lv_payment_history).startsWith("Skrill "));
    }

    /** Job 2: the card on file: saved with its expiry and security question; shown again only to the phone's own number. */
    @Test
    public void keepsTheCardOnFile() throws Exception {
        more(R.id.rl_credit_cards);
        // With nothing picked, saving stops at the payment-method check first.
        tap(R.id.btn_update);
        assertEquals("Please select a payment method.", alert());
        fillCardForm();
        tap(R.id.tv_expiry_date);
        int year = Calendar.getInstance().get(Calendar.YEAR) + 2;
        // Two years ahead, on the last day of June, which the server stores as year-06-30.
        pick(year, Calendar.JUNE, 30);
        tap(R.id.tvPaymentMethodQuestion);
        // The second question in the chooser, which the saved value below shows is the city
        // question.
        choose(1);
        // A non-ASCII answer checks that the text reaches the server unchanged.
        type(R.id.etPaymentMethodQuestion, "Łódź");
        tap(R.id.btn_update);
        // The save is asynchronous; waiting for account.card avoids reading it too early.
        until(() -> account.card != null);
        assertEquals("Visa 4000056655665556 " + year + "-06-30 In which city were you born? Łódź", account.card.getString("payment_method") + " "
                + account.card.getString("number") + " " + account.card.getString("exp_date") + " " + account.question + " " + account.answer);
        tap(R.id.rl_credit_cards);
        // A number other than the account's own gets the not-authorized alert instead of the card
        // list.
        phoneAsked("447000000000");
        assertEquals(main.getString(R.string.tv_not_authorized), alert());
        tap(R.id.rl_credit_cards);
        // With the account's own number the card list loads, again masking all but the last four
        // digits.
        phoneAsked(account.phone);
        until(() -> rows(R.id.lv_credit_card).contains("Ann Lee"));
        assertEquals("Name Ann Lee | Address 1 High St | City Leeds | Zip LS1 1AA | Payment Method Visa | Card Number XXXX XXXX XXXX 5556 | Expiry Date "
                + year + "-06-30", rows(R.id.lv_credit_card));
    }

    /** Job 3: More → payment → share balance: the number, the amount from the picker, the answer → both balances. */
    @Test
    public void sharesBalance() throws Exception {
        // A second account on the server, which receives the share.
        AppServer.Account friend = server.addAccount(phone(), "44");
        keepCard();
        // Sets the server balance, then refreshes the app so that the share screen shows 12.00.
        account.balance = 12;
        refreshedBalance("12.00");
        more(R.id.rl_payment);
        row(R.id.lv_screen, 5);
        assertEquals("Share Balance $ 12.00", text(R.id.text_view_make_payment) + " " + text(R.id.text_view_make_payment_account_amount));
        // Typed with +44, a space and a dash. substring(2) drops the first two digits, which the
        // +44 prefix replaces, so the screen must normalise the number to reach that account.
        type(R.id.et_mobile_number, "+44 " + friend.phone.substring(2, 6) + "-" + friend.phone.substring(6));
        type(R.id.et_share_anwser, "Rex");
        tap(R.id.btnShare);
        assertEquals("Please enter amount", alert());
        // The amount picker's second option sets 5, as the next line checks.
        tap(R.id.tv_share_amount);
        tap(R.id.rl_payment2);
        assertEquals("5", text(R.id.tv_share_amount));
        tap(R.id.btnShare);
        until(() -> "Balance is Shared".equals(toast()));
        // 12 minus 5 leaves 7 for the sender, and the receiver gets 5; the doubles print as 7.0
        // and 5.0.
        assertEquals("7.0 5.0", account.balance + " " + friend.balance);
        assertEquals("7.00", refreshedBalance("7.00"));
    }

    /** Job 4: More → past calls → the payments tab: each payment's method, date, time and amount. */
    @Test
    public void showsThePaymentHistory() throws Exception {
        long at = 1735732800L; // 2025-01-01 12:00:00 UTC
        // Two payments one hour apart; charged_amount is negative in the records.
        for (Object[] p : new Object[][] {{"Card payment", -10.0, at}, {"Skrill", -5.5, at + 3600}}) {
            account.xdrs.add(new JSONObject().put("i_service", "2").put("CLD", p[0]).put("charged_amount", p[1]).put("unix_connect_time", p[2]));
        }
        more(R.id.rl_past_calls);
        until(() -> !rows(R.id.lv_payment_history).isEmpty());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The newer Skrill row comes first, and amounts show without the minus sign. The expected
        // times come from f, which formats in the JVM's default time zone.
        assertEquals("Skrill " + f.format((at + 3600) * 1000) + " $ 5.5 | Card payment " + f.format(at * 1000) + " $ 10.0",
                rows(R.id.lv_payment_history));
        assertTrue(view(R.id.txt_no_subscriptions_history).isShown());
    }

    /** Job 5: an invite code from the More menu's dialog and from the promotions screen; the balance is read again. */
    @Test
    public void takesAnInviteCode() throws Exception {
        AppServer.Account friend = server.addAccount(phone(), "44");
        more(R.id.rl_invite_code);
        // An empty code is refused on the phone with a toast.
        inviteCode("");
        assertEquals("Please enter some invite code first", toast());
        tap(R.id.rl_invite_code);
        // An unknown code goes to the server and comes back refused.
        inviteCode("NOPE42");
        until(() -> "This invitation code is not valid".equals(toast()));
        tap(R.id.rl_promotion);
        // The friend's invite code, entered on the promotions screen, credits 1.00 USD.
        type(R.id.et_form, friend.inviteCode);
        tap(R.id.btn_form);
        until(() -> "1.00 USD is added to your balance".equals(toast()));
        assertEquals("1.00", refreshedBalance("1.00"));
    }

    /** Stripe's Card checks the number, the picked expiry and the CVC before the next fields show; the picker refuses a past expiry. */
    @Test
    public void checksTheNewCardOnThePhone() throws Exception {
        more(R.id.rl_payment);
        row(R.id.lv_screen, 0);
        tap(R.id.rl_payment1);
        tap(R.id.rl_add_new_card);
        // A number one digit off from the next one is refused, so the expiry and CVC row stays
        // hidden.
        type(R.id.etv_card_num, "4242424242424241");
        assertFalse(view(R.id.llExpiryCvc).isShown());
        type(R.id.etv_card_num, "4242424242424242");
        assertTrue(view(R.id.llExpiryCvc).isShown());
        Calendar day = Calendar.getInstance();
        tap(R.id.etv_month_year);
        // Today is refused: the toast appears and the field is left empty, which the quotes make
        // visible as ''.
        pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        assertEquals(main.getString(R.string.txt_wrong_date_msg) + " ''", toast() + " '" + text(R.id.etv_month_year) + "'");
        day.add(Calendar.MONTH, 1);
        tap(R.id.etv_month_year);
        // The first day of next month is accepted and shown as that month's MM/yy.
        pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH), 1);
        assertEquals(new SimpleDateFormat("MM/yy").format(day.getTime()), text(R.id.etv_month_year));
        // A two-digit CVC keeps the user-data fields hidden; three digits reveal them.
        type(R.id.etv_cvv, "12");
        assertFalse(view(R.id.llUserData).isShown());
        type(R.id.etv_cvv, "123");
        assertTrue(view(R.id.llUserData).isShown());
    }

    /** Charging or sharing needs the card's security question; the card-on-file form wants a question, an answer after it, and a date after today. */
    @Test
    public void asksForTheSecurityQuestion() throws Exception {
        more(R.id.rl_payment);
        row(R.id.lv_screen, 5);
        // Sharing is checked field by field; with no recipient number the first alert names it.
        tap(R.id.btnShare);
        assertEquals("Please enter recepient number", alert());
        type(R.id.et_mobile_number, "447700900123");
        tap(R.id.tv_share_amount);
        tap(R.id.rl_payment1);
        type(R.id.et_share_anwser, "Rex");
        tap(R.id.btnShare);
        // With no card on the server, the same message shows as a toast and also replaces the
        // question label.
        assertEquals(NO_CARD + " " + NO_CARD, toast() + " " + text(R.id.text_view_share_question_label));
        more(R.id.rl_credit_cards);
        // Typing an answer before a question is chosen raises an alert and clears the field.
        type(R.id.etPaymentMethodQuestion, "Leeds");
        assertEquals("Please select any question first. ''", alert() + " '" + text(R.id.etPaymentMethodQuestion) + "'");
        fillCardForm();
        tap(R.id.tv_expiry_date);
        Calendar today = Calendar.getInstance();
        // Today is not after today, so saving is refused with the date alert.
        pick(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        tap(R.id.btn_update);
        assertEquals("Please select valid date.", alert());
        tap(R.id.tv_expiry_date);
        // January 1 of next year passes, leaving only the missing question.
        pick(today.get(Calendar.YEAR) + 1, 0, 1);
        tap(R.id.btn_update);
        assertEquals("Please select any question.", alert());
        // Gives any stray save time to arrive, then checks that the server still holds no card.
        AppHost.run(500);
        assertEquals(null, account.card);
    }

    /**
     * Fills every card-on-file field except the expiry and the question: the first payment method
     * (saved as Visa), the holder's details, the number and the CVV.
     */
    private void fillCardForm() throws Exception {
        tap(R.id.tvPaymentMethod);
        choose(0);
        type(R.id.etCardHolderName, "Ann Lee");
        type(R.id.etCardHolderAddress, "1 High St");
        type(R.id.etCardHolderZip, "LS1 1AA");
        type(R.id.etCardCity, "Leeds");
        type(R.id.etCardNumber, "4000056655665556");
        type(R.id.etCCNo, "321");
    }

    /** Billing answers unpaid: the user is told and the balance stays; paid (test only): told, and the balance grows. */
    private void unpaidThenPaid(int buy, String amount) throws Exception {
        // With server.paid not yet set, the first tap is declined and the balance must stay
        // exactly 0.
        tap(buy);
        until(() -> "The card payment was declined".equals(toast()));
        assertEquals(0, account.balance, 0);
        // Only after this flag does the server accept the same request, reported in an alert with
        // the amount to two decimals.
        server.paid = true;
        tap(buy);
        until(() -> ("Your account is recharged with " + amount + " USD").equals(alert()));
        assertEquals(amount, refreshedBalance(amount));
    }

    /** What the server holds after the card-on-file screen saved a card, and the question that it stores. */
    private void keepCard() throws Exception {
        // The card as the server stores it, with the expiry as yyyy-MM-dd and the number whose
        // last four digits the saved-card row shows.
        account.card = new JSONObject().put("i_credit_card", "9").put("number", "4242424242424242").put("name", "Ann Lee")
                .put("exp_date", "2031-01-31").put("address", "").put("city", "").put("zip", "").put("payment_method", "Visa");
        account.question = QUESTION;
        account.answer = "Rex";
        // The question also goes into default preferences under the R.string.question key; commit
        // writes it at once, before any screen reads it.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString(main.getString(R.string.question), QUESTION).commit();
    }

    private void phoneAsked(String phone) throws Exception {
        // The phone-number prompt is the latest dialog. The number is typed and OK pressed, then
        // AppHost.run(300) lets the answer arrive.
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_mobile_number)).setText(phone);
        d.findViewById(R.id.btn_oka).performClick();
        AppHost.run(300);
    }

    private void inviteCode(String code) throws Exception {
        // The invite dialog is the latest AlertDialog; the code goes into its text field before
        // Send is pressed.
        Dialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) d.findViewById(R.id.edText)).setText(code);
        d.findViewById(R.id.btn_send).performClick();
        AppHost.run(300);
    }

    /** The device's browser, as far as the payment page needs it: it posts the form and follows the page's link. */
    @Implements(WebView.class)
    public static class Browser extends ShadowWebView {
        /**
         * Static so that the form outlives the WebView being replaced when the activity is
         * restored; a test resets it before it needs a fresh value.
         */
        static String lastForm;
        String url, form;

        /**
         * Replaces WebView.postUrl: nothing is loaded, and the url and decoded form are only kept
         * for submit.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            this.url = url;
            lastForm = form = new String(postData, UTF_8);
        }

        void submit(WebView view) throws Exception {
            // Sends the captured form to the captured url as a urlencoded POST.
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(UTF_8));
            }
            String html = new String(c.getInputStream().readAllBytes(), UTF_8);
            // The greedy leading (?s).* makes the group match the last href in the reply. That
            // link is handed to the app's WebViewClient as if the user had followed it; if there
            // is no href, the whole html is passed instead.
            getWebViewClient().shouldOverrideUrlLoading(view, html.replaceFirst("(?s).*href=\"([^\"]*)\".*", "$1"));
        }
    }
}

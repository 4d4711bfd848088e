package com.quavelix.net.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.quavelix.net.AppHost;
import com.quavelix.net.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionJobsTest extends MoneyScreens {
    private static final int PLANS = R.id.lv_subscription, MINE = R.id.lv_detail_subscription;

    /** Job 1: More → subscriptions: none yet, then the plans held, each with its start; a plan's dates and days left. */
    @Test
    public void listsMyPlans() throws Exception {
        more(R.id.rl_subscription);
        until(() -> "No Plans List".equals(toast()));
        hold("501", "1", "World 100", day(-10), day(20));
        hold("502", "2", "Unlimited USA", day(-40), day(-10));
        more(R.id.rl_subscription);
        until(() -> !rows(MINE).isEmpty());
        assertEquals("My Plans: World 100 " + day(-10) + " | Unlimited USA " + day(-40), text(R.id.text_view_heading_detail_subscription_list) + ": " + rows(MINE));
        row(MINE, 0);
        assertTrue(detail(), detail().matches("World 100 " + day(-10) + " " + day(20) + " (19|20) Days Unsubscribe")); // 19 over a DST change
    }

    /** Job 2: the plan catalogue with each plan's minimum months; a plan's fee, months and total. */
    @Test
    public void showsThePlanCatalogue() throws Exception {
        assertEquals("World 100 1 Minimum Month | Unlimited USA 3 Minimum Month", unlimitedUsa());
        assertEquals("Unlimited USA $10 3 $30 Subscribe", detail());
    }

    /** Job 3: months chosen, the total, subscribe paid from the balance (refused while it is too low); My plans then shows it. */
    @Test
    public void subscribesFromTheBalance() throws Exception {
        account.balance = 20;
        unlimitedUsa();
        months(3);
        assertEquals("Unlimited USA $10 4 $40 Subscribe", detail());
        tap(R.id.btnSubscibe);
        answer(DialogInterface.BUTTON_POSITIVE);
        until(() -> "Your balance is too low for this plan".equals(toast()));
        account.balance = 50;
        tap(R.id.btnSubscibe);
        answer(DialogInterface.BUTTON_POSITIVE);
        until(() -> view(PLANS) != null);
        assertEquals(9.0, account.balance, 0.001);
        tap(R.id.llSubscription_back);
        until(() -> rows(MINE).equals("Unlimited USA " + day(0)));
        assertEquals("9.00", refreshedBalance("9.00"));
    }

    /** Job 4: unsubscribe a plan; once it has expired, subscribe again for a month, and the renewed plan is the one held. */
    @Test
    public void unsubscribesAndSubscribesAgain() throws Exception {
        account.balance = 10;
        JSONObject held = hold("501", "1", "World 100", day(-3), day(27));
        more(R.id.rl_subscription);
        until(() -> !rows(MINE).isEmpty());
        row(MINE, 0);
        tap(R.id.btnSubscibe);
        answer(DialogInterface.BUTTON_POSITIVE);
        until(() -> alert().startsWith("You have been successfully Unsubscribed."));
        assertEquals(2, held.getInt("int_status"));
        held.put("start_date", day(-40)).put("finish_date", day(-1));
        answer(DialogInterface.BUTTON_POSITIVE);
        until(() -> rows(MINE).equals("World 100 " + day(-40)));
        row(MINE, 0);
        assertEquals("Expired Re-Subscribe", text(R.id.text_view_total_cost_subscription) + " " + text(R.id.btnSubscibe));
        tap(R.id.btnSubscibe);
        answer(DialogInterface.BUTTON_POSITIVE);
        until(() -> rows(MINE).equals("World 100 " + day(0)));
        assertEquals(5.0, account.balance, 0.001);
        JSONObject renewed = account.subscriptions.get(1);
        row(MINE, 0);
        tap(R.id.btnSubscibe);
        answer(DialogInterface.BUTTON_POSITIVE);
        until(() -> renewed.optInt("int_status") == 2);
        // The list is read again; when it brings no plans, no row of the old list is left to tap.
        until(() -> alert().startsWith("You have been successfully Unsubscribed."));
        account.subscriptions.clear();
        answer(DialogInterface.BUTTON_POSITIVE);
        until(() -> "No Plans List".equals(toast()));
        assertEquals("", rows(MINE));
    }

    /** The plan's minimum months are kept, the total follows the months, and No on the confirmation sends nothing. */
    @Test
    public void keepsThePlansRules() throws Exception {
        account.balance = 100;
        unlimitedUsa();
        months(0);
        tap(R.id.btnSubscibe);
        assertEquals("Please select month greater than Mininum Month", toast());
        months(5);
        assertEquals("Unlimited USA $10 6 $60 Subscribe", detail());
        tap(R.id.btnSubscibe);
        answer(DialogInterface.BUTTON_NEGATIVE);
        AppHost.run(1000);
        assertEquals("[] 100.0", account.subscriptions + " " + account.balance);
    }

    /** More → subscriptions → the plan list (whose rows it gives) → its second plan, Unlimited USA. */
    private String unlimitedUsa() throws Exception {
        more(R.id.rl_subscription);
        tap(R.id.iv_plan_list);
        until(() -> !rows(PLANS).isEmpty());
        String plans = rows(PLANS);
        row(PLANS, 1);
        return plans;
    }

    private void months(int item) throws Exception {
        tap(R.id.rl_number_of_month);
        choose(item);
    }

    private String detail() {
        return text(R.id.text_view_name_subscription) + " " + text(R.id.text_view_cost_per_subscription) + " "
                + text(R.id.text_view_month_subscription) + " " + text(R.id.text_view_total_cost_subscription) + " " + text(R.id.btnSubscibe);
    }

    /** A plan that the server holds for the user, as its subscribe call records one. */
    private JSONObject hold(String id, String plan, String name, String start, String finish) throws Exception {
        JSONObject held = new JSONObject().put("i_account_subscription", id).put("i_subscription", plan).put("i_account", account.iAccount)
                .put("name", name).put("start_date", start).put("activation_date", start).put("finish_date", finish)
                .put("int_status", 1).put("is_finished", "N");
        account.subscriptions.add(held);
        return held;
    }

    private static String day(int fromToday) {
        return LocalDate.now().plusDays(fromToday).toString();
    }
}

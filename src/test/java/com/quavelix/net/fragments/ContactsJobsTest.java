/*
 * Robolectric tests for the Contacts tab's three pages, the contact sync against a test AppServer,
 * and the contact detail screen. Each test puts a Network proxy between the app and the server by
 * pointing QuavelixConstants.SERVER_URL at it, so a test can fail or stall one request. A test
 * adds phone contacts, launches a signed-in app, starts QuavelixContactsService when it needs the
 * sync, and then polls with until(). The static helpers read sectioned lists through their
 * adapters, type searches, touch the index bar and switch tabs, and ContactViewsTest shares them.
 */
package com.quavelix.net.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quavelix.net.AppHost;
import com.quavelix.net.GcmBroadcastReceiver;
import com.quavelix.net.MainActivity;
import com.quavelix.net.R;
import com.quavelix.net.database.DatabaseManager;
import com.quavelix.net.modal.Contacts;
import com.quavelix.net.modal.QuavelixContactBO;
import com.quavelix.net.service.GetBalanceService;
import com.quavelix.net.service.QuavelixContactsService;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.server.AppServer;
import com.sun.net.httpserver.HttpServer;
import com.xabber.android.data.MyApplication;

import org.jivesoftware.smack.filter.PresenceTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Issue 10: the contacts tab, app users, favourites, the contact detail and the contact sync. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {
    private AppServer server;
    private Network network;
    /**
     * Replaced by the tests that relaunch the app, so it always refers to the latest activity.
     */
    private MainActivity main;
    /**
     * The signed-in account, set by launch(). Tests that need the user's own number read it
     * through this field.
     */
    private AppServer.Account me;

    /** The network between the app and the server: passes requests on, or fails or holds those of one call. */
    private static class Network {
        final HttpServer http;
        /**
         * Each field holds a path suffix, and "-" means "none". The handler threads read them
         * while the test thread writes them, hence volatile. fail resets itself after one match,
         * so only the first matching request gets the 503. hold stays set until the test puts "-"
         * back.
         */
        volatile String fail = "-", hold = "-";

        Network(AppServer server) throws IOException {
            // Port 0 lets the system pick a free port, which is read back when SERVER_URL is set.
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // A cached pool gives each request its own thread, so a held request does not stop the
            // others from passing.
            http.setExecutor(Executors.newCachedThreadPool());
            http.createContext("/", ex -> {
                String path = ex.getRequestURI().getPath();
                try {
                    while (path.endsWith(hold)) Thread.sleep(50);
                    if (path.endsWith(fail)) {
                        fail = "-";
                        ex.sendResponseHeaders(503, -1);
                        return;
                    }
                    // substring(4) drops the "/v3/" prefix that SERVER_URL adds. For example,
                    // /v3/accountsList2 is forwarded as server.url() + "accountsList2".
                    HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path.substring(4)).openConnection();
                    c.setRequestMethod(ex.getRequestMethod());
                    // Only these two headers reach the server; every other request header is
                    // dropped.
                    for (String h : new String[] {"Content-Type", "X-API-KEY"}) {
                        if (ex.getRequestHeaders().containsKey(h)) c.setRequestProperty(h, ex.getRequestHeaders().getFirst(h));
                    }
                    byte[] in = ex.getRequestBody().readAllBytes();
                    // A request with no body is forwarded without opening an output stream.
                    if (in.length > 0) {
                        c.setDoOutput(true);
                        c.getOutputStream().write(in);
                    }
                    int code = c.getResponseCode();
                    // HttpURLConnection throws from getInputStream for codes of 400 and above, so
                    // those bodies are read from the error stream. This passes the server's error
                    // responses on unchanged.
                    byte[] out = (code < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
                    // String.valueOf turns a missing content type into the text "null", so the
                    // header is always set.
                    ex.getResponseHeaders().set("Content-Type", String.valueOf(c.getContentType()));
                    ex.sendResponseHeaders(code, out.length);
                    ex.getResponseBody().write(out);
                } catch (InterruptedException e) {
                    // The handler may only throw IOException, so an interrupt during a hold is
                    // wrapped in one.
                    throw new IOException(e);
                } finally {
                    // Closing in finally ends the exchange on every path, including the early 503
                    // return.
                    ex.close();
                }
            });
            http.start();
            // Must run before the app is launched so that all its calls go through the proxy,
            // which the @Before order ensures.
            QuavelixConstants.SERVER_URL = "http://127.0.0.1:" + http.getAddress().getPort() + "/v3/";
        }
    }

    /** A fresh server, the network to it, and no favourites or app users left in the database by other tests. */
    @Before
    public void startServer() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        server = AppHost.startServer();
        network = new Network(server);
        DatabaseManager.init(RuntimeEnvironment.getApplication());
        // The database outlives a single test, so favourites and app users from earlier tests are
        // removed before this one starts.
        DatabaseManager.getInstance().deleteDatabase();
        DatabaseManager.getInstance().deleteAllQuavelixContactsList();
    }

    @After
    public void stop() {
        // stop(0) closes the proxy at once without waiting for open exchanges.
        network.http.stop(0);
        server.stop();
    }

    static String number() {
        // "447400" plus a random value from 100000 to 999999 gives a 12-digit number, so repeated
        // sign-ups within one server are unlikely to collide.
        return "447400" + (100000 + new Random().nextInt(900000));
    }

    private static String national(AppServer.Account a) {
        // Turns the account's international number into its national form: it drops the first two
        // digits, adds a 0 and splits after four digits. For example, 447400123456 becomes "07400
        // 123456".
        return "0" + a.phone.substring(2, 6) + " " + a.phone.substring(6);
    }

    /** Signs the number up and launches the app; the user has credit and the SIP network registers. */
    private void launch(String phone) throws Exception {
        main = (MainActivity) AppHost.launchSignedIn(server, phone, "44");
        me = server.account(phone);
        // Gives the account a balance before the balance service runs, so the app sees the user as
        // having credit.
        me.balance = 5;
        AppHost.startedService(GetBalanceService.class);
        ((MyApplication) main.getApplication()).getPortSIPSDK().remoteRegisterResult(true);
        AppHost.run(1000);
    }

    /** Launches the app and lets the contact sync match the phone's contacts on the server. */
    private ListView launchAndSync() throws Exception {
        launch(number());
        AppHost.startedService(QuavelixContactsService.class);
        ListView users = tab(main, 2, R.id.quavelix_list_view);
        // The app-users page stays empty until the sync has matched a contact, so the wait ends on
        // the first row.
        until(() -> rows(users).size() > 0);
        return users;
    }

    /** The rows of a sectioned list, as its adapter makes them; a ticked row ends in " [x]". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // The adapter is checked on every round, so a list without an adapter gives an empty
        // result instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Section rows are bare TextViews, while contact rows carry their text in row_title.
            // Only checkable rows can add the tick mark.
            rows.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.row_title))).getText()
                    + (row instanceof Checkable && ((Checkable) row).isChecked() ? " [x]" : ""));
        }
        return rows;
    }

    /** Lets the app run until the condition holds, for at most half a minute. */
    static void until(BooleanSupplier done) throws Exception {
        // 150 rounds of 200 ms make 30 s. When time runs out the helper returns quietly, and the
        // assertion after it reports the failure.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) AppHost.run(200);
    }

    /** Types in the search box over the list and waits for the list that it rebuilds. */
    static void search(ListView list, String text) throws Exception {
        // The current adapter is kept so that the rebuilt one can be recognised. Text that
        // produces no new adapter makes the wait last the full 30 s.
        Object shown = list.getAdapter();
        View screen = (View) list.getParent().getParent();
        EditText box = screen.findViewById(R.id.edit_text_search_view);
        (box != null ? box : (EditText) screen.findViewById(R.id.et_search)).setText(text);
        until(() -> list.getAdapter() != shown);
    }

    /** Touches the list's index bar at the height y (DOWN, MOVEs to the next heights, UP). */
    static void touchIndexBar(ListView list, float... y) throws Exception {
        long now = SystemClock.uptimeMillis();
        // Sends y.length + 1 events: DOWN at y[0], a MOVE at each further height, and UP at the
        // last height. For y = {a, b} that is DOWN at a, MOVE at b and UP at b. For one height it
        // is DOWN then UP at the same place.
        for (int i = 0; i <= y.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == y.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // x = width − 5 places the touch at the list's right edge. The event times are 50 ms
            // apart.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50, action, list.getWidth() - 5, y[Math.min(i, y.length - 1)], 0));
            AppHost.run(200);
        }
    }

    /** The height of the middle of the index bar's band for the section (of count sections). */
    static float band(ListView list, int section, int count) {
        float margin = list.getResources().getDimension(R.dimen.index_bar_view_margin);
        // The bands split the height between the two margins evenly. For example, with a height of
        // 1000, a margin of 20 and 11 sections, each band is 960 / 11 ≈ 87.3. Section 2's middle
        // is then 20 + 87.3 × 2.5 ≈ 238.2.
        return margin + (list.getHeight() - 2 * margin) / count * (section + 0.5f);
    }

    /** Shows the Contacts tab's page (0 all, 1 favourites, 2 app users) and gives its list. */
    static ListView tab(MainActivity main, int page, int list) throws Exception {
        ((ViewGroup) main.findViewById(R.id.ll_tabs)).getChildAt(page).performClick();
        AppHost.run(1000);
        return main.findViewById(list);
    }

    /** Opens the contact's detail screen from the list, as a tap on its row does. */
    private static void open(ListView list, String name) throws Exception {
        int position = rows(list).indexOf(name);
        // The position is passed as both the position and the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHost.run(1500);
    }

    private void back() throws Exception {
        main.findViewById(R.id.llcontact_back).performClick();
        AppHost.run(1000);
    }

    private Fragment top() {
        // Each menu keeps a stack of fragments, and the last one pushed is the screen on top.
        return main.stacks.get(main.currentMenu).lastElement();
    }

    private ListView detailList() {
        return main.findViewById(R.id.list_view_contacts_detail);
    }

    /** The detail screen's row at the position (the app number's row first), as the list makes it. */
    private View detailRow(int position) {
        // Each call builds a new row view. A test that works on one row over several steps, such
        // as edit then confirm, must therefore keep the view from one call.
        return detailList().getAdapter().getView(position, null, detailList());
    }

    /** The detail screen's rows: "heading: number". */
    private List<String> detailRows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < detailList().getCount(); i++) {
            rows.add(((TextView) detailRow(i).findViewById(R.id.text_view_heading_contact_detail)).getText() + ": "
                    + ((TextView) detailRow(i).findViewById(R.id.text_view_descrption_contact_detail)).getText());
        }
        return rows;
    }

    /** Taps the icon of the detail screen's row, then lets the screen answer. */
    private void tapRow(int position, int icon) throws Exception {
        detailRow(position).findViewById(icon).performClick();
        AppHost.run(1000);
    }

    private int star() {
        // Robolectric's shadow gives the resource id that the star's background was created from.
        // This lets the tests tell the checked and unchecked images apart.
        return shadowOf(main.findViewById(R.id.image_view_fav).getBackground()).getCreatedFromResId();
    }

    @Test
    public void contactsTabSectionsIndexBarAndSearch() throws Exception {
        for (String name : new String[] {"Zoe", "anna", "Bob", "Carl", "Dora", "Eve", "Finn", "Gus", "Hana", "Ivan", "Jon", "Kim", "Liv", "Max"}) {
            // Each number depends only on the name's length, so several contacts share a number,
            // for example Bob, Eve and Gus. "Mail Only" has no phone number and must not be
            // listed.
            AppHost.addPhoneContact(name, "0161 496 " + (1000 + name.length()));
        }
        AppHost.addPhoneContact("Mail Only", "mail@example.org");
        launch(number());
        ListView list = tab(main, 0, R.id.list_view);
        List<String> all = rows(list);
        // "anna" is listed under A, and Zoe comes last although it was added first, so the list
        // sorts by name regardless of case.
        assertEquals("[A, anna, B, Bob, C, Carl, D, Dora, E, Eve, F, Finn, G, Gus, H, Hana, I, Ivan, J, Jon, K, Kim, L, Liv, M, Max, Z, Zoe]",
                all.toString());

        // There are fourteen sections, A to M and Z, and band 10 of 14 is K.
        touchIndexBar(list, band(list, 10, 14));
        assertEquals(all.indexOf("K"), list.getFirstVisiblePosition());
        // The first visible child is K's section row, which is a bare TextView.
        assertEquals("K", ((TextView) list.getChildAt(0)).getText().toString());

        search(list, "an");
        // "an" keeps anna, Hana and Ivan, each with its section row, and drops the sections that
        // become empty.
        assertEquals("[A, anna, H, Hana, I, Ivan]", rows(list).toString());
        search(list, "a");
        // Going from "an" to the wider "a" must bring back Carl, Dora and Max, which were not part
        // of the previous result.
        assertEquals("[A, anna, C, Carl, D, Dora, H, Hana, I, Ivan, M, Max]", rows(list).toString());
        search(list, "");
        assertEquals(all, rows(list));
    }

    @Test
    public void appUsersFromTheServerTheDatabaseAndANewContact() throws Exception {
        AppServer.Account ulla = server.addAccount(number(), "44"), walt = server.addAccount(number(), "44");
        // Both of Ulla's numbers, the national one and the labelled international one, match the
        // same account, yet she must appear only once.
        AppHost.addPhoneContact("Ulla", national(ulla), "home:+" + ulla.phone); // matched twice, listed once
        // Nina's number matches no account, so she never reaches the app-users page.
        AppHost.addPhoneContact("Nina", "0161 496 0000");
        ListView users = launchAndSync();
        assertEquals("[U, Ulla]", rows(users).toString());

        AppHost.addPhoneContact("Walt", "+" + walt.phone);
        // The run lasts past the contact observer's 5 s delay, and then the restarted sync service
        // is let run.
        AppHost.run(5500); // the contact observer restarts the sync after 5 s
        AppHost.startedService(QuavelixContactsService.class);
        until(() -> rows(users).contains("Walt"));
        assertEquals("[U, Ulla, W, Walt]", rows(users).toString());

        // the next start: a new process holds nothing, and the server no longer knows Walt
        ((MyApplication) main.getApplication()).setMyQuavelixContact(null);
        server.accounts.remove(walt);
        // Holding the accountsList2 request keeps the sync from finishing, so the first rows shown
        // come from the database, which still has Walt.
        network.hold = "accountsList2";
        main = (MainActivity) AppHost.launch();
        AppHost.startedService(QuavelixContactsService.class);
        ListView next = tab(main, 2, R.id.quavelix_list_view);
        until(() -> rows(next).size() > 0);
        assertEquals("[U, Ulla, W, Walt]", rows(next).toString());
        network.hold = "-";
        // Releasing the hold lets the server's answer, now without Walt, replace the stored list.
        until(() -> rows(next).size() < 4);
        assertEquals("[U, Ulla]", rows(next).toString());
    }

    @Test
    public void appUsersSearchWidensAgainAndClears() throws Exception {
        AppServer.Account ulla = server.addAccount(number(), "44"), gus = server.addAccount(number(), "44");
        AppHost.addPhoneContact("Ulla", national(ulla));
        AppHost.addPhoneContact("Gus", national(gus));
        launch(number());
        // The page is shown before the sync has stored anything, so it has to fill itself in once
        // the sync ends.
        ListView users = tab(main, 2, R.id.quavelix_list_view); // shown before the sync: nothing cached yet
        AppHost.startedService(QuavelixContactsService.class);
        until(() -> rows(users).size() > 0);
        search(users, "ul");
        assertEquals("[U, Ulla]", rows(users).toString());
        // Widening from "ul" to "u" adds Gus, since his name contains a "u".
        search(users, "u");
        assertEquals("[G, Gus, U, Ulla]", rows(users).toString());
        search(users, "");
        assertEquals("[G, Gus, U, Ulla]", rows(users).toString());
    }

    /** The rows that show the app user's mark. */
    private static String marked(ListView list) {
        List<String> marked = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Only contact rows have the ivQuavelix mark. Section rows return null and are
            // skipped.
            View mark = list.getAdapter().getView(i, null, list).findViewById(R.id.ivQuavelix);
            // rows(list) rebuilds every row, so the text matches the row index i.
            if (mark != null && mark.getVisibility() == View.VISIBLE) marked.add(rows(list).get(i));
        }
        return marked.toString();
    }

    @Test
    public void allContactsAndTheirMarksStayWhenTheSyncEndsDuringASearch() throws Exception {
        AppServer.Account ulla = server.addAccount(number(), "44");
        AppHost.addPhoneContact("Ulla", national(ulla));
        AppHost.addPhoneContact("Uma", "0161 496 0000");
        launch(number());
        ListView list = tab(main, 0, R.id.list_view);
        // The search is active while the sync ends. Clearing it afterwards must show every
        // contact, and the mark must still be on Ulla.
        search(list, "ul");
        AppHost.startedService(QuavelixContactsService.class);
        until(() -> marked(list).equals("[Ulla]"));
        search(list, "");
        assertEquals("[U, Ulla, Uma]", rows(list).toString());
        assertEquals("[Ulla]", marked(list));
    }

    @Test
    public void favouritesKeepTheAppUserMarkThroughASearch() throws Exception {
        AppServer.Account ulla = server.addAccount(number(), "44");
        AppHost.addPhoneContact("Ulla", national(ulla));
        AppHost.addPhoneContact("Uma", "0161 496 0000");
        launch(number());
        ListView all = tab(main, 0, R.id.list_view);
        // The stars are set while Ulla is still unknown as an app user, so her favourite row has
        // to gain the mark once the sync ends.
        for (String name : new String[] {"Ulla", "Uma"}) { // starred before the sync finds Ulla
            open(all, name);
            main.findViewById(R.id.image_view_fav).performClick();
            back();
        }
        AppHost.startedService(QuavelixContactsService.class);
        ListView favourites = tab(main, 1, R.id.favourite_list_view);
        until(() -> marked(favourites).equals("[Ulla]"));
        search(favourites, "u");
        assertEquals("[U, Ulla, Uma]", rows(favourites).toString());
        assertEquals("[Ulla]", marked(favourites));
    }

    @Test
    public void aFailedBatchDoesNotStopTheSync() throws Exception {
        AppServer.Account first = server.addAccount(number(), "44"), last = server.addAccount(number(), "44");
        AppHost.addPhoneContact("Aaron", national(first));
        // Aaron and 999 numbered fillers come before Zack. One request whose path ends in
        // accountsList2 then fails with a 503.
        for (int i = 0; i < 999; i++) AppHost.addPhoneContact("Contact " + i, "0161 496 " + (1000 + i));
        AppHost.addPhoneContact("Zack", national(last)); // the 1001st: the second batch
        network.fail = "accountsList2";
        launch(number());
        AppHost.startedService(QuavelixContactsService.class);
        // The wait ends as soon as the database holds any app user.
        until(() -> DatabaseManager.getInstance().getAllQuavelixContactsList().size() > 0);
        List<String> found = new ArrayList<>();
        for (Contacts c : ((MyApplication) main.getApplication()).getMyQuavelixContacts()) found.add(c.getName() + " " + c.getDID());
        // Aaron's account is not found, but Zack's is, in memory and in the database alike, so the
        // sync goes on after the failed request.
        assertEquals("[Zack " + last.did + "]", found.toString());
        List<QuavelixContactBO> kept = DatabaseManager.getInstance().getAllQuavelixContactsList();
        assertEquals("Zack " + last.did, kept.get(0).getName() + " " + kept.get(0).getDID());
    }

    @Test
    public void favouritesByTheStarWithSearch() throws Exception {
        // The numbers depend on name length, so Abe, Bea and Bob share a number.
        for (String name : new String[] {"Abe", "Anna", "Bea", "Bob", "Cy"}) AppHost.addPhoneContact(name, "0161 496 " + (1000 + name.length()));
        launch(number());
        ListView all = tab(main, 0, R.id.list_view);
        // The contacts are starred out of order, and the favourites page must still sort them with
        // their sections.
        for (String name : new String[] {"Bob", "Abe", "Anna", "Bea"}) {
            open(all, name);
            main.findViewById(R.id.image_view_fav).performClick();
            assertEquals(R.drawable.fav_cheked, star());
            back();
        }
        ListView favourites = tab(main, 1, R.id.favourite_list_view);
        assertEquals("[A, Abe, Anna, B, Bea, Bob]", rows(favourites).toString());

        // "e" matches Abe and Bea. Later "bo" keeps only Bob, and "b" widens again to Abe, Bea and
        // Bob, since "Abe" contains a "b".
        search(favourites, "e");
        assertEquals("[A, Abe, B, Bea]", rows(favourites).toString());
        search(favourites, "");
        assertEquals("[A, Abe, Anna, B, Bea, Bob]", rows(favourites).toString());
        search(favourites, "bo");
        assertEquals("[B, Bob]", rows(favourites).toString());
        search(favourites, "b");
        assertEquals("[A, Abe, B, Bea, Bob]", rows(favourites).toString());
        search(favourites, "");

        // Unstarring from the favourites page must remove Bob once the tab is shown again.
        open(favourites, "Bob");
        assertEquals(R.drawable.fav_cheked, star());
        main.findViewById(R.id.image_view_fav).performClick();
        assertEquals(R.drawable.fav_uncheked, star());
        back();
        assertEquals("[A, Abe, Anna, B, Bea]", rows(tab(main, 1, R.id.favourite_list_view)).toString());
    }

    @Test
    public void contactDetail() throws Exception {
        AppServer.Account ulla = server.addAccount(number(), "44");
        String nina = number();
        // Ulla has an account plus a home number and an email. Nina's mobile is a fresh number in
        // national form with no account.
        AppHost.addPhoneContact("Ulla", national(ulla), "home:0161 496 0101", "ulla@example.org");
        AppHost.addPhoneContact("Nina", "0" + nina.substring(2), "work:0161 496 0202");
        XMPPTCPConnection peer = AppHost.xmppLogin(ulla);
        VCard card = new VCard();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 7 × 5 PNG saved as Ulla's vCard avatar. Its width of 7 is checked later on the detail
        // screen.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        card.setAvatar(png.toByteArray(), "image/png");
        VCardManager.getInstanceFor(peer).saveVCard(card);
        peer.disconnect();
        launchAndSync();
        ListView all = tab(main, 0, R.id.list_view);
        MyApplication app = (MyApplication) main.getApplication();

        open(all, "Nina");
        // Phone numbers are shown in international form with a plus sign, and a label such as
        // "work" becomes the heading.
        assertEquals("[Mobile: +" + nina + ", Work: +441614960202]", detailRows().toString());
        // For a contact without an account, the chat icon is fully transparent and video is
        // hidden.
        assertEquals(0f, detailRow(0).findViewById(R.id.ivChat).getAlpha(), 0);
        assertEquals(View.GONE, detailRow(0).findViewById(R.id.ivVideo).getVisibility());
        tapRow(0, R.id.ivAudio);
        // An audio call to the mobile number dials it as a SIP address. Closing the session from
        // the remote side returns to the detail screen.
        assertEquals("+" + nina + "@voip.example", app.getPortSIPSDK().getLastCallee());
        app.getPortSIPSDK().remoteClosed(app.findSessionByIndex(0).getSessionId());
        AppHost.run(1000);
        assertTrue(top() instanceof DetailContactFragment);
        main.findViewById(R.id.iv_invite).performClick();
        AppHost.run(1500);
        // The invite goes by SMS to every phone number of the contact, two here.
        assertEquals("The invitation is sent to 2 contacts", ShadowToast.getTextOfLatestToast());
        assertEquals(nina + " sms, 441614960202 sms", server.invitations.get(0).to() + " " + server.invitations.get(0).type() + ", "
                + server.invitations.get(1).to() + " " + server.invitations.get(1).type());
        back();

        open(all, "Ulla");
        // An app user's first row is the app number, followed by the phone rows and then the
        // email.
        assertEquals("[Quavelix number: " + ulla.did + ", Mobile: +" + ulla.phone + ", Home: +441614960101, Home email: ulla@example.org]",
                detailRows().toString());
        assertEquals(View.GONE, main.findViewById(R.id.iv_invite).getVisibility());
        until(() -> ((ImageView) main.findViewById(R.id.civ_profile)).getDrawable() instanceof BitmapDrawable);
        assertEquals(7, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.civ_profile)).getDrawable()).getBitmap().getWidth());
        assertEquals(1f, detailRow(1).findViewById(R.id.ivChat).getAlpha(), 0);
        tapRow(1, R.id.ivVideo);
        assertTrue(top() instanceof VideoCallFragment);
        main.findViewById(R.id.image_view_call_hangup).performClick();
        AppHost.run(1000);
        assertTrue(top() instanceof DetailContactFragment);
        // Row 0 is the app number. The callee is checked only after a push of type "ping" has been
        // received and 9 s have run.
        tapRow(0, R.id.ivAudio); // the app number
        assertTrue(top() instanceof AudioCallFragment);
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GcmBroadcastReceiver.class).putExtra("type", "ping"));
        AppHost.run(9000);
        assertEquals(ulla.did + "@voip.example", app.getPortSIPSDK().getLastCallee());
        app.getPortSIPSDK().remoteClosed(app.findSessionByIndex(0).getSessionId());
        AppHost.run(1000);

        // One row view is kept across edit, type and tick, because detailRow builds a new view on
        // each call.
        View home = detailRow(2);
        home.findViewById(R.id.iv_edit).performClick();
        ((EditText) home.findViewById(R.id.etv_description_contact_detail)).setText("0161 496 0999");
        home.findViewById(R.id.iv_tick).performClick();
        back();
        open(all, "Ulla");
        // The edited number is stored as typed and shown so after the contact is reopened.
        assertEquals("Home: 0161 496 0999", detailRows().get(2));
    }

    @Test
    public void anInviteToANumberEmptyOnceNormalisedClosesTheWaitDialog() throws Exception {
        // The single number "-" leaves nothing to invite once it is normalised.
        AppHost.addPhoneContact("Dash", "-");
        launch(number());
        open(tab(main, 0, R.id.list_view), "Dash");
        main.findViewById(R.id.iv_invite).performClick();
        AppHost.run(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void detailRowReusedAfterEditModeShowsItsNumberAndEditIcon() throws Exception {
        AppHost.addPhoneContact("Nina", "0161 496 0101", "work:0161 496 0202");
        launch(number());
        open(tab(main, 0, R.id.list_view), "Nina");
        // Row 1 is put into edit mode and then handed back as the recycled view for position 0.
        // The row must show row 0's number and the edit icon again, not the edit state.
        View row = detailRow(1);
        row.findViewById(R.id.iv_edit).performClick();
        detailList().getAdapter().getView(0, row, detailList()); // scrolled off, the list reuses it
        TextView number = row.findViewById(R.id.text_view_descrption_contact_detail);
        assertEquals("+441614960101", number.getText().toString());
        assertEquals(View.VISIBLE, number.getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_edit).getVisibility());
    }

    @Test
    public void detailRefusesOwnAndInvalidNumbersAndMailsThroughTheMailApp() throws Exception {
        String phone = number();
        // The contact holds the user's own number, "12345" and a work email, one for each refusal
        // and the mail case.
        AppHost.addPhoneContact("Me Too", "+" + phone, "other:12345", "work:me@example.org");
        launch(phone);
        open(tab(main, 0, R.id.list_view), "Me Too");
        tapRow(0, R.id.ivAudio);
        assertEquals("You cannot call yourself", ShadowToast.getTextOfLatestToast());
        tapRow(1, R.id.ivAudio);
        assertEquals("Invalid number", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof DetailContactFragment);
        tapRow(2, R.id.ivEmail);
        Intent mail = shadowOf(main).getNextStartedActivity();
        // The email opens Gmail's compose activity by its class name, with the address in
        // EXTRA_EMAIL.
        assertEquals("com.google.android.gm.ComposeActivityGmail", mail.getComponent().getClassName());
        assertEquals("[me@example.org]", Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
    }

    @Test
    public void chatWithAnAppUserAddsThemToTheRosterOnTheServer() throws Exception {
        AppServer.Account ulla = server.addAccount(number(), "44");
        AppHost.addPhoneContact("Ulla", national(ulla));
        XMPPTCPConnection peer = AppHost.xmppLogin(ulla);
        BlockingQueue<Presence> asked = new LinkedBlockingQueue<>();
        // Ulla's own connection records every subscribe request sent to her.
        peer.addAsyncStanzaListener(p -> asked.add((Presence) p), PresenceTypeFilter.SUBSCRIBE);
        open(launchAndSync(), "Ulla");
        tapRow(0, R.id.ivChat);
        // Waits up to 10 s. If no request arrives, poll returns null and the next line fails.
        Presence subscribe = asked.poll(10, TimeUnit.SECONDS);
        peer.disconnect();
        // The part after "/" is the sender's resource and is cut off before comparing.
        assertEquals(me.did + "@messaging.example", subscribe.getFrom().split("/")[0]);
        XMPPTCPConnection mine = AppHost.xmppLogin(me);
        Roster roster = Roster.getInstanceFor(mine);
        // Reloading the roster from the server proves that the entry was stored there, not only in
        // the app.
        roster.reloadAndWait();
        assertTrue(roster.contains(ulla.did + "@messaging.example"));
        mine.disconnect();
        assertTrue(top() instanceof ChatDetailFragment);
    }
}

/*
 * Robolectric tests that drive the all-contacts list's index bar and pinned header, and the SMS
 * invite picker, through their real views. Before each test, twelve phone contacts are added and a
 * fresh number is signed in against a new server. The contacts are added before the launch because
 * the app reads them when it starts. The list reading, touching, searching and waiting are done by
 * the static helpers of ContactsJobsTest.
 */
package com.quavelix.net.fragments;

import static com.quavelix.net.fragments.ContactsJobsTest.band;
import static com.quavelix.net.fragments.ContactsJobsTest.rows;
import static com.quavelix.net.fragments.ContactsJobsTest.search;
import static com.quavelix.net.fragments.ContactsJobsTest.tab;
import static com.quavelix.net.fragments.ContactsJobsTest.touchIndexBar;
import static com.quavelix.net.fragments.ContactsJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quavelix.net.AppHost;
import com.quavelix.net.MainActivity;
import com.quavelix.net.R;
import com.quavelix.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Issue 6: the sectioned lists' index bar and pinned header, and the contact picker, as the screens set them up. */
@RunWith(RobolectricTestRunner.class)
public class ContactViewsTest {
    /**
     * Bea and Bob share B, so these twelve names make eleven sections, A to K. Every band(list, n,
     * 11) call below depends on that count. The lower-case "anna" checks that case does not change
     * the section.
     */
    private static final String[] NAMES = {"anna", "Bea", "Bob", "Carl", "Dora", "Eve", "Finn", "Gus", "Hana", "Ivan", "Jon", "Kim"};
    private AppServer server;
    private MainActivity main;

    @Before
    public void launch() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        server = AppHost.startServer();
        // Each contact gets its own number from 1000 + its index. For example, anna is 0161 496
        // 1000 and Bea is 0161 496 1001, which is what the picker assertions expect.
        for (int i = 0; i < NAMES.length; i++) AppHost.addPhoneContact(NAMES[i], "0161 496 " + (1000 + i));
        main = (MainActivity) AppHost.launchSignedIn(server, ContactsJobsTest.number(), "44");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void indexBarTouchPicksTheSectionAtItsHeight() throws Exception {
        // Page 0 of the Contacts tab is the all-contacts list.
        ListView list = tab(main, 0, R.id.list_view);
        List<String> rows = rows(list);
        // band(list, 2, 11) is the middle of the third band (C) and band(list, 5, 11) the middle
        // of the sixth (F). The gesture goes down on C, moves to F and lifts on F, so the list
        // must end at F's section row.
        touchIndexBar(list, band(list, 2, 11), band(list, 5, 11)); // a finger moved from C to F
        assertEquals(rows.indexOf("F"), list.getFirstVisiblePosition());
        // This height lies in the bottom margin, below the last band, and the position must stay
        // at F instead of jumping to another section.
        touchIndexBar(list, list.getHeight() - 1); // below the last band
        assertEquals(rows.indexOf("F"), list.getFirstVisiblePosition());
        // y = 1 lies in the top margin, above band 0, yet the list is expected to go to position
        // 0, which is section A's row.
        touchIndexBar(list, 1); // above the first band, in the margin
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void indexBarDrawsTheLetterOfEachSection() throws Exception {
        ListView list = tab(main, 0, R.id.list_view);
        List<String> drawn = new ArrayList<>();
        // The anonymous Canvas records every drawText call and paints nothing. The bitmap only
        // gives the canvas the list's size.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text); // the bar's letters: rows draw their text through their layouts
            }
        });
        // The eleven letters in section order show that the bar draws one letter per section and
        // that nothing else reaches drawText.
        assertEquals("[A, B, C, D, E, F, G, H, I, J, K]", drawn.toString());
    }

    @Test
    public void pinnedHeaderShowsTheSectionOfTheTopRow() throws Exception {
        ListView list = tab(main, 0, R.id.list_view);
        // The header view and its visibility flag are private to the list, so they are read by
        // reflection under the field names the list uses.
        TextView header = ReflectionHelpers.getField(list, "mHeaderView");
        // With Bea flush at the top, the header shows B and sits at top 0.
        scroll(list, "Bea", 0);
        assertEquals("B", header.getText().toString());
        assertTrue(ReflectionHelpers.<Boolean>getField(list, "mHeaderVisible"));
        assertEquals(0, header.getTop());
        // Bob is set 30 px above the list top. The header still reads B, but its bottom must line
        // up with the first child's bottom, so its top is that bottom minus the header's height.
        scroll(list, "Bob", -30); // the last of B, half gone: C pushes the header up
        assertEquals("B", header.getText().toString());
        assertEquals(list.getChildAt(0).getBottom() - header.getHeight(), header.getTop());
        // Once a section row is itself the top row, the header is hidden, not drawn over it.
        scroll(list, "D", 0); // a section row at the top shows its own letter
        assertFalse(ReflectionHelpers.<Boolean>getField(list, "mHeaderVisible"));
    }

    /**
     * Puts the named row at the given offset from the list top, where a negative offset moves it
     * partly out of view. It then runs the app for 200 ms so that the pinned header follows the
     * new position.
     */
    private static void scroll(ListView list, String row, int top) throws Exception {
        list.setSelectionFromTop(rows(list).indexOf(row), top);
        AppHost.run(200);
    }

    @Test
    public void pickerKeepsItsSelectionAcrossASearch() throws Exception {
        // Opens More, then Invite friends, then SMS, and lets each screen settle for 1.5 s before
        // the next click.
        for (int id : new int[] {R.id.linearLayoutMore, R.id.rl_invite_friends, R.id.rlSms}) {
            main.findViewById(id).performClick();
            AppHost.run(1500);
        }
        ListView picker = main.findViewById(R.id.list_view);
        List<String> rows = rows(picker);
        // Picker rows show "name\nnumber", with a section row before each letter's group.
        assertEquals("[A, anna\n0161 496 1000, B, Bea\n0161 496 1001, Bob\n0161 496 1002, C, Carl\n0161 496 1003]", rows.subList(0, 7).toString());
        for (String row : new String[] {"anna\n0161 496 1000", "Bea\n0161 496 1001"}) {
            // Clicking the views that the adapter makes ticks anna and Bea, and rows() reports a
            // tick as " [x]".
            picker.getAdapter().getView(rows.indexOf(row), null, picker).performClick();
        }
        search(picker, "b");
        // The ticks survive the rebuild that the search causes: Bea is still ticked under B.
        assertEquals("[B, Bea\n0161 496 1001 [x], Bob\n0161 496 1002]", rows(picker).toString());
        View empty = ((View) picker.getParent()).findViewById(R.id.empty_view);
        ((EditText) main.findViewById(R.id.et_search)).setText("qqq"); // no match: no new adapter
        until(empty::isShown);
        assertFalse(picker.isShown());
        // Clearing the search brings all rows back with both ticks, so the selection is kept
        // outside each rebuilt adapter.
        search(picker, "");
        assertFalse(empty.isShown());
        assertEquals("[A, anna\n0161 496 1000 [x], B, Bea\n0161 496 1001 [x], Bob\n0161 496 1002]", rows(picker).subList(0, 5).toString());
        // Done sends one SMS invitation per ticked contact, in list order. The recorded targets
        // replace the leading 0 of 0161 496 1000 with 44, giving 441614961000.
        main.findViewById(R.id.ll_done).performClick();
        AppHost.run(1500);
        List<String> invited = new ArrayList<>();
        for (AppServer.Invitation i : server.invitations) invited.add(i.to() + " " + i.type());
        assertEquals("[441614961000 sms, 441614961001 sms]", invited.toString());
        assertEquals("The invitation is sent to 2 contacts", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickerInviteToANumberEmptyOnceNormalisedClosesTheWaitDialog() throws Exception {
        // The relaunch is needed because the picker reads contacts only when the app starts. A
        // contact added after the first launch would not appear otherwise.
        AppHost.addPhoneContact("Zed", "00");
        main = (MainActivity) AppHost.launch(); // the picker's contacts are read at the start
        for (int id : new int[] {R.id.linearLayoutMore, R.id.rl_invite_friends, R.id.rlSms}) {
            main.findViewById(id).performClick();
            AppHost.run(1500);
        }
        ListView picker = main.findViewById(R.id.list_view);
        picker.getAdapter().getView(rows(picker).indexOf("Zed\n00"), null, picker).performClick();
        main.findViewById(R.id.ll_done).performClick();
        AppHost.run(1500);
        // The wait dialog opened for the send must be closed again even though no usable number is
        // left.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

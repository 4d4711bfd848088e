/*
 * Robolectric tests open the Social tab of a signed-in MainActivity against the AppServer that
 * AppHost starts, and check the feed, a post's detail, new posts, the accounts list and groups.
 * Each network's sign-in is set directly, either in its SDK's singleton state or in stored
 * preferences. Its content is seeded in the Twitter kit's timeline or in the server's Instagram
 * feed before openFeed launches the activity. Because those singletons outlive a test, start and
 * stop both clear them. Helpers read what the screens show: rows flattens list rows, text and
 * loading read single views, and day, time and pic build the expected dates and picture URLs.
 */
package com.quavelix.net.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavelix.net.AppHost;
import com.quavelix.net.MainActivity;
import com.quavelix.net.R;
import com.quavelix.net.utils.QuavelixConstants.SliderMenu;
import com.quavelix.server.AppServer;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.MediaEntity;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.TweetEntities;
import com.twitter.sdk.android.core.models.User;
import com.xabber.android.data.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Issue 16: the Social tab, the feed of the signed-in networks, a post's detail, new posts and groups. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    private static final long T = 1700000000L; // the posts' times, in seconds
    private AppServer server;
    private MainActivity main;

    /**
     * The Facebook SDK is initialised before any AccessToken or Profile call, then any sign-in
     * left over from another test is cleared.
     */
    @Before
    public void start() throws Exception {
        server = AppHost.startServer();
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        signOut();
    }

    @After
    public void stop() {
        // Signs out before the server stops, so that no session carries into the next test.
        signOut();
        server.stop();
    }

    /** The sign-ins live in the kits' singletons, which outlast a test. */
    private static void signOut() {
        Twitter.getSessionManager().clearActiveSession();
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    @Test
    public void socialTabOpensTheFeedEmptyWithNoNetworkSignedIn() throws Exception {
        ListView feed = openFeed();

        // The tab puts SocialFeedListFragment in content_frame and records SOCIAL as the current
        // menu.
        assertTrue(top() instanceof SocialFeedListFragment);
        assertEquals(SliderMenu.SOCIAL.toString(), main.currentMenu);
        assertEquals(0, feed.getAdapter().getCount());
        // The loading dialog was created with its message and has been dismissed once the empty
        // feed is shown.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading...", shadowOf(loading).getMessage().toString());
        assertFalse(loading.isShowing());
    }

    @Test
    public void feedShowsThePostsOfTheSignedInNetworksNewestFirst() throws Exception {
        signInTwitter();
        signInFacebook(); // its feed can't be read on this host; it must not hold up the others
        signInInstagram();
        ListView feed = openFeed();

        // Posts from all networks are merged newest first: T+4000, then T+3000, then T. The
        // Instagram post's empty full_name falls back to the username.
        assertEquals(Arrays.asList("dan_k|Train is late|" + day(T + 4000) + "|Twitter",
                "cara.m|Sunset at the pier|" + day(T + 3000) + "|Instagram", "dan_k|Good morning|" + day(T) + "|Twitter"), rows(feed));
        // Views are built fresh from the adapter for the newest and the oldest rows.
        View first = feed.getAdapter().getView(0, null, feed), last = feed.getAdapter().getView(2, null, feed);
        // The image loader was asked for the tweet's media and the author's picture.
        assertTrue(loading(first, R.id.feed_Img_Post).startsWith(pic("train.jpg")));
        assertTrue(loading(first, R.id.iv_social_item).startsWith(pic("dan.jpg")));
        // The oldest tweet has no media, so its picture view is gone.
        assertEquals(View.GONE, last.findViewById(R.id.feed_Img_Post).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void postDetailShowsTextPictureAndCommentsNewestFirst() throws Exception {
        signInInstagram();
        // Row 0 is the only post, the Instagram one.
        shadowOf(openFeed()).performItemClick(0);
        AppHost.run(500);

        View detail = top().getView();
        assertTrue(top() instanceof SocialFeedDetailFragment);
        assertEquals("cara.m", text(detail, R.id.insta_detail_txt_userName));
        assertEquals("Sunset at the pier", text(detail, R.id.insta_detail_txt_post));
        assertTrue(loading(detail, R.id.insta_detail_img_Post).startsWith(pic("sunset.jpg")));
        // The user image is the Instagram icon resource, not the poster's profile picture.
        assertEquals(R.drawable.inst_icon_to_select,
                shadowOf(((ImageView) detail.findViewById(R.id.insta_detail_img_user)).getDrawable()).getCreatedFromResId());
        LinearLayout comments = (LinearLayout) detail.findViewById(R.id.insta_layout_listview);
        // Both comments show, newest first: T+3200 before T+3100. The first one's empty full_name
        // shows the username instead.
        assertEquals(2, comments.getChildCount());
        View newest = comments.getChildAt(0);
        assertEquals("dan_k|Wish I was there|" + day(T + 3200), text(newest, R.id.text_view_heading_social)
                + "|" + text(newest, R.id.text_view_descrption) + "|" + text(newest, R.id.date_info));
        assertEquals("Bo Chan", text(comments.getChildAt(1), R.id.text_view_heading_social));

        MyApplication app = (MyApplication) main.getApplication(); // a call is answered on the detail, then ends
        // remoteIncoming returns the call's id, which is used to end it; the incoming-call dialog
        // is answered in between.
        long call = app.getPortSIPSDK().remoteIncoming("+12025550199", false);
        AppHost.run(300);
        app.dialog.findViewById(R.id.btn_incoming_answer).performClick();
        AppHost.run(500);
        app.getPortSIPSDK().remoteClosed(call);
        AppHost.run(500);
        // After the call the detail is still on top, and its comments were neither lost nor added
        // again.
        assertTrue(top() instanceof SocialFeedDetailFragment);
        assertEquals(2, comments.getChildCount());
    }

    @Test
    public void newPostIsSharedToTheChosenNetworks() throws Exception {
        signInTwitter();
        signInFacebook();
        openFeed();
        menu("New post");

        // Empty text is refused with a toast.
        assertEquals("Please enter some text", post(""));
        // With both networks signed in both are chosen, so the server records facebook and
        // twitter.
        assertEquals("Completed Successfully", post("Picnic on Sunday"));
        // Tapping the Twitter icon unchooses it, leaving only Facebook for the next post.
        top().getView().findViewById(R.id.twitter_icon_selection).performClick();
        assertEquals("Completed Successfully", post("Friends only"));
        // posts reads what the server received, in order.
        assertEquals(Arrays.asList("Picnic on Sunday: facebook twitter", "Friends only: facebook"), posts());
    }

    @Test
    public void sharingChoiceFollowsTheSessionsAndARefusalIsTold() throws Exception {
        signInTwitter();
        openFeed();
        menu("New post");
        // Without a Facebook session its icon cannot be chosen.
        assertFalse(top().getView().findViewById(R.id.fb_icon_selection).isEnabled());
        top().getView().findViewById(R.id.twitter_icon_selection).performClick(); // the only network stays chosen
        post("Running late");

        // Ending the Twitter session and reopening the new-post screen leaves no network to
        // choose.
        Twitter.getSessionManager().clearActiveSession();
        main.onBackPressed();
        AppHost.run(300);
        menu("New post");
        assertEquals("Please choose Facebook or Twitter to share on", post("Anyone there?"));
        // The refused post never reached the server.
        assertEquals(Collections.singletonList("Running late: twitter"), posts());
    }

    @Test
    public void accountsShowTheSignInsAndTheFeedFollowsASignOut() throws Exception {
        signInTwitter();
        signInFacebook();
        signInInstagram();
        openFeed();
        menu("Accounts");

        ListView accounts = (ListView) main.findViewById(R.id.lv_screen);
        // Each account row reads as title|detail; the Twitter detail uses the session's user name.
        assertEquals(Arrays.asList("Facebook|Signed in as Ann Lee", "Twitter|Signed in as @ann_lee", "Instagram|Signed in"),
                rows(accounts));
        // Tapping the signed-in Twitter row signs it out.
        shadowOf(accounts).performItemClick(1);
        assertEquals("Twitter|Not signed in", rows(accounts).get(1));
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START"); // no Play services
        shadowOf(accounts).performItemClick(0); // signs out
        shadowOf(accounts).performItemClick(0); // the SDK's sign-in screen
        // The second tap starts the SDK's FacebookActivity.
        assertEquals(FacebookActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ll_back_screen).performClick();
        // Back on the feed after the refresh, only Instagram is still signed in, so only its post
        // remains.
        AppHost.run(2000);
        assertEquals(Collections.singletonList("cara.m|Sunset at the pier|" + day(T + 3000) + "|Instagram"),
                rows((ListView) main.findViewById(R.id.list_view_socailfeed)));
    }

    @Test
    public void groupsComeFromTheServerAndANewOneIsCreatedAndChosen() throws Exception {
        openFeed();
        menu("Groups");
        // At first the server has only the All group.
        assertEquals(Collections.singletonList("All"), rows((ListView) main.findViewById(R.id.list_view_group_contacts)));

        menu("Create group");
        // An empty name is refused with a toast.
        top().getView().findViewById(R.id.btn_form).performClick();
        assertEquals("Please enter a group name", ShadowToast.getTextOfLatestToast());
        ((EditText) top().getView().findViewById(R.id.et_form)).setText("Семья");
        top().getView().findViewById(R.id.btn_form).performClick();
        AppHost.run(2000);
        assertEquals("The group is created", ShadowToast.getTextOfLatestToast());
        ListView groups = (ListView) main.findViewById(R.id.list_view_group_contacts);
        assertEquals(Arrays.asList("All", "Семья"), rows(groups));

        // Choosing the new group opens the feed, with that group's server id in its arguments.
        shadowOf(groups).performItemClick(1);
        AppHost.run(1000);
        assertTrue(top() instanceof SocialFeedListFragment);
        assertEquals(server.accounts.get(0).groups.get(1).getInt("id"), top().getArguments().getInt("group_id"));
    }

    private ListView openFeed() throws Exception {
        // A number unique to this run: the remainder plus 10000 gives five digits when nanoTime is
        // non-negative, so a remainder of 123 gives 10123.
        main = (MainActivity) AppHost.launchSignedIn(server, "4477009" + (System.nanoTime() % 90000 + 10000), "44");
        main.findViewById(R.id.linearLayoutSocial).performClick();
        AppHost.run(3000);
        return (ListView) main.findViewById(R.id.list_view_socailfeed);
    }

    private Fragment top() {
        // The fragment currently shown in content_frame.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps the screen's menu button, then the popup's item with this title. */
    private void menu(String title) throws Exception {
        main.findViewById(R.id.addContact).performClick();
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Clicks every item whose title matches; with no match, nothing is clicked.
            if (((MenuItem) items.getAdapter().getItem(i)).getTitle().toString().equals(title)) items.performItemClick(null, i, i);
        }
        AppHost.run(1500);
    }

    /** Types the text in the new post screen and taps OK; the toast that tells the result. */
    private String post(String text) throws Exception {
        ((EditText) top().getView().findViewById(R.id.newPost_edt_Post)).setText(text);
        top().getView().findViewById(R.id.ok_btn).performClick();
        AppHost.run(1500);
        // The latest toast, which comes from an earlier action if this one showed none.
        return ShadowToast.getTextOfLatestToast();
    }

    private List<String> posts() throws Exception {
        List<String> texts = new ArrayList<>();
        // Each post as its text plus the networks string the server stored.
        for (JSONObject p : server.posts) texts.add(p.getString("tweet_text") + ": " + p.getString("networks"));
        return texts;
    }

    /** Each row's texts, and for a feed row the network icon that shows. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row is read as its own text, as title|detail, or as a feed row's
            // heading|description|date.
            String s = row instanceof TextView ? ((TextView) row).getText().toString()
                    : row.findViewById(R.id.text_view_item_title) != null
                    ? text(row, R.id.text_view_item_title) + "|" + text(row, R.id.text_view_item_detail)
                    : text(row, R.id.text_view_heading_social) + "|" + text(row, R.id.text_view_descrption) + "|" + text(row, R.id.date_info);
            for (int icon : new int[] {R.id.feed_icon_facebook, R.id.feed_icon_instagram, R.id.feed_icon_twitter}) {
                // Only icons that exist and are visible are appended, so a feed row ends with the
                // text of its network's icon.
                if (row.findViewById(icon) != null && row.findViewById(icon).getVisibility() == View.VISIBLE) s += "|" + text(row, icon);
            }
            rows.add(s);
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The picture that the screen asked the image loader for, in this view. */
    private static String loading(View parent, int id) {
        // String.valueOf turns a view with no pending load into "null", which fails the startsWith
        // checks.
        return String.valueOf(ImageLoader.getInstance().getLoadingUriForView((ImageView) parent.findViewById(id)));
    }

    private static String day(long seconds) {
        // The feed's weekday and 12-hour time, in US English and the default time zone, so
        // expected texts match the rows.
        return new SimpleDateFormat("EEEE hh:mm a", Locale.US).format(new Date(seconds * 1000));
    }

    private static String time(String pattern, long seconds) {
        // Builds a tweet's created_at text in the given pattern, with English names.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(seconds * 1000));
    }

    private String pic(String name) {
        // Pictures are served from the server's uploaded/ path instead of its v3/ API path.
        return server.url().replace("v3/", "uploaded/") + name;
    }

    /** The Twitter stand-in's session, with two tweets by someone followed in the home timeline. */
    private void signInTwitter() {
        // The session id only needs to differ between runs.
        TwitterSession session = new TwitterSession(System.nanoTime(), "ann_lee");
        Twitter.getSessionManager().setActiveSession(session);
        User dan = new User(7, "dan_k", pic("dan.jpg"));
        // Two tweets by the same followed user; the later one carries one media entity, which the
        // feed shows as its picture.
        for (Object[] t : new Object[][] {{T, "Good morning", Collections.<MediaEntity>emptyList()},
                {T + 4000, "Train is late", Collections.singletonList(new MediaEntity(pic("train.jpg")))}}) {
            TwitterCore.getInstance().getApiClient(session).getStatusesService().addToHomeTimeline(new Tweet((Long) t[0],
                    time("EEE MMM dd HH:mm:ss Z yyyy", (Long) t[0]), (String) t[1], dan, new TweetEntities((List<MediaEntity>) t[2])));
        }
    }

    /** The SDK's token and profile, as its login leaves them. */
    private void signInFacebook() {
        // The token, application id and user id; the profile's full name is what the Accounts list
        // shows.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "1234", "10", null, null, null, null, null));
        Profile.setCurrentProfile(new Profile("10", "Ann", null, "Lee", "Ann Lee", null));
    }

    /** The stored Instagram sign-in, and a post with two comments in Instagram's feed (names fall back to usernames). */
    private void signInInstagram() throws Exception {
        // The Instagram sign-in is an access token in these preferences; commit writes it at once.
        RuntimeEnvironment.getApplication().getSharedPreferences("Instagram_Preferences", Context.MODE_PRIVATE).edit()
                .putString("access_token", "ig-token").commit();
        JSONArray comments = new JSONArray();
        // Two comments, the second with no full name so that its username is shown; created_time
        // is a string of seconds.
        for (Object[] c : new Object[][] {{"Bo Chan", "bo", T + 3100, "Lovely"}, {"", "dan_k", T + 3200, "Wish I was there"}}) {
            comments.put(new JSONObject().put("created_time", String.valueOf(c[2])).put("text", c[3]).put("from",
                    new JSONObject().put("full_name", c[0]).put("username", c[1]).put("profile_picture", pic(c[1] + ".jpg"))));
        }
        // A single post whose user also has an empty full name, with its picture, caption and
        // comments.
        server.instagramFeed.add(new JSONObject().put("id", "ig1").put("created_time", String.valueOf(T + 3000))
                .put("user", new JSONObject().put("full_name", "").put("username", "cara.m").put("profile_picture", pic("cara.jpg")))
                .put("images", new JSONObject().put("standard_resolution", new JSONObject().put("url", pic("sunset.jpg"))))
                .put("caption", new JSONObject().put("text", "Sunset at the pier")).put("comments", new JSONObject().put("data", comments)));
    }
}

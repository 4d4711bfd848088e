/*
 * Builds one newest-first list that merges Twitter, Instagram and Facebook posts and shows it in a
 * ListView, with a popup menu that opens the new-post, accounts and groups screens. Loading is a
 * chain of callbacks that all write into the shared AllTypeFeedList. getHomeTImelineFromTwitter
 * clears the list and adds home-timeline tweets. Whether that call succeeds, fails or has no
 * session, it hands on to getInstagramFeed, which appends Instagram entries. If a Facebook token
 * was present when the view was created, getFacebookTimeLineFeed is called next and its results
 * come back through onFeedComplete. Otherwise the Instagram step sorts the list, updates the
 * adapter and dismisses the progress dialog itself. Tapping a row stores that row's Feed on
 * MainActivity and opens the detail screen.
 */
package com.quavelix.net.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.quavelix.net.MainActivity;
import com.quavelix.net.R;
import com.quavelix.net.adapter.SocialFeedAdapterTemp;
import com.quavelix.net.factory.ManagersFactory;
import com.quavelix.net.handler.HttpJSONResponseHandler;
import com.quavelix.net.handler.HttpResponseHandler;
import com.quavelix.net.interfaces.ApiInterfaces;
import com.quavelix.net.interfaces.FeedCompleteListener;
import com.quavelix.net.interfaces.IOnBackPressed;
import com.quavelix.net.modal.Feed;
import com.quavelix.net.modal.JSONObjectModal;
import com.quavelix.net.modal.SocialFeed;
import com.quavelix.net.utils.InstagramSession;
import com.quavelix.net.utils.InternetUtil;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixUtils;
import com.quavelix.net.utils.Utils;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.MediaEntity;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SocialFeedListFragment extends BaseFragment implements IOnBackPressed, HttpResponseHandler, FeedCompleteListener {
// AllTypeFeedList holds the feeds of all types: Twitter, Instagram and Facebook.

    private View view;
    ListView listView;
    /**
     * Raw tweets from the latest Twitter call; each fetch method replaces this with a new list
     * before it requests anything.
     */
    ArrayList<Tweet> tweets;
    /**
     * SocialFeed summaries built from tweets by the Twitter callbacks, separate from the Feed
     * objects the adapter shows.
     */
    private ArrayList<SocialFeed> tweetsList=new ArrayList<SocialFeed>();

    ImageButton btnFilter;
    SocialFeedAdapterTemp socialFeedAdapter;
    /**
     * Read from the "group_id" argument; it stays 0 when the fragment has no arguments bundle.
     */
    int selectedGroupId;
    ProgressDialog progressDialog;
    /**
     * Replaced by the parsed list each time an Instagram response is read successfully.
     */
    List<Feed> instagramFeed = new ArrayList<Feed>();

    List<Feed> AllTypeFeedList = new ArrayList<>();
    /**
     * Set in onCreateView and read at the end of the Instagram step, where it decides whether to
     * continue to Facebook or to finish loading there.
     */
    boolean isFacebookLogin=false;

    public static SocialFeedListFragment newInstance() {
        SocialFeedListFragment socialFragment = new SocialFeedListFragment();
        return socialFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setSelectedGroupId();
        // A view reused from an earlier call may still be attached to its old container, and
        // Android refuses to add a view that already has a parent, so it is detached first.
        if (view == null) {
            view = inflater.inflate(R.layout.social_feed_list, container, false);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        // Runs on every onCreateView, so each time the view is shown the adapter and dialog are
        // new and the feeds are fetched again.
        setupViews(view);
        // The SDK is initialised before the token is read on the next line, because the token
        // check depends on it.
        FacebookSdk.sdkInitialize(this.getParent().getApplicationContext());
        isFacebookLogin = AccessToken.getCurrentAccessToken() != null;
        return view;
    }

    private void setSelectedGroupId() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            selectedGroupId = bundle.getInt("group_id");
        }
    }

    /**
     * Finishes the host activity directly and ignores the fragment stack, unlike onBackPressed.
     */
    public void onBackClicked(View view) {
        getParent().finish();
    }

    private void setupViews(View view) {
        socialFeedAdapter=new SocialFeedAdapterTemp(getParent());
        progressDialog = new ProgressDialog(getParent());
        progressDialog.setMessage("Loading...");
        btnFilter = (ImageButton) view.findViewById(R.id.addContact);
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup(v);
            }
        });

        listView = (ListView) view.findViewById(R.id.list_view_socailfeed);
        listView.setAdapter(socialFeedAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                ((MainActivity)getActivity()).feedDetailNode = AllTypeFeedList.get(position);
                getParent().pushFragmentsRemaininstack(getParent().currentMenu, SocialFeedDetailFragment.newInstance(), true, QuavelixConstants.FragmentAnimation.NONE);

            }
        });

        // With no network, only a toast is shown: the progress dialog is never opened and the list
        // stays empty.
        if (InternetUtil.getInstance(getParent()).isNetworkAvailable()) {
            getHomeTImelineFromTwitter();
        }else {
            Toast.makeText(getParent(),"Internet not working",Toast.LENGTH_SHORT).show();
        }

    }

    private void showFilterPopup(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.social_feed_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returns true for the three known items to mark the click as handled, and false
                // for any other id.
                boolean result = true;
                switch (item.getItemId()) {
                    case R.id.action_new_post:
                        openNewPostScreen();
                        break;
                    case R.id.action_accounts:
                        openAccountsScreen();
                        break;
                    case R.id.action_groups:
                        openGroupsScreen();
                        break;
                    default:
                        result = false;
                        break;
                }
                return result;
            }
        });

        popup.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pops a fragment while more than one is stacked; on the last one it closes the activity
        // instead.
        if (this.getParent().stackSize() > 1) {
            this.getParent().popFragments();
        } else {
            this.getParent().finish();
        }

    }

    private void openAccountsScreen() {
        getParent().switchContent(getParent().currentMenu, ChooseSocialAccountFragment.newInstance(), true, QuavelixConstants.FragmentAnimation.NONE);
    }

    private void openGroupsScreen() {
        getParent().switchContent(getParent().currentMenu, GroupListFragment.newInstance(), true, QuavelixConstants.FragmentAnimation.NONE);
    }

    private void openNewPostScreen() {
        getParent().pushFragmentsRemaininstack(getParent().currentMenu, NewPostFragment.newInstance(), true, QuavelixConstants.FragmentAnimation.NONE);
    }


    /**
     * Gets all social feeds from server
     */
    private void loadFeedDataFromQuavelixServer() {
        // Passing this means the server reply is delivered to finish(Object) below.
        HttpJSONResponseHandler httpResponseHandler = new HttpJSONResponseHandler(this);

        // The customer id comes from preferences, under the key held in the i_customer string
        // resource.
        String iAccount = QuavelixUtils.getICustomerFromPreference(getContext(), getString(R.string.i_customer));
        JSONObject body = ManagersFactory.getJSONHelperManager().getJsonSocialFeedByGroupId(iAccount, selectedGroupId);
        ManagersFactory.getHttpManager().sendHttpRequest(getContext(), "social/getAllSocialPosts", body.toString(), httpResponseHandler);
    }


    @Override
    public void finish(Object output) {
        // A null result means no usable reply, which produces the generic toast. Otherwise both
        // the HTTP status and the JSON status must be 1 to read the arrays. An HTTP failure with
        // JSON status 0 is only logged, and other statuses show the server message.
        JSONObjectModal jsonObjectModal = (JSONObjectModal) output;
        if (jsonObjectModal != null) {
            try {
                int jsonStatus = jsonObjectModal.getJsonStatus();
                if (1 == jsonObjectModal.getHttpResponseStatus()) {
                    if (1 == jsonStatus) {
                        JSONObject jsonResult = jsonObjectModal.getJsonResult();
                        JSONArray twitterArray = jsonResult.getJSONArray("twitter");
                        // The "twitter" array is handed to the JSON helper. The "instagram" and
                        // "facebook" arrays are read here, and a missing key throws JSONException,
                        // which is caught below.
                        ManagersFactory.getJSONHelperManager().populateJsonTwitterList(twitterArray);
                        JSONArray instagramArray = jsonResult.getJSONArray("instagram");
                        JSONArray fbArray = jsonResult.getJSONArray("facebook");

                    } else {
                        Toast.makeText(getContext(), jsonObjectModal.getJsonMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (jsonStatus == 0) {
                        Log.e("error response", jsonObjectModal.getJsonMessage().toString());
                    } else {
                        Toast.makeText(getContext(), jsonObjectModal.getJsonMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getContext(), "Problem in communicating with server", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Context getContext() {
        // Overridden to return the parent activity's application context, which the toasts and the
        // HTTP request in this class use.
        return getParent().getApplicationContext();
    }


    /**
     * Requests up to 10 tweets posted by the active session's own user and fills only tweets and
     * tweetsList. It doesn't touch AllTypeFeedList, the adapter or the progress dialog.
     */
    private void getUserTimelineFromTwitter() {
        tweets = new ArrayList<>();
        TwitterSession session = Twitter.getSessionManager().getActiveSession();

        StatusesService statusesService = TwitterCore.getInstance().getApiClient(session).getStatusesService();
        statusesService.userTimeline(null, session.getUserName(), 10, null, null, null, null,null, null,
                new Callback<List<Tweet>>() {
                    @Override
                    public void success(Result<List<Tweet>> result) {
                        for(Tweet t:result.data){
                            tweets.add(t);
                            SocialFeed sf=new SocialFeed();
                            sf.setHeading(t.user.screenName);
                            sf.setSummary(t.text);
                            sf.setDateTime(t.createdAt);
                            tweetsList.add(sf);
                            Log.d("twittercommunity","tweet is "+t.text);
                        }
                        
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        Log.d("twittercommunity","exception "+exception);
                    }
                });



    }

    private void getHomeTImelineFromTwitter() {
        // The dialog shown here is dismissed only at the end of the chain, by the Instagram step
        // or by onFeedComplete.
        progressDialog.show();
        tweets = new ArrayList<>();

        // Clearing the list first keeps a reload from showing entries from the previous load
        // twice.
        if(AllTypeFeedList.size()>0)
            AllTypeFeedList.clear();

        TwitterSession session = Twitter.getSessionManager().getActiveSession();

        // Without a logged-in Twitter session, loading goes straight to Instagram.
        if(session!=null) {
            StatusesService statusesService = TwitterCore.getInstance().getApiClient(session).getStatusesService();
            // Asks for 50 home-timeline tweets and leaves every other filter unset.
            statusesService.homeTimeline(50, null, null, null, null, null, null,
                    new Callback<List<Tweet>>() {
                        @Override
                        public void success(Result<List<Tweet>> result) {
                            for (
                                    Tweet t : result.data) {
                                tweets.add(t);
                                // The pattern matches Twitter's createdAt text, such as "Wed Aug
                                // 27 13:08:45 +0000 2008". The English locale lets the day and
                                // month names parse on devices set to other languages.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
                                String dateString = t.createdAt;
                                String showTime = null;
                                String media = "";
                                // If parsing fails, time stays 0 and showTime stays null, and the
                                // feed is still added with those values.
                                long time = 0;

                                List<MediaEntity> entity = t.entities.media;
                                // The catch also covers a null media list, so a tweet with no
                                // media always ends up with an empty image URL.
                                try {
                                    if (entity.size() > 0) {
                                        // Only the first media item is used as the post image.
                                        media = entity.get(0).mediaUrl;
                                    }
                                } catch (Exception e) {
                                    media = "";
                                }


                                try {
                                    Date date = simpleDateFormat.parse(dateString);
                                    time = date.getTime();
                                    showTime = Utils.getInstance(getParent()).formatDate(time);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                SocialFeed sf = new SocialFeed();
                                sf.setHeading(t.user.screenName);
                                sf.setSummary(t.text);
                                sf.setDateTime(t.createdAt);
                                sf.setProfileImagePath(t.user.profileImageUrl);
                                tweetsList.add(sf);


                                Feed feed = new Feed();
                                feed.setCreateTime(time);
                                feed.setShowTime(showTime);
                                feed.setPostImageUrl(media);
                                // Type 1 marks this entry as a tweet among the mixed feeds.
                                feed.setFeedType(1);
                                feed.setUserFullName(t.user.screenName);
                                feed.setPostText(t.text);
                                feed.setProfilePictureUrl(t.user.profileImageUrl);

                                AllTypeFeedList.add(feed);
                            }
                            // The Instagram step is called from both callbacks, so a Twitter
                            // failure doesn't stop the other feeds from loading.
                            getInstagramFeed();
                        }

                        @Override
                        public void failure(TwitterException exception) {
                            Log.d("twittercommunity", "exception " + exception);
                            getInstagramFeed();
                        }
                    });

        }else {
            getInstagramFeed();
        }

    }


// The Instagram feed is fetched here with Retrofit.
    private void getInstagramFeed() {
        // A new RestAdapter is built on every call, with its root at the configured Instagram URL.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(QuavelixConstants.INSTAGRAM_URL)    /*root call url*/
                .build();
        InstagramSession instagramSession = new InstagramSession(getParent());

        ApiInterfaces feedIns = restAdapter.create(ApiInterfaces.class);
        HashMap<String, String> params = new HashMap<>();
        // The token comes from InstagramSession's stored value and is sent as the access_token
        // query parameter.
        params.put("access_token", instagramSession.getAccessToken());
        feedIns.getFeed(params, new retrofit.Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                Log.v("ResponseRetro", "Response:" + response.toString());
                try {
                    // The raw body is read into a string and parsed by Utils. Any exception is
                    // only logged, and the chain continues below either way.
                    String responsejson=Utils.getInstance(getParent()).streamToString(response.getBody().in());
                    Log.v("ResponseRetro", "Response: " + responsejson.toString());
                    instagramFeed = Utils.getInstance(getParent()).getInstagramFeed(responsejson);
                    for(int i=0;i<instagramFeed.size();i++){
                        AllTypeFeedList.add(instagramFeed.get(i));
                    }

                }catch(Exception e){
                    Log.v("ResponseRetro", "Response2:exception " +e.getMessage());
                }

                // When a Facebook token exists, the sorting and dismissing are left to
                // onFeedComplete.
                if(isFacebookLogin){
                    getFacebookTimeLineFeed();
                }else {

                    Collections.sort(AllTypeFeedList, new CustomComparator());
                    socialFeedAdapter.updateEntries(AllTypeFeedList);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.v("ResponseRetro", "error::" + error.toString());
                if(isFacebookLogin){
                    getFacebookTimeLineFeed();
                }else {
                    Collections.sort(AllTypeFeedList, new CustomComparator());
                    socialFeedAdapter.updateEntries(AllTypeFeedList);
                    progressDialog.dismiss();
                }

            }
        });

    }

    private void getFacebookTimeLineFeed() {
        Profile profile = Profile.getCurrentProfile();
        // A 120x120 profile picture URI is passed along, and this fragment is the listener that
        // receives the finished Facebook list.
        Uri profilePIcUri = profile.getProfilePictureUri(120, 120);
        Utils.getInstance(getParent()).getFacebookFeed(profilePIcUri, this);
    }

    /**
     * Orders feeds for display by comparing their create times as decimal strings.
     */
    public class CustomComparator
            implements Comparator<Feed> {
        @Override
        public int compare(Feed o1, Feed o2) {

            String date1 = String.valueOf(o1.getCreateTime());
            String date2 = String.valueOf(o2.getCreateTime());

            // Comparing the second against the first reverses the order. For example,
            // "1700000000000" against "1600000000000" puts the 1700… feed first.
            return date2.compareTo(date1);
        }
    }

    @Override
    public void onFeedComplete(List<Feed> feedList) {
        // Facebook entries are appended to whatever Twitter and Instagram already added, and then
        // the whole list is re-sorted, so the final order mixes all sources.
        if(feedList.size()>0){
            for(int i=0;i<feedList.size();i++){
                AllTypeFeedList.add(feedList.get(i));
            }
        }
        Collections.sort(AllTypeFeedList, new CustomComparator());

        socialFeedAdapter.updateEntries(AllTypeFeedList);
        progressDialog.dismiss();
    }

}

/*
 * Lets the user write a post and send it to the server with a social type that picks which linked
 * networks to share to. Each time the view is created, getSharingType reads the active Twitter and
 * Facebook sessions and sets the type and icons: "2" when both exist, "1" with Twitter only and
 * "0" with Facebook only. When neither session exists, it changes nothing. The two icons toggle
 * the type between "2" and a single network. The OK button posts the text with the current type
 * through a Retrofit call and shows the outcome in a toast.
 */
package com.quavelix.net.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.quavelix.net.R;
import com.quavelix.net.factory.ManagersFactory;
import com.quavelix.net.interfaces.ApiInterfaces;
import com.quavelix.net.interfaces.IOnBackPressed;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixUtils;
import com.quavelix.net.utils.Utils;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewPostFragment extends BaseFragment implements IOnBackPressed, View.OnClickListener {

    private View view;
    private ImageButton Img_Ok, Img_TwitterSelection, Img_FacebokSelection;
    private EditText edt_Post;
    private LinearLayout layout_root;
    private String socail_type = "-1";
    private TwitterSession twitterSession;
    private AccessToken facebookSession;

    public static NewPostFragment newInstance() {
        NewPostFragment newPostFragment = new NewPostFragment();
        return newPostFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused; a reused view is first detached from its old
        // parent. Binding, listeners and the sharing type are redone on every call, so the
        // selection is reset from the sessions each time.
        if (view == null) {
            view = inflater.inflate(R.layout.new_post_fragment_screen, container, false);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        xmlViews(view);
        registerOnClickEvents();
        getSharingType();

        return view;
    }

    private void xmlViews(View view) {
        Img_Ok = (ImageButton) view.findViewById(R.id.ok_btn);

        Img_FacebokSelection = (ImageButton) view.findViewById(R.id.fb_icon_selection);
        Img_TwitterSelection = (ImageButton) view.findViewById(R.id.twitter_icon_selection);
        edt_Post = (EditText) view.findViewById(R.id.newPost_edt_Post);
        layout_root = (LinearLayout) view.findViewById(R.id.newPost_layout_root);

    }

    private void registerOnClickEvents() {

        Img_Ok.setOnClickListener(this);
        Img_TwitterSelection.setOnClickListener(this);
        Img_FacebokSelection.setOnClickListener(this);
        layout_root.setOnClickListener(this);
    }

    private void createNewPost(String type, String text) {

        // Each request carries the stored access token in the X-API-KEY header; a new adapter is
        // built for every post.
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("X-API-KEY", "" + QuavelixUtils.getAccessToken(getParent()));
            }
        };

        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(QuavelixConstants.SERVER_URL).setRequestInterceptor(requestInterceptor).build();

        String iAccount = QuavelixUtils.getICustomerFromPreference(getParent(), getString(R.string.i_customer));
        ManagersFactory.getJSONHelperManager().getJsonNewPost(iAccount, "0", text);

        // The body holds the account id, the current social type and the text.
        HashMap<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("i_account", iAccount);
        requestMap.put("social_type", type);
        requestMap.put("text", text);

        ApiInterfaces update = restAdapter.create(ApiInterfaces.class);
        update.createNewPost(requestMap, new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                try {
                    // The toast tells the server's answer; a body that can't be read is told as
                    // an error.
                    JSONObject json = new JSONObject(Utils.getInstance(getParent()).streamToString(result.getBody().in()));
                    Toast.makeText(getParent(), json.optInt("status") == 1 ? "Completed Successfully" : json.optString("message"), Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    Toast.makeText(getParent(), "Error in sharing", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Network or HTTP errors show the same toast as a reply body that can't be read.
                Toast.makeText(getParent(), "Error in sharing", Toast.LENGTH_LONG).show();
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Closes the whole activity, unlike onBackPressed, which pops one fragment when more than one
     * is stacked.
     */
    public void onBackClicked(View view) {
        getParent().finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


        if (getParent().stackSize() > 1) {
            getParent().onlypopFragment();

        } else {
            //let's just finish since we don't have any more fragments in the stack.
            getParent().finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn:
                // Only non-empty text is sent; the type sent is whatever getSharingType and the
                // icons left, which stays "-1" when no session was found.
                if (edt_Post.getText().toString().length() > 0) {
                    createNewPost(socail_type, edt_Post.getText().toString());
                } else {
                    Toast.makeText(getParent(), "Please enter some text", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.fb_icon_selection:
                facebookSharingSetting();
                break;
            case R.id.twitter_icon_selection:
                twitterSharingSetting();
                break;
        }

    }

    /**
     * The Twitter icon switches only between "2" and "0" (Facebook only); from "1" or "-1" it does
     * nothing, so the one network left selected can't be turned off. Example: with both linked the
     * type is "2"; tapping Facebook gives "1"; tapping Twitter then changes nothing.
     */
    private void twitterSharingSetting() {
        if (socail_type.equalsIgnoreCase("2")) {
            socail_type = "0";
            Img_TwitterSelection.setBackgroundResource(R.drawable.twitter_icon_to_unselect);
        } else if (socail_type.equalsIgnoreCase("0")) {
            socail_type = "2";
            Img_TwitterSelection.setBackgroundResource(R.drawable.twitter_icon_to_select);

        }
    }

    /**
     * Mirrors the Twitter toggle: it switches between "2" and "1" (Twitter only) and does nothing
     * from "0" or "-1".
     */
    public void facebookSharingSetting() {
        if (socail_type.equalsIgnoreCase("2")) {
            socail_type = "1";
            Img_FacebokSelection.setBackgroundResource(R.drawable.fb_icon_to_unselect);
        } else if (socail_type.equalsIgnoreCase("1")) {
            socail_type = "2";
            Img_FacebokSelection.setBackgroundResource(R.drawable.fb_icon_to_select);
        }
    }

    public void getSharingType() {
        twitterSession = Twitter.getSessionManager().getActiveSession();
        facebookSession = AccessToken.getCurrentAccessToken();
        // When neither session exists, no branch runs, so the type keeps its current value and
        // both icons keep their state from the layout.
        if (twitterSession != null && facebookSession != null) {
            socail_type = "2";
            Img_FacebokSelection.setEnabled(true);
            Img_TwitterSelection.setEnabled(true);
            Img_FacebokSelection.setBackgroundResource(R.drawable.fb_icon_to_select);
            Img_TwitterSelection.setBackgroundResource(R.drawable.twitter_icon_to_select);
        } else if (facebookSession == null && twitterSession != null) {
            socail_type = "1";
            // The Facebook icon is disabled so it can't be toggled while there is no Facebook
            // session.
            Img_FacebokSelection.setEnabled(false);
            Img_FacebokSelection.setBackgroundResource(R.drawable.fb_icon_to_unselect);
            Img_TwitterSelection.setBackgroundResource(R.drawable.twitter_icon_to_select);
        } else if (facebookSession != null && twitterSession == null) {
            socail_type = "0";
            Img_TwitterSelection.setEnabled(false);
            Img_FacebokSelection.setBackgroundResource(R.drawable.fb_icon_to_select);
            Img_TwitterSelection.setBackgroundResource(R.drawable.twitter_icon_to_unselect);
        }
    }
}

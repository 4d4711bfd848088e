/*
 * Shows the sign-in state of three social services as rows in a fixed order: Facebook, Twitter,
 * Instagram. onRowClick tells them apart by that position. A Facebook login started from a tap
 * comes back through onActivityResult, which passes it to callbackManager; the registered callback
 * then posts the new token to the server, whose answer reaches finish. Every path that can change
 * a session rebuilds the rows with showAccounts.
 */
package com.quavelix.net.fragments;

import android.content.Intent;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.quavelix.net.factory.ManagersFactory;
import com.quavelix.net.handler.HttpJSONResponseHandler;
import com.quavelix.net.handler.HttpResponseHandler;
import com.quavelix.net.utils.InstagramSession;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * The social accounts that the feed reads (rows: Facebook, Twitter, Instagram), each signed in or
 * not. A tap signs Facebook in (then links it to the user's account on the server) or out, and
 * signs Twitter out.
 */
public class ChooseSocialAccountFragment extends ListScreenFragment implements HttpResponseHandler {

	/**
	 * Created in onViewReady, which runs while the view is being set up, so it exists before
	 * onActivityResult forwards results to it.
	 */
	private CallbackManager callbackManager;

	public static ChooseSocialAccountFragment newInstance() {
		return new ChooseSocialAccountFragment();
	}

	@Override
	protected String getHeading() {
		return "Social Accounts";
	}

	@Override
	protected void onViewReady() {
		// The SDK is initialised before CallbackManager or LoginManager is used.
		FacebookSdk.sdkInitialize(getParent().getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				AccessToken token = loginResult.getAccessToken();
				// The body carries the user's account id and the Facebook user id and token from
				// the fresh login.
				JSONObject body = ManagersFactory.getJSONHelperManager().getJsonUpdateFacebook(accountId(), "0",
						token.getUserId(), token.getToken());
				ManagersFactory.getHttpManager().sendHttpRequest(getParent(), "social/updateAccount", body.toString(),
						new HttpJSONResponseHandler(ChooseSocialAccountFragment.this));
				// Rebuilt at once, without waiting for the server's answer, so the row shows the
				// new profile.
				showAccounts();
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException e) {
				Toast.makeText(getParent(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		// Fills the list once the callback is registered.
		showAccounts();
	}

	private void showAccounts() {
		Profile profile = Profile.getCurrentProfile();
		TwitterSession twitterSession = Twitter.getSessionManager().getActiveSession();
		String instagramToken = new InstagramSession(getParent()).getAccessToken();
		ArrayList<String[]> rows = new ArrayList<String[]>();
		// Row 0: signed in whenever a current Facebook access token exists; the profile name is
		// added only when a profile is loaded.
		rows.add(new String[] { "Facebook", state(AccessToken.getCurrentAccessToken() != null,
				profile == null ? null : profile.getName()) });
		rows.add(new String[] { "Twitter", state(twitterSession != null,
				twitterSession == null ? null : "@" + twitterSession.getUserName()) });
		// Instagram counts as signed in only with a non-null, non-empty stored token. Its row has
		// no tap action.
		rows.add(new String[] { "Instagram", state(instagramToken != null && !instagramToken.isEmpty(), null) });
		setRows(rows);
	}

	private String state(boolean signedIn, String name) {
		if (!signedIn)
			return "Not signed in";
		return name == null ? "Signed in" : "Signed in as " + name;
	}

	@Override
	protected void onRowClick(int position) {
		if (position == 0) {
			if (AccessToken.getCurrentAccessToken() != null) {
				LoginManager.getInstance().logOut();
			} else {
				try {
					// Started from the fragment, so the login result returns to this fragment's
					// onActivityResult.
					LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("user_posts"));
				} catch (FacebookException e) {
					Toast.makeText(getParent(), e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		} else if (position == 1) {
			// Twitter can only be signed out here; a tap while signed out just clears nothing.
			Twitter.getSessionManager().clearActiveSession();
		}
		// Runs after every tap, including the Instagram row, so the states are read again.
		showAccounts();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without this forward, the FacebookCallback registered in onViewReady would never fire.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The server's answer to a link: only a failure is shown.
	 */
	@Override
	public void finish(Object output) {
		isAnswerOk(output, false);
	}
}

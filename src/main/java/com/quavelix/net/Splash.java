/*
 * Launch screen that records deep-link data from its starting intent, initializes the database and
 * routes the user on each resume. A stored session id starts account registration through
 * RegistrationManager; otherwise a short delay leads to RegistrationActivity. moveToNextScreen and
 * onRegisterFailure lead to MainActivity and carry the start intent's extras as chat_user. Static
 * helpers build intents that relaunch this screen, and onActivityResult completes an OAuth sign-in
 * by adding an account of the type chosen in the spinner.
 */
package com.quavelix.net;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.quavelix.net.bl.DatabaseBL;
import com.quavelix.net.manager.RegistrationManager;
import com.quavelix.net.portsiputils.PortSipLogin;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixGoogleAnalytics;
import com.quavelix.net.utils.QuavelixUtils;
import com.xabber.android.data.MyApplication;
import com.xabber.android.data.NetworkException;
import com.xabber.android.data.account.AccountManager;
import com.xabber.android.data.account.AccountType;
import com.xabber.android.data.intent.AccountIntentBuilder;
import com.xabber.android.data.intent.EntityIntentBuilder;
import com.xabber.android.ui.OAuthActivity;
import com.xabber.android.ui.adapter.AccountTypeAdapter;

public class Splash extends Activity implements AdapterView.OnItemSelectedListener {

	private static final String ACTION_SPECIFIC_CHAT = "com.xabber.android.data.ACTION_SPECIFIC_CHAT";
	private static int SPLASH_TIME_OUT_REGISTRATION = 500;
	private static int SPLASH_TIME_OUT = 500;
	/**
	 * Shared by both delayed routes: the first one to run sets it, and any later one does nothing.
	 */
	boolean status = false;

	private static final int OAUTH_WML_REQUEST_CODE = 1;
	PortSipLogin portSipLogin;
	/**
	 * Extras of the launching intent, passed on to MainActivity as chat_user when present.
	 */
	private Bundle chatBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Parsed before super.onCreate. For a data string ending in /abc%20, the part after the
		// last slash, abc%20, is kept, and the part before its last percent sign, abc, becomes
		// NOTIF_DATA. Without a slash or a percent sign NOTIF_DATA is unchanged, yet
		// COMING_FROM_NOTIF is still set.
		if (getIntent() != null) {
			chatBundle = getIntent().getExtras();
			if ((getIntent().getDataString() != null)
					&& (!getIntent().getDataString().isEmpty())) {

				String notifData = getIntent().getDataString();

				if (notifData.contains("/")) {
					int index = notifData.lastIndexOf("/");
					notifData = notifData.substring(index + 1);

					if (notifData.contains("%")) {
						int index2 = notifData.lastIndexOf("%");
						QuavelixConstants.NOTIF_DATA = notifData.substring(0,
								index2);

					}

				}
				QuavelixConstants.COMING_FROM_NOTIF = true;
			}

		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		QuavelixConstants.IS_ONLINE = false;
		// The database is ready before any routing, which starts only in onResume.
		DatabaseBL.initDatabase(this);
		enableEncryptionFirstTimeUsers();
	}

	private void enableEncryptionFirstTimeUsers() {}

	/**
	 * A non-empty sessionid in the default preferences sends the stored account and the spinner to
	 * RegistrationManager. A missing key reads as the empty default and leads to registration
	 * instead.
	 */
	private void registerOrOpenRegistration() {

		if (getValueFromPreference("sessionid") != null
				&& getValueFromPreference("sessionid").length() > 0) {

			RegistrationManager.registerAccount(this, portSipLogin, accountTypeView);
		} else {
			moveToRegisterScreen();
		}
	}

	/**
	 * NEW_TASK allows a Context that is not an activity to start this screen with the launcher
	 * action and category.
	 */
	public static Intent createPersistentIntent(Context context) {
		Intent intent = new Intent(context, Splash.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return intent;
	}

	/**
	 * Creates a simple launch intent.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, Splash.class);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The spinner is set up here before registerOrOpenRegistration, which passes it on. This runs
	 * on every resume, so routing can be attempted more than once; the status flag lets only one
	 * delayed navigation fire.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((MyApplication) getApplicationContext()).setSplashActivity(this);
		accountTypeView = (Spinner) findViewById(R.id.account_type);
		accountTypeView.setAdapter(new AccountTypeAdapter(this));
		accountTypeView.setOnItemSelectedListener(this);
		accountTypeView.setSelection(0);
		// Without a network no route is attempted, and the splash stays until a later resume
		// succeeds.
		if (QuavelixUtils.isNetworkAvailable(this)) {
			try {
				// Exceptions from routing are swallowed, which leaves the splash on screen.
				registerOrOpenRegistration();
			} catch (Exception e) {
			}
		} else {
			Toast.makeText(this,
					"Please check your internet connection and try again", Toast.LENGTH_LONG)
					.show();
		}
		QuavelixGoogleAnalytics
				.adjustEventTracking(QuavelixConstants.AdjustAnalytics.App_Launch);
	}

	/**
	 * Opens RegistrationActivity after SPLASH_TIME_OUT_REGISTRATION. The Handler binds to the
	 * calling thread's looper, so this must be called on a looper thread such as the UI thread.
	 */
	public void moveToRegisterScreen() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// This method will be executed once the timer is over
				if (!status) {
					status = true;
					callNextActivity();
				}
			}
		}, SPLASH_TIME_OUT_REGISTRATION);
	}

	/**
	 * Same as moveToRegisterScreen but leads to MainActivity after SPLASH_TIME_OUT; whichever of
	 * the two runs first wins through status.
	 */
	public void moveToNextScreen() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// This method will be executed once the timer is over
				if (!status) {
					status = true;
					callNextActivityMain();
				}
			}
		}, SPLASH_TIME_OUT);
	}

	@Override
	protected void onPause() {
		((MyApplication) getApplicationContext()).setSplashActivity(this);
		super.onPause();
	}

	public void onRegisterSuccess(String reason, int code) {

	}

	/**
	 * A failed registration still opens MainActivity directly, without the status check that the
	 * delayed routes use.
	 */
	public void onRegisterFailure(String reason, int code) {
		callNextActivityMain();
	}

	public void callNextActivity() {
		Intent registrationActivityIntent = new Intent(this,
				RegistrationActivity.class);
		startActivity(registrationActivityIntent);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		finish();
	}

	public void callNextActivityMain() {

		Intent mainActivityIntent = new Intent(this, MainActivity.class);
		if (chatBundle != null)
			mainActivityIntent.putExtra("chat_user", chatBundle);

		startActivity(mainActivityIntent);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		finish();

	}

	public String getValueFromPreference(String key) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A missing key yields the empty string.
		return prefs.getString(key, "");
	}

	/**
	 * Returns the class name of the top activity in the first running task. On newer Android
	 * versions getRunningTasks reports only the caller's own tasks.
	 */
	public String getTopActivity() {
		ComponentName componentInfo = ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
				.getRunningTasks(1).get(0).topActivity;
		return componentInfo.getClassName();
	}

	private static Intent createAuthenticatorResult(Context context,
			String account) {
		return new AccountIntentBuilder(null, null).setAccount(account).build();
	}

	private Spinner accountTypeView;

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		// Restores the first account type when the selection is cleared.
		accountTypeView.setSelection(0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result for request code 1 is handled, and an invalidated result is
		// ignored. A missing token reports an authentication error, and a NetworkException while
		// adding the account is reported and keeps this screen open. On success the new account
		// name is returned to the caller and the splash finishes.
		if (requestCode == OAUTH_WML_REQUEST_CODE && resultCode == RESULT_OK) {
			if (OAuthActivity.isInvalidated(data))
				return;

			String token = OAuthActivity.getToken(data);
			if (token == null) {
				MyApplication.getInstance().onError(
						R.string.AUTHENTICATION_FAILED);
			} else {
				String account;
				try {
					account = AccountManager.getInstance().addAccount(null,
							token,
							(AccountType) accountTypeView.getSelectedItem(),
							true, true, true, false);
				} catch (NetworkException e) {
					MyApplication.getInstance().onError(e);
					return;
				}
				setResult(RESULT_OK, createAuthenticatorResult(this, account));
				finish();
			}
		}
	}

	public static Intent createClearTopIntent(Context context, String account,
			String user) {
		Intent intent = createSpecificChatIntent(context, account, user);
		// setFlags replaces any flags the builder set and leaves only CLEAR_TOP. An existing
		// instance of this activity in the task then receives the intent, and the activities above
		// it are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	public static Intent createSpecificChatIntent(Context context,
			String account, String user) {
		// Targets this screen with the account and user set through EntityIntentBuilder and with
		// the specific-chat action.
		Intent intent = new EntityIntentBuilder(context, Splash.class)
				.setAccount(account).setUser(user).build();
		intent.setAction(ACTION_SPECIFIC_CHAT);
		return intent;
	}

}

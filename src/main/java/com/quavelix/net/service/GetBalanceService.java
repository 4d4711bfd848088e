/*
 * Runs one account-info POST on a Timer thread and turns its JSON reply into balance and limit
 * values for the rest of the app. onCreate assigns the context field before balanceTimer, because
 * the timer task, the preference read and the response handler all read it. quavelixCurrentBalance
 * builds the body, queues the request and cancels the timer in one pass. onSuccess parses the
 * reply, and onFailure may send the request again by calling quavelixCurrentBalance with the same,
 * already cancelled timer.
 */
package com.quavelix.net.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.quavelix.net.R;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixUtils;
import com.xabber.android.data.MyApplication;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the account balance and limits once per creation and stops itself right away; the
 * request outlives the service, and results go to the application object and the static fields in
 * QuavelixConstants.
 */
public class GetBalanceService extends Service {

	Context context;
	public GetBalanceService() {}

	public void onCreate() {
		super.onCreate();
		context = this;

		balanceTimer();
		stopSelf();

	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// Work starts only in onCreate, which runs once per instance, so another startService on a
		// running instance sends no request. The return value only affects how the system restarts
		// a killed service.
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private void balanceTimer() {
		final Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				quavelixCurrentBalance(timer, context);
			}
		};
		// The first run happens at once (delay 0) with a 10 000 ms period, but
		// quavelixCurrentBalance cancels the timer, so only that one run comes from this schedule.
		timer.scheduleAtFixedRate(timerTask, 0, 10 * 1000);
	}

	private void quavelixCurrentBalance(final Timer timer, final Context context) {
		JSONObject body = new JSONObject();
		try {
			// The key comes from the i_customer string resource. A missing value yields "", and a
			// failure here is swallowed, leaving the body as {}.
			String i_customer = getValueFromPreference(getString(R.string.i_customer));
			body.put("i_account", i_customer);
		} catch (Exception e) {
		}
		
		final AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60 * 1000);
		try {
			// String concatenation sends a null token as the text "null". post returns at once and
			// the handler runs later.
			client.addHeader("X-API-KEY", "" + QuavelixUtils.getAccessToken(this));
			client.post(context, QuavelixConstants.SERVER_URL + "user/getAccountInfo", new StringEntity(body.toString()),
					"application/json", new JsonHttpResponseHandler() {

						@Override
						public void onStart() {
							Log.d("ASYNC-TEST", "onStart");
						}

						@Override
						public void onSuccess(JSONObject response) {
							Log.d("ASYNC-TEST", "onSuccess");
							JSONObject result;
							try {
								int status = response.getInt("status");
								// Any other status leaves the balance and limits as they were.
								if (status != 1) {
									return;
								}
								result = response.getJSONObject("result");
								JSONObject customer_info = result.getJSONObject("account_info");
								
								// Example: "12.50" is stored unchanged and "-3.2" becomes "0.0". A
								// balance that is not a number throws here, and the return in the
								// catch then skips the limits block as well.
								if(Double.parseDouble(customer_info.getString("balance")) < 0){
									((MyApplication) context.getApplicationContext()).setCurrentBalance("0.0");
								}else{
									((MyApplication) context.getApplicationContext()).setCurrentBalance(customer_info.getString("balance"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
							// Each field is assigned as soon as it is parsed, so a missing key or
							// bad number part way through leaves the earlier fields updated and
							// the rest unchanged.
							try{
								JSONObject accountLimits = result.getJSONObject("account_limits");
								JSONObject jsonBalance = accountLimits.getJSONObject("balance");
								QuavelixConstants.currentBalance = Double.parseDouble(jsonBalance.getString("current"));
								QuavelixConstants.limitBalance = Double.parseDouble(jsonBalance.getString("limit"));
								JSONObject jsonSpending = accountLimits.getJSONObject("spending");
								QuavelixConstants.currentSpending = Double.parseDouble(jsonSpending.getString("current"));
								QuavelixConstants.limitSpending = Double.parseDouble(jsonSpending.getString("limit"));
								JSONObject jsonOutgoing = accountLimits.getJSONObject("outgoing");
								QuavelixConstants.currentOutgoing = Double.parseDouble(jsonOutgoing.getString("current"));
								QuavelixConstants.limitOutgoing = Double.parseDouble(jsonOutgoing.getString("limit"));
								JSONObject jsonDailyTransaction = accountLimits.getJSONObject("dailytrans");
								QuavelixConstants.currentDailyTransaction = Double.parseDouble(jsonDailyTransaction.getString("current"));
								QuavelixConstants.limitDailyTransaction = Double.parseDouble(jsonDailyTransaction.getString("limit"));
								// Zero limits get defaults, 40.0 for balance and 5.0 for the other
								// three; the current values stay as sent.
								if ( QuavelixConstants.limitBalance == 0 ){
									QuavelixConstants.limitBalance = 40.0;
								}
								if ( QuavelixConstants.limitSpending == 0){
									QuavelixConstants.limitSpending = 5.0;
								}
								if ( QuavelixConstants.limitOutgoing == 0){
									QuavelixConstants.limitOutgoing = 5.0;
								}
								if ( QuavelixConstants.limitDailyTransaction == 0){
									QuavelixConstants.limitDailyTransaction =5.0;
								}
								
							}catch(Exception e){
								
							}
						}

						@Override
						public void onFailure(Throwable e, JSONObject response) {
							Log.d("ASYNC-TEST", "onFailure");
							try {
								int status = response.getInt("status");
								switch (status) {
								case 0:// FAILED
									Log.e("error response", response.getString("error_message"));
									break;

								}
								// Every failure that reaches here sends the whole request again. A
								// null response throws at getInt instead and ends in the silent
								// catch without retrying.
								quavelixCurrentBalance(timer, context);
							} catch (JSONException je) {
								je.printStackTrace();
							} catch (Exception exception) {

							}
						}

						// Parses the raw body for status and error_message and only logs them; it
						// neither calls onFailure nor retries.
						protected void handleFailureMessage(Throwable error, String responseBody) {
							try {
								JSONObject jobject = new JSONObject(responseBody);
								int status = jobject.getInt("status");
								switch (status) {
								case 0:// FAILED
									Log.e("error response", jobject.getString("error_message"));
									break;

								}
							} catch (JSONException je) {
								je.printStackTrace();
							} catch (Exception exception) {

							}
						}

						@Override
						public void onFinish() {
							Log.d("ASYNC-TEST", "onFinish");
						}

					});

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}

		// On a retry the timer is already cancelled, and cancelling it again has no effect.
		if (null != timer) {
			try {
				timer.cancel();
			} catch (Exception e) {

			}
		}
	}
	/**
	 * Reads the default preferences through the context field, so onCreate must have run first.
	 */
	public String getValueFromPreference(String value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString(value, "");
	}
}

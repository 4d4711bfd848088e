/*
 * Collects a phone number with a country calling code, sends it to the server's user/signup2
 * endpoint, and opens the confirmation or main screen depending on the reply. onCreate shows a
 * progress dialog and reads a last-known position through getLocation. It then hands latitude and
 * longitude to RetreiveLocationTask, whose result names a country that findCountryCode maps to a
 * dialing code and a flag. Tapping the top row opens DialogActivity, and its reply in
 * onActivityResult replaces the code and the flag. The create button posts the request, and
 * finish(Object) is the HTTP callback that re-enables the button, decodes the reply, stores
 * credentials and moves on.
 */
package com.quavelix.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavelix.net.factory.ManagersFactory;
import com.quavelix.net.handler.HttpJSONResponseHandler;
import com.quavelix.net.handler.HttpResponseHandler;
import com.quavelix.net.interfaces.RetreiveLocationInterface;
import com.quavelix.net.modal.JSONObjectModal;
import com.quavelix.net.tasks.RetreiveLocationTask;
import com.quavelix.net.ui.DialogActivity;
import com.quavelix.net.ui.UiUtils;
import com.quavelix.net.utils.FontUtils;
import com.quavelix.net.utils.QuavelixUtils;

import org.json.JSONObject;

public class RegistrationActivity extends Activity implements View.OnClickListener,
		LocationListener, HttpResponseHandler {
	private EditText et_mobile_number;
	private TextView text_view_country_code;
	private Button create_account_btn;
	private RelativeLayout rl_top;
	/**
	 * Cleared whenever a signup request is sent and set when a reply carries HTTP status 1 and
	 * JSON status 1.
	 */
	private boolean status = false;
	private Typeface myTypeface_neue;
	private Typeface myTypeface_lite;
	private ProgressDialog dialog;
	private ImageView iv_flag;
	
	/**
	 * location holds the latest fix, from getLastKnownLocation or onLocationChanged. latitude and
	 * longitude stay 0.0 unless getLocation found a last-known fix, and they are what
	 * retreiveLocation passes on.
	 */
	protected LocationManager locationManager;
	private boolean isGPSEnabled = false;
	private boolean isNetworkEnabled = false;
	private Location location;
	private double latitude;
	private double longitude;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Replaces the default handler for the whole process, so an uncaught exception on any
		// thread without its own handler lands in exceptionHandler, which then passes it on to
		// the handler it replaced.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		setContentView(R.layout.registration_activity);
		intializeWidget();
		setListner();
		// startDialogBox stores the new dialog in the dialog field, so this is the dialog that the
		// location callback dismisses.
		TextView tv = startDialogBox();
		tv.setText("Fetching Country Code..."); 
		tv.setTypeface(myTypeface_lite);
		// getLocation must run first because retreiveLocation hands the task copies of latitude
		// and longitude at construction. A fix that arrives later through onLocationChanged never
		// reaches the task.
		getLocation(getContext());
		retreiveLocation();
	}

	/**
	 * The callback treats a non-null result as a country name and looks it up with
	 * findCountryCode. An empty lookup, or a null result, falls back to code 1, and a null result
	 * also shows the us flag. The progress dialog is dismissed whichever branch runs.
	 */
	private void retreiveLocation(){
		new RetreiveLocationTask(latitude, longitude, new RetreiveLocationInterface() {
			
			@Override
			public void onResult(String result) {
				if(result != null){
					String countryCode = findCountryCode(result);
					if(et_mobile_number != null){
						// findCountryCode returns an empty string when no CountryCodes entry has
						// this name, so the fallback below applies and the flag keeps whatever it
						// showed before.
						if(countryCode.length() > 0){
							text_view_country_code.setText(countryCode);
						}else{
							text_view_country_code.setText("1");
						}					   
					}
				} else {
					text_view_country_code.setText("1");
					iv_flag.setImageResource(R.drawable.us);
				}
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
		}).execute();
	}
	
	/**
	 * Looks up the views and loads the fonts. It must run before setListner and before any other
	 * use of the widget fields, which stay null until then.
	 */
	private void intializeWidget() {
		create_account_btn = (Button) findViewById(R.id.create_account_btn);
		et_mobile_number = (EditText) findViewById(R.id.et_mobile_number);
		text_view_country_code = (TextView) findViewById(R.id.text_view_country_code);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		iv_flag = (ImageView) findViewById(R.id.iv_flag);
		myTypeface_neue = FontUtils.myTypeface_neue(this);
		myTypeface_lite = FontUtils.myTypeface_neue_lite(this);
		text_view_country_code.setTypeface(myTypeface_lite);
		et_mobile_number.setTypeface(myTypeface_lite);
		create_account_btn.setTypeface(myTypeface_lite);
	}

	private void setListner() {
		create_account_btn.setOnClickListener(this);
		rl_top.setOnClickListener(this);
	}

		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top:
			Intent dialogintent = new Intent(this, DialogActivity.class);
			startActivityForResult(dialogintent, 1);
			break;
		case R.id.create_account_btn:
				if (et_mobile_number.getText().toString().length() > 0) {
					TextView tv = startDialogBox();
					tv.setVisibility(View.VISIBLE);
					tv.setText(""
							+ getResources()
									.getString(R.string.tv_registering));
					tv.setTypeface(myTypeface_lite);
					create_account_btn.setOnClickListener(null);

					registerUserOnQuavelixServer(text_view_country_code.getText()
							.toString() + et_mobile_number.getText().toString());
				} else {
					UiUtils.showDialogBox(getContext(), ""
							+ getResources().getString(R.string.tv_plz_enter_mobile));
				}

			break;

		}
	}

	@Override
	public void onBackPressed() {
		hideSoftKeyBoard();
		super.onBackPressed();
	}

	/**
	 * Saves the shown code under country_code, then builds the request JSON from the joined
	 * number, the code and QuavelixUtils.getIMEI. The JSON text goes through
	 * QuavelixUtils.RSAEncrypt and is wrapped under data, with device set to android. The reply
	 * comes back to finish(Object) through the HttpJSONResponseHandler that holds this activity.
	 */
	private void registerUserOnQuavelixServer(String phoneNumber) {
		status = false;
		String countryCode = text_view_country_code.getText().toString();
		QuavelixUtils.updatePreferences(getContext(),
				"country_code", countryCode);

		HttpJSONResponseHandler httpResponseHandler = new HttpJSONResponseHandler(
				this);
 		String imei =  QuavelixUtils.getIMEI(this);
		JSONObject body = ManagersFactory.getJSONHelperManager()
				.getJsonByPhoneNumber(phoneNumber, countryCode, imei);
		String json = "";
		try {
			json = QuavelixUtils.RSAEncrypt(body.toString());
		} catch (Exception e) {
		}
		JSONObject jsonBody = new JSONObject();
		try {
			jsonBody.put("data", json);
			jsonBody.put("device","android");
		} catch (Exception e) {
		} 
		ManagersFactory
				.getHttpManager()
				.sendHttpRequest(getContext(),
						"user/signup2", jsonBody.toString(),
						httpResponseHandler); 


	}
	
	/**
	 * Saves the token first, then opens ConfirmActivity with the customer id stored under the
	 * i_customer string key. It finishes this screen, so back does not return to it.
	 */
	private void callActivity(String i_customer, String accessToken) {
		Intent confirmRegisterIntent = new Intent(getContext(),
				ConfirmActivity.class);
		confirmRegisterIntent.putExtra(getString(R.string.i_customer),
				i_customer);
		saveAccessToken(accessToken);

		
		startActivity(confirmRegisterIntent);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		finish();

	}

	private void saveAccessToken(String accessToken) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(getString(R.string.access_token), accessToken);
		// commit writes synchronously, so the token is already stored when the next activity
		// starts.
		editor.commit();
	}
	
	
	/**
	 * Used after a sign-in reply: opens ContinueActivity and finishes this screen.
	 */
	private void callActivityMain() {
		Intent mainActivityIntent = new Intent(getContext(),
				ContinueActivity.class);

		startActivity(mainActivityIntent);
		overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		finish();

	}

	/**
	 * Each CountryCodes entry is split on commas, and its second field, trimmed, is compared with
	 * the trimmed name. For an entry whose second field is India and third is 91, the name India
	 * returns 91, and the drawable named india is shown, or the flag is hidden when no such
	 * drawable exists. The first match wins, and no match returns an empty string and leaves the
	 * flag untouched. Every entry checked needs at least three fields.
	 */
	private String findCountryCode(String countryName) {
		String countryCode = "";
		String[] countries = getResources().getStringArray(R.array.CountryCodes);
		for (int i = 0; i < countries.length; i++) {
			String[] fields = countries[i].split(",");

			if (fields[1].trim().equals(countryName.trim())) {
				countryCode = fields[2];
				int id = getResources().getIdentifier("com.quavelix.net:drawable/" + fields[1].toLowerCase(), null, null);
				if(id != 0){
					iv_flag.setImageResource(id);
				}else{
					iv_flag.setVisibility(View.INVISIBLE);
				}
				break;
			}

		}
		return countryCode;
	}

	/**
	 * Each call creates, shows and stores a new dialog that back cannot cancel. The content view
	 * is set after show, and the returned view is tv_display from the progress_dialog layout.
	 */
	private TextView startDialogBox() {
		dialog = new ProgressDialog(this);
		dialog.setCancelable(false);
		dialog.show();
		dialog.setContentView(R.layout.progress_dialog);
		return (TextView) dialog.findViewById(R.id.tv_display);
	}

	/**
	 * Writes the sign-in fields to the default preferences under string resource keys. The
	 * customer id is taken from the reply's i_account value.
	 */
	private void setPreference(String phoneNumber, String sessionId,
			String i_customer, String question, String did, String accessToken) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(getString(R.string.phone_number), phoneNumber);
		editor.putString(getString(R.string.sessionid), sessionId);
		editor.putString(getString(R.string.i_customer), i_customer);
		editor.putString(getString(R.string.question), question);
		editor.putString(getString(R.string.did), did);
		editor.putString(getString(R.string.access_token), accessToken);

		editor.commit();

	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Only this field changes; the latitude and longitude already passed to the location task
		// stay as they were.
		this.location = location;
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	protected void onDestroy() {
		// Releases the listeners and the crash handler that onCreate set, which keep this activity.
		locationManager.removeUpdates(this);
		// The listener removal can throw the same exception as the add in getLocation, so it is
		// caught here as well.
		try {
			locationManager.removeGpsStatusListener(gpsListener);
		} catch (UnsupportedOperationException e) {
		}
		// The earlier handler is put back only if exceptionHandler is still the default, so a
		// handler installed later is not overwritten.
		if (Thread.getDefaultUncaughtExceptionHandler() == exceptionHandler) {
			Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		}
		super.onDestroy();
	}

	/**
	 * Picks the best enabled coarse and fine providers and registers this activity for updates on
	 * each enabled one, every 60000 ms or 10 m. It copies any last-known fix into latitude and
	 * longitude, and the network fix is read after the GPS one, so the network fix wins when both
	 * exist. Any exception, such as a refused permission or no enabled provider, is swallowed, and
	 * the current location field is returned.
	 */
	public Location getLocation(Context mContext) {
		try {

			locationManager = (LocationManager) mContext
					.getSystemService(LOCATION_SERVICE);
			// Refused to apps that target Android 12 and later; the position is read without it.
			try {
				locationManager.addGpsStatusListener(gpsListener);
			} catch (UnsupportedOperationException e) {
			}

			String network_provider = locationManager.getBestProvider(
					providerCriteria(Criteria.ACCURACY_COARSE), true);
			String gps_provider = locationManager.getBestProvider(
					providerCriteria(Criteria.ACCURACY_FINE), true);

			// Getting provider status
			isGPSEnabled = locationManager.isProviderEnabled(gps_provider);
			isNetworkEnabled = locationManager
					.isProviderEnabled(network_provider);

			if (isGPSEnabled || isNetworkEnabled) {
				if (isGPSEnabled) {
					// GPS updates are requested only while no fix is held, and on the first call
					// from onCreate the field is still null.
					if (location == null) {
						locationManager.requestLocationUpdates(gps_provider,
								1000 * 60, 10, this);
						if (locationManager != null) {
							location = locationManager
									.getLastKnownLocation(gps_provider);
							if (location != null) {
								latitude = location.getLatitude();
								longitude = location.getLongitude();
							}
						}
					}
				}
				if (isNetworkEnabled) {
					locationManager.requestLocationUpdates(network_provider,
							1000 * 60, 10, this);
					if (locationManager != null) {
						location = locationManager
								.getLastKnownLocation(network_provider);
						if (location != null) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}
				}

			}

		} catch (Exception e) {
		}
		return location;

	}

	/**
	 * Coarse asks for low power, no cost and no bearing; fine allows cost and asks for bearing and
	 * medium speed accuracy. Any other accuracy value gets default Criteria.
	 */
	private Criteria providerCriteria(int accuracy) {
		Criteria myCriteria = new Criteria();
		if (accuracy == Criteria.ACCURACY_COARSE) {
			myCriteria.setAccuracy(accuracy);

			myCriteria.setBearingRequired(false);
			myCriteria.setCostAllowed(false);
			myCriteria.setPowerRequirement(Criteria.POWER_LOW);
			myCriteria.setAltitudeRequired(false);
			myCriteria.setSpeedAccuracy(Criteria.NO_REQUIREMENT);

		} else if (accuracy == Criteria.ACCURACY_FINE) {
			myCriteria.setAccuracy(accuracy);
			myCriteria.setBearingRequired(true);
			myCriteria.setCostAllowed(true);
			myCriteria.setPowerRequirement(Criteria.POWER_LOW);
			myCriteria.setAltitudeRequired(false);
			myCriteria.setSpeedAccuracy(Criteria.ACCURACY_MEDIUM);

		}
		return myCriteria;
	}

	/**
	 * Receives GPS start and stop events and does nothing for either.
	 */
	private final GpsStatus.Listener gpsListener = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {
			switch (event) {
			case GpsStatus.GPS_EVENT_STARTED:
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				break;
			}
		}
	};

	/**
	 * Shows the server's message under the given title. OK passes the captured customer id and
	 * token to callActivity, while dismissing the dialog with back leaves the user on this screen.
	 */
	private void showDialogBoxWithTitle(Context context, String message, String title, final String i_customer, final String accessToken) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();
						callActivity(i_customer, accessToken);

					}
				});

		AlertDialog alert = builder.create();

		alert.show();

	}

	/**
	 * Uses the parent activity's input service and focused view. Any exception, such as a null
	 * parent or a null focus, is swallowed, so onBackPressed still reaches the default behaviour.
	 */
	public void hideSoftKeyBoard() {
		try {

			InputMethodManager inputMethodManager;
			inputMethodManager = (InputMethodManager) getParent()
					.getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getParent()
					.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data.getExtras().containsKey("name")) {
			String name = data.getExtras().getString("name");
			String flagName = data.getExtras().getString("nickName");
			if(flagName != null && flagName.length() > 0){
				int id = getResources().getIdentifier("com.quavelix.net:drawable/" + flagName.toLowerCase(), null, null);
				if(id != 0){
					iv_flag.setVisibility(View.VISIBLE);
					iv_flag.setImageResource(id);
				}else{
					iv_flag.setVisibility(View.INVISIBLE);
				}
			}
			if(name != null && name.length() > 0){
				text_view_country_code.setText(name);			   
			}
		}
	}

	private RegistrationActivity getContext() {
		return this;
	}
	
		

	@Override
	public void finish(Object output) { 
		JSONObjectModal jsonObjectModal = (JSONObjectModal) output;
		create_account_btn.setOnClickListener(this);
		if (jsonObjectModal != null) {
			try {
				int jsonStatus = jsonObjectModal.getJsonStatus();
				// The HTTP status is checked before the JSON status. When the HTTP status is not
				// 1, a JSON status of 0 is only logged and any other value is toasted.
				if(1 == jsonObjectModal.getHttpResponseStatus()){
					if (1 == jsonStatus) {
						status = true;
						// the decrypted result carries the action, signup or signin
						JSONObject jsonResult = jsonObjectModal.getJsonResult();
						String resultString = jsonObjectModal.getResultString();
						try
						{
							String json = QuavelixUtils.RSADecrypt(resultString.toString());
							 jsonResult = new JSONObject(json);
						}
						catch(Exception e)
						{
						}
						if(jsonResult != null){
							// getString throws when a key is missing, and the outer catch then
							// skips navigation; the dialog is still dismissed below.
							if(jsonResult.getString("action").equalsIgnoreCase("signin")){
								setPreference(jsonResult.getString("phone_number"),
										jsonResult.getString("sessionid"),
										jsonResult.getString("i_account"),
										jsonResult.getString("security_question"),
										jsonResult.getString("did"),
										jsonResult.getString("access_token"));
								callActivityMain();

							}else if(jsonResult.getString("action").equalsIgnoreCase("signup")){
								showDialogBoxWithTitle(getContext(), jsonObjectModal.getJsonMessage(), "Quavelix", jsonResult.getString("i_account"), jsonResult.getString("access_token"));
							}
						}												
					} else {
						Toast.makeText(getContext(), jsonObjectModal.getJsonMessage(),
								Toast.LENGTH_SHORT).show();
					}
				} else if(jsonStatus == 0){
					Log.e("error response", jsonObjectModal.getJsonMessage().toString());
				} else {
					Toast.makeText(getContext(),
							jsonObjectModal.getJsonMessage(), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
			}

		} else {
			Toast.makeText(getContext(), "Problem in communicating with server",
					Toast.LENGTH_SHORT).show();
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}

	/**
	 * The default handler that was in place before onCreate installed exceptionHandler. Each crash
	 * is passed on to it, and onDestroy puts it back.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * Puts device details, the app version and the stack trace into an HTML body and opens a send
	 * intent with it. Failures while building or sending are ignored; the activity is always
	 * finished and the crash handed on to the handler that this one replaced.
	 */
	Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {

		@Override 
		public void uncaughtException(Thread thread, Throwable ex) {
			try {
				String deviceOS =  android.os.Build.VERSION.RELEASE;
				//android version
				String device = Build.DEVICE;
				String model = Build.MODEL;
				String product = Build.PRODUCT;

				// Device and version text is concatenated unescaped, while the stack trace is
				// HTML-encoded so its angle brackets survive Html.fromHtml.
				String msg="<html><h1>Phone info : "+device+" OS: "+deviceOS+" model: "+model+" product: "+product+"\nApplication Version: "+ QuavelixUtils.getApplicationVersion(getApplicationContext());
				msg += "</h1>\n<code>";
				msg += TextUtils.htmlEncode(Log.getStackTraceString(ex));
				msg += "</code></html>";
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.setType("text/html");
				intent.putExtra(Intent.EXTRA_EMAIL,
						new String[] { "support@crashreport.example" });
				intent.putExtra(Intent.EXTRA_SUBJECT,
						"Quavelix App Android Crash Report");
				intent.putExtra(Intent.EXTRA_TEXT,
						Html.fromHtml(msg));
				startActivity(intent);
			} catch (Exception e) {
				
			} finally {
				// Runs even when building or sending the report throws, so the crash still reaches
				// the earlier handler.
				finish();
				if (defaultHandler != null) {
					defaultHandler.uncaughtException(thread, ex);
				}
			}
		}
	};


}

/*
 * Collects the PIN code the user received and posts it, with the customer id from the launch
 * intent, to the user/codeVerification endpoint. A click on the confirm button shows a
 * non-cancelable progress dialog and sends the request. The reply reaches finish(Object), this
 * activity's HttpResponseHandler callback. On success it saves the returned phone number, session
 * id, account id and number in default shared preferences, dismisses the dialog, and only then
 * opens ContinueActivity. The status field carries the success flag from parsing to that final
 * decision, while the back key and back arrow return to RegistrationActivity.
 */
package com.quavelix.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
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
import android.widget.TextView;
import android.widget.Toast;

import com.quavelix.net.factory.ManagersFactory;
import com.quavelix.net.handler.HttpJSONResponseHandler;
import com.quavelix.net.handler.HttpResponseHandler;
import com.quavelix.net.modal.JSONObjectModal;
import com.quavelix.net.ui.UiUtils;
import com.quavelix.net.utils.FontUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener and as the response handler, so one instance owns the dialog,
 * the success flag and the navigation that follows a reply.
 */
public class ConfirmActivity extends Activity implements View.OnClickListener, HttpResponseHandler {

    private static final String TAG = "";
    private Button              confirm_account_btn;
    private EditText            et_pin_code;
    private TextView            tv_hand_line;
    private Typeface            myTypeface_neue;
    private Typeface            myTypeface_lite;
    private ProgressDialog      dialog;
    /**
     * Set true only after a successful reply has been stored in preferences; reset at the start of
     * each request and read at the end of finish(Object) to decide whether to move on.
     */
    private boolean             status = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // This replaces the process-wide default handler, so whichever activity set it last
        // handles crashes in every thread, then hands them on to the handler it replaced.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        setContentView(R.layout.confirm_activity);
        intializeWidget();
        setListner();
        // Opens the keyboard at once so the PIN can be typed without tapping the field first.
        UiUtils.showKeyboard(getContext());
    }

    private void intializeWidget() {
        confirm_account_btn = (Button) findViewById(R.id.confirm_account_btn);
        et_pin_code = (EditText) findViewById(R.id.et_pin_code);
        tv_hand_line = (TextView) findViewById(R.id.tv_hand_line);
        myTypeface_neue = FontUtils.myTypeface_neue(this);
        myTypeface_lite = FontUtils.myTypeface_neue_lite(this);
        tv_hand_line.setTypeface(myTypeface_lite);
        et_pin_code.setTypeface(myTypeface_lite);
        confirm_account_btn.setTypeface(myTypeface_lite);
    }

    private void setListner() {
        confirm_account_btn.setOnClickListener(this);
        findViewById(R.id.iv_verify_back).setOnClickListener(this);

    }

    /**
     * Starts RegistrationActivity and finishes this one, so going back restarts the phone entry
     * step rather than popping the back stack.
     */
    private void backToPhone() {
        Intent registrationActivityIntent = new Intent(this, RegistrationActivity.class);
        startActivity(registrationActivityIntent);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        finish();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_verify_back:
                backToPhone();
                break;
            case R.id.confirm_account_btn:
                // Only an empty field is rejected; any non-empty text, spaces included, is sent as
                // the code.
                if (et_pin_code.getText().toString().length() > 0) {
                    TextView tv = startDialogBox();
                    tv.setText(getString(R.string.tv_verifying));
                    tv.setTypeface(myTypeface_lite);
                    // If the launch intent had no extras the customer id sent here is the empty
                    // string; if extras exist without that key, Bundle.getString gives null.
                    userConfirmation(et_pin_code.getText().toString(), getValueFromBundle());
                } else {
                    UiUtils.showDialogBox(getContext(), getString(R.string.tv_plz_enter_pin));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard that onCreate opened before leaving the screen.
        hideSoftKeyBoard();
        backToPhone();
        super.onBackPressed();
    }

    private void userConfirmation(String code, String i_customer) {
        // Cleared first so a success from an earlier request cannot carry over into this one.
        status = false;
        HttpJSONResponseHandler httpResponseHandler = new HttpJSONResponseHandler(this);
        JSONObject body = ManagersFactory.getJSONHelperManager().getJsonForConfirmationCode(code,i_customer);
        ManagersFactory.getHttpManager().sendHttpRequest(getContext(),
                "user/codeVerification",
                body.toString(),
                httpResponseHandler);
    }

    private ConfirmActivity getContext() {
        return this;
    }

    /**
     * The custom layout is applied after show() and the caption view is looked up from it, so the
     * returned TextView is the one in progress_dialog for the caller to fill.
     */
    private TextView startDialogBox() {
        dialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot close it with the back key; finish(Object) dismisses
        // it on every path.
        dialog.setCancelable(false);
        dialog.show();
        dialog.setContentView(R.layout.progress_dialog);
        return (TextView) dialog.findViewById(R.id.tv_display);
    }

    private void callActivity() {
        Intent continueIntent = new Intent(getContext(), ContinueActivity.class);
        startActivity(continueIntent);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        finish();
    }

   private void setPreference(String phoneNumber, 
            String sessionId,
            String i_customer,
            String did){
        // commit() writes synchronously, so the values are stored before finish(Object) goes on to
        // open the next screen.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getString(R.string.phone_number), phoneNumber);
        editor.putString(getString(R.string.sessionid), sessionId);
        editor.putString(getString(R.string.i_customer), i_customer);
        editor.putString(getString(R.string.did), did);
        editor.commit();
   }
    
    
    /**
     * Reads the customer id stored under the i_customer string key; the empty string when the
     * intent has no extras, null when extras exist but lack that key.
     */
    public String getValueFromBundle(){
        Bundle extras = getIntent().getExtras();
        String value = "";
        if (extras != null) {
            value = extras.getString(getString(R.string.i_customer));
        }
        return value;
    }

    /**
     * Any failure here, such as having no focused view, is ignored, so the back navigation still
     * goes ahead.
     */
    public void hideSoftKeyBoard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }
    
    /**
     * Wraps the checked NameNotFoundException in a RuntimeException; when called from the crash
     * handler below, that is caught by its catch block and logged.
     */
    public static int getApplicationVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0 /* flags */);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
    
    /**
     * Holds the default handler that was in place before onCreate, so the crash handler can chain
     * to it and onDestroy can put it back.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    protected void onDestroy() {
        // Restores only while this activity's handler is still the default; if another activity
        // has since replaced it, that newer handler is left alone.
        if (Thread.getDefaultUncaughtExceptionHandler() == exceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
        super.onDestroy();
    }

    /**
     * Builds an HTML report of device, app version and stack trace, offers it through a send
     * intent, then finishes this activity whether or not that succeeded, and hands the crash on
     * to the handler that this one replaced.
     */
    private Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            try {
                String OS = android.os.Build.VERSION.RELEASE;
                String DV = android.os.Build.DEVICE;
                String MO = android.os.Build.MODEL;
                String PD = android.os.Build.PRODUCT;
                String er =
                        "<html><h1>Phone info : " 
                                + DV+ " OS: " 
                                + OS + " model: " 
                                + MO + " product: "
                                + PD + "\n"
                                + "Application Version: " 
                                + ConfirmActivity.getApplicationVersion(getApplicationContext());
                StringBuilder err = new StringBuilder(er);

                err.append("</h1>\n");
                // The stack trace is HTML-escaped so characters such as < or & in exception
                // messages show as text instead of being read as markup.
                err.append("<code>").append(TextUtils.htmlEncode(Log.getStackTraceString(e))).append("</code></html>");
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.setType("text/html");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                    "support@chatapp.example"
                });
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Chat App Android Crash Report");
                // Html.fromHtml turns the markup into styled text for the message body.
                sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(err.toString()));
                startActivity(sendIntent);
                Log.e(TAG, "UncaughtException: ", e);
            } catch (Exception se) {
                Log.e(TAG, "Error, " + e.getMessage(), se);
            } finally {
                // Runs even when building or sending the report failed.
                finish();
                if (defaultHandler != null) {
                    // Passes the crash on to the handler that was replaced; if none was set,
                    // nothing else runs after the activity is finished.
                    defaultHandler.uncaughtException(t, e);
                }
            }
        }
    };

    @Override
    public void finish(Object output) {
        // The cast expects a JSONObjectModal; null means no usable reply and leads to the
        // connection-problem toast.
        JSONObjectModal jSONObjectModal = (JSONObjectModal) output;
        if (jSONObjectModal != null) {
            try {
                int jsonStatus = jSONObjectModal.getJsonStatus();
                // Success needs both the HTTP and the JSON status equal to 1. Every other pair
                // shows the server message in a toast, and all but an HTTP failure with a non-zero
                // JSON status also log it.
                if (1 == jSONObjectModal.getHttpResponseStatus()) {
                    if (1 == jsonStatus) {
                        // The server's i_account value is saved under the i_customer preference
                        // key. If any of the four fields is missing, getString throws, the
                        // exception is swallowed below, nothing is saved and status stays false.
                        JSONObject jsonResult = jSONObjectModal.getJsonResult();
                        // getting json object
                        String phoneNumber = jsonResult.getString("phone_number");
                        String sessionId = jsonResult.getString("sessionid");
                        String i_customer = jsonResult.getString("i_account");
                        String did = jsonResult.getString("did");
                        setPreference(phoneNumber,sessionId,i_customer,did);
                        status = true;
                    } else {
                        Log.e("error response", jSONObjectModal.getJsonMessage());
                        Toast.makeText(getContext(), jSONObjectModal.getJsonMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (jsonStatus == 0) {
                    Log.e("error response", jSONObjectModal.getJsonMessage());
                    Toast.makeText(getContext(), jSONObjectModal.getJsonMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), jSONObjectModal.getJsonMessage(), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException ex) {
            } catch (Exception e) {}
        } else {
            Toast.makeText(getContext(), getString(R.string.tv_problem_connecting),
                    Toast.LENGTH_SHORT).show();
        }

        // Dismissed on every path, swallowed exceptions included, before the success check.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Navigation happens only after the dialog is gone; on failure the user stays on this
        // screen to try again.
        if(status)
            callActivity();
    }

}

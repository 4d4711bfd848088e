/*
 * Shows a thank-you screen after verification, loads a promo image chosen by screen width, and
 * lets the user continue into account registration. The continue button stays hidden until the
 * image load reports success or failure, after which showContinue reveals the promo area and the
 * button. A click registers the account through RegistrationManager, using the account-type
 * spinner filled on every resume, but only when SettingsManager.contactsShowPanel() returns true.
 * An OAuth result with request code 1 and a token also registers an account, returns an
 * authenticator result and finishes. Like ConfirmActivity, it installs a crash handler for its
 * lifetime.
 */
package com.quavelix.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.quavelix.net.manager.RegistrationManager;
import com.quavelix.net.portsiputils.PortSipLogin;
import com.quavelix.net.utils.FontUtils;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixUtils;
import com.xabber.android.data.MyApplication;
import com.xabber.android.data.SettingsManager;
import com.xabber.android.ui.OAuthActivity;
import com.xabber.android.ui.adapter.AccountTypeAdapter;

public class ContinueActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener
{

    private Button continue_account_btn;
    private PortSipLogin portSipLogin;
    private Typeface myTypeface_neue;
    private Typeface myTypeface_lite;
    private Typeface myTypeface_neue_bold;
    private TextView tv_account_verification;
    private TextView tv_continue;
    private TextView tv_thank_you;
    private Spinner accountTypeView;
    private ProgressDialog dialog;

    /**
     * Both outcomes reveal the continue button, so a failed image load does not block the user;
     * the wait text stays only until Picasso answers.
     */
    private Callback callback = new Callback() {
        @Override
        public void onSuccess() {
            showContinue();
        }

        @Override
        public void onError() {
            showContinue();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Same crash handler swap as in ConfirmActivity; onDestroy puts the saved handler back.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        setContentView(R.layout.continue_activity);
        intializeWidget();
        setListner();
    }

    private void intializeWidget()
    {
        continue_account_btn = (Button) findViewById(R.id.continue_account_btn);
        // Hidden until the promo image callback calls showContinue.
        continue_account_btn.setVisibility(View.GONE);
        tv_account_verification = (TextView) findViewById(R.id.tv_account_verification);
        tv_continue = (TextView) findViewById(R.id.tv_continue);
        tv_thank_you = (TextView) findViewById(R.id.tv_thank_you);
        myTypeface_neue = FontUtils.myTypeface_neue(this);
        myTypeface_lite = FontUtils.myTypeface_neue_lite(this);
        myTypeface_neue_bold = FontUtils.myTypeface_neue_bold(this);
        continue_account_btn.setTypeface(myTypeface_lite);
        tv_account_verification.setTypeface(myTypeface_neue);
        tv_continue.setTypeface(myTypeface_neue);
        tv_thank_you.setTypeface(myTypeface_neue_bold);

        ImageView ivPromo = (ImageView)findViewById(R.id.iv_promo);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // Widths under 500 get the hdpi image, 500 to 749 xhdpi, above 1050 xxhdpi, and 750 to
        // 1050 fall through to the invite promo image; for example 1080 pixels picks xxhdpi and
        // 800 picks the invite image.
        if (width < 500 ) {
            // The URL is built by replacing every v3/ in the server URL with the asset path; a
            // server URL without v3/ is used unchanged.
            Picasso.with(this).load(QuavelixConstants.SERVER_URL.replace("v3/", "assets/mobile_images/sign_up_promo_hdpi.png")).into(ivPromo, callback);
        } else if (width < 750 ) {
            Picasso.with(this).load(QuavelixConstants.SERVER_URL.replace("v3/", "assets/mobile_images/sign_up_promo_xhdpi.png")).into(ivPromo, callback);
        } else if (width > 1050 ) {
            Picasso.with(this).load(QuavelixConstants.SERVER_URL.replace("v3/", "assets/mobile_images/sign_up_promo_xxhdpi.png")).into(ivPromo, callback);
        } else {
            Picasso.with(this).load(QuavelixConstants.SERVER_URL.replace("v3/", "assets/mobile_images/invite_promo_hdpi.png")).into(ivPromo, callback);
        }

    }

    private void showContinue() {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so the views are touched only on the UI thread whichever thread the callback
        // uses.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.tv_wait_gift).setVisibility(View.GONE);
                findViewById(R.id.rl_promo).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_promos).setVisibility(View.GONE);
                continue_account_btn.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setListner()
    {
        continue_account_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.continue_account_btn:
                startDialogBox();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Registration runs only when this setting returns true; otherwise the click does
                // nothing further.
                if (SettingsManager.contactsShowPanel()) {
                    registerAccount();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        ((MyApplication) getApplicationContext()).setContinueActivity(this);

        // After the application object is handed this activity, the spinner gets a fresh adapter
        // and is reset to the first account type on each resume, so a choice made before pausing
        // is not kept.
        accountTypeView = (Spinner) findViewById(R.id.account_type);
        accountTypeView.setAdapter(new AccountTypeAdapter(this));
        accountTypeView.setOnItemSelectedListener(this);
        accountTypeView.setSelection(0);

        super.onResume();
    }

    @Override
    protected void onPause() {
        ((MyApplication) getApplicationContext()).setContinueActivity(this);
        super.onPause();
    }

    /**
     * Success here and failure below are handled alike: each only closes the progress dialog if it
     * is still showing.
     */
    public void onRegisterSuccess(String message, int type) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    public void onRegisterFailure(String message, int type) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * Saved in onCreate before this activity's handler is installed; chained to from the crash
     * handler and restored in onDestroy.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    protected void onDestroy() {
        // As in ConfirmActivity, restores only while this activity's handler is still the default.
        if (Thread.getDefaultUncaughtExceptionHandler() == exceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
        super.onDestroy();
    }

    /**
     * Same report as in ConfirmActivity, but the version comes from QuavelixUtils and failures are
     * dropped without logging.
     */
    Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            try {
                String OS = android.os.Build.VERSION.RELEASE;
                String DV = android.os.Build.DEVICE;
                String MO = android.os.Build.MODEL;
                String PD = android.os.Build.PRODUCT;
                String er =
                        "<html><h1>Phone info : "
                                + DV + " OS: "
                                + OS + " model: "
                                + MO + " product: "
                                + PD + "\n"
                                + "Application Version: "
                                + QuavelixUtils.getApplicationVersion(getApplicationContext());
                StringBuilder err = new StringBuilder(er);

                err.append("</h1>\n");
                err.append("<code>").append(TextUtils.htmlEncode(Log.getStackTraceString(e))).append("</code></html>");
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendIntent.setType("text/html");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                        "support@chatapp.example"
                });
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Chat App Android Crash Report");
                sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(err.toString()));
                startActivity(sendIntent);
            } catch (Exception se) {
            } finally {
                // Finishes and chains to the earlier handler whether or not the report could be
                // sent.
                finish();
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(t, e);
                }
            }
        }
    };

    /**
     * Same non-cancelable dialog as in ConfirmActivity, but the caption is hidden so only the
     * progress layout shows.
     */
    private void startDialogBox() {
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setContentView(R.layout.progress_dialog);
        TextView txt = (TextView) dialog.findViewById(R.id.tv_display);
        txt.setVisibility(View.GONE);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Puts the selection back on the first account type when it is cleared, so the spinner is
        // not left without a type.
        accountTypeView.setSelection(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with RESULT_OK is handled; an invalidated result, or any other code,
        // is ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (!OAuthActivity.isInvalidated(data)) {
                String token = OAuthActivity.getToken(data);
                if (token == null) {
                    // A valid result without a token reports an authentication failure through the
                    // application instead of registering.
                    MyApplication.getInstance().onError(R.string.AUTHENTICATION_FAILED);
                } else {
                    // Registers an account of the type chosen in the spinner and returns the
                    // authenticator result to the caller before finishing.
                    String account = RegistrationManager.registerAccount(this, accountTypeView);
                    setResult(Activity.RESULT_OK, RegistrationManager.createAuthenticatorResult(this, account));
                    finish();
                }
            }
        }
    }

    /**
     * Hands the portSipLogin field and the account-type spinner to RegistrationManager.
     */
    private void registerAccount() {
        RegistrationManager.registerAccount(this, portSipLogin, accountTypeView);
    }
}

/*
 * Registers the user's chat account and starts the SIP login from values saved in preferences.
 * Each chat path reads the stored phone number and DID, builds a JID at a fixed messaging domain
 * and an MD5-hashed password, then asks the AccountManager singleton to add the account. The
 * variants that check the session also need a non-empty stored sessionid. They then either start
 * an OAuth flow, or add the account and set the calling activity's result to an intent carrying
 * the account name.
 */
package com.quavelix.net.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import com.quavelix.net.AccountManager;
import com.quavelix.net.ContinueActivity;
import com.quavelix.net.MainActivity;
import com.quavelix.net.ProfileActivity;
import com.quavelix.net.R;
import com.quavelix.net.Splash;
import com.quavelix.net.portsiputils.PortSipLogin;
import com.quavelix.net.utils.QuavelixUtils;
import com.xabber.android.data.MyApplication;
import com.xabber.android.data.NetworkException;
import com.xabber.android.data.account.AccountType;
import com.xabber.android.data.intent.AccountIntentBuilder;
import com.xabber.android.ui.OAuthActivity;

public class RegistrationManager {

    /**
     * Adds the chat account built from the stored DID; the password is derived
     * from the stored phone number.
     */
    public static String registerAccount(Activity context, Spinner accountTypeView) {
        // Stays empty when there is no network or when adding the account throws NetworkException,
        // so callers get an empty string rather than null.
        String account = "";
        if(QuavelixUtils.isNetworkAvailable(context)) {
            String number = QuavelixUtils.getValueFromPreference(
                    context,
                    context.getString(R.string.phone_number));
            String did, jid, password;
            String firstDigits, lastDigits;
            // Needs a stored number of at least three characters, because a shorter or missing
            // value throws here, outside the try. For example, 5551234567 gives firstDigits 555
            // and lastDigits 567, so the text hashed is 567_555.
            firstDigits = number.substring(0, 3);
            lastDigits = number.substring(number.length() - 3, number.length());
            did = QuavelixUtils.getValueFromPreference(context,
                    context.getString(R.string.did));
            jid = did + "@messaging.example";
            password = lastDigits + "_" + firstDigits;
            password = QuavelixUtils.makeMd5(password);
            try {
                 // The spinner's selected item must be an AccountType, or the cast throws
                 // ClassCastException, which this catch does not handle.
                 account = AccountManager.getInstance().addAccount(jid, password,
                        (AccountType) accountTypeView.getSelectedItem(), true, true, true, false);
            } catch (NetworkException e) {
                MyApplication.getInstance().onError(e);
            }
        }
        return account;
    }
    /**
     * The context argument is not used. The intent is built by AccountIntentBuilder with only the
     * account name set, and it is what the other methods pass to setResult.
     */
    public static Intent createAuthenticatorResult(Context context, String account) {
        return new AccountIntentBuilder(null, null).setAccount(account)
                .build();
    }
    public static void registerAccount(Activity context, PortSipLogin portSipLogin, Spinner accountTypeView) {
        if(QuavelixUtils.isNetworkAvailable(context)) {
            // Reading sessionid twice keeps the null check ahead of length(), and an empty session
            // id skips registration just like a missing one.
            if(QuavelixUtils.getValueFromPreference(
                    context,"sessionid")!=null && QuavelixUtils.getValueFromPreference(
                    context,"sessionid").length() > 0) {
                // All work happens only when no PortSipLogin was supplied, so a non-null one makes
                // the whole call do nothing.
                if (portSipLogin == null) {
                    // A new PortSipLogin is built with the activity, and the reference is not
                    // kept.
                    new PortSipLogin(context);
                    String number = QuavelixUtils.getValueFromPreference(
                            context,
                            context.getString(R.string.phone_number));
                    String did, jid, password;
                    String firstDigits, lastDigits;
                    firstDigits = number.substring(0, 3);
                    lastDigits = number.substring(number.length() - 3, number.length());
                    did = QuavelixUtils.getValueFromPreference(context,
                            context.getString(R.string.did));
                    jid = did + "@messaging.example";
                    password = lastDigits + "_" + firstDigits;
                    password = QuavelixUtils.makeMd5(password);
                    String account = null;
                    AccountType accountType = (AccountType) accountTypeView.getSelectedItem();
                    // OAuth protocols leave account creation to OAuthActivity, started with
                    // request code 1, and no activity result is set on this path.
                    if (accountType.getProtocol().isOAuth()) {
                        context.startActivityForResult(OAuthActivity.createIntent(context, accountType.getProtocol()),
                                1);
                    } else {
                        try {
                            account = AccountManager.getInstance().addAccount(jid, password,
                                    accountType, true, true, true, false);
                            // After a successful add, the next screen depends on the caller:
                            // ContinueActivity goes to the profile, Splash uses moveToNextScreen,
                            // and any other activity stays where it is.
                            if (context instanceof ContinueActivity) {
                                nextActivity((ContinueActivity) context);

                            } else if (context instanceof Splash) {
                                ((Splash) context).moveToNextScreen();
                            }
                        } catch (NetworkException e) {
                            // Returning here skips setResult, so a failed add leaves the activity
                            // result as it was.
                            MyApplication.getInstance().onError(e);
                            return;
                        }
                       context.setResult(Activity.RESULT_OK, createAuthenticatorResult(context,
                                account));

                    }
                }
            }
        }
    }
    /**
     * Opens ProfileActivity with the push-up animation, then finishes ContinueActivity.
     */
    private static void nextActivity(ContinueActivity continueActivity) {
        Intent mainIntent = new Intent(continueActivity, ProfileActivity.class);
        continueActivity.startActivity(mainIntent);
        continueActivity.overridePendingTransition(R.anim.push_up_in,
                R.anim.push_up_out);
        continueActivity.finish();

    }
    /**
     * Starts only the SIP side, building a PortSipLogin when there is network, a non-empty
     * sessionid and none was passed in. Any exception is caught and dropped, so the caller gets no
     * signal of failure.
     */
    public static void registerSip(PortSipLogin portSipLogin, final MainActivity context) {

        try {
            if(QuavelixUtils.isNetworkAvailable(context) ) {
                if(QuavelixUtils.getValueFromPreference(
                        context,"sessionid")!=null && QuavelixUtils.getValueFromPreference(
                        context,"sessionid").length() > 0) {
                    if (portSipLogin == null) {
                        new PortSipLogin(context);

                    }
                }

            }
        }catch (Exception e){

        }
    }
    /**
     * Does the same chat registration as the three-argument registerAccount, but without moving to
     * another screen. The catch-all means a short phone number or a wrong spinner item ends the
     * call quietly instead of throwing.
     */
    public static void registerChat(final MainActivity context, Spinner accountTypeView) {
        try {
            if (QuavelixUtils.isNetworkAvailable(context)) {
                if (QuavelixUtils.getValueFromPreference(
                        context, "sessionid") != null && QuavelixUtils.getValueFromPreference(
                        context, "sessionid").length() > 0) {
                    String number = QuavelixUtils.getValueFromPreference(
                            context,
                            context.getString(R.string.phone_number));
                    String did, jid, password;
                    String firstDigits, lastDigits;
                    firstDigits = number.substring(0, 3);
                    lastDigits = number.substring(number.length() - 3, number.length());
                    did = QuavelixUtils.getValueFromPreference(context,
                            context.getString(R.string.did));
                    jid = did + "@messaging.example";
                    password = lastDigits + "_" + firstDigits;
                    password = QuavelixUtils.makeMd5(password);
                    String account = null;
                    AccountType accountType = (AccountType) accountTypeView.getSelectedItem();
                    if (accountType.getProtocol().isOAuth()) {
                        context.startActivityForResult(OAuthActivity.createIntent(context, accountType.getProtocol()),
                                1);
                    } else {
                        try {
                            account = AccountManager.getInstance().addAccount(jid, password,
                                    accountType, true, true, true, false);
                        } catch (NetworkException e) {
                            MyApplication.getInstance().onError(e);
                            return;
                        }
                        context.setResult(Activity.RESULT_OK, createAuthenticatorResult(context,
                                account));

                    }
                }


            }

        }catch (Exception e){

        }


    }
}

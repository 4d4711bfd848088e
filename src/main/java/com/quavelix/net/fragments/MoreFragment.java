/*
 * Builds the account "more" menu: onCreateView inflates or reuses the layout, binds every row and
 * switch, applies fonts, and fills in the balance, status icons and version text. Each tap arrives
 * at the single onClick, which either pushes another fragment through the parent activity's
 * switchContent, opens a web page, or flips a switch. The caller-ID and secure-SIP switches post a
 * JSON body carrying the account id from default shared preferences, show the shared progress
 * dialog, and change the stored flag and icon only in the success callback. Account deletion asks
 * the user to retype the stored phone number, calls the terminate endpoint, and on a status of 1
 * wipes local data and returns to registration.
 */
package com.quavelix.net.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.portsip.PortSipSdk;
import com.quavelix.net.MainActivity;
import com.quavelix.net.R;
import com.quavelix.net.bl.CallerIdBL;
import com.quavelix.net.bl.GcmRegisterBL;
import com.quavelix.net.bl.InviteBL;
import com.quavelix.net.database.DatabaseManager;
import com.quavelix.net.interfaces.APIResultInterface;
import com.quavelix.net.interfaces.IOnBackPressed;
import com.quavelix.net.manager.DataPreference;
import com.quavelix.net.manager.RegistrationManager;
import com.quavelix.net.portsiputils.PortSipLogin;
import com.quavelix.net.service.GetBalanceService;
import com.quavelix.net.ui.UiUtils;
import com.quavelix.net.utils.FontUtils;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixGoogleAnalytics;
import com.quavelix.net.utils.QuavelixUtils;
import com.xabber.android.data.MyApplication;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IOnBackPressed so the host activity can forward back presses here, and acts as the
 * one click listener for every row and status icon wired in setupViews.
 */
public class MoreFragment extends BaseFragment implements IOnBackPressed, View.OnClickListener {
    /**
     * Inflated once and kept across onCreateView calls, so later calls reuse the same hierarchy
     * instead of inflating a new one.
     */
    private View view;
    private RelativeLayout rl_subscription,rl_credit_cards, rl_past_calls, rl_payment, rlBuyCredit, rl_invite_friends,
            rl_privacy_policy, rl_about_us, rl_feed_back, rl_profile, rl_call_rates, rl_invite_code,
            rl_sip_account, rl_voip_setting, rl_delete_account;
    private ImageView image_status;
    private TextView text_view_account_balance, text_view_account_amount, text_view_add, text_view_credit,
            text_view_credit_info, text_view_more_social, text_view_sip_account, text_view_voip_setting,
            text_view_about_us, text_view_feed_back, text_view_privacy_policy, text_status, text_view_heading_more_list,
            text_view_payment, text_view_past_view, text_view_subscrption, text_view_setting, text_view_social,
            text_view_personal, text_view_advance, text_view_delete_account;
    private Typeface myTypeface_neue_lite, myTypeface_neue_regular, myTypeface_neue_medium;
    private MyApplication myGlobal;
    private PortSipLogin portSipLogin;
    private PortSipSdk mSipSdk;
    /**
     * Holds the most recently started progress dialog; startDialogBox replaces it and closeDialog
     * dismisses whichever instance it currently points to.
     */
    private ProgressDialog dialog;
    private TextView tvVersion, tvPromotion;
    private String invite_code;
    /**
     * Assigned each time showInviteCodeDialog inflates its layout and read by sendInviteCode, so
     * sendInviteCode depends on that dialog having been shown first.
     */
    private EditText edInviteText;
    private ImageView ivSipStatus, ivEnableCallerId,ivAutoInviteStatus,ivChatStatus ;
    public static MoreFragment newInstance() {
        MoreFragment moreFragment = new MoreFragment();
        return moreFragment;
    }

    public static MoreFragment newInstance(Bundle args) {
        MoreFragment moreFragment = new MoreFragment();
        return moreFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When the cached view is reused, it is first detached from its old parent, because
        // Android throws if a view that already has a parent is added to the new container.
        if (view == null) {
            view = inflater.inflate(R.layout.more_fragment, container, false);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        QuavelixGoogleAnalytics.screenTracking(getParent(), QuavelixConstants.QuavelixAnalytics.MoreScreenEvent);
        // myGlobal must be set before setupViews, because setStatus, called at the end of
        // setupViews, reads myGlobal.isOnline().
        myGlobal = (MyApplication) getParent().getApplication();
        setupViews();
        // Any exception while hiding the keyboard is ignored, so the view is still returned.
        try {
            QuavelixUtils.forceHideKeyboard(getParent());
        } catch (Exception e) {
        }
        return view;
    }

    /**
     * Runs on every onCreateView, including when the cached view is reused, so fields, fonts,
     * listeners, balance and status are refreshed each time the screen is shown.
     */
    private void setupViews() {
        text_view_heading_more_list = (TextView) view.findViewById(R.id.text_view_heading_more_list);
        text_view_account_balance = (TextView) view.findViewById(R.id.text_view_account_balance);
        text_view_account_amount = (TextView) view.findViewById(R.id.text_view_account_amount);
        text_view_add = (TextView) view.findViewById(R.id.text_view_add);
        text_view_subscrption = (TextView) view.findViewById(R.id.text_view_subscrption);
        text_view_past_view = (TextView) view.findViewById(R.id.text_view_past_view);
        text_view_payment = (TextView) view.findViewById(R.id.text_view_payment);
        text_view_credit = (TextView) view.findViewById(R.id.text_view_credit);
        text_view_credit_info = (TextView) view.findViewById(R.id.text_view_credit_info);
        text_view_more_social = (TextView) view.findViewById(R.id.text_view_more_social);
        text_view_voip_setting = (TextView) view.findViewById(R.id.text_view_voip_setting);
        text_view_sip_account = (TextView) view.findViewById(R.id.text_view_sip_account);
        text_view_about_us = (TextView) view.findViewById(R.id.text_view_about_us);
        text_view_feed_back = (TextView) view.findViewById(R.id.text_view_feed_back);
        text_view_privacy_policy = (TextView) view.findViewById(R.id.text_view_privacy_policy);
        text_view_setting = (TextView) view.findViewById(R.id.text_view_setting);
        text_view_social = (TextView) view.findViewById(R.id.text_view_social);
        text_view_personal = (TextView) view.findViewById(R.id.text_view_personal);
        text_view_advance = (TextView) view.findViewById(R.id.text_view_advance);
        text_view_delete_account = (TextView) view.findViewById(R.id.text_view_delete_account);

        text_status = (TextView) view.findViewById(R.id.text_view_status);
        tvVersion = (TextView) view.findViewById(R.id.tvVersion);
        tvPromotion = (TextView) view.findViewById(R.id.tv_promotion);
        rlBuyCredit = (RelativeLayout) view.findViewById(R.id.rl_buy_credit);

        rl_invite_friends = (RelativeLayout) view.findViewById(R.id.rl_invite_friends);

        rl_privacy_policy = (RelativeLayout) view.findViewById(R.id.rl_privacy_policy);
        rl_about_us = (RelativeLayout) view.findViewById(R.id.rl_about_us);
        rl_feed_back = (RelativeLayout) view.findViewById(R.id.rl_feed_back);
        rl_profile = (RelativeLayout) view.findViewById(R.id.rl_profile);
        rl_sip_account = (RelativeLayout) view.findViewById(R.id.rl_sip_account);
        rl_voip_setting = (RelativeLayout) view.findViewById(R.id.rl_voip_setting);
        rl_credit_cards = (RelativeLayout) view.findViewById(R.id.rl_credit_cards);
        rl_payment = (RelativeLayout) view.findViewById(R.id.rl_payment);
        rl_past_calls = (RelativeLayout) view.findViewById(R.id.rl_past_calls);
        rl_subscription = (RelativeLayout) view.findViewById(R.id.rl_subscription);
        rl_delete_account = (RelativeLayout) view.findViewById(R.id.rl_delete_account);
        rl_invite_code = (RelativeLayout) view.findViewById(R.id.rl_invite_code);
        rl_call_rates = (RelativeLayout) view.findViewById(R.id.rl_call_rates);
        ivChatStatus = (ImageView)view.findViewById(R.id.iv_chat_status);
        ivSipStatus = (ImageView) view.findViewById(R.id.iv_sip_settings_status);
        // The three status icons act as on/off switches; their clicks go to onClick like the rows
        // do.
        ivSipStatus.setOnClickListener(this);
        ivEnableCallerId = (ImageView) view.findViewById(R.id.iv_enable_callerid_status);
        ivEnableCallerId.setOnClickListener(this);

        ivAutoInviteStatus = (ImageView)view.findViewById(R.id.iv_auto_invite_status);
        ivAutoInviteStatus.setOnClickListener(this);

        myTypeface_neue_lite = FontUtils.myTypeface_neue_lite(getParent());
        myTypeface_neue_regular = FontUtils.myTypeface_neue_regular(getParent());
        myTypeface_neue_medium = FontUtils.myTypeface_neue_medium(getParent());

        text_view_heading_more_list.setTypeface(myTypeface_neue_lite);
        text_view_account_balance.setTypeface(myTypeface_neue_regular);
        text_view_account_amount.setTypeface(myTypeface_neue_medium);
        text_view_add.setTypeface(myTypeface_neue_medium);
        text_view_subscrption.setTypeface(myTypeface_neue_regular);
        text_view_past_view.setTypeface(myTypeface_neue_regular);
        text_view_payment.setTypeface(myTypeface_neue_regular);
        text_view_credit.setTypeface(myTypeface_neue_regular);
        text_view_credit_info.setTypeface(myTypeface_neue_regular);
        text_view_more_social.setTypeface(myTypeface_neue_regular);
        text_view_voip_setting.setTypeface(myTypeface_neue_regular);
        text_view_sip_account.setTypeface(myTypeface_neue_regular);
        text_view_about_us.setTypeface(myTypeface_neue_regular);
        text_view_feed_back.setTypeface(myTypeface_neue_regular);
        text_view_privacy_policy.setTypeface(myTypeface_neue_regular);
        text_view_delete_account.setTypeface(myTypeface_neue_regular);
        tvVersion.setTypeface(myTypeface_neue_regular);
        tvPromotion.setTypeface(myTypeface_neue_regular);
        text_view_setting.setTypeface(myTypeface_neue_regular);
        text_view_social.setTypeface(myTypeface_neue_regular);
        text_view_personal.setTypeface(myTypeface_neue_regular);
        text_view_advance.setTypeface(myTypeface_neue_regular);
        // image_status is looked up after the font block but before setStatus, which writes to it.
        image_status = (ImageView) view.findViewById(R.id.iv_status);
        rlBuyCredit.setOnClickListener(this);
        rl_invite_friends.setOnClickListener(this);
        rl_privacy_policy.setOnClickListener(this);
        rl_about_us.setOnClickListener(this);
        rl_feed_back.setOnClickListener(this);
        rl_profile.setOnClickListener(this);
        rl_sip_account.setOnClickListener(this);
        rl_voip_setting.setOnClickListener(this);
        rl_credit_cards.setOnClickListener(this);
        rl_payment.setOnClickListener(this);
        rl_past_calls.setOnClickListener(this);
        rl_subscription.setOnClickListener(this);
        rl_delete_account.setOnClickListener(this);
        rl_invite_code.setOnClickListener(this);
        rl_call_rates.setOnClickListener(this);
        // The promotion row is never stored in a field; it only needs its click routed to onClick.
        view.findViewById(R.id.rl_promotion).setOnClickListener(this);
        // Both fill views bound above, so they must come after all findViewById calls.
        setBalance();
        setStatus();
        tvVersion.setText(getString(R.string.tv_version) + " " + getVersionName());
    }

    /**
     * Shows the application's current balance scaled by the parent's multiply factor, with the
     * locale prefix. For example, balance "3.2" with factor 1.5 gives 4.800000000000001, which
     * formats as "4.80". A negative balance is not scaled and prints as the locale followed by
     * "0.0".
     */
    private void setBalance() {
        String balance = ((MyApplication) getParent().getApplicationContext()).getCurrentBalance();
        String currLocale = getParent().getCurrentLocale();
        double multiplyFactor = getParent().getMultiplyFactor();
        if (Double.parseDouble(balance) < 0) {
            text_view_account_amount.setText(currLocale + " " + 0.0);
        } else {
            double account_balance = Double.parseDouble(balance);
            DecimalFormat df = new DecimalFormat("0.00");
            // The "0.00" pattern already fixes two fraction digits; this keeps the maximum at two
            // so extra digits are rounded off rather than shown.
            df.setMaximumFractionDigits(2);
            account_balance = account_balance * multiplyFactor;
            balance = df.format(account_balance);
            text_view_account_amount.setText(currLocale + " " + balance);
        }
    }

    private void setStatus() {
        // On the first visit while caller ID is stored as off, the first-time flag is cleared
        // before the request, so the automatic enable is attempted only once even if it fails. The
        // stored caller-ID flag turns true only if the server call succeeds.
        if(DataPreference.getInstance(getParent()).isFirstTimeCallerId() && !DataPreference.getInstance(getParent()).isCallerId()){
            DataPreference.getInstance(getParent()).setFirstTimeCallerId(false);
            setCallerId("y");
        }

        // The chat icon follows the static IS_ONLINE flag, while the main status icon and text
        // below follow the application's online state, so the two can differ.
        if (QuavelixConstants.IS_ONLINE) {
            ivChatStatus.setBackgroundResource(R.drawable.status);
        } else {
            ivChatStatus.setBackgroundResource(R.drawable.status_offline);
        }
        if (myGlobal.isOnline()) {
            image_status.setBackgroundResource(R.drawable.status);
            text_status.setText("" + getString(R.string.online));
        } else {
            image_status.setBackgroundResource(R.drawable.status_offline);
            text_status.setText("" + getString(R.string.offline));
        }

        // The switch icons reflect the values stored in DataPreference, not a fresh server query.
        if(DataPreference.getInstance(getParent()).isSipPers()){
            ivSipStatus.setImageResource(R.drawable.setting_on);
        }else{
            ivSipStatus.setImageResource(R.drawable.setting_off);
        }

        if(DataPreference.getInstance(getParent()).isCallerId()){
            ivEnableCallerId.setImageResource(R.drawable.setting_on);
        }else{
            ivEnableCallerId.setImageResource(R.drawable.setting_off);
        }

        if(DataPreference.getInstance(getParent()).isAutoInvite()){
            ivAutoInviteStatus.setImageResource(R.drawable.setting_on);
        }else{
            ivAutoInviteStatus.setImageResource(R.drawable.setting_off);
        }

    }

    /**
     * Unregisters from the SIP server and marks the application offline, but only when it
     * currently reports being online, so a second call does nothing.
     */
    private void offline() {
        mSipSdk = myGlobal.getPortSIPSDK();
        if (myGlobal.isOnline()) {
            mSipSdk.unRegisterServer();
            myGlobal.setOnlineState(false);
        }
    }


    @Override
    public void onClick(View v) {
        // Navigation rows push a new fragment on the parent's current menu stack with the flag
        // true; call rates and invite friends slide in from the left, the others use no animation.
        switch (v.getId()) {
            case R.id.rl_subscription:
                // "plan_type" tells MyPlansListFragment which list to show.
                Bundle args = new Bundle();
                args.putString("plan_type", "My Plans");
                getParent().switchContent(getParent().currentMenu,
                        MyPlansListFragment.newInstance(args),true,
                        QuavelixConstants.FragmentAnimation.NONE);
                break;
            case R.id.rl_buy_credit:
                getParent().switchContent(getParent().currentMenu,
                        QuavelixProductsFragment.newInstance(),true,
                        QuavelixConstants.FragmentAnimation.NONE);
                break;
            case R.id.rl_call_rates:
                getParent().switchContent(getParent().currentMenu,
                        TariffFragment.newInstance(),true,
                        QuavelixConstants.FragmentAnimation.SLIDE_LEFT);
                break;
            case R.id.rl_promotion:
                getParent().switchContent(getParent().currentMenu,
                        PromotionFragment.newInstance(),true,
                        QuavelixConstants.FragmentAnimation.NONE);
                break;
            case R.id.rl_past_calls:
                getParent().switchContent(getParent().currentMenu,
                        HistoryFragment.newInstance(),true,
                        QuavelixConstants.FragmentAnimation.NONE);
                break;
            case R.id.rl_payment:
                getParent().switchContent(getParent().currentMenu,
                        PaymentTypeFragment.newInstance(),true,
                        QuavelixConstants.FragmentAnimation.NONE);
                break;
            case R.id.rl_credit_cards:
                getParent().switchContent(getParent().currentMenu,
                        CreditCardInfoFragment.newInstance(),true,
                        QuavelixConstants.FragmentAnimation.NONE);
                break;
            case R.id.rl_profile:
                getParent().switchContent(getParent().currentMenu,
                        ProfileFragment.newInstance(),true,
                        QuavelixConstants.FragmentAnimation.NONE);
                break;
            case R.id.rl_invite_friends:
                getParent().switchContent(getParent().currentMenu,
                        InviteFragment.newInstance(),true,
                        QuavelixConstants.FragmentAnimation.SLIDE_LEFT);
                break;
            case R.id.rl_invite_code:
                showInviteCodeDialog();
                break;
            case R.id.rl_voip_setting:
                callMoreDetail("VOIP Settings");
                break;
            case R.id.rl_sip_account:
                callMoreDetail("SIP Account");
                break;
            // Requests the opposite of the stored state; the icon and stored flag are left as they
            // are here and only change in setCallerId's success callback.
            case R.id.iv_enable_callerid_status:
                if(DataPreference.getInstance(getParent()).isCallerId()){
                    setCallerId("n");
                }else{
                    setCallerId("y");
                }
                break;
            case R.id.iv_sip_settings_status:
                // The app unregisters and registers with the new server only in setSecureSip's
                // success callback, so a failed request leaves it registered as it was.
                if(DataPreference.getInstance(getParent()).isSipPers()){
                    setSecureSip("n");

                }else{
                    setSecureSip("y");
                }
                break;
            // Auto-invite is a local preference only: no server call is made, and the flag and
            // icon change at once.
            case R.id.iv_auto_invite_status:
                if(DataPreference.getInstance(getParent()).isAutoInvite()){
                    DataPreference.getInstance(getParent()).setAutoInvite(false);
                    ivAutoInviteStatus.setImageResource(R.drawable.setting_off);
                }else{
                    DataPreference.getInstance(getParent()).setAutoInvite(true);
                    ivAutoInviteStatus.setImageResource(R.drawable.setting_on);
                }
                break;
            case R.id.rl_about_us:
                // The empty-string concatenation turns the constant into a String for Uri.parse;
                // the page opens in whatever app handles ACTION_VIEW.
                Intent intentAboutUs = new Intent(Intent.ACTION_VIEW, Uri.parse("" + QuavelixConstants.ABOUT_US_URL));
                startActivity(intentAboutUs);
                break;
            case R.id.rl_feed_back:
                Intent intentFeedback = new Intent(Intent.ACTION_VIEW, Uri.parse("" + QuavelixConstants.FEEDBACK_URL));
                startActivity(intentFeedback);
                break;
            case R.id.rl_privacy_policy:
                Intent intentPrivacy = new Intent(Intent.ACTION_VIEW, Uri.parse("" + QuavelixConstants.PRIVACY_POLICY_URL));
                startActivity(intentPrivacy);
                break;
            case R.id.rl_delete_account:
                // The confirmation field is prefilled with the stored country code, so the user
                // only types the rest of their number.
                getDialogBox(getParent(), "" + getString(R.string.tv_delete_account_text),
                        getNumberFromPreference("country_code"));
                break;
        }
    }

    /**
     * Sends {"i_account": stored customer id, "override": "y" or "n"} to the caller-ID endpoint.
     * The account id comes from default preferences under the key named by the i_customer string
     * resource, and is "" when absent. The analytics event below is logged right after the request
     * is issued, whatever its outcome.
     */
    private void setCallerId(final String status) {
        startDialogBox();
        JSONObject body = new JSONObject();
        try {
            body.put("i_account",getNumberFromPreference(getString(R.string.i_customer)));
            body.put("override",status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CallerIdBL.callerId(getParent(), body, "user/callerid",
                new APIResultInterface() {
                    @Override
                    public void onResult(String response) {
                        // On success the dialog is closed first, then the stored flag and icon are
                        // set from the requested status, not from the response body.
                        closeDialog();
                        // Matching ignores case, so "Y" enables just as "y" does; any other value
                        // counts as disable.
                        if(status.equalsIgnoreCase("y")) {
                            DataPreference.getInstance(getParent()).setCallerId(true);
                            ivEnableCallerId.setImageResource(R.drawable.setting_on);
                        }else{
                            DataPreference.getInstance(getParent()).setCallerId(false);
                            ivEnableCallerId.setImageResource(R.drawable.setting_off);
                        }
                    }


                    @Override
                    public void onFailure(String response) {
                        closeDialog();
                    }

                    @Override
                    public void onFailureMessage(String response) {
                        closeDialog();
                    }
                }, false );
        // Chooses the enable or disable analytics action from the requested status, not from
        // whether the request succeeded.
        if(status.equalsIgnoreCase("y")) {
            QuavelixGoogleAnalytics.eventTracking(getParent(), QuavelixConstants.QuavelixAnalytics.CallerIDCategory,
                    QuavelixConstants.QuavelixAnalytics.EnableCallerIDAction, ""
                            + QuavelixConstants.QuavelixAnalytics.EnableCallerIDValue);
        }else {
            QuavelixGoogleAnalytics.eventTracking(getParent(), QuavelixConstants.QuavelixAnalytics.CallerIDCategory,
                    QuavelixConstants.QuavelixAnalytics.DisbleCallerIDAction, ""
                            + QuavelixConstants.QuavelixAnalytics.DisbleCallerIDValue);

        }
    }

    /**
     * Posts the same i_account/override body to the voice-service policy endpoint. Only on success
     * does it change the SIP server the app registers with and update the switch.
     */
    private void setSecureSip(final String status) {
        startDialogBox();
        JSONObject body = new JSONObject();
        try {
            body.put("i_account",getNumberFromPreference(getString(R.string.i_customer)));
            body.put("override",status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CallerIdBL.secureSip(getParent(), body, "user/voice_serv_policy",
                new APIResultInterface() {
                    @Override
                    public void onResult(String response) {
                        closeDialog();
                        // offline() runs before the server constants change, so the current
                        // session is unregistered before registerSip runs with the new settings.
                        offline();
                        if(status.equalsIgnoreCase("y")) {
                            DataPreference.getInstance(getParent()).setSipPers(true);
                            ivSipStatus.setImageResource(R.drawable.setting_on);
                            // These are static fields, so the new address and port apply across
                            // the whole process, not just this fragment.
                            QuavelixConstants.sipServerAddress = "securesip.voip.example";
                            QuavelixConstants.sipServerPort = 17002;
                        }else{
                            DataPreference.getInstance(getParent()).setSipPers(false);
                            ivSipStatus.setImageResource(R.drawable.setting_off);
                            QuavelixConstants.sipServerAddress = "sip.voip.example";
                            QuavelixConstants.sipServerPort = 5060;
                        }

                        RegistrationManager.registerSip(portSipLogin,getParent());
                        // Redraws every indicator, including the online status that offline() just
                        // changed.
                        setStatus();

                    }

                    @Override
                    public void onFailure(String response) {
                        // On failure nothing is unregistered and no constants change; only the
                        // progress dialog is closed.
                        closeDialog();
                    }

                    @Override
                    public void onFailureMessage(String response) {
                        closeDialog();
                    }
                }, false );
        if(status.equalsIgnoreCase("y")) {
            QuavelixGoogleAnalytics.eventTracking(getParent(), QuavelixConstants.QuavelixAnalytics.SecureSipCategory,
                    QuavelixConstants.QuavelixAnalytics.EnableSecureSipAction, ""
                            + QuavelixConstants.QuavelixAnalytics.EnableSecureSipValue);
        }else {
            QuavelixGoogleAnalytics.eventTracking(getParent(), QuavelixConstants.QuavelixAnalytics.SecureSipCategory,
                    QuavelixConstants.QuavelixAnalytics.DisbleSecureSipAction, ""
                            + QuavelixConstants.QuavelixAnalytics.DisbleSecureSipValue);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The parent's number-state flag is cleared before the dialog is shown, so the
        // not-authorized message appears once each time the flag is set, not on every resume.
        if (getParent().getNumberState()) {
            getParent().setNumberState(false);
            UiUtils.showDialogBox(getParent(), "" + getString(R.string.tv_not_authorized));

        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (getParent().stackSize() > 1) {
            getParent().popFragments();
        } else {
            getParent().finish();
        }
    }

    /**
     * The "Name" argument tells MoreDetailFragment which section to show; onClick passes either
     * "VOIP Settings" or "SIP Account".
     */
    private void callMoreDetail(String name) {
        Bundle args = new Bundle();
        args.putString("Name", name);
        getParent().switchContent(getParent().currentMenu,
                MoreDetailFragment.newInstance(args),true,
                QuavelixConstants.FragmentAnimation.NONE);
    }

    /**
     * Writes the id under "registration_id" in the private preferences file named after
     * MainActivity's simple class name; commit writes synchronously.
     */
    private void storeRegistrationId(Context context, String regId) {
        SharedPreferences prefs = getGCMPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.commit();
    }

    private SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * A response with status 1 means the account was terminated. Local state is then torn down in
     * order: the stored registration id is blanked, the customer id and session keys are removed,
     * the database is deleted, preferences are cleared, the profile is deleted, and the
     * registration screen is launched. Any other status shows the server's message as a toast.
     */
    private void onDeleteRegistration(String result) {
        try {
            JSONObject response = new JSONObject(result);
            if (response.getInt("status") == 1) {
                try {
                    // Has its own try, so a failure blanking the registration id does not stop the
                    // rest of the cleanup.
                    storeRegistrationId(getParent(), "");
                } catch (Exception e) {
                }
                deletePreference(getString(R.string.i_customer), getString(R.string.sessionid));
                DatabaseManager.getInstance().deleteDatabase();
                QuavelixUtils.clearPreferences(getParent());
                QuavelixUtils.deleteProfile();
                getParent().lanuchRegistrationActivity();
            } else {
                Toast.makeText(getParent(), response.getString("message"), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            // A response that cannot be parsed only prints the trace; no local data is deleted.
            e.printStackTrace();
        } catch (Exception e) {

        }
        // Placed after the try, so the progress dialog closes on success, on a non-1 status, and
        // on parse errors alike.
        closeDialog();
    }

    /**
     * Safe to call when no dialog was ever started or it is already hidden; any exception from
     * dismiss is ignored.
     */
    private void closeDialog() {
        try {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (Exception e) {
        }
    }
    /**
     * Posts {"i_account": id} to the terminate endpoint. The caller shows the progress dialog
     * first; onDeleteRegistration or the failure callbacks close it.
     */
    private void deleteRegistration(String i_customer) {
        JSONObject body = new JSONObject();
        try {
            body.put("i_account", i_customer);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GcmRegisterBL.deleteRegistration(getParent(), body, "user/terminateAccount",
                new APIResultInterface() {
                    @Override
                    public void onResult(String response) {
                        onDeleteRegistration(response);
                    }

                    @Override
                    public void onFailure(String response) {
                        closeDialog();
                    }

                    @Override
                    public void onFailureMessage(String response) {
                        closeDialog();
                    }
                }, false );
        // The account-delete tracking event is logged as soon as the request is issued, before any
        // response.
        QuavelixGoogleAnalytics.adjustEventTracking(QuavelixConstants.AdjustAnalytics.Account_Delete);

    }


    /**
     * Builds the invite-code dialog from a custom layout. Send dismisses the dialog and then calls
     * sendInviteCode, which still works because dismissing does not clear the EditText's text.
     * Cancel only dismisses.
     */
    private void showInviteCodeDialog() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_invite, null);
        Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
        Button btnSend = (Button) layout.findViewById(R.id.btn_send);
        TextView tvInviteInfo = (TextView) layout.findViewById(R.id.tvInviteText);
        TextView tvInvite = (TextView) layout.findViewById(R.id.tvInvite);
        tvInviteInfo.setText(getString(R.string.invite_code_enter));
        tvInvite.setText(R.string.more_list_invite_code);
        edInviteText = (EditText) layout.findViewById(R.id.edText);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                sendInviteCode();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }





    /**
     * Reads the code typed into the last shown invite dialog. Only a zero-length string is
     * rejected, so input made of spaces is still sent.
     */
    private void sendInviteCode() {
        invite_code = edInviteText.getText().toString();
        if (invite_code.isEmpty()) {
            // Called from a click handler already on the UI thread, so runOnUiThread runs the
            // toast at once.
            getParent().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(getParent(), "Please enter some invite code first", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            JSONObject body = new JSONObject();
            try {
                // Uses the same preference key as the other requests for the account id, read
                // through getICustomerFromPreference, which returns "" when the key is missing.
                body.put("i_account", getICustomerFromPreference(getParent().getString(R.string.i_customer)));
                body.put("code", invite_code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            InviteBL.sendInviteCode(getParent(), body, "user/verifyInvitationCode_fixed",
                    new APIResultInterface() {
                        @Override
                        public void onResult(String result) {
                            // Any response that parses and has a "message" shows that text and
                            // starts GetBalanceService, whatever the message says; a response that
                            // does not parse only prints the trace.
                            try {
                                JSONObject response = new JSONObject(result);
                                Toast.makeText(getActivity(), response.getString("message"), Toast.LENGTH_SHORT).show();
                                getParent().startService(new Intent(getParent(), GetBalanceService.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Network or server failures give the user no feedback here.
                        @Override
                        public void onFailure(String response) {
                        }

                        @Override
                        public void onFailureMessage(String response) {

                        }
                    }, false);
            // The invite tracking event is logged once the request is sent, before any result.
            QuavelixGoogleAnalytics.adjustEventTracking(QuavelixConstants.AdjustAnalytics.Invite_Received);
        }
    }

    private String getICustomerFromPreference(String value) {
        return PreferenceManager.getDefaultSharedPreferences(getParent()).getString(value, "");
    }

    /**
     * show() must come before setContentView: ProgressDialog builds its own layout when it is
     * first created during show(), and setting the content afterward replaces it with the custom
     * layout. Any exception is ignored, which leaves dialog holding the new, possibly unshown,
     * instance.
     */
    private void startDialogBox() {
        try {
            dialog = new ProgressDialog(getParent());
            dialog.setCancelable(false);
            dialog.show();
            dialog.setContentView(R.layout.progress_dialog);
            TextView tv_dislay = (TextView) dialog.findViewById(R.id.tv_display);
            // Hides the layout's text label so that only the rest of the progress layout is
            // visible.
            tv_dislay.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Reads from the same default shared preferences as getICustomerFromPreference and also
     * returns "" for a missing key.
     */
    private String getNumberFromPreference(String value) {
        return PreferenceManager.getDefaultSharedPreferences(getParent()).getString(value, "");
    }

    /**
     * Removes both keys with separate commits, so each removal is written before the next begins.
     */
    private void  deletePreference(String value, String i_session) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getParent());
        preferences.edit().remove(value).commit();
        preferences.edit().remove(i_session).commit();
    }

    /**
     * Confirmation dialog for account deletion. For example, with "+99" prefilled and "+99123"
     * stored as the phone number, the user must make the field read "+99123"; the comparison
     * ignores case but not spaces. Only a match starts the progress dialog and the terminate
     * request.
     */
    private void getDialogBox(Context context, String message, String country_code) {
        Typeface myTypeface_lite = FontUtils.myTypeface_neue_lite(getParent());
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.custom, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        Button btn_cancel = (Button) promptsView.findViewById(R.id.btn_cancel);
        Button btn_oka = (Button) promptsView.findViewById(R.id.btn_oka);
        final TextView text_view_dialog_heading = (TextView) promptsView.findViewById(R.id.text_view_dialog_heading);
        final EditText et_mobile_number = (EditText) promptsView.findViewById(R.id.et_mobile_number);
        text_view_dialog_heading.setText(message);
        et_mobile_number.setText(country_code);
        // Puts the cursor after the prefilled country code so typing continues from there.
        et_mobile_number.setSelection(et_mobile_number.getText().length());
        text_view_dialog_heading.setTypeface(myTypeface_lite);
        et_mobile_number.setTypeface(myTypeface_lite);
        btn_cancel.setTypeface(myTypeface_lite);
        btn_oka.setTypeface(myTypeface_lite);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btn_oka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the check, so a wrong number closes it and the
                // user must tap delete again to retry.
                alertDialog.dismiss();
                if (getNumberFromPreference(getParent().getString(R.string.phone_number)).equalsIgnoreCase(
                        et_mobile_number.getText().toString())) {
                    startDialogBox();
                    deleteRegistration(getNumberFromPreference(getString(R.string.i_customer)));
                } else {
                    // A mismatch sends no request and only shows the wrong-number toast.
                    Toast.makeText(getParent(), "" + getString(R.string.tv_wrong_mob_num), Toast.LENGTH_SHORT).show();
                }
            }
        });
        alertDialog.show();
    }

}

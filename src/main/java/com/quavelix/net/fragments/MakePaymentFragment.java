/*
 * Drives a payment screen that works in one of two modes, chosen by a heading string: recharging
 * the user's own balance, or sharing balance with another number. The heading, a preset amount and
 * a destination number live in static fields, which the factories write and onCreateView refreshes
 * from the fragment arguments. The inflated layout is cached and reused. Both modes show a
 * fixed-amount picker overlay and a security question read from the default shared preferences.
 * Submitting builds a JSON body, sends it through PaymentBL behind a progress dialog, and on
 * success starts GetBalanceService to refresh the balance.
 */
package com.quavelix.net.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavelix.net.R;
import com.quavelix.net.bl.PaymentBL;
import com.quavelix.net.interfaces.APIResultInterface;
import com.quavelix.net.interfaces.IOnBackPressed;
import com.quavelix.net.service.GetBalanceService;
import com.quavelix.net.ui.UiUtils;
import com.quavelix.net.utils.FontUtils;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixGoogleAnalytics;
import com.xabber.android.data.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for the form buttons, the amount fields and the picker rows,
 * dispatching on view id in onClick, and implements IOnBackPressed so that back presses close the
 * picker before leaving the screen.
 */
public class MakePaymentFragment extends BaseFragment implements IOnBackPressed, View.OnClickListener {
    /**
     * The inflated root is kept after the view is destroyed, so a later onCreateView reuses it
     * rather than inflating again; setupViews therefore runs only once per instance.
     */
    private View view;

    /**
     * Sets no arguments, so onCreateView skips the argument read and relies on whatever
     * headingName and paymentAmount earlier calls left in the static fields.
     */
    public static MakePaymentFragment newInstance() {
        MakePaymentFragment frag = new MakePaymentFragment();
        return frag;
    }

    public static MakePaymentFragment newInstance(Bundle bundle) {
        MakePaymentFragment frag = new MakePaymentFragment();
        // These factories write static fields, so the values are shared by every instance and
        // outlive this one. newInstance() and newInstance(String) keep whatever heading and amount
        // the last call set. The heading and amount are kept in the fragment's arguments too,
        // which the system restores with the fragment, and onCreateView reads them back.
        headingName = bundle.getString("heading");
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Stores the amount both in the static field and under "amount" in the caller's own bundle,
     * which is changed in place, so the amount also survives through the arguments.
     */
    public static MakePaymentFragment newInstance(Bundle bundle,int amount) {
        MakePaymentFragment frag = new MakePaymentFragment();
        headingName = bundle.getString("heading");
        paymentAmount = amount;
        bundle.putInt("amount", amount);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * The number is not put in the arguments; onResume copies it from the static field into the
     * share number field.
     */
    public static MakePaymentFragment newInstance(String destinationNum) {
        MakePaymentFragment frag = new MakePaymentFragment();
        destinationNumber = destinationNum;
        Bundle args = new Bundle();
        args.putString("heading", headingName);
        frag.setArguments(args);
        return frag;
    }

    private ProgressDialog dialog;
    private TextView text_view_make_payment, text_view_make_payment_account_balance,text_view_question_label,text_view_make_payment_account_amount, text_view_share_question_label;
    private TextView tv_share_amount, tv_amount;
    private EditText et_anwser;
    private EditText et_mobile_number;
    private EditText et_share_anwser;
    private Button btnRecharge;
    private Button btnShare,btn_show_quavelix_contacts;
    /**
     * Reset to "" in onDestroyView, so a number carries over only while this screen's view exists.
     */
    private static String destinationNumber = "";
    private Typeface myTypeface_neue_lite, myTypeface_neue_regular, myTypeface_neue_medium;
    private RelativeLayout ll_make_payment_bottom, ll_share_payment_bottom;
    private LinearLayout ll_make_payment;
    /**
     * Selects the mode: "Recharge Balance" and "Share Balance" are compared ignoring case, and any
     * other value hides both bottom forms.
     */
    static String headingName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments win over the statics; getInt falls back to the current static amount, so
        // arguments without "amount" keep, for example, a 5 set by an earlier newInstance(bundle,
        // 5).
        if (getArguments() != null) {
            headingName = getArguments().getString("heading");
            paymentAmount = getArguments().getInt("amount", paymentAmount);
        }
        // A view can have only one parent, so the reused root is detached from its old container
        // before it is returned for attaching again.
        if (view == null) {
            view = inflater.inflate(R.layout.make_payment_fragment, container, false);
            setupViews();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();

            if (parent != null) {
                parent.removeView(view);
            }
        }

        // Any heading other than "Share Balance", including an unknown one, is logged as the
        // recharge screen.
        if(headingName.equalsIgnoreCase("Share Balance")){
            QuavelixGoogleAnalytics.screenTracking(getParent(), QuavelixConstants.QuavelixAnalytics.PaymentShareScreenEvent);
        } else{
            QuavelixGoogleAnalytics.screenTracking(getParent(), QuavelixConstants.QuavelixAnalytics.PaymentRechargeScreenEvent);
        }
        // Zero means no preset amount. When an amount is set, it is written into the active mode's
        // amount text; amountView exists by now because setupViews ran on first inflation.
        if(paymentAmount > 0){
            setAmountInView(paymentAmount);
        }

        return view;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open picker by hiding it and removing it from the bottom container
        // it was added to; only when no picker is showing does it pop the fragment stack, or
        // finish the activity when this is the last entry.
        super.onBackPressed();
        if (amountView != null && amountView.getVisibility() == View.VISIBLE) {
            amountView.setVisibility(View.GONE);
            if(headingName.equalsIgnoreCase("Recharge Balance")){
                ll_make_payment_bottom.removeView(amountView);
            }
            else if(headingName.equalsIgnoreCase("Share Balance")){
                ll_share_payment_bottom.removeView(amountView);
            }
        } else {
            if (getParent().stackSize() > 1)
                getParent().popFragments();
            else
                getParent().finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // In share mode this copies the number stored by newInstance(String) into the recipient
        // field each time the screen resumes, then clears the number held on the application
        // object.
        if(headingName.equalsIgnoreCase("Share Balance")){
            et_mobile_number.setText(destinationNumber);
            ((MyApplication) getParent().getApplicationContext()).setNumber("");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared static so that a later share screen starts with no recipient, even
        // though the cached view itself survives.
        destinationNumber = "";
    }

    /**
     * Inflated once in setupViews but detached most of the time: showAmountView adds it to the
     * active bottom container, and setAmountInView or onBackPressed remove it again.
     */
    private View amountView;

    /**
     * The overlay is added only for the two known headings; for any other heading it is made
     * visible without being attached, so nothing appears.
     */
    private void showAmountView() {
        if(headingName.equalsIgnoreCase("Recharge Balance")){
            ll_make_payment_bottom.addView(amountView);
        }
        else if(headingName.equalsIgnoreCase("Share Balance")){
            ll_share_payment_bottom.addView(amountView);
        }
        amountView.setVisibility(View.VISIBLE);
        // Setting a click listener makes the overlay clickable, so taps on its background are
        // consumed there instead of reaching the form widgets beneath it.
        amountView.setOnClickListener(this);
    }

    /**
     * Last preset amount passed to a factory or read from arguments; 0 means none. It is static
     * and therefore shared by every instance.
     */
    private static int paymentAmount = 0;
    /**
     * Writes the chosen number as plain text into the active mode's amount field and detaches the
     * picker; for example, tapping rl_payment3 sets the text to "10". The Buy button label is not
     * updated here.
     */
    private void setAmountInView(int paymentNumber) {
        amountView.setVisibility(View.GONE);
        if(headingName.equalsIgnoreCase("Recharge Balance")){
            tv_amount.setText("" + paymentNumber);
            ll_make_payment_bottom.removeView(amountView);
        }
        else if(headingName.equalsIgnoreCase("Share Balance")){
            tv_share_amount.setText("" + paymentNumber);
            ll_share_payment_bottom.removeView(amountView);
        }
    }

    @Override
    public void onClick(View v) {
        // The picker rows map to fixed amounts of 1, 5, 10 and 20, and the two amount fields open
        // the picker.
        switch (v.getId()) {
            case R.id.rl_payment1:
                setAmountInView(1);
                break;
            case R.id.rl_payment2:
                setAmountInView(5);
                break;
            case R.id.rl_payment3:
                setAmountInView(10);
                break;
            case R.id.rl_payment4:
                setAmountInView(20);
                break;
            case R.id.tv_amount:
                showAmountView();
                break;

            // The header container acts as a close control, leaving the screen in the same way as
            // back does when no picker is open.
            case R.id.ll_make_payment:
                hideSoftKeyBoard();
                if (getParent().stackSize() > 1)
                    getParent().popFragments();
                else
                    getParent().finish();
                break;

            case R.id.btnRecharge:
                hideSoftKeyBoard();
                // Checks run in order, amount then answer; the first failure shows an alert and
                // returns without sending anything.
                if (tv_amount.getText().toString().isEmpty()) {
                    UiUtils.showDialogBox(getParent(), "Please enter amount");
                    return;
                } else if (UiUtils.isEditTextEmpty(et_anwser)) {
                    UiUtils.showDialogBox(getParent(), "Please answer the security question");
                    et_anwser.requestFocus();
                    return;
                } else {
                    // The label holds this notice instead of a question when no card info is stored
                    if(text_view_question_label.getText().toString().equalsIgnoreCase("You did not have enter Credit Card Information.Please first enter Credit Card Information.")){
                        Toast.makeText(getParent(), text_view_question_label.getText().toString(), Toast.LENGTH_SHORT).show();

                    }else {
                        // The progress dialog opens before the request starts; each callback path
                        // closes it through closeDialog.
                        startDialogBox();
                        // Arguments go in makePayment's order: customer id, stored question,
                        // amount text, then typed answer.
                        makePayment(getInfoFromPreference(getString(R.string.i_customer)),
                                getInfoFromPreference(getString(R.string.question)),
                                tv_amount.getText().toString(),
                                et_anwser.getText().toString());
                    }
                }
                break;

            case R.id.btn_show_quavelix_contacts:
                hideSoftKeyBoard();
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_payment", true);
                // Replaces the current menu's content with the contact list, passing
                // is_payment=true, and slides it in from the left; false is passed as the third
                // argument.
                getParent().switchContent(getParent().currentMenu,
                        QuavelixListContactsFragment.newInstance(bundle),
                        false, QuavelixConstants.FragmentAnimation.SLIDE_LEFT);
                break;

            case R.id.tv_share_amount:
                showAmountView();
                break;
            case R.id.btnShare:
                hideSoftKeyBoard();
                // Share checks run in order: recipient number, amount, then answer.
                if (UiUtils.isEditTextEmpty(et_mobile_number)) {
                    UiUtils.showDialogBox(getParent(), "Please enter recepient number");
                    et_mobile_number.requestFocus();
                    return;
                } else if (tv_share_amount.getText().toString().isEmpty()) {
                    UiUtils.showDialogBox(getParent(), "Please enter amount");
                    tv_share_amount.requestFocus();
                    return;
                } else if (UiUtils.isEditTextEmpty(et_share_anwser)) {
                    UiUtils.showDialogBox(getParent(), "Please answer the security question");
                    et_share_anwser.requestFocus();
                    return;
                } else {
                    if(text_view_share_question_label.getText().toString().equalsIgnoreCase("You did not have enter Credit Card Information.Please first enter Credit Card Information.")){
                        Toast.makeText(getParent(), text_view_share_question_label.getText().toString(), Toast.LENGTH_SHORT).show();

                    }else {
                        startDialogBox();
                        // The recipient is stripped of formatting by formatNumber; note that
                        // sharePayment takes the number second and the question fourth, unlike
                        // makePayment.
                        sharePayment
                                (getInfoFromPreference(getString(R.string.i_customer)),
                                        formatNumber(et_mobile_number.getText().toString()),
                                        tv_share_amount.getText().toString(),
                                        getInfoFromPreference(getString(R.string.question)),
                                        et_share_anwser.getText().toString()
                                );
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Binds every widget, applies fonts and shows the heading. It fills both question labels from
     * preferences, builds the detached picker, then shows only the bottom form that matches the
     * mode. It must run before onResume and onClick, which use these fields.
     */
    private void setupViews() {
        ((MyApplication) getParent().getApplicationContext()).setNumber("");
        text_view_make_payment = (TextView) view.findViewById(R.id.text_view_make_payment);
        text_view_make_payment_account_balance = (TextView) view.findViewById(R.id.text_view_make_payment_account_balance);
        text_view_question_label = (TextView) view.findViewById(R.id.text_view_question_label);
        text_view_make_payment_account_amount = (TextView) view.findViewById(R.id.text_view_make_payment_account_amount);
        text_view_share_question_label = (TextView) view.findViewById(R.id.text_view_share_question_label);
        tv_share_amount = (TextView) view.findViewById(R.id.tv_share_amount);
        tv_amount = (TextView) view.findViewById(R.id.tv_amount);
        et_anwser = (EditText) view.findViewById(R.id.et_anwser);
        et_mobile_number = (EditText) view.findViewById(R.id.et_mobile_number);
        et_share_anwser = (EditText) view.findViewById(R.id.et_share_anwser);
        btnRecharge = (Button) view.findViewById(R.id.btnRecharge);
        btnShare = (Button) view.findViewById(R.id.btnShare);
        btn_show_quavelix_contacts = (Button) view.findViewById(R.id.btn_show_quavelix_contacts);
        ll_make_payment = (LinearLayout) view.findViewById(R.id.ll_make_payment);
        ll_make_payment_bottom = (RelativeLayout) view.findViewById(R.id.ll_make_payment_bottom);
        ll_share_payment_bottom = (RelativeLayout) view.findViewById(R.id.ll_share_payment_bottom);
        myTypeface_neue_lite = FontUtils.myTypeface_neue_lite(getParent());
        myTypeface_neue_regular = FontUtils.myTypeface_neue_regular(getParent());
        myTypeface_neue_medium = FontUtils.myTypeface_neue_medium(getParent());
        text_view_make_payment.setTypeface(myTypeface_neue_lite);
        text_view_make_payment_account_balance.setTypeface(myTypeface_neue_regular);
        text_view_question_label.setTypeface(myTypeface_neue_lite);
        et_anwser.setTypeface(myTypeface_neue_lite);
        btnRecharge.setTypeface(myTypeface_neue_lite);
        btnShare.setTypeface(myTypeface_neue_lite);
        et_share_anwser.setTypeface(myTypeface_neue_lite);
        et_mobile_number.setTypeface(myTypeface_neue_lite);
        text_view_make_payment_account_amount.setTypeface(myTypeface_neue_medium);
        text_view_share_question_label.setTypeface(myTypeface_neue_lite);
        btn_show_quavelix_contacts.setTypeface(myTypeface_neue_lite);
        tv_share_amount.setTypeface(myTypeface_neue_lite);
        tv_amount.setTypeface(myTypeface_neue_lite);
        text_view_make_payment.setText(headingName);
        String question = getInfoFromPreference(getString(R.string.question));
        // getInfoFromPreference returns "" for a missing key, so the length check is what sends an
        // unset question to the placeholder notice.
        if(question !=null && question.length()>0) {
            text_view_question_label.setText(question);
            text_view_share_question_label.setText(question);
        }else{
            text_view_question_label.setText("You did not have enter Credit Card Information.Please first enter Credit Card Information.");
            text_view_share_question_label.setText("You did not have enter Credit Card Information.Please first enter Credit Card Information.");
        }

        ll_make_payment.setOnClickListener(this);
        btnRecharge.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btn_show_quavelix_contacts.setOnClickListener(this);
        tv_amount.setOnClickListener(this);
        tv_share_amount.setOnClickListener(this);

        // Inflating with a null root drops the layout's own root parameters, so MATCH_PARENT
        // RelativeLayout parameters are set by hand to fill the RelativeLayout bottom containers.
        amountView = getParent().getLayoutInflater().inflate(R.layout.amount_view, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        amountView.setLayoutParams(layoutParams);
        amountView.setVisibility(View.GONE);

        // Each of the four amount rows reports to onClick, which maps it to its fixed amount.
        amountView.findViewById(R.id.rl_payment1).setOnClickListener(this);
        amountView.findViewById(R.id.rl_payment2).setOnClickListener(this);
        amountView.findViewById(R.id.rl_payment3).setOnClickListener(this);
        amountView.findViewById(R.id.rl_payment4).setOnClickListener(this);

        if(headingName.equalsIgnoreCase("Recharge Balance")){
            ll_make_payment_bottom.setVisibility(View.VISIBLE);
            // The label uses the amount known when the view is first built, for example "Buy $5"
            // for 5, or "Buy $0" when no amount was given; later picks change only tv_amount.
            btnRecharge.setText("Buy $"+paymentAmount);
            ll_share_payment_bottom.setVisibility(View.GONE);
        }
        else if(headingName.equalsIgnoreCase("Share Balance")){
            ll_make_payment_bottom.setVisibility(View.GONE);
            ll_share_payment_bottom.setVisibility(View.VISIBLE);
            // Shows the balance held on the application object at setup time; because the view is
            // cached, it is not re-read on later returns to this screen.
            text_view_make_payment_account_amount.setText("$ " + ((MyApplication) getParent().getApplicationContext()).getCurrentBalance());
        }
        else{
            ll_make_payment_bottom.setVisibility(View.GONE);
            ll_share_payment_bottom.setVisibility(View.GONE);
        }
    }

    /**
     * Reads from the default shared preferences with "" as the default, so callers never receive
     * null for a missing key.
     */
    private String getInfoFromPreference(String value) {
        return PreferenceManager.getDefaultSharedPreferences(getParent()).getString(value, "");
    }

    // service call
    private void makePayment(String i_customer, String question,
                             String amount, String answer) {
        // Recharge body keys are i_account, amount, question, answer and a fixed device_type of
        // "android"; the amount is sent as the text from the amount field.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(
                    "i_account", i_customer);
            jsonObject.put("amount", amount);
            jsonObject.put("question", question);
            jsonObject.put("answer", answer);
            jsonObject.put("device_type", "android");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Purchase events are recorded only for the 1, 5 and 10 amounts; a 20 purchase sends no
        // such event.
        if (amount.equalsIgnoreCase("1")) {
            QuavelixGoogleAnalytics.adjustEventTracking(QuavelixConstants.AdjustAnalytics.Purchase_1_00);
        } else if (amount.equalsIgnoreCase("5")) {
            QuavelixGoogleAnalytics.adjustEventTracking(QuavelixConstants.AdjustAnalytics.Purchase_5_00);
        } else if (amount.equalsIgnoreCase("10")) {
            QuavelixGoogleAnalytics.adjustEventTracking(QuavelixConstants.AdjustAnalytics.Purchase_10_00);
        }

        // Posts to user/makeTransaction. A result goes to onPaymentResponse; both failure
        // callbacks only close the progress dialog, so the user sees no error text from them.
        PaymentBL.makeTransaction(getParent(), jsonObject,
                "user/makeTransaction", new APIResultInterface() {
                    @Override
                    public void onResult(String result) {
                        MakePaymentFragment.this.onPaymentResponse(result);
                    }

                    @Override
                    public void onFailure(String response) {
                        closeDialog();
                    }

                    @Override
                    public void onFailureMessage(String response) {
                        closeDialog();
                    }

                }, false);

    }


    /**
     * Closes the progress dialog first. Status 1 shows the server message in an alert and starts
     * GetBalanceService; any other status shows the message in a short toast. Parse or missing-key
     * errors end silently after the dialog has closed.
     */
    private void onPaymentResponse(String result) {
        closeDialog();
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("status") == 1) {
                String message = jsonObject.getString("message");
                // An empty server message is replaced by a default success line, so the alert is
                // never blank.
                if (message.equals(""))
                    message = "Your account has been recharged";
                showDialogBox(getParent(), message);
                getParent().startService(new Intent(getParent(),
                        GetBalanceService.class));
            } else {
                Toast.makeText(getParent(), jsonObject.getString("message"),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }


    /**
     * On status 1 this refreshes the balance, confirms with a toast and leaves the screen by
     * popping the stack or finishing; otherwise it toasts the server message. Errors from reading
     * fields are caught by the inner handlers, and errors from parsing the string by the outer
     * ones.
     */
    private void onSharePaymentResponse(String result) {
        closeDialog();
        try {
            JSONObject jsonObject = new JSONObject(result);
            try {
                if (jsonObject.getInt("status") == 1) {
                    getParent().startService(new Intent(getParent(),
                            GetBalanceService.class));
                    Toast.makeText(getParent(), "Balance is Shared",
                            Toast.LENGTH_SHORT).show();
                    if (getParent().stackSize() > 1)
                        getParent().popFragments();
                    else
                        getParent().finish();
                } else {
                    Toast.makeText(getParent(), jsonObject.getString("message"),
                            Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing when no dialog was created or it is already closed; any exception from
     * dismissing is ignored.
     */
    private void closeDialog() {
        try {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

        } catch (Exception e) {
        }
    }

    /**
     * Share body keys are from_i_account, to_account_number, amount, question and answer; unlike
     * recharge, no device_type is sent and no purchase event is recorded.
     */
    private void sharePayment(String i_customer, String number, String amount,
                              String question, String answer) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from_i_account", i_customer);
            jsonObject.put("to_account_number", number);
            jsonObject.put("amount", amount);
            jsonObject.put("question", question);
            jsonObject.put("answer", answer);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Posts to user/shareBalance; results go to onSharePaymentResponse, and failures only
        // close the progress dialog.
        PaymentBL.sharePayment(getParent(), jsonObject, "user/shareBalance",
                new APIResultInterface() {

                    @Override
                    public void onResult(String result) {
                        MakePaymentFragment.this.onSharePaymentResponse(result);

                    }

                    @Override
                    public void onFailure(String response) {
                        closeDialog();
                    }

                    @Override
                    public void onFailureMessage(String response) {
                        closeDialog();
                    }

                }, false);
    }

    /**
     * Each call replaces the dialog field with a new non-cancelable dialog, so back cannot dismiss
     * it while a request is running. The custom layout is set after show(), and its tv_display
     * text is hidden so that only the layout's remaining content appears.
     */
    private void startDialogBox() {
        dialog = new ProgressDialog(getParent());
        dialog.setCancelable(false);
        dialog.show();
        dialog.setContentView(R.layout.progress_dialog);
        TextView textView=(TextView)dialog.findViewById(R.id.tv_display);
        textView.setVisibility(View.GONE);
    }

    // Strips formatting characters from a phone number
    private String formatNumber(String text) {
        // " x" is removed before single spaces; otherwise the space would go first and leave a
        // stray x. For example, "(555) 123-4567 x12" becomes "555123456712".
        text = text.replace(" x", "");
        text = text.replace("-", "");
        text = text.replace("(", "");
        text = text.replace(")", "");
        text = text.replace(".", "");
        text = text.replace(" ", "");
        return text;
    }

    /**
     * Dialog box method
     */
    public void showDialogBox(Context context, String message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setMessage(message);
        builder1.setCancelable(true);

        builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert11 = builder1.create();
        alert11.setCanceledOnTouchOutside(false);
        alert11.show();
    }
}

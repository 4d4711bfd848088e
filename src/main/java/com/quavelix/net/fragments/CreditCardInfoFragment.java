/*
 * Shows a user's saved payment card as a seven-row list and offers a form for submitting new card
 * details to the server. When the view is created, the list is filled with "---" placeholders. If
 * a question is already stored in shared preferences, the user must first re-enter the registered
 * phone number: a match fetches the saved card and overwrites the rows by position, while a
 * mismatch or cancel leaves the screen. With no stored question the form is shown at once.
 * Submitting checks the fields in a fixed order, requires an expiry date accepted by the slide
 * picker listener, and posts the values as JSON; on a status of 1 it stores the question and the
 * returned card id, then leaves. A shared progress dialog is opened before each request and closed
 * through closeDialog in every callback.
 */
package com.quavelix.net.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.quavelix.net.R;
import com.quavelix.net.adapter.CreditCardAdapter;
import com.quavelix.net.bl.CreditCardBL;
import com.quavelix.net.interfaces.APIResultInterface;
import com.quavelix.net.interfaces.IOnBackPressed;
import com.quavelix.net.modal.CreditCard;
import com.quavelix.net.ui.DialogHelper;
import com.quavelix.net.ui.UiUtils;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixGoogleAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every view wired in setupViews and implements onBackPressed from
 * IOnBackPressed.
 */
public class CreditCardInfoFragment extends BaseFragment implements IOnBackPressed,
        View.OnClickListener {

    /**
     * Tapping this layout leaves the screen the same way as the back button: it pops when more
     * than one fragment is stacked and otherwise finishes the activity.
     */
    private LinearLayout llCredit_card;
    private Resources res;
    /**
     * Backing rows for the list adapter; recreated in setupViews and filled in the fixed order
     * that onGetResponse indexes into.
     */
    public ArrayList<CreditCard> CustomListViewValuesArr;
    private ListView lv_credit_card;
    private CreditCardAdapter adapter;
    /**
     * Root view kept across onCreateView calls, so the layout is inflated only once per fragment
     * instance.
     */
    private View view;
    private TextView text_view_heading_credit_card, tvPaymentMethod, tv_expiry_date, tvPaymentMethodQuestion;
    private EditText etPaymentMethodQuestion, etCardHolderName, etCardHolderAddress, etCardHolderZip,
            etCardCity, etCardNumber, etCCNo;
    private Typeface myTypeface_neue_lite;
    private Button btn_update, btn_add_new;
    private ImageButton ibBack;

    public static CreditCardInfoFragment newInstance() {

        return new CreditCardInfoFragment();
    }

    public static CreditCardInfoFragment newInstance(Bundle bundle) {

        return new CreditCardInfoFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            // The first creation inflates the layout; later calls reuse the cached root.
            view = inflater.inflate(R.layout.credit_card_info_fragment, container, false);
        } else {
            // A reused root may still be attached to the previous container, and adding a view
            // that already has a parent throws, so it is detached first.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        QuavelixGoogleAnalytics.screenTracking(getParent(), QuavelixConstants.QuavelixAnalytics.CreditCardScreenEvent);
        // setupViews must run before setUpData and the adapter, because it creates the list and
        // looks up lv_credit_card.
        setupViews();
        setUpData();
        // The adapter holds the list itself, so onGetResponse can replace elements and then just
        // notify it.
        adapter = new CreditCardAdapter(getParent(), CustomListViewValuesArr, res);
        lv_credit_card.setAdapter(adapter);
        String st = getICustomerFromPreference(getParent().getString(R.string.question));
        st.length();
        // Only a non-empty stored question leads to the phone check. The length test is what
        // decides this, and the question is saved by setValueInPreference after a successful
        // update.
        if (getICustomerFromPreference(getParent().getString(R.string.question)) != ""
                && getICustomerFromPreference(getParent().getString(R.string.question)).length() > 0) {
            // The phone field in the dialog is prefilled with the stored country_code preference.
            getDialogBox(getParent(), "Please provide your registered phone number for this device.",
                    getICustomerFromPreference("country_code"), "Quavelix");
        } else {
            // No saved card yet, so the summary area is hidden and the entry form is shown with
            // its update button.
            scrollGetData.setVisibility(View.GONE);
            scroll.setVisibility(View.VISIBLE);
            btn_update.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Adds seven placeholder rows at indexes 0 to 6: Name, Address, City, Zip, Payment Method,
     * Card Number, Expiry Date. onGetResponse replaces rows by these exact positions, so
     * reordering or inserting here must be mirrored there.
     */
    private void setUpData() {
        CreditCard creditCard1 = new CreditCard();
        creditCard1.setHeading("Name");
        creditCard1.setName("---");
        CustomListViewValuesArr.add(creditCard1);

        CreditCard creditCard2 = new CreditCard();
        creditCard2.setHeading("Address");
        creditCard2.setName("---");
        CustomListViewValuesArr.add(creditCard2);

        CreditCard creditCard3 = new CreditCard();
        creditCard3.setHeading("City");
        creditCard3.setName("---");
        CustomListViewValuesArr.add(creditCard3);

        CreditCard creditCard4 = new CreditCard();
        creditCard4.setHeading("Zip");
        creditCard4.setName("---");
        CustomListViewValuesArr.add(creditCard4);


        CreditCard creditCard6 = new CreditCard();
        creditCard6.setHeading("Payment Method");
        creditCard6.setName("---");
        CustomListViewValuesArr.add(creditCard6);


        CreditCard creditCard8 = new CreditCard();
        creditCard8.setHeading("Card Number");
        creditCard8.setName("---");
        CustomListViewValuesArr.add(creditCard8);

        CreditCard creditCard10 = new CreditCard();
        creditCard10.setHeading("Expiry Date");
        creditCard10.setName("---");
        CustomListViewValuesArr.add(creditCard10);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCredit_card:
                // Leave the screen: pop when another fragment is below this one, otherwise close
                // the activity.
                if (getParent().stackSize() > 1) {
                    getParent().popFragments();
                } else {
                    getParent().finish();
                }
                break;
            case R.id.iv_back_credit_card:
                onBackPressed();
                break;
            case R.id.btn_update:
                hideSoftKeyBoard();
                // An empty payment method blocks with a message only while the view still shows
                // its default hint; with any other hint the tap does nothing.
                if (tvPaymentMethod.getText().toString().length() == 0) {
                    if (tvPaymentMethod.getHint().toString().equalsIgnoreCase("Payment Method:")) {
                        UiUtils.showDialogBox(getParent(), "Please select a payment method.");
                    }
                } else {
                    // Checks run top to bottom and stop at the first failure, showing its message
                    // and focusing that field, so only one problem is reported per tap.
                    if (UiUtils.isEditTextEmpty(etCardHolderName)) {
                        UiUtils.showDialogBox(getParent(), "Please enter a card holder name.");
                        etCardHolderName.requestFocus();
                    } else if (UiUtils.isEditTextEmpty(etCardHolderAddress)) {
                        UiUtils.showDialogBox(getParent(), "Please enter a address.");
                        etCardHolderAddress.requestFocus();
                    } else if (UiUtils.isEditTextEmpty(etCardHolderZip)) {
                        UiUtils.showDialogBox(getParent(), "Please enter zip code.");
                        etCardHolderZip.requestFocus();
                    } else if (UiUtils.isEditTextEmpty(etCardCity)) {
                        UiUtils.showDialogBox(getParent(), "Please enter city name.");
                        etCardCity.requestFocus();
                    } else if (UiUtils.isEditTextEmpty(etCardNumber)) {
                        UiUtils.showDialogBox(getParent(), "Please enter card number.");
                        etCardNumber.requestFocus();
                    } else if (UiUtils.isEditTextEmpty(etCCNo)) {
                        UiUtils.showDialogBox(getParent(), "Please enter CCV number");
                        etCCNo.requestFocus();
                    } else if (statusDate == false) {
                        UiUtils.showDialogBox(getParent(), "Please select valid date.");
                    } else if (tvPaymentMethodQuestion.getText().toString().length() == 0) {
                        if (tvPaymentMethodQuestion.getHint().toString().equalsIgnoreCase("Question:")) {
                            UiUtils.showDialogBox(getParent(), "Please select any question.");
                        }
                    } else if (UiUtils.isEditTextEmpty(etPaymentMethodQuestion)) {
                        UiUtils.showDialogBox(getParent(), "Please enter anwser of the question.");
                        etPaymentMethodQuestion.requestFocus();
                    } else {
                        // The progress dialog is opened before the request and closed in each of
                        // the request's callbacks.
                        startDialogBox();
                        // The stored customer id and the displayed texts are sent as they are; the
                        // expiry date is the yyyy-MM-dd text written by the date listener.
                        userCreditCardInfo(getICustomerFromPreference(getString(R.string.i_customer)), tvPaymentMethod.getText().toString(),
                                etCardHolderName.getText().toString()
                                , etCardHolderAddress.getText().toString(), etCardHolderZip.getText().toString(),
                                etCardCity.getText().toString(),
                                etCardNumber.getText().toString(), etCCNo.getText().toString(),
                                tv_expiry_date.getText().toString(), tvPaymentMethodQuestion.getText().toString(),
                                etPaymentMethodQuestion.getText().toString());
                    }
                }
                break;
            case R.id.tvPaymentMethod:
                DialogHelper.showOptionsDialogCard(getParent(), R.array.payment_method, tvPaymentMethod);
                break;
            case R.id.tv_expiry_date:
                setDatePicker();
                break;
            case R.id.tvPaymentMethodQuestion:
                DialogHelper.showOptionsDialogCard(getParent(), R.array.questions_array, tvPaymentMethodQuestion);
                break;
            // Reveals the entry form, the same as the no-saved-card path in onCreateView.
            case R.id.btn_add_new:
                scrollGetData.setVisibility(View.GONE);
                scroll.setVisibility(View.VISIBLE);
                btn_update.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void setupViews() {
        // The host's number state is cleared here and set to true only when the phone check fails
        // in getDialogBox.
        getParent().setNumberState(false);
        lv_credit_card = (ListView) view.findViewById(R.id.lv_credit_card);
        text_view_heading_credit_card = (TextView) view.findViewById(R.id.text_view_heading_credit_card);
        tvPaymentMethod = (TextView) view.findViewById(R.id.tvPaymentMethod);
        tv_expiry_date = (TextView) view.findViewById(R.id.tv_expiry_date);
        tvPaymentMethodQuestion = (TextView) view.findViewById(R.id.tvPaymentMethodQuestion);
        etCardHolderName = (EditText) view.findViewById(R.id.etCardHolderName);
        etCardHolderAddress = (EditText) view.findViewById(R.id.etCardHolderAddress);
        etCardHolderZip = (EditText) view.findViewById(R.id.etCardHolderZip);
        etCardCity = (EditText) view.findViewById(R.id.etCardCity);
        etCardNumber = (EditText) view.findViewById(R.id.etCardNumber);
        etCCNo = (EditText) view.findViewById(R.id.etCCNo);
        etPaymentMethodQuestion = (EditText) view.findViewById(R.id.etPaymentMethodQuestion);
        btn_update = (Button) view.findViewById(R.id.btn_update);
        btn_add_new = (Button) view.findViewById(R.id.btn_add_new);
        llCredit_card = (LinearLayout) view.findViewById(R.id.llCredit_card);
        scrollGetData = (LinearLayout) view.findViewById(R.id.scrollGetData);
        scroll = (ScrollView) view.findViewById(R.id.scroll);
        // A fresh list is made on each call, so repeated onCreateView calls do not pile up
        // placeholder rows.
        CustomListViewValuesArr = new ArrayList<>();
        res = getResources();
        myTypeface_neue_lite = Typeface.createFromAsset(getParent().getAssets(), "helveticaneue-light.otf");
        text_view_heading_credit_card.setTypeface(myTypeface_neue_lite);
        tvPaymentMethod.setTypeface(myTypeface_neue_lite);
        tvPaymentMethodQuestion.setTypeface(myTypeface_neue_lite);
        etCardHolderName.setTypeface(myTypeface_neue_lite);
        etCardHolderAddress.setTypeface(myTypeface_neue_lite);
        etCardHolderZip.setTypeface(myTypeface_neue_lite);
        etCardCity.setTypeface(myTypeface_neue_lite);
        etCardNumber.setTypeface(myTypeface_neue_lite);
        etCCNo.setTypeface(myTypeface_neue_lite);
        etPaymentMethodQuestion.setTypeface(myTypeface_neue_lite);
        tv_expiry_date.setTypeface(myTypeface_neue_lite);
        btn_update.setTypeface(myTypeface_neue_lite);
        btn_add_new.setTypeface(myTypeface_neue_lite);

        tvPaymentMethodQuestion.setOnClickListener(this);
        tvPaymentMethod.setOnClickListener(this);
        tv_expiry_date.setOnClickListener(this);
        btn_update.setOnClickListener(this);
        llCredit_card.setOnClickListener(this);
        btn_add_new.setOnClickListener(this);

        // Today's date is captured once per view setup, and both date listeners compare against
        // these fields, so a screen left open past midnight still measures against the earlier
        // day.
        Calendar c = Calendar.getInstance();
        current_year = c.get(Calendar.YEAR);
        current_month = c.get(Calendar.MONTH);
        current_day = c.get(Calendar.DAY_OF_MONTH);
        // Hidden until the form is revealed by btn_add_new, the phone check, or the no-question
        // path.
        btn_update.setVisibility(View.GONE);
        // The watcher stops an answer from being typed before a question is chosen.
        etPaymentMethodQuestion.addTextChangedListener(mTextEditorWatcher);
        ibBack = (ImageButton) view.findViewById(R.id.iv_back_credit_card);
        ibBack.setOnClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Calls the base handler first, then leaves the screen the same way as the layout click.
        super.onBackPressed();
        if (getParent().stackSize() > 1) {

            getParent().popFragments();
        } else {
            getParent().finish();
        }
    }


    /**
     * The picker starts at the current moment; its result goes to listener, which applies the
     * after-today rule.
     */
    private void setDatePicker() {
        new SlideDateTimePicker.Builder(getParent().getSupportFragmentManager())
                .setListener(listener)
                .setInitialDate(new Date())
                .build()
                .show();
    }

    /**
     * Calendar shared by the date listeners; only its year, month and day are set, and format
     * prints only those.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Today's year, zero-based month and day, filled in setupViews.
     */
    private int current_year, current_month, current_day;
    private ScrollView scroll;


    /**
     * Date dialog callback that compares the picked year, month and day with the values captured
     * in setupViews. On acceptance it writes the date as yyyy-MM-dd and sets statusDate.
     */
    class mDateSetListener implements DatePickerDialog.OnDateSetListener {
        /**
         * @param view        the picker associated with the dialog
         * @param year        the selected year
         * @param monthOfYear selected month
         * @param dayOfMonth  selected day
         */
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            int mYear = year;
            int mMonth = monthOfYear;
            int mDay = dayOfMonth;
            if (mYear >= current_year) {
                if (mMonth > current_month) {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    tv_expiry_date.setText(format.format(calendar.getTime()));
                    statusDate = true;

                } else {
                    if (mMonth == current_month) {
                        if (mDay > current_day) {
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, monthOfYear);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            tv_expiry_date.setText(format.format(calendar.getTime()));
                            statusDate = true;
                        }
                    } else {
                        Toast.makeText(getParent(), "Please select Date greater than today.", Toast.LENGTH_SHORT).show();
                    }


                }

            } else {
                Toast.makeText(getParent(), "Please select Date greater than today.", Toast.LENGTH_SHORT).show();

            }

            System.out.println(tv_expiry_date.getText().toString());
        }
    }


    /**
     * Progress dialog shared by startDialogBox and closeDialog; each start replaces the reference.
     */
    private ProgressDialog dialog;

    private mDateSetListener m = new mDateSetListener();
    /**
     * Calendar months are zero-based, but this pattern prints them one-based and padded, so MONTH
     * 2 with day 5 prints as -03-05 after the year.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Becomes true when a date is accepted and is not reset in this class, so a later rejected
     * pick leaves the previous text and flag in place.
     */
    private boolean statusDate = false;

    private void startDialogBox() {
        dialog = new ProgressDialog(getParent());
        dialog.setCancelable(false);
        dialog.show();
        // The custom layout is set after show() because ProgressDialog builds its own content when
        // first shown, which would replace a layout set earlier.
        dialog.setContentView(R.layout.progress_dialog);
        TextView dialog_msg = (TextView) dialog.findViewById(R.id.tv_display);
        // Hides the message text in that layout.
        dialog_msg.setVisibility(View.GONE);
    }

    private LinearLayout scrollGetData;


    /**
     * Builds the update request body; the customer id is sent under the key i_account and the CVV
     * under cvv.
     */
    private void userCreditCardInfo(String i_customer, String payment_method,
                                    String name, String address, String zip, String city,
                                    String number, String cvv, String expiry_date, final String question, String anwser) {

        JSONObject body = new JSONObject();
        try {
            body.put("i_account", i_customer);
            body.put("payment_method", payment_method);
            body.put("name", name);
            body.put("address", address);
            body.put("zip", zip);
            body.put("number", number);
            body.put("cvv", cvv);
            body.put("city", city);
            body.put("expiry_date", expiry_date);
            body.put("question", question);
            body.put("answer", anwser);

        } catch (Exception e) {
            // A failed put is only logged, and the request is still sent with the keys added so
            // far.
            e.printStackTrace();
        }

        // On a result the response is handled before the dialog closes; on either failure the
        // dialog just closes and no message is shown here.
        CreditCardBL.updateCreditCardInfo(getParent(), body, "user/updateAccountPaymentInfo", new APIResultInterface() {
            @Override
            public void onResult(String response) {
                onResponse(response, question);
                closeDialog();
            }

            @Override
            public void onFailure(String response) {
                closeDialog();
            }

            @Override
            public void onFailureMessage(String message) {
                closeDialog();
            }
        }, false);
    }

    /**
     * A status of 1 saves the question text and the returned i_credit_card, then leaves the
     * screen; the saved question makes the next onCreateView ask for the phone number and load the
     * card. Any other status shows the server's message.
     */
    private void onResponse(String response, String question) {

        try {
            JSONObject loginResponse = new JSONObject(response);
            if (loginResponse.getInt("status") == 1) {
                JSONObject loginResult = loginResponse.getJSONObject("result");
                setValueInPreference(question, loginResult.getString("i_credit_card"));
                if (getParent().stackSize() > 1) {
                    getParent().popFragments();
                } else {
                    getParent().finish();
                }
            } else {
                Toast.makeText(getParent(), loginResponse.getString("message"), Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            // A malformed response is only logged; the screen stays open and the caller still
            // closes the dialog.
            e.printStackTrace();
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing when no progress dialog exists or it is already hidden, and any exception from
     * dismissing is ignored.
     */
    private void closeDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads any string preference by key, not only the customer id, and returns an empty string
     * when the key is absent, which the callers test with length().
     */
    private String getICustomerFromPreference(String prefKey) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getParent());
        String i_customer = prefs.getString(prefKey, "");
        return i_customer;
    }

    /**
     * Stores both values under resource-string keys; commit() writes synchronously before
     * onResponse navigates away.
     */
    public void setValueInPreference(String question, String i_credit_card) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getParent());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getString(R.string.question), question);
        editor.putString(getString(R.string.i_credit_card), i_credit_card);
        editor.commit();
    }

    /**
     * Expects result.payment_method_info and replaces rows 0 to 6 in setUpData order. The expiry
     * comes from exp_date, while updates send expiry_date.
     */
    private void onGetResponse(String response) {

        try {
            JSONObject getResponse = new JSONObject(response);
            if (getResponse.getInt("status") == 1) {
                JSONObject jsonObject = getResponse.getJSONObject("result").getJSONObject("payment_method_info");
                CreditCard creditCard1 = new CreditCard();
                creditCard1.setHeading("Name");
                // A missing key throws, and the catch below then skips notifyDataSetChanged, so
                // rows replaced before that point are not redrawn by this call.
                creditCard1.setName(jsonObject.getString("name"));
                CustomListViewValuesArr.set(0, creditCard1);

                CreditCard creditCard2 = new CreditCard();
                creditCard2.setHeading("Address");
                creditCard2.setName(jsonObject.getString("address"));
                CustomListViewValuesArr.set(1, creditCard2);

                CreditCard creditCard3 = new CreditCard();
                creditCard3.setHeading("City");
                creditCard3.setName(jsonObject.getString("city"));
                CustomListViewValuesArr.set(2, creditCard3);

                CreditCard creditCard4 = new CreditCard();
                creditCard4.setHeading("Zip");
                creditCard4.setName(jsonObject.getString("zip"));
                CustomListViewValuesArr.set(3, creditCard4);

                CreditCard creditCard6 = new CreditCard();
                creditCard6.setHeading("Payment Method");
                creditCard6.setName(jsonObject.getString("payment_method"));
                CustomListViewValuesArr.set(4, creditCard6);


                CreditCard creditCard8 = new CreditCard();
                creditCard8.setHeading("Card Number");
                creditCard8.setName(jsonObject.getString("number"));
                CustomListViewValuesArr.set(5, creditCard8);

                CreditCard creditCard10 = new CreditCard();
                creditCard10.setHeading("Expiry Date");
                creditCard10.setName(jsonObject.getString("exp_date"));
                CustomListViewValuesArr.set(6, creditCard10);

                // Rows are replaced with set rather than edited in place, so the adapter must be
                // told to redraw.
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getParent(), getResponse.getString("message"), Toast.LENGTH_SHORT).show();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Fetch request for the saved card; the caller opens the progress dialog first, and each
     * callback closes it.
     */
    private void getUserCreditCardInfo(String i_customer) {

        JSONObject body = new JSONObject();
        try {
            body.put("i_account", i_customer);

        } catch (Exception e) {
        }

        CreditCardBL.getCreditCardInfo(getParent(), body, "user/getAccountPaymentInfo", new APIResultInterface() {
            @Override
            public void onResult(String response) {
                onGetResponse(response);
                closeDialog();
            }

            @Override
            public void onFailure(String response) {
                closeDialog();
            }

            @Override
            public void onFailureMessage(String message) {
                closeDialog();
            }
        }, false);
    }

    /**
     * Phone confirmation dialog shown before stored card data is loaded. Its local dialog is
     * separate from the progress dialog field that closeDialog handles.
     */
    private void getDialogBox(final Context context, String message, final String country_code, String Title) {

        final Typeface myTypeface_lite = Typeface.createFromAsset(context.getAssets(), "helveticaneue-light.otf");
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom);
        dialog.setTitle(Title);
        TextView text_view_dialog_heading = (TextView) dialog.findViewById(R.id.text_view_dialog_heading);
        final EditText et_mobile_number = (EditText) dialog.findViewById(R.id.et_mobile_number);
        text_view_dialog_heading.setText(message);
        et_mobile_number.setText(country_code);
        // Moves the cursor to the end so typing continues after the country code; for example, a
        // stored +1 leaves the cursor after the 1.
        et_mobile_number.setSelection(et_mobile_number.getText().length());
        text_view_dialog_heading.setTypeface(myTypeface_lite);
        et_mobile_number.setTypeface(myTypeface_lite);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button btn_oka = (Button) dialog.findViewById(R.id.btn_oka);
        btn_cancel.setTypeface(myTypeface_lite);
        btn_oka.setTypeface(myTypeface_lite);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling leaves the screen without loading anything.
                dialog.dismiss();
                if (getParent().stackSize() > 1) {
                    getParent().popFragments();
                } else {
                    getParent().finish();
                }
            }
        });
        btn_oka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The typed number must equal the stored phone number, ignoring case; both
                // preferences are read fresh on each tap.
                if (getICustomerFromPreference(getParent().getString(R.string.phone_number)).equalsIgnoreCase(et_mobile_number.getText().toString())) {
                    if (getICustomerFromPreference(getParent().getString(R.string.question)) != null
                            && getICustomerFromPreference(getParent().getString(R.string.question)).length() > 0) {
                        // Matched with a stored question: show progress and fetch the saved card
                        // into the list.
                        startDialogBox();
                        getUserCreditCardInfo(getICustomerFromPreference(getParent().getString(R.string.i_customer)));
                    } else {
                        scrollGetData.setVisibility(View.GONE);
                        scroll.setVisibility(View.VISIBLE);
                        btn_update.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Mismatch: flag the host's number state and leave the screen.
                    getParent().setNumberState(true);
                    if (getParent().stackSize() > 1) {

                        getParent().popFragments();
                    } else {
                        getParent().finish();
                    }
                }


            }
        });

        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Clears any answer typed while no question is chosen, meaning the question text is empty and
     * its hint is still Question:.
     */
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (tvPaymentMethodQuestion.getText().toString().length() == 0) {
                if (tvPaymentMethodQuestion.getHint().toString().equalsIgnoreCase("Question:")) {
                    UiUtils.showDialogBox(getParent(), "Please select any question first.");
                    // The watcher is removed around setText so that clearing the field does not
                    // call afterTextChanged again and repeat the message.
                    etPaymentMethodQuestion.removeTextChangedListener(mTextEditorWatcher);
                    etPaymentMethodQuestion.setText("");
                    etPaymentMethodQuestion.addTextChangedListener(mTextEditorWatcher);
                }
            }
        }
    };

    /**
     * Accepts only dates strictly after the day captured in setupViews: any later year, a later
     * month of the same year, or a later day of the same month.
     */
    private SlideDateTimeListener listener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            int mYear = cal.get(Calendar.YEAR);
            int mMonth = cal.get(Calendar.MONTH);
            int mDay = cal.get(Calendar.DAY_OF_MONTH);
            if (mYear > current_year) {
                calendar.set(Calendar.YEAR, mYear);
                calendar.set(Calendar.MONTH, mMonth);
                calendar.set(Calendar.DAY_OF_MONTH, mDay);
                // Accepted dates are formatted from the shared calendar, and statusDate unlocks
                // the final checks in the update click.
                tv_expiry_date.setText(format.format(calendar.getTime()));
                statusDate = true;
            } else if (mYear == current_year) {
                if (mMonth > current_month) {
                    calendar.set(Calendar.YEAR, mYear);
                    calendar.set(Calendar.MONTH, mMonth);
                    calendar.set(Calendar.DAY_OF_MONTH, mDay);
                    tv_expiry_date.setText(format.format(calendar.getTime()));
                    statusDate = true;

                } else if (mMonth == current_month) {
                    // With a captured month index of 5 and day 10, picking the same year and month
                    // with day 10 shows the wrong-date message, while day 11 is accepted.
                    if (mDay > current_day) {
                        calendar.set(Calendar.YEAR, mYear);
                        calendar.set(Calendar.MONTH, mMonth);
                        calendar.set(Calendar.DAY_OF_MONTH, mDay);
                        tv_expiry_date.setText(format.format(calendar.getTime()));
                        statusDate = true;
                    } else {
                        Toast.makeText(getParent(), "" + getParent().getString(R.string.txt_wrong_date_msg), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getParent(), "" + getParent().getString(R.string.txt_wrong_date_msg), Toast.LENGTH_SHORT).show();

                }
            } else {
                Toast.makeText(getParent(), "" + getParent().getString(R.string.txt_wrong_date_msg), Toast.LENGTH_SHORT).show();
            }

            System.out.println(tv_expiry_date.getText().toString());
        }

        // Optional cancel listener
        @Override
        public void onDateTimeCancel() {

        }
    };


}

/*
 * Shows the signed-in account's subscription plans in a list and opens a plan's detail when a row
 * is tapped. Loading always runs in the same order: setupViews resets the plan list and clears the
 * adapter, startDialogBox shows a blocking spinner, and getCustomerSubscriptionPlansList posts the
 * account id. Its reply is parsed by onCustomerListResponse, and then the spinner closes.
 * checkInList keeps one entry per subscription id, the one with the latest start date. onResume
 * reloads in response to flags set on the host activity, and each onCreateView also turns the
 * phone numbers of stored contacts into country names and prints them.
 */
package com.quavelix.net.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.quavelix.net.MainActivity;
import com.quavelix.net.R;
import com.quavelix.net.adapter.QuavelixCustomerSubscriptionAdapter;
import com.quavelix.net.adapter.QuavelixSubscriptionAdapter;
import com.quavelix.net.bl.SubscriptionsBL;
import com.quavelix.net.interfaces.APIResultInterface;
import com.quavelix.net.interfaces.IOnBackPressed;
import com.quavelix.net.modal.Contacts;
import com.quavelix.net.modal.CustomerSubscriptionPlan;
import com.quavelix.net.modal.SubscriptionPlan;
import com.quavelix.net.utils.FontUtils;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixUtils;
import com.xabber.android.data.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPlansListFragment extends BaseFragment implements IOnBackPressed, View.OnClickListener {
    View view;
    public ArrayList<SubscriptionPlan> CustomListViewValuesArr;
    /**
     * Holds the plans shown in the list. setupViews replaces it with an empty list before each
     * load, and onCustomerListResponse fills it. Row clicks index into it by position, which
     * matches the rows because the adapter is built from this same list.
     */
    public ArrayList<CustomerSubscriptionPlan> customerSubscriptionPlan;
    ListView list;
    QuavelixSubscriptionAdapter adapter;
    QuavelixCustomerSubscriptionAdapter customerApdater;
    ImageView iv_back_detail_subscription_detail, iv_plan_list;
    LinearLayout llDetail_Subscription_back;

    TextView text_view_heading_detail_subscription_list;

    private MyApplication myApp;
    private ProgressDialog dialog;

    Typeface myTypeface_neue_lite;
    /**
     * Set by newInstance(Bundle) from the plan_type key and shown as the list title by setupViews;
     * being static, it keeps the last value given to any instance.
     */
    static String name_heading;

    public MyPlansListFragment() {
    }

    public static MyPlansListFragment newInstance() {
        MyPlansListFragment myPlansListFragment = new MyPlansListFragment();
        return myPlansListFragment;
    }

    public static MyPlansListFragment newInstance(Bundle bundle) {
        MyPlansListFragment myPlansListFragment = new MyPlansListFragment();
        name_heading = bundle.getString("plan_type");
        return myPlansListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused on later calls, so the list is loaded
        // and the click listener set only on first inflation.
        if (view == null) {
            view = inflater.inflate(R.layout.quavelix_subscription_list_fragment, container, false);

            setupViews();
            startDialogBox();
            getCustomerSubscriptionPlansList(getICustomerFromPreference(getString(R.string.i_customer)));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle = new Bundle();
                    // The tapped plan is passed on with the unsubscribe label, so the detail
                    // screen opens for a plan the account already has.
                    bundle.putSerializable("value", customerSubscriptionPlan.get(position));
                    bundle.putSerializable("name", getParent().getString(R.string.quavelix_detail_unsubscribe));
                    bundle.putSerializable("heading", "Plan Detail");
                    getParent().switchContent(getParent().currentMenu, QuavelixSubscribeDetail.newInstance(bundle), true, QuavelixConstants.FragmentAnimation.NONE);
                }
            });


        } else {
            // A reused view may still be attached to the previous container, and adding a view
            // that already has a parent throws, so it is detached first.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);

        }


        // Runs on every call, including when the cached view is reused.
        getContactsCountryCodes();

        return view;
    }

    /**
     * Reads the contacts held by the application object and collects every phone number of each
     * contact that has an index. It turns each number into its calling code, removes repeats and
     * maps the codes to country names; the lists are printed to standard output and not kept.
     */
    private void getContactsCountryCodes() {
        myApp = (MyApplication) getParent().getApplicationContext();
        ArrayList<Contacts> contactsList = myApp.getMyList();

        ArrayList<String> phoneNumbersList = new ArrayList<>();
        for (int i = 0; i < contactsList.size(); i++) {
            // The index is used as the contact id in the phone query, so contacts without one are
            // skipped.
            if (contactsList.get(i).getIndex() != null)
                phoneNumbersList.addAll(queryAllPhoneNumbersForContact(contactsList.get(i).getIndex()));
        }


        ArrayList<String> countryCodeList = new ArrayList<>();

        if (phoneNumbersList.size() > 0) {
            for (int i = 0; i < phoneNumbersList.size(); i++) {
                countryCodeList.add(getCountryCode(phoneNumbersList.get(i)));
            }
        }

        System.out.println(countryCodeList);

        // Example: numbers in two countries giving the codes [44, 1, 44] become two codes, in no
        // fixed order; numbers that fail to parse all collapse into one empty code.
        countryCodeList = findDuplicates(countryCodeList);

        System.out.println(countryCodeList);

        ArrayList<String> countryNames = getCountryNames(countryCodeList);

        System.out.println("" + countryNames);

    }

    /**
     * For each code, scans the CountryCodes array, splitting each entry on commas. On the first
     * entry whose third field equals the code, it adds that entry's first field. Codes with no
     * match, such as the empty code from a failed parse, add nothing, so the result can be shorter
     * than the input.
     */
    private ArrayList<String> getCountryNames(ArrayList<String> countryCodeList) {
        String[] countriesList = getResources().getStringArray(R.array.CountryCodes);

        ArrayList<String> countryNames = new ArrayList<>();
        for (int i = 0; i < countryCodeList.size(); i++) {
            for (int j = 0; j < countriesList.length; j++) {
                String[] codes = countriesList[j].split(",");
                if (countryCodeList.get(i).equalsIgnoreCase(""+codes[2])) {
                    countryNames.add(codes[0]);
                    break;
                }
            }
        }

        return countryNames;
    }

    /**
     * Returns every phone number stored for the given contact id, in cursor order, with each " x"
     * removed.
     */
    public ArrayList<String> queryAllPhoneNumbersForContact(String contactId) {
        ArrayList<String> phList = new ArrayList<String>();
        Cursor phones = null;
        String[] projection = new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE};
        phones = getParent().managedQuery(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] {contactId}, null);

        // moveToFirst is false when there are no rows, so an unknown contact gives an empty list.
        if (phones.moveToFirst()) {
            int contactNumberColumnIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int contactTypeColumnIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);

            while (!phones.isAfterLast()) {
                String contactNumber = phones.getString(contactNumberColumnIndex);
                String numberFinal = contactNumber.replace(" x", "");

                phList.add(numberFinal);
                phones.moveToNext();
            }

        }
        return phList;
    }


    /**
     * Removes repeats by passing the strings through a HashSet, changing the given list in place
     * and returning that same list. Afterwards the order is the set's, not the input's; an empty
     * list is returned as is.
     */
    private ArrayList<String> findDuplicates(ArrayList<String> arrayList) {
        if (arrayList.size() > 0) {
            Set<String> hs = new HashSet<>();
            hs.addAll(arrayList);
            arrayList.clear();
            arrayList.addAll(hs);
        }
        return arrayList;
    }

    /**
     * Returns a number's country calling code as text, or an empty string if parsing fails. The
     * device's network country, upper-cased, is the default region, so a number without a leading
     * plus is read as local to that country. When the network reports no country, the country_code
     * preference is used instead. Example: a national number parsed with region GB gives "44", and
     * a number starting with +1 gives "1" whatever the region.
     */
    private String getCountryCode(String phoneNumber) {

        String countryCode = "";

        try {
            MainActivity parent = getParent();
            TelephonyManager telephonyManager = (TelephonyManager) parent.getSystemService(parent.TELEPHONY_SERVICE);

            String countryID = telephonyManager.getNetworkCountryIso().toUpperCase();

            if (countryID.equals("")) {
                countryID = QuavelixUtils.getCountryCodeFromPreference(getParent(), "country_code");
            }

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            Phonenumber.PhoneNumber parsedNumber = phoneUtil.parse(phoneNumber.toString(), countryID);
            if (parsedNumber != null && (!parsedNumber.toString().isEmpty())) {
                countryCode = "" + parsedNumber.getCountryCode();
                String countryCodeNew = phoneUtil.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

            }
        } catch (NumberParseException e) {
            // A number libphonenumber can't parse is reported to standard error and leaves the
            // result empty; other exceptions are dropped silently.
            System.err.println("NumberParseException was thrown: " + e.toString());
        } catch (Exception e) {

        }
        return countryCode;
    }

    @Override
    public void onBackPressed() {
        // Pops the top fragment when more than one is stacked; otherwise it closes the activity.
        super.onBackPressed();

        if (getParent().stackSize() > 1) {
            getParent().popFragments();

        } else {
            //let's just finish since we don't have any more fragments in the stack.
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

        // Each flag is cleared before it is acted on, so the notice or reload happens once per
        // setting and not on every resume. The notice's OK button reloads the list.
        if (getParent().getNumberState()) {
            getParent().setNumberState(false);

            showDialogBox(getParent(), "You have been successfully Unsubscribed.Plan will be de-activated in next 24 hours.");
        }

        // After a resubscribe payment, the list is rebuilt and fetched again straight away, in the
        // same order as the first load.
        if (getParent().getStatusPaymentReSubscribe()) {
            getParent().setStatusPaymentReSubscribe(false);

            setupViews();
            startDialogBox();

            getCustomerSubscriptionPlansList(getICustomerFromPreference(getString(R.string.i_customer)));
        }


    }


    /**
     * Rebinds the views from the cached root and resets both plan lists. It must run before each
     * fetch, because onCustomerListResponse appends to customerSubscriptionPlan and checkInList
     * compares against it; a list that wasn't reset would keep the earlier plans.
     */
    private void setupViews() {
        list = (ListView) view.findViewById(R.id.lv_detail_subscription);
        text_view_heading_detail_subscription_list = (TextView) view.findViewById(R.id.text_view_heading_detail_subscription_list);
        iv_back_detail_subscription_detail = (ImageView) view.findViewById(R.id.iv_back_detail_subscription_detail);
        iv_plan_list = (ImageView) view.findViewById(R.id.iv_plan_list);
        llDetail_Subscription_back = (LinearLayout) view.findViewById(R.id.llDetail_Subscription_back);
        CustomListViewValuesArr = new ArrayList<>();
        customerSubscriptionPlan = new ArrayList<>();
        // The rows shown belong to the old list, so they go with it until the new list comes.
        list.setAdapter(null);

        myTypeface_neue_lite = FontUtils.myTypeface_neue_lite(getParent());

        text_view_heading_detail_subscription_list.setTypeface(myTypeface_neue_lite);

        text_view_heading_detail_subscription_list.setText(name_heading);

        llDetail_Subscription_back.setOnClickListener(this);
        iv_back_detail_subscription_detail.setOnClickListener(this);
        iv_plan_list.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Both back controls act like onBackPressed; the plan-list icon switches the current menu
        // to SubscriptionListFragment.
        switch (v.getId()) {
            case R.id.llDetail_Subscription_back:
                if (getParent().stackSize() > 1) {
                    getParent().popFragments();

                } else {
                    //let's just finish since we don't have any more fragments in the stack.
                    getParent().finish();
                }
                break;


            case R.id.iv_back_detail_subscription_detail:
                if (getParent().stackSize() > 1) {
                    getParent().popFragments();

                } else {
                    //let's just finish since we don't have any more fragments in the stack.
                    getParent().finish();
                }
                break;

            case R.id.iv_plan_list:
                getParent().switchContent(getParent().currentMenu, SubscriptionListFragment.newInstance(), true, QuavelixConstants.FragmentAnimation.NONE);
                break;
        }
    }


    /**
     * The spinner can't be cancelled, so it stays until closeDialog runs from one of the API
     * callbacks. setContentView is called after show, and the layout's text label is hidden.
     */
    private void startDialogBox() {
        dialog = new ProgressDialog(getParent());
        dialog.setCancelable(false);
        dialog.show();
        dialog.setContentView(R.layout.progress_dialog);
        TextView textView = (TextView) dialog.findViewById(R.id.tv_display);
        textView.setVisibility(View.GONE);

    }

    /**
     * this method is used initializing response
     */
    private void onCustomerListResponse(String result, String i_customer) {
        // Only status 1 counts as success; any other status shows the server's message. A
        // JSONException, such as a missing field in one subscription, stops the loop and leaves
        // the plans already added without an adapter.
        try {

            JSONObject response = new JSONObject(result);
            int status = response.getInt("status");
            if (status == 1) {


                JSONArray jsonArray = response.getJSONObject("result").getJSONArray("subscriptions");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json_data = jsonArray.getJSONObject(i);

                    // When checkInList returns false, the entry is not appended, though it may
                    // already have replaced an older entry with the same subscription id.
                    if (checkInList(json_data)) {
                        CustomerSubscriptionPlan customerSubscriptionPlanObject = new CustomerSubscriptionPlan();
                        customerSubscriptionPlanObject.setName(json_data.getString("name"));
                        customerSubscriptionPlanObject.setFinish_date(json_data.getString("finish_date"));
                        customerSubscriptionPlanObject.setI_customer_subscription(json_data.getString("i_account_subscription"));
                        customerSubscriptionPlanObject.setI_subscription(json_data.getString("i_subscription"));
                        customerSubscriptionPlanObject.setInt_status(json_data.getString("int_status"));
                        customerSubscriptionPlanObject.setIs_finished(json_data.getString("is_finished"));
                        customerSubscriptionPlanObject.setStart_date(json_data.getString("start_date"));
                        // i_customer is the account id that was sent, not a field read from the
                        // reply.
                        customerSubscriptionPlanObject.setI_customer(i_customer);
                        customerSubscriptionPlan.add(customerSubscriptionPlanObject);
                    }

                }

                // An empty result shows a toast and leaves the list without an adapter, because
                // setupViews cleared it.
                if (customerSubscriptionPlan.size() > 0) {
                    Resources res = getResources();
                    customerApdater = new QuavelixCustomerSubscriptionAdapter(getParent(), customerSubscriptionPlan, res);
                    list.setAdapter(customerApdater);
                } else {
                    Toast.makeText(getParent(), "No Plans List", Toast.LENGTH_SHORT).show();
                }


            } else {
                Toast.makeText(getParent(), response.getString("message"), Toast.LENGTH_SHORT).show();


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * this method is used to call API for Customer Subscription Plan List
     */
    private void getCustomerSubscriptionPlansList(final String i_customer) {
        // The account id goes in the body as i_account; if the preference is missing, this is an
        // empty string.
        JSONObject body = new JSONObject();
        try {
            body.put("i_account", i_customer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SubscriptionsBL.getCustomerSubscriptionPlansList(getParent(), body, "user/getAccountSubscriptions", new APIResultInterface() {
            @Override
            public void onResult(String response) {
                // Each callback closes the spinner; on success, this happens only after the reply
                // has been parsed.
                onCustomerListResponse(response, i_customer);
                closeDialog();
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
     * this method is used to close Dialog Box
     */
    private void closeDialog() {
        // dialog is null until the first load; any exception thrown while dismissing is ignored.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * this method return information of Customer
     */
    private String getICustomerFromPreference(String key) {
        // Reads the default shared preferences; a missing key gives an empty string.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getParent());
        String i_customer = sharedPreferences.getString(key, "");
        return i_customer;
    }

    public void showDialogBox(Context context, String message) {
        // The notice can't be closed by touching outside it, but it can be cancelled with back,
        // which skips the OK handler and so skips the reload.
        final AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setMessage(message);
        builder1.setCancelable(true);

        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // OK rebuilds the views and fetches again in the same order as the first
                        // load.
                        setupViews();

                        startDialogBox();
                        getCustomerSubscriptionPlansList(getICustomerFromPreference(getString(R.string.i_customer)));
                    }
                });


        AlertDialog alert11 = builder1.create();
        alert11.setCanceledOnTouchOutside(false);
        alert11.show();

    }

    /**
     * this method is used to validate with response
     *
     * @param JSONobject is response from API against replace
     * @return true when is not exist
     */
    private boolean checkInList(JSONObject JSONobject) {
        // Returns true when the entry's i_subscription matches no plan already kept (ignoring
        // case), so the caller appends it. On a match it returns false. If the new start_date,
        // read as yyyy-MM-dd, is later than the kept one, the kept plan is replaced at the same
        // index. Example: a kept plan has id 7 and an earlier start; a reply entry with id 7 and a
        // later start replaces it and is not appended. Equal or earlier dates leave the kept plan
        // as it is. A missing field or an unparsable date returns false, which drops the entry.
        try {
            if (customerSubscriptionPlan.size() > 0) {
                boolean isExist = false;
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String name = JSONobject.getString("i_subscription");
                Date date1 = df.parse(JSONobject.getString("start_date"));
                for (int i = 0; i < customerSubscriptionPlan.size(); i++) {
                    CustomerSubscriptionPlan customerSubscriptionPlanObject = customerSubscriptionPlan.get(i);
                    if (name.equalsIgnoreCase(customerSubscriptionPlanObject.getI_subscription())) {
                        isExist = true;
                        Date date2 = df.parse(customerSubscriptionPlanObject.getStart_date());
                        if (date1.getTime() > date2.getTime()) {
                            CustomerSubscriptionPlan customerSubscriptionPlanObj = new CustomerSubscriptionPlan();
                            customerSubscriptionPlanObj.setName(JSONobject.getString("name"));
                            customerSubscriptionPlanObj.setActivation_date(JSONobject.getString("activation_date"));
                            customerSubscriptionPlanObj.setFinish_date(JSONobject.getString("finish_date"));
                            // This replacement path reads i_account and activation_date. The add
                            // path fills i_customer from the argument instead.
                            customerSubscriptionPlanObj.setI_customer(JSONobject.getString("i_account"));
                            customerSubscriptionPlanObj.setI_customer_subscription(JSONobject.getString("i_account_subscription"));
                            customerSubscriptionPlanObj.setI_subscription(JSONobject.getString("i_subscription"));
                            customerSubscriptionPlanObj.setInt_status(JSONobject.getString("int_status"));
                            customerSubscriptionPlanObj.setIs_finished(JSONobject.getString("is_finished"));
                            customerSubscriptionPlanObj.setStart_date(JSONobject.getString("start_date"));
                            customerSubscriptionPlan.set(i, customerSubscriptionPlanObj);
                        }
                    }
                }
                if (!isExist) {
                    return true;
                }
            } else {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }
}

/*
 * Shows the account's payment history and subscription history in two lists loaded from the
 * server. Only the first onCreateView inflates and sets up the layout, which starts
 * getHistory("2"). When that request succeeds or fails, getHistory("4") runs if the fragment is
 * still added, so the two requests are chained, not parallel. Each request shows a non-cancelable
 * progress dialog, sends an X-API-KEY header through a Retrofit interceptor, and either fills its
 * list or leaves its empty-state text visible. Back navigation pops the parent's fragment stack or
 * finishes the activity.
 */
package com.quavelix.net.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavelix.net.R;
import com.quavelix.net.adapter.PaymentHistoryAdapter;
import com.quavelix.net.adapter.SubscriptionsHistoryAdapter;
import com.quavelix.net.interfaces.ApiInterfaces;
import com.quavelix.net.interfaces.IOnBackPressed;
import com.quavelix.net.manager.ResponseTranslator;
import com.quavelix.net.modal.TarrifRates;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixUtils;
import com.quavelix.net.utils.Utils;
import com.xabber.android.data.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PaymentHistoryListFragment extends BaseFragment implements IOnBackPressed {
    
    private Activity context;
    private View rootView;
    private ListView lvPaymentHistory;
    private ListView lvSubscriptionHistory;
    private TextView mEmptyPayment;
    private TextView mEmptySubscriptions;
    private RelativeLayout rlBody;
    /**
     * Cast from the parent's application object once, on first inflation only.
     */
    private MyApplication myGlobal;

    public PaymentHistoryListFragment() {
    }

    public static PaymentHistoryListFragment newInstance() {
        PaymentHistoryListFragment fragment = new PaymentHistoryListFragment();
        return fragment;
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
    public static PaymentHistoryListFragment newInstance(Bundle extras) {
        PaymentHistoryListFragment fragment = new PaymentHistoryListFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupViews, and with it the network load, runs only on first inflation; later calls
        // reuse the cached view after detaching it from its old parent, so the history is not
        // fetched again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.payment_history, container, false);
            setupViews();
            myGlobal = (MyApplication) getParent().getApplication();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupViews() {
        lvPaymentHistory = (ListView) rootView.findViewById(R.id.lv_payment_history);
        lvSubscriptionHistory = (ListView) rootView.findViewById(R.id.lv_subscriptions_history);
        mEmptyPayment = (TextView) rootView.findViewById(R.id.txt_no_payment_history);
        mEmptySubscriptions = (TextView) rootView.findViewById(R.id.txt_no_subscriptions_history);
        // Both empty-state labels start visible and the body hidden; the body appears once any
        // success response arrives, and each label hides only when its list gets rows.
        mEmptyPayment.setVisibility(View.VISIBLE);
        mEmptySubscriptions.setVisibility(View.VISIBLE);
        rlBody = (RelativeLayout) rootView.findViewById(R.id.rl_body);
        rlBody.setVisibility(View.GONE);
        // Starts the chain with type "2"; type "4" is requested from the callback.
        getHistory("2");
    }

    private void getHistory(final String historyType) {
        final ProgressDialog p = new ProgressDialog(getParent());
        p.setMessage(""+getString(R.string.tv_plz_wait));
        p.setCancelable(false);
        p.show();
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // Runs for each request, so the token is read when the request is sent, not when
                // the adapter is built.
                request.addHeader("X-API-KEY", "" + QuavelixUtils.getAccessToken(getParent()));
            }
        };

        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(QuavelixConstants.SERVER_URL)
                .setRequestInterceptor(requestInterceptor).build();

        String i_account = QuavelixUtils.getICustomerFromPreference(getParent(), getString(R.string.i_customer));

        String pat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(pat);
        // Upper bound of the range: the current device time in the pattern above, using the
        // default locale and time zone.
        String formattedDate = sdf.format(Calendar.getInstance().getTime());


        ApiInterfaces api = restAdapter.create(ApiInterfaces.class);
        final HashMap<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("i_account", i_account);
        requestMap.put("frm_date", "2016-01-01 15:00:00");
        requestMap.put("to_date", formattedDate);
        // i_service carries the history type: "2" fills the payment list and "4" the subscription
        // list in the branches below.
        requestMap.put("i_service",historyType);
        requestMap.put("limit", "25");
        // Only the first page of 25 records is requested; there is no paging.
        requestMap.put("offset", "0");
        api.getHistory(requestMap, new Callback<Response>() {
            @Override
            public void success(Response response, Response rawResponse) {
                // Dismissed before parsing so the dialog closes even if parsing throws.
                closeDialog(p);
                try {
                    String responsejson = Utils.getInstance(getParent()).streamToString(response.getBody().in());
                    rlBody.setVisibility(View.VISIBLE);
                    TarrifRates history = ResponseTranslator.getHistory(responsejson);
                    // Rows are shown only when the result is non-null and xdr_list is non-empty; a
                    // null xdr_list throws and lands in the catch below.
                    if (history != null && history.getResult() != null && history.getResult().getXdr_list().size() > 0) {
                        if (historyType.equalsIgnoreCase("2")){
                            mEmptyPayment.setVisibility(View.GONE);
                            PaymentHistoryAdapter paymentHistoryAdapter = new PaymentHistoryAdapter(context, R.layout.payment_history_item, history.getResult().getXdr_list());
                            lvPaymentHistory.setAdapter(paymentHistoryAdapter);
                        }else if (historyType.equalsIgnoreCase("4")){
                            mEmptySubscriptions.setVisibility(View.GONE);
                            SubscriptionsHistoryAdapter subscriptionsHistoryAdapter = new SubscriptionsHistoryAdapter(context, R.layout.subscriptions_history_item, history.getResult().getXdr_list());
                            lvSubscriptionHistory.setAdapter(subscriptionsHistoryAdapter);
                        }

                    } else {
                        if (historyType.equalsIgnoreCase("2")){
                            mEmptyPayment.setVisibility(View.VISIBLE);
                        }else if (historyType.equalsIgnoreCase("4")){
                            mEmptySubscriptions.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (Exception ex) {
                    // Any parse or view error is swallowed without a message, and the chaining
                    // below still runs.
                    closeDialog(p);
                }
                // payment history loads first, then the subscriptions history, while the screen
                // is still attached
                if (historyType.equalsIgnoreCase("2")) {
                    // Requires the fragment to be attached, since getString inside getHistory
                    // throws IllegalStateException on a detached fragment.
                    if (isAdded()) {
                        getHistory("4");
                    }
                } else {
                    // Reached on any success callback whose type is not "2", including after a
                    // swallowed parse error.
                    QuavelixConstants.loadCalls = true;
                }

            }

            @Override
            public void failure(RetrofitError error) {
                closeDialog(p);
                // On failure the subscription request still follows; no message is shown and
                // loadCalls is not set.
                if (historyType.equalsIgnoreCase("2") && isAdded()) {
                    getHistory("4");
                }
            }
        });

    }

    /**
     * Posts the dismissal to the UI thread; any exception thrown while posting is ignored.
     */
    private void closeDialog(final ProgressDialog progressDialog) {
        try {
            getParent().runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog.dismiss();
                }
            });
        } catch (Exception e) {
        }
    }

}

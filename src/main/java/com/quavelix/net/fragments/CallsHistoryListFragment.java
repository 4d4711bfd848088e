/*
 * Shows the account's call records in a list. Each onResume checks the shared
 * QuavelixConstants.loadCalls flag and, when it is set, requests history of service type "3"
 * through Retrofit, adding an X-API-KEY header to every request. A successful response clears the
 * flag, so later resumes keep the current list until the flag is set again. The body is parsed by
 * ResponseTranslator.getHistory, and its xdr_list fills a CallsHistoryAdapter; when that list is
 * empty, the empty-state text stays visible. The root view is cached and reused across
 * onCreateView calls.
 */
package com.quavelix.net.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavelix.net.R;
import com.quavelix.net.adapter.CallsHistoryAdapter;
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

/**
 * This fragment displays the user's call history list.
 */
public class CallsHistoryListFragment extends BaseFragment implements IOnBackPressed {

    /** Context of this Activity. Will use for adapters . */
    private Activity context;
    /** Parent View. **/
    private View rootView;
    private ListView lvCallHistory;
    private TextView mEmptyCall;
    private MyApplication myGlobal;

    public static CallsHistoryListFragment newInstance() {
        return new CallsHistoryListFragment();
    }

    public static CallsHistoryListFragment newInstance(Bundle bundle) {
        return new CallsHistoryListFragment();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once per instance. Later calls only detach the cached view from its old container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.call_history, container, false);
            setupViews();
            myGlobal = (MyApplication) getParent().getApplication();
            myGlobal.getMyList();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
       
        return rootView;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pops the fragment stack, or finishes the activity when this is the last entry.
        if(getParent().stackSize() > 1){
            getParent().popFragments();
        }else {
            getParent().finish();
        }

    }
    
    @Override
    public void onAttach(Activity activity) {
        // Kept as the context passed to the list adapter.
        this.context = activity;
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
        // Fetches only when the shared flag is set. A failed request leaves it set, so the next
        // resume retries.
        if(QuavelixConstants.loadCalls){
        	getHistory("3");
        }
  
    }

    private void setupViews() {
        lvCallHistory = (ListView) rootView.findViewById(R.id.lv_call_history);
        mEmptyCall =(TextView)rootView.findViewById(R.id.txt_no_call_history);
        // Visible by default and hidden only once a non-empty history arrives.
        mEmptyCall.setVisibility(View.VISIBLE);
    }

    private void getHistory(String history_type) {
    	// Blocks input until the request finishes. It is dismissed on success, on a parse error
    	// and on a network failure.
    	final ProgressDialog p = new ProgressDialog(getParent());
        p.setMessage(""+getString(R.string.tv_plz_wait));
        p.setCancelable(false);
        p.show();
		RequestInterceptor requestInterceptor = new RequestInterceptor() {
			@Override
			public void intercept(RequestFacade request) {
				// The token is read each time a request is sent, not when the adapter is built.
				request.addHeader("X-API-KEY", "" + QuavelixUtils.getAccessToken(getParent()));
			}

		};
		RestAdapter adapter = new RestAdapter.Builder()
				.setEndpoint(QuavelixConstants.SERVER_URL)
				.setRequestInterceptor(requestInterceptor).build();

		String i_account = QuavelixUtils.getICustomerFromPreference(getParent(),
				getString(R.string.i_customer));
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formattedDate = df.format(c.getTime());
		// The range runs from a fixed start timestamp to the current local time, formatted to
		// match.
		String frm_date = "2015-08-04 15:00:00";
		String to_date = formattedDate;
		String i_service = history_type;
		// Asks for at most 25 records from offset 0, so only the first page is loaded.
		String limit = "25";
		String offset = "0";
		ApiInterfaces api = adapter.create(ApiInterfaces.class);
		HashMap<String, String> requestMap = new HashMap<String,String>();
		requestMap.put("i_account", i_account);
		requestMap.put("frm_date", frm_date);
		requestMap.put("to_date", to_date);
		requestMap.put("i_service", i_service);
		requestMap.put("limit", limit);
		requestMap.put("offset", offset);		
		api.getHistory(requestMap,
				new Callback<Response>() {
					public void success(Response response, Response arg1) {
						p.dismiss();
						// Cleared before parsing, so a response that fails to parse is not
						// refetched on the next resume.
						QuavelixConstants.loadCalls = false;

						try {
							String responsejson = Utils
									.getInstance(getParent())
									.streamToString(
											response.getBody()
													.in());
							Log.v("ResponseRetro", "Response: "
									+ responsejson.toString());

							TarrifRates pr = ResponseTranslator
									.getHistory(responsejson);
							// A null parse result or an empty xdr_list leaves the empty-state text
							// showing.
							if(pr != null && pr.getResult().getXdr_list().size()>0){
								mEmptyCall.setVisibility(View.GONE);
								CallsHistoryAdapter cAdapter = new CallsHistoryAdapter(context, R.layout.call_history_item,pr.getResult().getXdr_list());
								lvCallHistory.setAdapter(cAdapter);
							}else{
								mEmptyCall.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							Log.v("ResponseRetro",
									"Response2:exception " + e.getMessage());
							p.dismiss();
						}

					}

					public void failure(RetrofitError error) {
						Log.v("ResponseRetro", "error::" + error.toString());
						p.dismiss();
					}
				});

	}
    
}

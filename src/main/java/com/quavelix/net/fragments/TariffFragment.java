/*
 * Looks up the per-minute call rate for a phone number and shows it with a button that leads to
 * recharging. newInstance can pass a number and an auto-lookup flag through static fields, and
 * setupViews uses both once and then clears them. getCallRates checks the network and the input
 * before getCallingPlan normalizes the number and sends it through Retrofit with an API key
 * header. The callback fills the result views, and any later edit to the number hides them again
 * so a stale rate is never shown beside a changed number.
 */
package com.quavelix.net.fragments;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavelix.net.R;
import com.quavelix.net.interfaces.ApiInterfaces;
import com.quavelix.net.manager.ResponseTranslator;
import com.quavelix.net.modal.TarrifRates;
import com.quavelix.net.utils.InternetUtil;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixGoogleAnalytics;
import com.quavelix.net.utils.QuavelixUtils;
import com.quavelix.net.utils.Utils;

import java.text.DecimalFormat;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TariffFragment extends BaseFragment implements View.OnClickListener {
	private View rootView;
	private EditText edtText_CallingPlan;
	private Button btn_Callingplan, btnRecharge;
	private RelativeLayout layout_terrif;
	private TextView txt_descriptiion, txt_rate;
	private ImageButton iv_back;
	/**
	 * Static, so newInstance passes the number and flag to the next setupViews as class state
	 * rather than fragment arguments; setupViews resets both so a later instance does not reuse
	 * them.
	 */
	private static String phNumber = "";
	private static boolean isGetCallRates = false;
	private String currLocale = "";
	/**
	 * Factor applied to the server price before display; it is read from the parent activity on
	 * each onCreateView.
	 */
	private double multiplyFactor = 0.00;

	public static TariffFragment newInstance() {
		return new TariffFragment();
	}

	public static TariffFragment newInstance(String phoneNumber, boolean getCallRates) {
		TariffFragment fragment = new TariffFragment();
		// Stored statically, not in the fragment's arguments, so the value is taken by whichever
		// instance next runs setupViews.
		phNumber = phoneNumber;
		isGetCallRates = getCallRates;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView survives when the fragment returns from the back stack; the reused view is
		// detached from its old parent first, because an Android view can have only one parent and
		// adding it to a new container would otherwise throw.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.more_call_rates, container, false);
			setupViews();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}

		// Analytics screen hit
		QuavelixGoogleAnalytics.screenTracking(getParent(), QuavelixConstants.QuavelixAnalytics.CallingRatesScreenEvent);

		// Refreshed each time the view is created, so a later lookup uses the parent's current
		// values.
		currLocale = getParent().getCurrentLocale();
		multiplyFactor = getParent().getMultiplyFactor();

		return rootView;
	}

	private void setupViews() {
		btnRecharge = (Button) rootView.findViewById(R.id.terrif_btn_recharge);
		iv_back = (ImageButton) rootView.findViewById(R.id.iv_back_contact_detail);
		btn_Callingplan = (Button) rootView.findViewById(R.id.terrif_btn_callingPlan);
		edtText_CallingPlan = (EditText) rootView.findViewById(R.id.text_view_international_number);
		txt_descriptiion = (TextView) rootView.findViewById(R.id.text_view_description);
		txt_rate = (TextView) rootView.findViewById(R.id.text_view_tarrif_rate);
		layout_terrif = (RelativeLayout) rootView.findViewById(R.id.rl_tarrif_mob);
		// Result views stay hidden until a lookup succeeds.
		layout_terrif.setVisibility(View.INVISIBLE);
		txt_descriptiion.setVisibility(View.INVISIBLE);

		btn_Callingplan.setOnClickListener(this);
		btnRecharge.setOnClickListener(this);
		btnRecharge.setVisibility(View.GONE);

		rootView.findViewById(R.id.btn_add_number).setOnClickListener(this);
		iv_back.setOnClickListener(this);
		edtText_CallingPlan.setText(phNumber + "");
		// Cleared so the prefilled number is used only once.
		phNumber = "";

		edtText_CallingPlan.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit invalidates the shown rate: the lookup button returns, and the result
				// views and recharge button are hidden.
				btn_Callingplan.setVisibility(View.VISIBLE);
				layout_terrif.setVisibility(View.INVISIBLE);
				txt_descriptiion.setVisibility(View.INVISIBLE);
				btnRecharge.setVisibility(View.GONE);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The flag is reset before the lookup, so the automatic request runs once per newInstance
		// call that set it.
		if (isGetCallRates) {
			isGetCallRates = false;
			getCallRates();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back_contact_detail:
			onBackPressed();
			break;
		case R.id.btn_add_number:
			getParent().switchContent(getParent().currentMenu, SelectContactstFragment.newInstance("call_rate"), true, QuavelixConstants.FragmentAnimation.NONE);
			break;
		case R.id.terrif_btn_callingPlan:
			getCallRates();
			break;
		case R.id.terrif_btn_recharge:
			openRechargeScreen();
			break;
		default:
			break;
		}
	}

	private void getCallRates() {
		if (InternetUtil.getInstance(getParent()).isNetworkAvailable()) {
			// The trimmed input must be longer than 3 characters: "1234" passes, while " 123 "
			// trims to "123" and gets the prompt toast.
			if (!edtText_CallingPlan.getText().toString().trim().isEmpty() && edtText_CallingPlan.getText().toString().trim().length() > 3) {
				getCallingPlan();
			} else {
				Toast.makeText(getParent(), "" + getString(R.string.tv_plz_enter_ph), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getParent(), "" + getString(R.string.tv_connect_net), Toast.LENGTH_SHORT).show();
		}
	}

	private String getICustomerFromPreference(String value) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getParent());
		String dialString = preferences.getString(value, "");
		return dialString;

	}

	private void openRechargeScreen() {
		getParent().switchContent(getParent().currentMenu, QuavelixProductsFragment.newInstance(), true,QuavelixConstants.FragmentAnimation.NONE);
	}

	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		// Pops back to the previous fragment when one exists; otherwise the activity is closed.
		if (getParent().stackSize() > 1) {
			getParent().popFragments();
		} else {
			getParent().finish();
		}
		// Any error from hiding the keyboard is ignored so navigation still completes.
		try{
		      QuavelixUtils.forceHideKeyboard(getParent());
		}catch(Exception e){}
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		QuavelixUtils.hideKeyboard(getParent(), edtText_CallingPlan);
	}

	private void getCallingPlan() {
		/* Hide Keyboard */
		QuavelixUtils.hideKeyboard(getParent(), edtText_CallingPlan);

		// The dialog is dismissed in both the success and failure callbacks.
		final ProgressDialog p = new ProgressDialog(getParent());
		p.setMessage(getString(R.string.tv_plz_wait) + "");
		p.show();

		RequestInterceptor requestInterceptor = new RequestInterceptor() {
			@Override
			public void intercept(RequestFacade request) {
				// The token is read when each request is built, not when the adapter is created.
				request.addHeader("X-API-KEY", "" + QuavelixUtils.getAccessToken(getParent()));
			}
		};

		RestAdapter adapter = new RestAdapter.Builder().setEndpoint(QuavelixConstants.SERVER_URL).setRequestInterceptor(requestInterceptor).build();

		ApiInterfaces api = adapter.create(ApiInterfaces.class);

		final HashMap<String, String> responseHashmap = new HashMap<String, String>();

		String phoneNumber = "" + edtText_CallingPlan.getText().toString().trim();

		/*
		 * Strip a leading + or 00 from the number before sending it to the
		 * server; a number with a single leading 0 gets the country code.
		 */
		if (phoneNumber != null && !phoneNumber.isEmpty()) {
			try {
				// Examples: "+4420..." becomes "4420...", "0044..." becomes "44...", "+0044..."
				// becomes "44..." after both steps, and "020..." goes to
				// checkIfCountryCodeNotExist; if anything throws, the number keeps whatever form
				// it had reached.
				if (phoneNumber.charAt(0) == '+') {
					phoneNumber = phoneNumber.substring(1);
				}
				if (phoneNumber.startsWith("00")) {
					phoneNumber = phoneNumber.substring(2);
				} else if (phoneNumber.charAt(0) == '0') {
					phoneNumber = QuavelixUtils.checkIfCountryCodeNotExist(getParent(), phoneNumber);
				}
			} catch (Exception ignore) {
			}
		}

		// The normalized number is the request's only parameter.
		responseHashmap.put("destination_code", phoneNumber);
		api.getTarrifRates(responseHashmap, new Callback<Response>() {
			@Override
			public void success(Response result, Response arg1) {
				p.dismiss();
				try {
					String responsejson = Utils.getInstance(getParent()).streamToString(result.getBody().in());
					TarrifRates tarrifRates = ResponseTranslator.getTarrifRates(responsejson);

					// Only the first entry in the returned rate list is used; an empty list gives
					// the no-tariff toast.
					if (tarrifRates != null && tarrifRates.getResult().getRateList().size() > 0) {

						String description = tarrifRates.getResult().getRateList().get(0).getDestinationDetail().getDescription();
						layout_terrif.setVisibility(View.VISIBLE);
						txt_descriptiion.setVisibility(View.VISIBLE);
						txt_descriptiion.setText(description);
						try {
							// Example: a price of 0.0456 with a factor of 10 gives 0.456, which
							// the "0.00" pattern shows as the locale string followed by "
							// 0.46/min".
							double tarrifRatePrice = tarrifRates.getResult().getRateList().get(0).getOpPrice1();
							tarrifRatePrice = tarrifRatePrice * multiplyFactor;
							DecimalFormat df = new DecimalFormat("0.00");
							df.setMaximumFractionDigits(2);
							String tarifPrice = currLocale + " " + df.format(tarrifRatePrice) + "/min";
							txt_rate.setText(tarifPrice + "");

						} catch (Exception e) {
						}
						// The lookup button is hidden until the number is edited again, and
						// recharge takes its place.
						btn_Callingplan.setVisibility(View.INVISIBLE);
						btnRecharge.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(getParent(), "" + getString(R.string.tv_no_tariff), Toast.LENGTH_SHORT).show();

					}
				} catch (Exception e) {
					// A parse failure puts the views back into their pre-lookup state.
					p.dismiss();
					btn_Callingplan.setVisibility(View.VISIBLE);
					layout_terrif.setVisibility(View.INVISIBLE);
					txt_descriptiion.setVisibility(View.INVISIBLE);
					btnRecharge.setVisibility(View.GONE);
				}
			}

			@Override
			public void failure(RetrofitError arg0) {
				// On a network failure only the dialog is dismissed; no message is shown and the
				// views are left unchanged.
				p.dismiss();
			}
		});

		// The analytics event fires when the request is sent, before its result is known.
		QuavelixGoogleAnalytics.adjustEventTracking(QuavelixConstants.AdjustAnalytics.Rate_Lookup);
	}
}

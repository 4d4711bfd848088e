/*
 * Shows a list of three fixed top-up amounts and can send a recharge request for the stored
 * customer to the server. onCreateView inflates the layout once and reuses it on later calls. It
 * then binds the views, fills the list and attaches an adapter. updateBalance shows a blocking
 * progress dialog and calls makePayment; the asynchronous reply either shows an alert and starts
 * GetBalanceService, or shows a toast, and onFinish dismisses the dialog held in the shared field.
 * Back navigation, from the hardware key or either back control, pops the parent's fragment stack
 * or finishes the activity when one fragment is left.
 */
package com.quavelix.net.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.quavelix.net.MainActivity;
import com.quavelix.net.R;
import com.quavelix.net.adapter.PaymentAdapter;
import com.quavelix.net.interfaces.IOnBackPressed;
import com.quavelix.net.service.GetBalanceService;
import com.quavelix.net.utils.FontUtils;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentFragment extends BaseFragment implements IOnBackPressed ,   View.OnClickListener{
	/**
	 * Set in onAttach by casting the host activity, so attaching to any other activity type throws
	 * ClassCastException.
	 */
	private MainActivity context;
	private ImageView iv_back_payment_detail;
	/**
	 * Recreated empty in setupViews before setListData appends to it, so each onCreateView builds
	 * a list of exactly three labels instead of accumulating them.
	 */
	public ArrayList<String> CustomListViewValuesArr;
	private View view;
	private ListView list;
	private PaymentAdapter adapter;
	private ProgressDialog dialog;
	private TextView text_view_heading_Payment_list;
	private Typeface myTypeface_neue_lite;
	private LinearLayout llPayment_back;
	private final String ITEM_SKU;

	public PaymentFragment() {
		ITEM_SKU = "android.test.purchased";
	}

	public static PaymentFragment newInstance() {
		PaymentFragment fragment = new PaymentFragment();
		return fragment;
	}

	public static PaymentFragment newInstance(Bundle extras) {
		PaymentFragment fragment = new PaymentFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is cached in a field so the same layout survives view recreation; if it is
		// still attached to an earlier container it must be removed first, because adding a view
		// that already has a parent throws IllegalStateException.
		if (view == null) {
			view = inflater.inflate(R.layout.payment_fragment, container,
					false);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();

			if (parent != null) {
				parent.removeView(view);
			}
		}

		// Order matters: setupViews creates the empty list that setListData fills, and both must
		// run before the adapter is built from that list.
		setupViews();

		setListData();

		Resources res = getResources();

		adapter = new PaymentAdapter(getParent(), CustomListViewValuesArr, res);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v,
					int position, long id) {
			}
		});

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		context = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// With a stack size of 2 or more the top fragment is popped; with 1 the whole activity
		// finishes.
		if (getParent().stackSize() > 1) {
			getParent().popFragments();
		} else {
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
	}

	/**
	 * Non-cancelable, so the user cannot dismiss it; only onFinish in makePayment closes it. The
	 * custom layout is set after show(), and its text view is hidden.
	 */
	private void startDialogBox() {
		dialog = new ProgressDialog(getParent());
		dialog.setCancelable(false);
		dialog.show();
		dialog.setContentView(R.layout.progress_dialog);
		TextView tv_display = (TextView) dialog.findViewById(R.id.tv_display);
		tv_display.setVisibility(View.GONE);
	}

	/**
	 * Cancelable with the back key but not by touching outside; OK only cancels the dialog.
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

	private void updateBalance() {
		startDialogBox();
		// The customer id comes from default shared preferences under the i_customer string key,
		// and the amount is always the string "0.01".
		makePayment(getInfoFromPreference(getString(R.string.i_customer)), "0.01");
	}

	private String getInfoFromPreference(String key) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getParent());
		// A missing key yields "" rather than null, so makePayment would send an empty i_account.
		String name = preferences.getString(key, "");
		return name;
	}

	private void makePayment(String i_customer, String amount) {

		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("i_account", i_customer);
			jsonParams.put("amount", amount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// 60000 ms is a 60-second timeout.
		client.setTimeout(60000);

		StringEntity entity = null;
		try {
			// String concatenation turns a null token into the text "null" instead of throwing.
			client.addHeader("X-API-KEY", "" + QuavelixUtils.getAccessToken(getParent()));
			// The StringEntity constructor declares UnsupportedEncodingException, which is why the
			// request sits inside this try block.
			entity = new StringEntity(jsonParams.toString());
			client.post(getParent(), QuavelixConstants.SERVER_URL + "user/makeTransaction", entity, "application/json",
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							// called before request is started
							Log.d("ASYNC-TEST", "onStart");
						}

						@Override
						public void onSuccess(final JSONObject response) {
							Log.d("ASYNC-TEST", "onSuccess");
							// called when response HTTP status is "200 OK"
							try {
								// A status of 1 is success; an empty message falls back to the
								// default text. A missing key throws JSONException, which is only
								// printed, and onFinish still closes the progress dialog.
								if (response.getInt("status") == 1) {
									String message = response.getString("message");
									if (message.equals("")) {
										message = "Your account has been recharged";
									}
									showDialogBox(getParent(), message);
									getParent().startService(
											new Intent(getParent(), GetBalanceService.class));
								} else {
									Toast.makeText(getParent(), response.getString("message"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable e, JSONObject errorResponse) {
							Log.d("ASYNC-TEST", "onFailure");
							try {
								// The generic catch also swallows the NullPointerException thrown
								// when errorResponse is null.
								int status = errorResponse.getInt("status");
								if (status == 0) {
									Log.e("error response", errorResponse.getString("error_message")
											.toString());
								}
							} catch (JSONException jsonException) {
								jsonException.printStackTrace();
							} catch (Exception exx) {
							}
						}

						@Override
						protected void handleFailureMessage(Throwable arg0, String res) {
							try {
								JSONObject jobject = new JSONObject(res);
								int status = jobject.getInt("status");
								if (status == 0) {
									Log.e("error response", jobject.getString("error_message")
											.toString());
								}
							} catch (JSONException jsonException) {
								jsonException.printStackTrace();
							} catch (Exception exx) {
							}
						}

						@Override
						public void onFinish() {
							// called when response completed (both success and failure)
							Log.d("ASYNC-TEST", "onFinish");

							// The null check covers a request sent without startDialogBox having
							// run.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}

						}
					});
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}

	private void setupViews() {
		list = (ListView) view.findViewById(R.id.lv_payment);
		text_view_heading_Payment_list = (TextView) view
				.findViewById(R.id.text_view_heading_Payment_list);
		iv_back_payment_detail = (ImageView) view.findViewById(R.id.iv_back_payment_detail);
		llPayment_back = (LinearLayout) view.findViewById(R.id.llPayment_back);
		CustomListViewValuesArr = new ArrayList<String>();
		myTypeface_neue_lite =com.quavelix.net.utils.FontUtils.myTypeface_neue_lite(getParent());
		text_view_heading_Payment_list.setTypeface(myTypeface_neue_lite);

		llPayment_back.setOnClickListener(this);
		iv_back_payment_detail.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Both back controls repeat the pop-or-finish logic of onBackPressed, but without calling
		// super.
		switch (v.getId()) {
		case R.id.llPayment_back:
			if (getParent().stackSize() > 1) {
				getParent().popFragments();
			} else {
				getParent().finish();
			}
			break;
		case R.id.iv_back_payment_detail:
			if (getParent().stackSize() > 1) {
				getParent().popFragments();
			} else {
				getParent().finish();
			}
			break;
		}

	}

	public void setListData() {
		// Adds "$1", "$5" and "$10" in that order, so list positions 0, 1 and 2 map to those
		// labels.
		for (int i = 0; i < 3; i++) {
			if (i == 0) {
				CustomListViewValuesArr.add("$1");
			} else if (i == 1) {
				CustomListViewValuesArr.add("$5");
			} else if (i == 2) {
				CustomListViewValuesArr.add("$10");
			}
		}

	}

}

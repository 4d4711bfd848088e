/*
 * Shows subscription plans in one of two modes, chosen by the heading string: every plan the
 * server offers, or the current account's active subscriptions. onCreateView inflates and caches
 * the view, calls setupViews, opens a non-cancelable progress dialog and posts a JSON request with
 * AsyncHttpClient. The response handler fills the list for that mode and attaches an adapter, and
 * onFinish closes the dialog. Tapping a row passes the matching list item in a Bundle to a detail
 * fragment through the parent's switchContent. The back key and both header views pop the parent's
 * stack, or finish the parent when at most one entry is left.
 */
package com.quavelix.net.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.quavelix.net.R;
import com.quavelix.net.adapter.QuavelixCustomerSubscriptionAdapter;
import com.quavelix.net.adapter.QuavelixSubscriptionAdapter;
import com.quavelix.net.interfaces.IOnBackPressed;
import com.quavelix.net.modal.CustomerSubscriptionPlan;
import com.quavelix.net.modal.SubscriptionPlan;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for both header back views and as the back-press handler,
 * so both routes share the same pop-or-finish rule.
 */
public class QuavelixSubscriptionListFragment extends BaseFragment implements
		IOnBackPressed, View.OnClickListener
  {

	/**
	 * Plans parsed in "all plans" mode, in server order. The adapter is built on this same list,
	 * so a row position indexes it directly in the item click handler.
	 */
	public ArrayList<SubscriptionPlan> CustomListViewValuesArr;
	/**
	 * Active subscriptions of the account. Entries whose int_status is not 1 are dropped while
	 * parsing, so a row position indexes this filtered list, not the server array.
	 */
	public ArrayList<CustomerSubscriptionPlan> customerSubscriptionPlan;
	private static String name_heading;

	/**
	 * Kept across onCreateView calls, so a fragment coming back from the stack shows its old list
	 * without starting a new request.
	 */
	private View view;
	private ImageView iv_back_detail_subscription_detail;
	private QuavelixSubscriptionAdapter adapter;
	private QuavelixCustomerSubscriptionAdapter customerApdater;
	private LinearLayout llDetail_Subscription_back;
	private Typeface myTypeface_neue_lite;
	private ListView list;
	/**
	 * Shared by startDialogBox and both onFinish handlers. Only onFinish closes it, because the
	 * dialog cannot be cancelled by the user.
	 */
	private ProgressDialog dialog;
	private TextView text_view_heading_detail_subscription_list;

	public static QuavelixSubscriptionListFragment newInstance() {
		QuavelixSubscriptionListFragment quavelixSubscriptionListFragment = new QuavelixSubscriptionListFragment();
		return quavelixSubscriptionListFragment;
	}

	public static QuavelixSubscriptionListFragment newInstance(Bundle bundle) {
		QuavelixSubscriptionListFragment quavelixSubscriptionListFragment = new QuavelixSubscriptionListFragment();
		// name_heading is static, so the last bundle passed here sets the heading and mode for
		// every instance, including ones built with newInstance(). The bundle is kept as the
		// fragment's arguments too, which the system restores with the fragment.
		name_heading = bundle.getString("plan_type");
		quavelixSubscriptionListFragment.setArguments(bundle);
		return quavelixSubscriptionListFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reading the arguments here restores the heading when the system recreates the fragment
		// and the static value no longer matches it.
		if (getArguments() != null) {
			name_heading = getArguments().getString("plan_type");
		}
		if (view == null) {
			view = inflater.inflate(
					R.layout.quavelix_subscription_list_fragment, container,
					false);

			// The heading text picks the mode: an exact case-insensitive match lists every plan on
			// offer, and any other value lists the customer's own active subscriptions.
			// name_heading must already be set by newInstance(Bundle), or from the arguments
			// above, when this runs.
			if (name_heading.equalsIgnoreCase("Subscriptions Plans")) {
				setupViews();

				/* Start Dialog Box */
				startDialogBox();

				// The request is asynchronous, so the listener below is attached before any rows
				// exist and only sees rows once onSuccess sets the adapter.
				getSubscriptionPlansList();

				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter, View v,
							int position, long id) {

						TextView view = (TextView) v
								.findViewById(R.id.text_view_subscription_name);

						// The detail fragment gets the selected plan as "value", the subscribe
						// label as "name" and a fixed heading.
						Bundle bundle = new Bundle();
						bundle.putSerializable("value",
								CustomListViewValuesArr.get(position));
						bundle.putSerializable("name", getParent().getString(
								R.string.quavelix_detail_subscribe));
						bundle.putSerializable("heading", "Plan Detail");

						getParent().switchContent(
								getParent().currentMenu,
								QuavelixSubscribeDetail.newInstance(bundle),
								true, QuavelixConstants.FragmentAnimation.NONE);
					}
				});

			} else {
				setupViews();

				/* Start Dialog Box */
				startDialogBox();

				// The account id is read from default preferences under the key held in the
				// i_customer string resource. If nothing is stored, an empty string is sent as
				// i_account.
				getCustomerSubscriptionPlansList(getICustomerFromPreference(getString(R.string.i_customer)));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter, View v,
							int position, long id) {

						TextView view = (TextView) v
								.findViewById(R.id.text_view_subscription_name);

						Bundle bundle = new Bundle();
						bundle.putSerializable("value",
								customerSubscriptionPlan.get(position));
						// Same bundle keys as the plan list, but with the unsubscribe label, so
						// the detail screen offers cancelling instead of subscribing.
						bundle.putSerializable("name", getParent().getString(
								R.string.quavelix_detail_unsubscribe));
						bundle.putSerializable("heading", "Plan Detail");

						getParent().switchContent(
								getParent().currentMenu,
								QuavelixSubscribeDetail.newInstance(bundle),
								true, QuavelixConstants.FragmentAnimation.NONE);
					}
				});
			}
		} else {
			// Reuses the cached view after detaching it from its old parent
			ViewGroup parent = (ViewGroup) view.getParent();
			// A View can have only one parent, and adding it to the new container while it is
			// still attached throws IllegalStateException.
			if (parent != null) {
				parent.removeView(view);
			}
		}

		return view;
	}

	/* Handling back press */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// One entry left means this is the root screen, so the parent is finished instead of
		// showing an empty stack.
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

		// The flag is cleared before the alert is shown, so the unsubscribe notice appears once
		// for each time the flag is set.
		if (getParent().getNumberState()) {
			getParent().setNumberState(false);
			showDialogBox(getParent(),"You have been successfully Unsubscribed."
					+ "Plan will be de-activated in next 24 hours.");
		}
		
	}

	/**
	 * Must run after inflation, since every lookup goes through the cached view. It is only
	 * reached when view was null, so the lists below are created once for each inflated view.
	 */
	private void setupViews() {

		list = (ListView) view.findViewById(R.id.lv_detail_subscription);
		text_view_heading_detail_subscription_list = (TextView) view
				.findViewById(R.id.text_view_heading_detail_subscription_list);
		iv_back_detail_subscription_detail = (ImageView) view
				.findViewById(R.id.iv_back_detail_subscription_detail);
		llDetail_Subscription_back = (LinearLayout) view
				.findViewById(R.id.llDetail_Subscription_back);

		// Both lists start empty, so onSuccess appends to a fresh list rather than to rows from an
		// earlier load.
		CustomListViewValuesArr = new ArrayList<SubscriptionPlan>();
		customerSubscriptionPlan = new ArrayList<CustomerSubscriptionPlan>();

		// Loads the font from the app's assets folder. The heading then shows the static
		// name_heading text.
		myTypeface_neue_lite = Typeface.createFromAsset(getParent()
				.getAssets(), "helveticaneue-light.otf");
		text_view_heading_detail_subscription_list
				.setTypeface(myTypeface_neue_lite);

		text_view_heading_detail_subscription_list.setText(name_heading);

		llDetail_Subscription_back.setOnClickListener(this);
		iv_back_detail_subscription_detail.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Both header views take the same action as onBackPressed, without calling the base class
		// handler.
		switch (v.getId()) {

		case R.id.llDetail_Subscription_back:

			if (getParent().stackSize() > 1)
				getParent().popFragments();
			else
				getParent().finish();

			break;
		case R.id.iv_back_detail_subscription_detail:

			if (getParent().stackSize() > 1)
				getParent().popFragments();
			else
				getParent().finish();

			break;
		default:
			break;
		}
	}

	/* Dialog box */
	private void startDialogBox() {
		dialog = new ProgressDialog(getParent());
		// Tapping outside the dialog or pressing back cannot close it, so the screen stays blocked
		// until onFinish runs.
		dialog.setCancelable(false);
		dialog.show();
		// Set after show(), because the dialog builds its own layout when first shown and would
		// replace one set earlier.
		dialog.setContentView(R.layout.progress_dialog);
		TextView tv_display = (TextView) dialog.findViewById(R.id.tv_display);
		tv_display.setVisibility(View.GONE);
	}

	private void getSubscriptionPlansList() {

		// Empty JSON object, sent as "{}". This endpoint takes no parameters.
		JSONObject body = new JSONObject();

		AsyncHttpClient client = new AsyncHttpClient();
		// Timeout in milliseconds, so a request gives up after 60 seconds.
		client.setTimeout(60000);

		try {
			// The concatenation turns the token into a String, and a null token is sent as the
			// text "null".
			client.addHeader("X-API-KEY",
					"" + QuavelixUtils.getAccessToken(getParent()));
			client.post(getParent(),
					QuavelixConstants.SERVER_URL + "user/getSubscriptionPlans",
					new StringEntity(body.toString()), "application/json",
					new JsonHttpResponseHandler() {

						@Override
						public void onStart() {
							Log.d("ASYNC-TEST", "onStart");
						}

						@Override
						public void onSuccess(JSONObject response) {
							Log.d("ASYNC-TEST", "onSuccess");
							// A fragment detached meanwhile has no resources to show the answer.
							if (!isAdded()) {
								return;
							}
							try {
								// A status of 1 means success. Any other value shows the server's
								// message as a toast. A missing status key throws JSONException,
								// which is only printed, and the dialog still closes in onFinish.
								if (response.getInt("status") == 1) {

									// Every field is read with getString, which throws on a
									// missing key. That ends the loop and skips the adapter, so no
									// rows appear even though earlier plans were added to the
									// list.
									JSONArray jsonArray = response.getJSONObject("result").getJSONArray("subscription_list");

									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject json_data = jsonArray
												.getJSONObject(i);

										final SubscriptionPlan subscriptionPlan = new SubscriptionPlan();

										subscriptionPlan.setName(json_data
												.getString("name"));
										subscriptionPlan
												.setDescription(json_data
														.getString("description"));
										subscriptionPlan
												.setActivation_fee(json_data
														.getString("activation_fee"));
										subscriptionPlan
												.setActivation_mode(json_data
														.getString("activation_mode"));
										subscriptionPlan
												.setCancel_penalty(json_data
														.getString("cancel_penalty"));
										subscriptionPlan
												.setCharge_model(json_data
														.getString("charge_model"));
										subscriptionPlan
												.setInvoice_description(json_data
														.getString("invoice_description"));
										subscriptionPlan
												.setMinimum_period(json_data
														.getString("minimum_period"));
										subscriptionPlan
												.setFee_monthly(json_data
														.getString("fee_monthly"));
										subscriptionPlan
												.setIso_4217(json_data
														.getString("iso_4217"));
										subscriptionPlan
												.setI_subscription(json_data
														.getString("i_subscription"));
										subscriptionPlan
												.setRounding(json_data
														.getString("rounding"));
										subscriptionPlan
												.setFee_weekly(json_data
														.getString("fee_weekly"));

										CustomListViewValuesArr
												.add(subscriptionPlan);
									}
									// The adapter is built only after the loop ends, so the list
									// shows every parsed plan at once.
									Resources res = getResources();
									adapter = new QuavelixSubscriptionAdapter(
											getParent(),
											CustomListViewValuesArr, res);
									list.setAdapter(adapter);
								} else {
									Toast.makeText(getParent(),response.getString("message"), Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable t, JSONObject response) {
							Log.d("ASYNC-TEST", "onFailure");
							try {
								int status = response.getInt("status");
								if (status == 0) {
									Log.e("error response",response.getString("error_message").toString());
								}
							} catch (JSONException ex) {
								ex.printStackTrace();
							} catch (Exception e) {

							}
						}

						// Parses the raw failure body as JSON itself. A body that is not JSON
						// throws JSONException, which is printed and then ignored.
						@Override
						protected void handleFailureMessage(Throwable e,
								String responseBody) {

							try {
								JSONObject jobject = new JSONObject(responseBody);
								int status = jobject.getInt("status");
								if (status == 0) {
									Log.e("error response", jobject.getString(
											"error_message").toString());
								}
							} catch (JSONException ex) {
								ex.printStackTrace();
							} catch (Exception e1) {

							}
						}

						@Override
						public void onFinish() {
							Log.d("ASYNC-TEST", "onFinish");
							// Checks for null and for isShowing, so closing the dialog is harmless
							// if it was never shown or is already gone.
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	void getCustomerSubscriptionPlansList(String i_customer) {
		JSONObject body = new JSONObject();
		try {
			// Sends the account id as {"i_account": id}. An exception from put is only printed,
			// and the request still goes out with the body built so far.
			body.put("i_account", i_customer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);

		try {
			client.addHeader("X-API-KEY",
					"" + QuavelixUtils.getAccessToken(getParent()));
			client.post(getParent(),
					QuavelixConstants.SERVER_URL + "user/getAccountSubscriptions",
					new StringEntity(body.toString()), "application/json",
					new JsonHttpResponseHandler() {

						@Override
						public void onStart() {
							Log.d("ASYNC-TEST", "onStart");
						}

						@Override
						public void onSuccess(JSONObject response) {
							Log.d("ASYNC-TEST", "onSuccess");
							// A fragment detached meanwhile has no resources to show the answer.
							if (!isAdded()) {
								return;
							}
							try {
								if (response.getInt("status") == 1) {

									JSONArray jsonArray = response.getJSONObject("result").getJSONArray("subscriptions");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject json_data = jsonArray.getJSONObject(i);
										// Keeps only entries with int_status 1. For example,
										// server entries with statuses 1, 0 and 1 give two rows,
										// and row 1 maps to the third server entry.
										if(json_data.getInt("int_status") == 1)
										{
											final CustomerSubscriptionPlan customerSubscriptionPlanObject = new CustomerSubscriptionPlan();
											customerSubscriptionPlanObject.setName(json_data.getString("name"));
											customerSubscriptionPlanObject.setActivation_date(json_data.getString("activation_date"));
											customerSubscriptionPlanObject.setFinish_date(json_data.getString("finish_date"));
											// The server's i_account value is stored through
											// setI_customer, and i_account_subscription through
											// setI_customer_subscription.
											customerSubscriptionPlanObject.setI_customer(json_data.getString("i_account"));
											customerSubscriptionPlanObject.setI_customer_subscription(json_data.getString("i_account_subscription"));
											customerSubscriptionPlanObject.setI_subscription(json_data.getString("i_subscription"));
											customerSubscriptionPlanObject.setInt_status(json_data.getString("int_status"));
											customerSubscriptionPlanObject.setIs_finished(json_data.getString("is_finished"));
											customerSubscriptionPlanObject.setStart_date(json_data.getString("start_date"));

											customerSubscriptionPlan.add(customerSubscriptionPlanObject);
										}
									}
									// Built after filtering, so the adapter and the click handler
									// both index the same filtered list.
									Resources res = getResources();
									customerApdater = new QuavelixCustomerSubscriptionAdapter(
											getParent(), customerSubscriptionPlan, res);
									list.setAdapter(customerApdater);

								} else {
									// On a non-success status the list keeps no adapter, and only
									// the toast reports the outcome.
									Toast.makeText(getParent(),response.getString("message"), Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable t, JSONObject response) {
							Log.d("ASYNC-TEST", "onFailure");
							try {
								int status = response.getInt("status");
								if (status == 0) {
									Log.e("error response", response
											.getString("error_message")
											.toString());
								}
							} catch (JSONException ex) {
								ex.printStackTrace();
							} catch (Exception e) {

							}
						}

						@Override
						protected void handleFailureMessage(Throwable e,
								String responseBody) {

							try {
								JSONObject jobject = new JSONObject(responseBody);
								int status = jobject.getInt("status");
								if (status == 0) {
									Log.e("error response", jobject.getString(
											"error_message").toString());
								}
							} catch (JSONException ex) {
								ex.printStackTrace();
							} catch (Exception e1) {

							}
						}

						@Override
						public void onFinish() {
							Log.d("ASYNC-TEST", "onFinish");
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns an empty string when the key has never been stored.
	 */
	private String getICustomerFromPreference(String value) {
		return PreferenceManager.getDefaultSharedPreferences(getParent())
				.getString(value, "");
	}

	/**
	 * Back can close this alert but a touch outside cannot. OK cancels it. It is used for the
	 * one-time unsubscribe notice in onResume.
	 */
	public void showDialogBox(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}
}

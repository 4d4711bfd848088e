/*
 * Shows the details of one subscription plan and lets the user subscribe, unsubscribe or
 * re-subscribe through the server's account subscription API. A factory stores the incoming bundle
 * values in static fields, and onCreateView reads them to pick one of two modes. One mode shows a
 * new plan with cost per month, period and total; the other shows an existing customer plan with
 * start date, end date and days until expiry. Button and back clicks go through onClick, and the
 * main button opens a confirmation dialog. Its Yes button shows a progress dialog and posts the
 * JSON request, and each response handler dismisses that progress dialog when the call finishes.
 */
package com.quavelix.net.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.quavelix.net.R;
import com.quavelix.net.interfaces.IOnBackPressed;
import com.quavelix.net.modal.CustomerSubscriptionPlan;
import com.quavelix.net.modal.SubscriptionPlan;
import com.quavelix.net.service.GetBalanceService;
import com.quavelix.net.ui.DialogHelper;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixUtils;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class QuavelixSubscribeDetail extends BaseFragment implements IOnBackPressed, View.OnClickListener {

	public QuavelixSubscribeDetail() {
	}

	/**
	 * Does not touch the static heading and plan fields, so the new fragment shows whatever the
	 * last newInstance(Bundle) call stored there.
	 */
	public static QuavelixSubscribeDetail newInstance() {
		QuavelixSubscribeDetail tellmosubscribedetail = new QuavelixSubscribeDetail();
		return tellmosubscribedetail;
	}

	/**
	 * Copies the bundle values into static fields, not fragment arguments, so every instance of
	 * this class shares them and the latest call wins. The bundle needs a non-null "name" string.
	 * When it equals "Subscribe" ignoring case, "value" must hold a SubscriptionPlan; otherwise it
	 * must hold a CustomerSubscriptionPlan.
	 */
	public static QuavelixSubscribeDetail newInstance(Bundle bundle) {
		QuavelixSubscribeDetail tellmosubscribedetail = new QuavelixSubscribeDetail();
		name_heading = bundle.getString("name");
		heading = bundle.getString("heading");
		if (name_heading.equalsIgnoreCase("Subscribe"))
			subscriptionPlanObj = (SubscriptionPlan) bundle.getSerializable("value");
		else
			customerSubscriptionPlanObj = (CustomerSubscriptionPlan) bundle
					.getSerializable("value");
		return tellmosubscribedetail;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field and reused whenever the fragment's view is created
		// again.
		if (view == null) {

			view = inflater.inflate(R.layout.quavelix_subscribe_detail, container, false);

		} else {
			// A reused view may still be attached to its earlier container, and Android does not
			// let a view with a parent be added to another, so it is detached first.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) 
				parent.removeView(view);
		}
		// The mode is chosen by comparing the heading name with the subscribe string resource.
		// setupViews must run first because both setValue methods write into the views it looks
		// up.
		if (name_heading.equalsIgnoreCase(getParent().getString(
				R.string.quavelix_detail_subscribe))) {
			setupViews();
			setValueSubscribe();
		} else {
			setupViews();
			setValueUnSubscribe();
		}

		return view;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Pops this fragment when the parent's stack holds more than one fragment; otherwise calls
		// finish() on the parent.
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
	 * Setup the view component
	 */
	private void setupViews() {

		// Looks up every view again on each onCreateView call, and labels the main button with the
		// heading name passed to newInstance.
		text_view_heading_quavelix_subscription_detail_list = (TextView) view
				.findViewById(R.id.text_view_heading_quavelix_subscription_detail_list);
		text_view_total_cost_subscription = (TextView) view
				.findViewById(R.id.text_view_total_cost_subscription);
		text_view_month_subscription = (TextView) view
				.findViewById(R.id.text_view_month_subscription);
		text_view_cost_per_subscription = (TextView) view
				.findViewById(R.id.text_view_cost_per_subscription);
		text_view_name_subscription = (TextView) view
				.findViewById(R.id.text_view_name_subscription);
		nameLabel = (TextView) view
				.findViewById(R.id.nameLabel);
		periodLabel = (TextView) view
				.findViewById(R.id.periodLabel);
		tvMonthLabel = (TextView) view
				.findViewById(R.id.tvMonthLabel);
		tvTotalCostLabel = (TextView) view
				.findViewById(R.id.tvTotalCostLabel);
		iv_back_quavelix_subscription_detail_detail = (ImageView) view
				.findViewById(R.id.iv_back_quavelix_subscription_detail_detail);
		llQuavelix_subscription_detail_back = (LinearLayout) view
				.findViewById(R.id.llQuavelix_subscription_detail_back);
		rl_number_of_month = (RelativeLayout) view
				.findViewById(R.id.rl_number_of_month);
		btnSubscibe = (Button) view.findViewById(R.id.btnSubscibe);
		// Loads the typeface from the parent's assets on every call and applies it to all labels,
		// values and the button.
		myTypeface_neue_lite = Typeface.createFromAsset(
				getParent().getAssets(), "helveticaneue-light.otf");
		text_view_heading_quavelix_subscription_detail_list
				.setTypeface(myTypeface_neue_lite);
		text_view_total_cost_subscription.setTypeface(myTypeface_neue_lite);
		text_view_month_subscription.setTypeface(myTypeface_neue_lite);
		text_view_cost_per_subscription.setTypeface(myTypeface_neue_lite);
		text_view_name_subscription.setTypeface(myTypeface_neue_lite);
		periodLabel.setTypeface(myTypeface_neue_lite);
		nameLabel.setTypeface(myTypeface_neue_lite);
		tvMonthLabel.setTypeface(myTypeface_neue_lite);
		tvTotalCostLabel.setTypeface(myTypeface_neue_lite);
		btnSubscibe.setTypeface(myTypeface_neue_lite);
		btnSubscibe.setText(name_heading);
		text_view_heading_quavelix_subscription_detail_list.setText(heading);
		// Both back controls and the main button report to onClick; the months row gets its
		// listener only in setValueSubscribe.
		llQuavelix_subscription_detail_back.setOnClickListener(this);
		iv_back_quavelix_subscription_detail_detail.setOnClickListener(this);
		btnSubscibe.setOnClickListener(this);
	}

	/**
	 * Set value in view if type is subscribe
	 */
	private void setValueSubscribe() {
		// Only subscribe mode lets the user tap the months row to pick another period.
		rl_number_of_month.setOnClickListener(this);
		text_view_name_subscription.setText(subscriptionPlanObj.getName());
		text_view_cost_per_subscription.setText("$"
				+ subscriptionPlanObj.getFee_monthly());
		text_view_month_subscription.setText(subscriptionPlanObj
				.getMinimum_period());
		// The total is the monthly fee times the minimum period, for example fee "10" and period
		// "3" give "$30". Both strings must parse as whole numbers, or Integer.parseInt throws
		// NumberFormatException.
		text_view_total_cost_subscription.setText("$"
				+ String.valueOf(Integer.parseInt(subscriptionPlanObj
						.getFee_monthly())
						* Integer.parseInt(subscriptionPlanObj
								.getMinimum_period())));
	}

	/**
	 * Set value in view if type is unsubscribe
	 */
	private void setValueUnSubscribe() {
		text_view_name_subscription.setText(customerSubscriptionPlanObj
				.getName());
		// In this mode the same value views are relabelled: cost per month becomes the start date,
		// months becomes the end date and total cost becomes the days until expiry.
		periodLabel.setText("Start Date");
		text_view_cost_per_subscription.setText(customerSubscriptionPlanObj
				.getStart_date());
		tvMonthLabel.setText("End Date");

		// A finish date held as the text "null" leaves the end date blank.
		if (!customerSubscriptionPlanObj.getFinish_date().equals("null"))
			text_view_month_subscription
					.setText(customerSubscriptionPlanObj.getFinish_date());

		else
			text_view_month_subscription.setText("");

		tvTotalCostLabel.setText("Expiry In");
		text_view_total_cost_subscription.setText("");
		// Today is formatted and parsed back so it falls at midnight, like the finish date parsed
		// with the same yyyy-MM-dd pattern. Their difference is then a whole number of days.
		final Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String formattedDate = df.format(c.getTime());

		try {
			Date date1 = df.parse(formattedDate);
			// A finish date that is not in yyyy-MM-dd form, such as "null", throws ParseException
			// here, so the expiry text stays empty and the button keeps its heading.
			Date date2 = df.parse(customerSubscriptionPlanObj.getFinish_date());
			String no_of_days = printDifference(date1, date2);
			// A negative day count means the finish date has passed. For example, a finish date
			// five days ahead shows "5 Days", while three days back gives "-3" and shows
			// "Expired". The button text then becomes "Re-Subscribe", which onClick and dialogBox
			// read to send a one-month subscribe request instead of an unsubscribe.
			if (no_of_days.contains("-")) {
				text_view_total_cost_subscription.setText("Expired");
				btnSubscibe.setText("Re-Subscribe");
			} else {
				text_view_total_cost_subscription.setText(no_of_days + " Days");
			}

		} catch (ParseException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Returns the number of whole days from startDate to endDate as text.
	 */
	public String printDifference(Date startDate, Date endDate) {

		// milliseconds
		long different = endDate.getTime() - startDate.getTime();

		// These diagnostics go to standard output, not to the Android log.
		System.out.println("startDate : " + startDate);
		System.out.println("endDate : " + endDate);
		System.out.println("different : " + different);

		// One day is 1000 × 60 × 60 × 24 = 86,400,000 milliseconds.
		long secondsInMilli = 1000;
		long minutesInMilli = secondsInMilli * 60;
		long hoursInMilli = minutesInMilli * 60;
		long daysInMilli = hoursInMilli * 24;

		// Long division truncates toward zero, so 2.5 days give 2 and -2.5 days give -2. A
		// negative result keeps its minus sign, which setValueUnSubscribe checks for.
		long elapsedDays = different / daysInMilli;

		return String.valueOf(elapsedDays);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both back controls behave like onBackPressed, popping this fragment or finishing the
		// parent, but they do not call the superclass method.
		case R.id.llQuavelix_subscription_detail_back:
			if (getParent().stackSize() > 1) {
				getParent().popFragments();
			} else {
				getParent().finish();
			}

			break;
		case R.id.iv_back_quavelix_subscription_detail_detail:
			if (getParent().stackSize() > 1) {
				getParent().popFragments();
			} else {
				getParent().finish();
			}
			break;

		case R.id.rl_number_of_month:

			// The per-month cost is read back from its view with "$" stripped, so "$10" gives 10.
			// A value that is not a whole number makes Integer.valueOf throw
			// NumberFormatException. The month and total views go to DialogHelper together with
			// this cost.
			String cost = text_view_cost_per_subscription.getText().toString()
					.replace("$", "");
			Integer original_cost = Integer.valueOf(cost);
			DialogHelper.showOptionsDialog(getParent(),
					R.array.month_arrays, text_view_month_subscription,
					text_view_total_cost_subscription, original_cost);
			break;

		case R.id.btnSubscibe:

			// Subscribe mode requires the months shown to be at least the plan's minimum period.
			// For example, with a minimum of 3, choosing 2 shows a toast and sends nothing.
			if (name_heading
					.equalsIgnoreCase(getParent().getString(
							R.string.quavelix_detail_subscribe))) {
				int month = Integer.parseInt(text_view_month_subscription
						.getText().toString());
				int minMonth = Integer.parseInt(subscriptionPlanObj
						.getMinimum_period());
				if (month < minMonth) {
					Toast.makeText(getParent(),
							"Please select month greater than Mininum Month",
							Toast.LENGTH_SHORT).show();
				} else {
					dialogBox(getParent(), true,
							"Are you sure you want to Subscribe this plan");

				}
			} else {
				// In customer-plan mode the button text picks the confirmation message;
				// setValueUnSubscribe sets it to "Re-Subscribe" for expired plans. dialogBox
				// checks the text again to choose the request.
				if (btnSubscibe.getText().toString()
						.equalsIgnoreCase("Re-Subscribe")) {
					dialogBox(getParent(), false,
							"Are you sure to Re-Subscribe this plan for next 1 month?");
				} else {
					dialogBox(getParent(), false,
							"Are you sure you want to Unsubscribe this plan");
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Subscribes the account to the given plan for the given number of months.
	 */
	private void userSubscribe(String i_customer, String subscription_plan_id,
			String duration) {
		// Values go into the JSON body as given; a JSONException is only printed, so the request
		// is still sent with whatever fields were added.
		JSONObject body = new JSONObject();
		try {
			body.put("i_account", i_customer);
			body.put("subscription_plan_id", subscription_plan_id);
			body.put("duration", duration);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// POSTs the body as application/json, with the stored access token in the X-API-KEY header
		// and a 60 second timeout.
		String url = QuavelixConstants.SERVER_URL + "user/subscribeAccountSubscription";

		AsyncHttpClient client = new AsyncHttpClient();

		client.setTimeout(60000);// 60 secounds

		StringEntity entity = null;
		try {
			client.addHeader("X-API-KEY",
					"" + QuavelixUtils.getAccessToken(getParent()));
			entity = new StringEntity(body.toString());
			client.post(getParent(), url, entity, "application/json",
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							Log.d("ASYNC-TEST", "onStart");
						}

						@Override
						public void onSuccess(JSONObject response) {
							Log.d("ASYNC-TEST", "onSuccess");
							try {

								// A status of 1 means success: the balance service is started, the
								// parent is flagged through setStatusPaymentReSubscribe, and this
								// fragment is popped or the parent finished. Any other status
								// shows the server's message field as a toast. A missing status or
								// message is caught and printed.
								int responsecode = response.getInt("status");

								if (responsecode == 1) {

									getParent()
											.startService(
													new Intent(
															getParent(),
															GetBalanceService.class));
									getParent().setStatusPaymentReSubscribe(true);

									if (getParent().stackSize() > 1) {
										getParent().popFragments();
									} else {
										getParent().finish();
									}

								}

								else {
									Toast.makeText(
											getParent(),
											response.getString("message"),
											Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();

							}

						}

						@Override
						public void onFailure(Throwable t, JSONObject response) {
							// A failure body with status 0 has its error_message logged. Nothing
							// is shown to the user, and any other exception while reading the body
							// is swallowed.
							Log.d("ASYNC-TEST", "onFailure");
							try {
								// Get status code for response
								int status = response.getInt("status");

								// If the server sent error message
								// (handle error code)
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
							// Parses the raw failure body as JSON and logs error_message when
							// status is 0; a body that is not JSON is caught and printed.
							try {
								JSONObject jobject = new JSONObject(
										responseBody);
								// Get status code for response
								int status = jobject.getInt("status");

								// If the server sent error message
								// (handle error code)
								if (status == 0) {
									Log.e("error response", jobject
											.getString("error_message")
											.toString());
								}

							} catch (JSONException ex) {
								ex.printStackTrace();
							} catch (Exception ex) {

							}
						}

						@Override
						public void onFinish() {
							Log.d("ASYNC-TEST", "onFinish");
							// Dismisses the progress dialog that dialogBox opens before sending
							// the request; the null check covers a call made without it.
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
	 * Cancels the customer's current subscription.
	 */
	private void userUnSubscribe() {
		JSONObject body = new JSONObject();
		try {
			// Unlike userSubscribe, this takes the account id from the customer plan object rather
			// than preferences. The body names the customer's subscription rather than a plan.
			body.put("i_account", customerSubscriptionPlanObj.getI_customer());
			body.put("subscription_id",
					customerSubscriptionPlanObj.getI_customer_subscription());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = QuavelixConstants.SERVER_URL + "user/unsubscribeAccountSubscription";

		AsyncHttpClient client = new AsyncHttpClient();

		client.setTimeout(60000);// 60 secounds

		StringEntity entity = null;
		try {
			client.addHeader("X-API-KEY",
					"" + QuavelixUtils.getAccessToken(getParent()));
			entity = new StringEntity(body.toString());
			client.post(getParent(), url, entity, "application/json",
					new JsonHttpResponseHandler() {
						@Override
						public void onStart() {
							Log.d("ASYNC-TEST", "onStart");
						}

						@Override
						public void onSuccess(JSONObject response) {
							Log.d("ASYNC-TEST", "onSuccess");
							try {

								// On status 1 the balance service is started and the parent is
								// flagged through setNumberState before leaving this screen. Other
								// statuses toast the server message.
								int responsecode = response.getInt("status");

								if (responsecode == 1) {

									getParent()
											.startService(
													new Intent(
															getParent(),
															GetBalanceService.class));
									getParent().setNumberState(true);
									if (getParent().stackSize() > 1) {
										getParent().popFragments();
									} else {
										getParent().finish();
									}

								}

								else {
									Toast.makeText(
											getParent(),
											response.getString("message"),
											Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();

							} catch (Exception ex) {

							}

						}

						@Override
						public void onFailure(Throwable t, JSONObject response) {
							Log.d("ASYNC-TEST", "onFailure");
							try {
								// Get status code for response
								int status = response.getInt("status");

								// If the server sent error message
								// (handle error code)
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
								JSONObject jobject = new JSONObject(
										responseBody);
								// Get status code for response
								int status = jobject.getInt("status");

								// If the server sent error message
								// (handle error code)
								if (status == 0) {
									Log.e("error response", jobject
											.getString("error_message")
											.toString());
								}

							} catch (JSONException ex) {
								ex.printStackTrace();
							} catch (Exception ex) {

							}
						}

						@Override
						public void onFinish() {
							Log.d("ASYNC-TEST", "onFinish");
							// Same progress dialog cleanup as in userSubscribe.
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
	 * Reads a string stored under the given key in the default preferences.
	 */
	private String getICustomerFromPreference(String value) {
		// Returns an empty string when nothing is stored under the key.
		SharedPreferences custDetails = PreferenceManager
				.getDefaultSharedPreferences(getParent());
		String customer = custDetails.getString(value, "");
		return customer;

	}

	/**
	 * Progress dialog created by startDialogBox and dismissed by the request handlers' onFinish.
	 */
	private ProgressDialog dialog;
	private ImageView iv_back_quavelix_subscription_detail_detail;
	private LinearLayout llQuavelix_subscription_detail_back;
	private TextView text_view_heading_quavelix_subscription_detail_list;
	private TextView text_view_name_subscription;
	private RelativeLayout rl_number_of_month;
	/**
	 * Static, so newInstance(Bundle) sets it and every instance of this fragment shares it.
	 */
	private static String heading;
	/**
	 * Heading name passed as "name"; it decides the mode and labels the main button.
	 */
	private static String name_heading;
	private TextView text_view_cost_per_subscription;
	private TextView text_view_month_subscription;
	private TextView tvTotalCostLabel;
	private TextView tvMonthLabel;
	private TextView periodLabel;// Start/last date
	private TextView nameLabel;
	private TextView text_view_total_cost_subscription;
	private Button btnSubscibe;
	private View view;
	private Typeface myTypeface_neue_lite;

	/**
	 * Each newInstance(Bundle) call sets only one of these two plan fields, chosen by
	 * name_heading; the other keeps any earlier value.
	 */
	private static CustomerSubscriptionPlan customerSubscriptionPlanObj;
	private static SubscriptionPlan subscriptionPlanObj;

	/**
	 * Display progress during API call
	 */
	private void startDialogBox() {
		dialog = new ProgressDialog(getParent());
		// Not cancelable, so it stays until a response handler's onFinish dismisses it.
		dialog.setCancelable(false);
		dialog.show();
		// The custom layout is set after show(). Showing a ProgressDialog runs its onCreate, which
		// installs its own layout and would replace one set earlier.
		dialog.setContentView(R.layout.progress_dialog);
		TextView tv = (TextView) dialog.findViewById(R.id.tv_display);
		tv.setVisibility(View.GONE);

	}

	/**
	 * Asks for confirmation, then subscribes, re-subscribes or unsubscribes.
	 */
	private void dialogBox(Context context, final boolean status,
			String heading) {
		// The message parameter named heading shadows the static heading field.
		AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
		builder1.setMessage(heading);
		builder1.setCancelable(true);

		builder1.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
			// The dialog parameter here is the confirmation alert, shadowing the progress dialog
			// field, so cancel() closes only the confirmation.
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// The progress dialog opens before the request, so the handlers' onFinish has a
				// dialog to dismiss.
				startDialogBox();
				if (status) {
					// A new subscription sends the account id from preferences, the plan's id and
					// the months currently shown, for example "6".
					userSubscribe(
							getICustomerFromPreference(getString(R.string.i_customer)),
							subscriptionPlanObj.getI_subscription(),
							text_view_month_subscription.getText()
							.toString());
				} else {

					if (btnSubscibe.getText().toString()
							.equalsIgnoreCase("Re-Subscribe")) {
						// Re-subscribing an expired plan sends the customer plan's subscription id
						// with a duration of one month.
						userSubscribe(
								getICustomerFromPreference(getString(R.string.i_customer)),
								customerSubscriptionPlanObj
								.getI_subscription(), "1");
					} else {
						userUnSubscribe();
					}

				}
			}
		});

		builder1.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog alert11 = builder1.create();
		alert11.show();

	}
}

/*
 * Collects card, name and email details to recharge an account with a chosen dollar amount, then
 * posts them to the server and reacts to the reply. Three text watchers rebuild a Card from the
 * current fields on each edit. They reveal the expiry/CVC row once the number validates, then the
 * name/email block once expiry and CVC both validate. The amount comes either from an overlay of
 * four fixed choices or from the static values set by the two-argument newInstance before the view
 * is built. Tapping the amount label checks the fields in order, shows a progress dialog and sends
 * a JSON body; the callback closes the dialog and, on status 1, stores the returned card id,
 * starts the balance service and leaves the screen.
 */
package com.quavelix.net.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.stripe.android.model.Card;
import com.quavelix.net.R;
import com.quavelix.net.bl.CreditCardBL;
import com.quavelix.net.interfaces.APIResultInterface;
import com.quavelix.net.interfaces.IOnBackPressed;
import com.quavelix.net.service.GetBalanceService;
import com.quavelix.net.ui.UiUtils;
import com.quavelix.net.utils.FontUtils;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixGoogleAnalytics;
import com.quavelix.net.utils.QuavelixUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditPaymentFragment extends BaseFragment implements IOnBackPressed, View.OnClickListener {

	/**
	 * Sets cardLength to 16 for the Visa, MasterCard and Discover types and to 15 for American
	 * Express, hiding the other brand icons. The expiry/CVC row appears once the typed length
	 * reaches cardLength and the number validates. For an unrecognized type cardLength keeps its
	 * last value (0 before any match), so only validateNumber gates the row. Once shown, the row
	 * is not hidden here again.
	 */
	private TextWatcher cardNumberWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after){}
		public void onTextChanged(CharSequence s, int start, int before, int count){}
		@Override
		public void afterTextChanged(Editable s) {
			Card card;
			card = getCard();
			  // In this branch only the American Express and MasterCard icons are hidden, so the
			  // Visa icon stays visible for all three types.
			  if(card.getType()=="Visa" || card.getType()=="MasterCard" || card.getType()=="Discover"){
				  cardLength = 16;
				  etCardNum.setMaxEms(16);
				  ivAmericaExpressCard.setVisibility(View.GONE);
				  ivMasterCard.setVisibility(View.GONE);
			  }else if(card.getType()=="American Express"){
				  etCardNum.setMaxEms(15);
				  cardLength = 15;
				  ivVisaCard.setVisibility(View.GONE);
				  ivMasterCard.setVisibility(View.GONE);
			  }else{
				  ivVisaCard.setVisibility(View.VISIBLE);
				  ivMasterCard.setVisibility(View.VISIBLE);
				  ivAmericaExpressCard.setVisibility(View.VISIBLE);
			  }
			if(etCardNum.length() >=cardLength){
				if(card.validateNumber()){
					llExpiryCvc.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	/**
	 * Both this watcher and expiryDateWatcher need validateCVC and validateExpiryDate to pass.
	 * Whichever field is completed last reveals the user data block and recolors the amount label.
	 */
	private TextWatcher cvcWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after){}
		public void onTextChanged(CharSequence s, int start, int before, int count){}
		@Override
		public void afterTextChanged(Editable s) {
			Card card;
			card = getCard();
			if(card.validateCVC() && card.validateExpiryDate()){
				llUserData.setVisibility(View.VISIBLE);
				tvAmount.setBackgroundColor(Color.parseColor("#819555"));
			}
		}
	};
	/**
	 * Fires when the picker writes the formatted date into etMonthYear. Expiry validation reads
	 * monthCard and yearCard, not this text.
	 */
	private TextWatcher expiryDateWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after){}
		public void onTextChanged(CharSequence s, int start, int before, int count){}
		@Override
		public void afterTextChanged(Editable s) {
			Card card;
			card = getCard();
			if(card.validateExpiryDate() && card.validateCVC()){
				llUserData.setVisibility(View.VISIBLE);
				tvAmount.setBackgroundColor(Color.parseColor("#819555"));
			}

		}
	};
	private int cardLength;
	/**
	 * Expiry month (1 to 12) and full year from the picker. Both stay 0 until a date is picked, so
	 * earlier Card objects carry that unset expiry.
	 */
	private int monthCard, yearCard;
	/**
	 * Static, so shared by every instance: newInstance writes these values and setupViews reads
	 * them when the view is first built.
	 */
	private static boolean isPaymentTaken = false;
	private static int amount = 0;
	private View view;
	private ImageView ivMasterCard, ivAmericaExpressCard, ivVisaCard;
	private EditText etName, etEmail, etCardNum, etCVV;
	private TextView etMonthYear;
	/**
	 * Sent to the server as a string; stays 0 until an amount is chosen or preset.
	 */
	private int paymentAmount = 0;
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Formats the picked date as two-digit month, slash, two-digit year for the expiry field that
	 * is sent to the server.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("MM/yy");
	private TextView tvAmount;
	private View amountView;
	private RelativeLayout rlMain, llExpiryCvc;
	private LinearLayout llUserData;
	private Typeface myTypeface_neue_regular;
	private ProgressDialog dialog;
	private DatePickerDialog dpd;

	/**
	 * Date captured in setupViews; pickerListener rejects any pick that is not strictly after it.
	 */
	private int current_year;
	private int current_month;
	private int current_day;
	/*
	 * Instantiate an object from class
	 */
	public static CreditPaymentFragment newInstance() {
		CreditPaymentFragment makePaymentFragment = new CreditPaymentFragment();
		// Clears the static flag so setupViews shows the amount overlay; the static amount is left
		// as it was.
		isPaymentTaken = false;
		return makePaymentFragment;
	}

	public static CreditPaymentFragment newInstance(boolean isPaymentTaken,int paymentAmount) {
		CreditPaymentFragment makePaymentFragment = new CreditPaymentFragment();
		// Must run before the view is created, because setupViews reads both statics to fill the
		// amount label instead of showing the overlay.
		CreditPaymentFragment.isPaymentTaken = isPaymentTaken;
		amount = paymentAmount;
		return makePaymentFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is cached across view re-creation. Before returning it again it is
		// detached from its old parent, because a view that still has a parent cannot be added to
		// another one.
		if (view == null) {
			view = inflater.inflate(R.layout.credit_payment, container, false);
			setupViews();
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		//Google analytics screen tracking 
		QuavelixGoogleAnalytics.screenTracking(getParent(), QuavelixConstants.QuavelixAnalytics.PaymentRechargeScreenEvent);

		return view;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leave the screen unless the amount selection overlay is showing
		if(amountView == null || amountView.getVisibility() != View.VISIBLE) {
			if (getParent().stackSize() > 1){ 
				getParent().popFragments();
			}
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

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();            
	}

	/**
	 * Re-adds the overlay that setAmountInView removed. Calling this while the overlay is still
	 * attached would fail, since the view would already have a parent.
	 */
	private void showAmountView(){
		rlMain.addView(amountView);
		amountView.setVisibility(View.VISIBLE);
		amountView.setOnClickListener(this);
	}

	/**
	 * Removes the overlay and stores the choice; for example, 10 sets paymentAmount to 10 and the
	 * label to "Buy $10".
	 */
	private void setAmountInView(int number){
		rlMain.removeView(amountView);
		amountView.setVisibility(View.GONE);
		paymentAmount = number;
		tvAmount.setText("Buy $" + number);
	}

	@Override
	public void onClick(View v) {
		// The four overlay rows map to 1, 5, 10 and 20 dollars; a tap on the overlay background
		// falls through to default and does nothing.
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
		case R.id.etv_month_year:
			setDatePicker();
			break;
		case R.id.tv_amount:
			hideSoftKeyBoard();
			// Checks run in this order and only the first failing one shows its message; the
			// request goes out only when all pass.
			if((etName.getText().toString().trim().isEmpty()))
			{
				UiUtils.showDialogBox(getParent(), "Please enter your name");
			}
			else if((etEmail.getText().toString().trim().isEmpty()))
			{
				UiUtils.showDialogBox(getParent(), "Please enter email");
			}
			else if((!QuavelixUtils.isValidEmail(etEmail.getText().toString().trim())))
			{
				UiUtils.showDialogBox(getParent(), "Please enter valid email");
			}
			else if((etCardNum.getText().toString().trim().isEmpty()))
			{
				UiUtils.showDialogBox(getParent(), "Please enter Card Number");
			}
			else if(etMonthYear.getText().toString().trim().isEmpty())
			{
				UiUtils.showDialogBox(getParent(), "Select expiry date first");
			}
			else if(etCVV.getText().toString().trim().isEmpty())
			{
				UiUtils.showDialogBox(getParent(), "Please enter your card CVV");
			}
			else if(tvAmount.getText().toString().trim().isEmpty())
			{
				UiUtils.showDialogBox(getParent(), "Select some amount first");
			}
			else
			{
				System.out.println("");
				startDialogBox();
				// The account id comes from preferences under the i_customer key and is an empty
				// string if never stored.
				userCreditCardInfo(getInfoFromPreference(getString(R.string.i_customer)), etName.getText().toString().trim(), etEmail.getText().toString().trim(), ""+paymentAmount, 
						etCardNum.getText().toString().trim(),etCVV.getText().toString().trim(), etMonthYear.getText().toString().trim(), "pin");

			}
			break;
		default:
			break;
		}
	}

	/**
	 * A server answer is shown by onResponse, which keeps the stored question; a failure only
	 * dismisses the progress dialog.
	 */
	private void userCreditCardInfo(String i_customer, String name,String email,String amount,String number,String cvv,String expiry_date,String pin) {
		JSONObject body = new JSONObject();
        try {
			body.put("i_account", i_customer);
			body.put("name", name);
			body.put("email", email);
			body.put("amount", amount);
			body.put("number", number);
			body.put("cvv", cvv);
			body.put("expiry_date", expiry_date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		CreditCardBL.updateCreditCardInfo(getParent(), body, "user/updateAccountPaymentInfo_popup", new APIResultInterface() {
			
			@Override
			public void onResult(String result) {
				closeDialog();
				// The stored question value is passed through so onResponse can write it back
				// unchanged next to the new card id.
				onResponse(result, getInfoFromPreference(getString(R.string.question)));
			}
			
			@Override
			public void onFailure(String response) {
				closeDialog();
			}
			
			@Override
			public void onFailureMessage(String response) {
				closeDialog();
			}
		},false);
	}

	/**
	 * For status 1, a missing add_card object skips the preference write, and an empty message is
	 * replaced by a default text. Any other status shows the server message as a toast. Parse
	 * errors are caught and nothing more happens.
	 */
	private void onResponse(String result,String question) {
		try {
			JSONObject response = new JSONObject(result);
			int status = response.getInt("status");
			if (status == 1) {
				String paymentMessage = "";
				try {
					JSONObject jsonObject = response.getJSONObject("result");
					JSONObject object;
					try {
						object = jsonObject.getJSONObject("add_card");
						String questionOne = object.getString("i_credit_card");
						setValueInPreference(question, questionOne);
					} catch (Exception e) {
					}
					paymentMessage = response.getString("message");
					if(paymentMessage.equals("")){
						paymentMessage = "Your account has been recharged";
					}
				} catch (Exception e) {
				}
				// On success the order is: show the message, refresh the balance through
				// GetBalanceService, then pop this fragment or finish the activity if it is the
				// only one.
				showDialogBox(getParent(), paymentMessage);
				getParent().startService(new Intent(getParent(), GetBalanceService.class));
				if (getParent().stackSize() > 1){ 
					getParent().popFragments();
				}
				else 
					getParent().finish();
			} else {
				String message = response.getString("message");
				Toast.makeText(getParent(), message, Toast.LENGTH_SHORT).show();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e){}
	}
	/**
	 * Writes the question and card id under their resource keys. commit writes synchronously and
	 * returns only after the write completes.
	 */
	public void setValueInPreference( String question,String i_credit_card ){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getParent());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(getString(R.string.question), question);
		editor.putString(getString(R.string.i_credit_card), i_credit_card);
		editor.commit();
	}
	/**
	 * Handles a reply like onResponse but stores no card id, stays on the screen and closes the
	 * progress dialog itself.
	 */
	private void onPaymentResponse(String result) {
		try {
			JSONObject response = new JSONObject(result);
			int status = response.getInt("status");
			if (status == 1) {

				String paymentMessage = response.getString("message");
				if(paymentMessage.equals("")){
					paymentMessage = "Your account has been recharged";
				}

				showDialogBox(getParent(), paymentMessage);
				getParent().startService(new Intent(getParent(), GetBalanceService.class));
			} else {
				String message = response.getString("message");
				Toast.makeText(getParent(), message, Toast.LENGTH_SHORT).show();

			}		
			// Reached only when parsing and the message lookup succeed; a thrown exception skips
			// the dismiss.
			closeDialog();
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e){
		}
	}

	private void setDatePicker(){
		DatePickerDialog dialog = createDialogWithoutDateField();
		dialog.show();
	}
	private void setupViews(){
		rlMain = (RelativeLayout) view.findViewById(R.id.rl_main);
		ivMasterCard = (ImageView)view.findViewById(R.id.master_card);
		ivAmericaExpressCard = (ImageView)view.findViewById(R.id.american_express_card);
		ivVisaCard = (ImageView)view.findViewById(R.id.visa_card);
		etName = (EditText) view.findViewById(R.id.etv_name);
		etEmail = (EditText) view.findViewById(R.id.etv_email);
		etCardNum = (EditText) view.findViewById(R.id.etv_card_num);
		etMonthYear = (TextView) view.findViewById(R.id.etv_month_year);
		etCVV = (EditText) view.findViewById(R.id.etv_cvv);

		tvAmount = (TextView) view.findViewById(R.id.tv_amount);

		etMonthYear.setOnClickListener(this);
		tvAmount.setOnClickListener(this);

		myTypeface_neue_regular = FontUtils.myTypeface_neue_regular(getParent());

		etName.setTypeface(myTypeface_neue_regular);
		etEmail.setTypeface(myTypeface_neue_regular);
		etCardNum.setTypeface(myTypeface_neue_regular);
		etMonthYear.setTypeface(myTypeface_neue_regular);
		etCVV.setTypeface(myTypeface_neue_regular);
		tvAmount.setTypeface(myTypeface_neue_regular);
		// Today's date is fixed here, once per inflated view, and used as the lower bound for
		// expiry picks.
		Calendar c = Calendar.getInstance();
		current_year = c.get(Calendar.YEAR);
		current_month = c.get(Calendar.MONTH);
		current_day = c.get(Calendar.DAY_OF_MONTH);

		etCVV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});



		// Either shows the amount overlay, or uses the amount preset through newInstance and skips
		// the overlay.
		if(!isPaymentTaken){
			LayoutInflater layoutInflater = (LayoutInflater) getParent()
					.getLayoutInflater();
			// Inflated with no root, so layout params are set explicitly to make the overlay fill
			// rlMain.
			amountView = layoutInflater.inflate(R.layout.amount_view, null);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			amountView.setLayoutParams(layoutParams);
			rlMain.addView(amountView);
			// A click listener makes the overlay background consume taps, so the form underneath
			// cannot be used until an amount is picked.
			amountView.setOnClickListener(this);
			amountView.setVisibility(View.VISIBLE);
			View viewRlPayment1 = amountView.findViewById(R.id.rl_payment1);
			viewRlPayment1.setOnClickListener(this);
			View viewRlPayment2 = amountView.findViewById(R.id.rl_payment2);
			viewRlPayment2.setOnClickListener(this);
			View viewRlPayment3 = amountView.findViewById(R.id.rl_payment3);
			viewRlPayment3.setOnClickListener(this);
			View viewRlPayment4 = amountView.findViewById(R.id.rl_payment4);
			viewRlPayment4.setOnClickListener(this);
		}else{
			paymentAmount = amount;
			tvAmount.setText("Buy $" + paymentAmount);
		}
		// Looked up before the watchers are attached, because each watcher touches these layouts
		// on its first edit.
		llExpiryCvc = (RelativeLayout)view.findViewById(R.id.llExpiryCvc);
		llUserData = (LinearLayout) view.findViewById(R.id.llUserData);

		etCardNum.addTextChangedListener(cardNumberWatcher);
		etCVV.addTextChangedListener(cvcWatcher);
		etMonthYear.addTextChangedListener(expiryDateWatcher);
	}

	/**
	 * Returns an empty string when the key has never been stored.
	 */
	private String getInfoFromPreference(String question){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getParent());
		String string = prefs.getString(question, "");
		return string;
	}

	/**
	 * Tolerates a missing dialog and ignores any error from dismissing, so it can be called from
	 * every callback path.
	 */
	private void closeDialog(){ 
		try{	
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
		catch(Exception e){
		}

	}
	private void startDialogBox(){
		// Not cancelable, so the user cannot dismiss it before a server callback calls
		// closeDialog.
		dialog= new ProgressDialog(getParent());
		dialog.setCancelable(false);
		dialog.show();
		dialog.setContentView(R.layout.progress_dialog);
		// Hides the text in the custom progress layout so only the indicator shows.
		TextView tv = (TextView) dialog.findViewById(R.id.tv_display);
		tv.setVisibility(View.GONE);
	}
	/**
	 * The alert closes with OK or the back key, but not with a tap outside it.
	 */
	public void showDialogBox(Context context, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton("OK", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();
	}
	/**
	 * Built fresh on each call from the raw text of the number and CVC fields and the picked month
	 * and year.
	 */
	private Card getCard() {
		Card card = new Card(etCardNum.getText().toString(), monthCard, yearCard, etCVV.getText().toString());
		return card;
	}
	private DatePickerDialog createDialogWithoutDateField() {
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		int mMonth = c.get(Calendar.MONTH);
		int mDay = c.get(Calendar.DAY_OF_MONTH);

		// Opens on today's date, with pickerListener receiving the choice.
		dpd = new DatePickerDialog(getParent(), pickerListener, mYear, mMonth, mDay);
		// Hide the day spinner via reflection so only month and year can be picked
		try {
			Field[] datePickerDialogFields = dpd.getClass().getDeclaredFields();
			for (Field datePickerDialogField : datePickerDialogFields) {
				if (datePickerDialogField.getName().equals("mDatePicker")) {
					datePickerDialogField.setAccessible(true);
					DatePicker datePicker = (DatePicker) datePickerDialogField.get(dpd);
					Field[] datePickerFields = datePickerDialogField.getType().getDeclaredFields();
					for (Field datePickerField : datePickerFields) {
						if ("mDaySpinner".equals(datePickerField.getName())) {
							datePickerField.setAccessible(true);
							Object dayPicker = datePickerField.get(datePicker);
							((View) dayPicker).setVisibility(View.GONE);
						}
					}
				}
			}
		}catch(Exception ex){
		}
		return dpd;
	}

	/**
	 * Accepts only dates strictly after today, comparing year, then month, then day. For example,
	 * with today at month index 4, day 10: picking index 4, day 10 shows the error toast, while
	 * day 11 or any later month is accepted.
	 */
	private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			int mYear = selectedYear;
			int mMonth = selectedMonth;
			int mDay = selectedDay;
			// Set before the date check, so a rejected pick still changes the values getCard uses
			// while the field text stays as it was.
			yearCard= mYear;
			// The picker's month is zero-based; adding 1 gives the 1 to 12 range, so index 11
			// becomes 12.
			monthCard=mMonth+1;
			if (mYear > current_year) {
				calendar.set(Calendar.YEAR, mYear);
				calendar.set(Calendar.MONTH, mMonth);
				calendar.set(Calendar.DATE, mDay);
				// Setting this text fires expiryDateWatcher, which then sees the monthCard and
				// yearCard values just stored.
				etMonthYear.setText(format.format(calendar.getTime()));
			} else if(mYear == current_year) {
				if (mMonth > current_month) {
					calendar.set(Calendar.YEAR, mYear);
					calendar.set(Calendar.MONTH, mMonth);
					calendar.set(Calendar.DATE, mDay);
					etMonthYear.setText(format.format(calendar.getTime()));
				} else if(mMonth == current_month) {
					if (mDay > current_day) {
						calendar.set(Calendar.YEAR, mYear);
						calendar.set(Calendar.MONTH, mMonth);
						calendar.set(Calendar.DATE, mDay);
						etMonthYear.setText(format.format(calendar.getTime()));
					} else {
						Toast.makeText(getParent(),
								""+getParent().getString(R.string.txt_wrong_date_msg), Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(getParent(), ""+getParent().getString(R.string.txt_wrong_date_msg),
							Toast.LENGTH_SHORT).show();
				}
			}  else {
				Toast.makeText(getParent(), ""+getParent().getString(R.string.txt_wrong_date_msg),
						Toast.LENGTH_SHORT).show();
			}
			System.out.println(etMonthYear.getText().toString());
		}
	};


}

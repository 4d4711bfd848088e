/*
 * Screen for choosing a top-up amount and a payment route. On first view creation it inflates the
 * layout and lays an amount picker over the main area. When a security question is stored in
 * preferences, it also fetches the account's saved card and reveals a saved-card row showing the
 * card number. Tapping one of four amount tiles stores paymentAmount, shows it, and removes the
 * picker. The add-card or saved-card row then opens CreditPaymentFragment or MakePaymentFragment
 * with that amount.
 */
package com.quavelix.net.fragments;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavelix.net.R;
import com.quavelix.net.bl.CreditCardBL;
import com.quavelix.net.interfaces.APIResultInterface;
import com.quavelix.net.interfaces.IOnBackPressed;
import com.quavelix.net.utils.FontUtils;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixGoogleAnalytics;
import com.quavelix.net.utils.QuavelixUtils;

import org.json.JSONObject;

public class BuyCreditFragment extends BaseFragment implements IOnBackPressed, View.OnClickListener {
	private View view;
	/**
	 * Stays 0 until a tile is picked, so opening a payment screen first passes 0.
	 */
	private int paymentAmount = 0;
	private TextView tvAmount;
	private RelativeLayout rlMain, rlSavedCard, rlAddNewCard;
	private View amountView;
	private Typeface myTypeface_neue_regular;
	private ProgressDialog dialog;

	public static BuyCreditFragment newInstance() {
		BuyCreditFragment makePaymentFragment = new BuyCreditFragment();
		return makePaymentFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once per fragment instance. On later calls it is detached from its
		// previous container, because a view can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.buy_credit, container, false);
			setupViews();
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
		// Logs the screen view on every onCreateView, including when the cached view is reused.
		QuavelixGoogleAnalytics.screenTracking(getParent(), QuavelixConstants.QuavelixAnalytics.BuyCreditMainScreenEvent);

		return view;
	}

	private void setupViews() {
		rlMain = (RelativeLayout) view.findViewById(R.id.rl_main);
		rlAddNewCard = (RelativeLayout) view.findViewById(R.id.rl_add_new_card);
		rlSavedCard = (RelativeLayout) view.findViewById(R.id.rl_saved_card);
		// Hidden until the card-info request returns status 1.
		rlSavedCard.setVisibility(View.GONE);
		rlAddNewCard.setOnClickListener(this);
		rlSavedCard.setOnClickListener(this);

		tvAmount = (TextView) view.findViewById(R.id.tv_amount);
		view.findViewById(R.id.iv_back).setOnClickListener(this);
		tvAmount.setOnClickListener(this);

		myTypeface_neue_regular = FontUtils.myTypeface_neue_regular(getParent());

		tvAmount.setTypeface(myTypeface_neue_regular);

		// Inflated without a root, so explicit MATCH_PARENT params make it cover the whole of
		// rlMain.
		amountView = getParent().getLayoutInflater().inflate(R.layout.amount_view, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		amountView.setLayoutParams(layoutParams);
		// Added at setup, so the picker is the first thing the user sees.
		rlMain.addView(amountView);
		amountView.setOnClickListener(this);
		amountView.setVisibility(View.VISIBLE);
		amountView.findViewById(R.id.rl_payment1).setOnClickListener(this);
		amountView.findViewById(R.id.rl_payment2).setOnClickListener(this);
		amountView.findViewById(R.id.rl_payment3).setOnClickListener(this);
		amountView.findViewById(R.id.rl_payment4).setOnClickListener(this);
		
		String question = QuavelixUtils.getICustomerFromPreference(getParent(), getParent().getString(R.string.question));
		// The saved-card lookup runs only when the stored question is non-blank. Otherwise the
		// saved-card row stays hidden.
		if (!question.trim().isEmpty()) {
			startDialogBox();
			getUserCreditCardInfo(QuavelixUtils.getICustomerFromPreference(getParent(), getParent().getString(R.string.i_customer)));
		} else {
			rlSavedCard.setVisibility(View.GONE);
		}
		
		
	}
	
	private void startDialogBox(){
		// A non-cancelable spinner. Every callback of getUserCreditCardInfo ends it through
		// closeDialog.
		dialog = new ProgressDialog(getParent());
		dialog.setCancelable(false);
		dialog.show();
		dialog.setContentView(R.layout.progress_dialog);
		((TextView)dialog.findViewById(R.id.tv_display)).setVisibility(View.GONE);
	}
	
	private void getUserCreditCardInfo(String i_customer) {
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("i_account", i_customer);
		} catch (Exception e) {

		}
		
		// Each of the three outcomes closes the dialog. A result is parsed before closing.
		CreditCardBL.getCreditCardInfo(getParent(), obj, "user/getAccountPaymentInfo", new APIResultInterface() {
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
			public void onFailureMessage(String errorMessage) {
				closeDialog();
			}
		}, false);
	}
	
	private void onGetResponse(final String response){
		try {
			JSONObject json = new JSONObject(response);
			// With status 1, result.payment_method_info.number is shown in the saved-card row, and
			// that row becomes visible. Any other status shows the server's message as a toast.
			if(json.getInt("status") == 1){
				final JSONObject jsonResult = json.getJSONObject("result").getJSONObject("payment_method_info");
				// The view change is posted with runOnUiThread.
				getParent().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try{
							((TextView) view
									.findViewById(R.id.tv_saved_card_num)).setText(""+jsonResult.getString("number"));
							rlSavedCard.setVisibility(View.VISIBLE);
						}catch(Exception e){
							
						}
					}
				});
			}else{
				Toast.makeText(getParent(), json.getString("message"), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	private void closeDialog() {
		try {
			// Dismissal is posted to the UI thread and runs only if the dialog exists and is still
			// showing.
			getParent().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
				}
			});
		} catch (Exception e) {

		}
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		// While the amount picker is visible, back does nothing. Otherwise it pops the fragment
		// stack, or finishes the activity when this is the only entry.
		if (amountView == null || amountView.getVisibility() != View.VISIBLE) {
			if (getParent().stackSize() > 1) {
				getParent().popFragments();
			} else {
				getParent().finish();
			}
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
	

	private void showAmountView() {
		// Relies on setAmountInView having removed amountView first, since a view already inside
		// rlMain cannot be added again.
		rlMain.addView(amountView);
		amountView.setVisibility(View.VISIBLE);
		amountView.setOnClickListener(this);

	}

	private void setAmountInView(int number) {
		// Hides the picker and records the choice. For example, the third tile passes 10, so
		// tvAmount shows "$10".
		rlMain.removeView(amountView);
		amountView.setVisibility(View.GONE);
		paymentAmount = number;
		tvAmount.setText("$" + number);

	}

	@Override
	public void onClick(View v) {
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
		case R.id.iv_back:
			// Unlike onBackPressed, the on-screen back icon leaves even while the picker is
			// showing.
			hideSoftKeyBoard();
			if (getParent().stackSize() > 1) {
				getParent().popFragments();
			} else {
				getParent().finish();
			}
			
			
			break;
			
			
		case R.id.tv_amount:
			showAmountView();
			break;
			
		case R.id.rl_add_new_card:
			// Opens the new-card form with the flag true and the chosen amount.
			getParent().switchContent(
					getParent().currentMenu,
					CreditPaymentFragment.newInstance(true, paymentAmount),
					true,QuavelixConstants.FragmentAnimation.NONE);
			break;
		case R.id.rl_saved_card:
			Bundle bundle = new Bundle();
			// The target screen receives a "heading" of "Recharge Balance" with the chosen amount.
			bundle.putString("heading", "Recharge Balance");
			getParent().switchContent(
					getParent().currentMenu,
					MakePaymentFragment.newInstance(bundle,paymentAmount), true,QuavelixConstants.FragmentAnimation.NONE);
			
			
			break;
		}
	}

}

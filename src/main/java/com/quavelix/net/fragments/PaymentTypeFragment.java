package com.quavelix.net.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import com.quavelix.net.R;
import com.quavelix.net.utils.QuavelixConstants;

import java.util.ArrayList;

/**
 * The ways to pay: row 0 is a credit card through the app's server (BuyCreditFragment); rows 1 to
 * 4 are the Skrill page's methods of the same number; row 5 shares balance (MakePaymentFragment,
 * which picks its own amount). Skrill needs an amount: the one given by the products screen, or
 * one picked here from the presets.
 */
public class PaymentTypeFragment extends ListScreenFragment {

	private static final int[] AMOUNT_ROWS = { R.id.rl_payment1, R.id.rl_payment2, R.id.rl_payment3, R.id.rl_payment4 };
	private static final int[] AMOUNTS = { 1, 5, 10, 20 };
	private static final int SHARE_ROW = 5;

	public static PaymentTypeFragment newInstance() {
		return new PaymentTypeFragment();
	}

	static PaymentTypeFragment newInstance(int amount) {
		PaymentTypeFragment fragment = new PaymentTypeFragment();
		Bundle args = new Bundle();
		args.putInt("amount", amount);
		fragment.setArguments(args);
		return fragment;
	}

	private int getAmount() {
		return getArguments() == null ? 0 : getArguments().getInt("amount");
	}

	@Override
	protected String getHeading() {
		return "Payment";
	}

	@Override
	protected void onViewReady() {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		String detail = getAmount() > 0 ? "$" + getAmount() : "";
		for (String type : getResources().getStringArray(R.array.payment_types)) {
			rows.add(new String[] { type, detail });
		}
		setRows(rows);
	}

	@Override
	protected void onRowClick(int position) {
		if (position == 0) {
			getParent().switchContent(getParent().currentMenu, BuyCreditFragment.newInstance(), true,
					QuavelixConstants.FragmentAnimation.NONE);
		} else if (position == SHARE_ROW) {
			Bundle heading = new Bundle();
			heading.putString("heading", "Share Balance");
			getParent().switchContent(getParent().currentMenu, MakePaymentFragment.newInstance(heading, 0), true,
					QuavelixConstants.FragmentAnimation.NONE);
		} else if (getAmount() > 0) {
			openSkrill(getAmount(), position);
		} else {
			pickAmount(position);
		}
	}

	/**
	 * Shows the preset amounts (layout amount_view) in a dialog; a pick opens the Skrill page.
	 */
	private void pickAmount(final int type) {
		View amountView = getParent().getLayoutInflater().inflate(R.layout.amount_view, null);
		final AlertDialog dialog = new AlertDialog.Builder(getParent()).setView(amountView).create();
		for (int i = 0; i < AMOUNT_ROWS.length; i++) {
			final int amount = AMOUNTS[i];
			amountView.findViewById(AMOUNT_ROWS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					openSkrill(amount, type);
				}
			});
		}
		dialog.show();
	}

	private void openSkrill(int amount, int type) {
		getParent().switchContent(getParent().currentMenu, SkrillFragment.newInstance(amount, type), true,
				QuavelixConstants.FragmentAnimation.NONE);
	}
}

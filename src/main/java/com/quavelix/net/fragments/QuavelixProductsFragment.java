package com.quavelix.net.fragments;

import com.quavelix.net.bl.CreditCardBL;
import com.quavelix.net.bl.ProductsBL;
import com.quavelix.net.utils.QuavelixConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buy credit: lists the credit products that the server offers; a product leads to the payment
 * types for its amount.
 */
public class QuavelixProductsFragment extends ListScreenFragment {

	private JSONArray products = new JSONArray();

	public static QuavelixProductsFragment newInstance() {
		return new QuavelixProductsFragment();
	}

	@Override
	protected String getHeading() {
		return "Buy Credit";
	}

	@Override
	protected void onViewReady() {
		startDialogBox();
		ProductsBL.getProducts(getParent(), accountBody(), "user/getProducts", new ProductsResultCallback(this), false);
	}

	/**
	 * Each product shows its name and price, e.g. "$5".
	 */
	void setProducts(JSONArray list) throws JSONException {
		products = list;
		ArrayList<String[]> rows = new ArrayList<String[]>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject product = list.getJSONObject(i);
			rows.add(new String[] { product.getString("name"), "$" + product.getInt("amount") });
		}
		setRows(rows);
	}

	/**
	 * The choice is logged on the server (the answer is only printed), then the payment types
	 * open for the product's amount.
	 */
	@Override
	protected void onRowClick(int position) {
		try {
			JSONObject product = products.getJSONObject(position);
			JSONObject body = accountBody("product_id", product.getString("product_id")).put("amount", product.getInt("amount"));
			CreditCardBL.logPaymentInfo(getParent(), body, "user/logPaymentInfo", new PrintResultCallback(this), false);
			getParent().switchContent(getParent().currentMenu, PaymentTypeFragment.newInstance(product.getInt("amount")),
					true, QuavelixConstants.FragmentAnimation.NONE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

package com.quavelix.net.fragments;

import com.quavelix.net.interfaces.APIResultInterface;

import org.json.JSONObject;

/**
 * Takes the answer to the product list request: the products go to the screen's list; the
 * server's message, or the failure, is shown as a toast.
 */
class ProductsResultCallback implements APIResultInterface {

	final QuavelixProductsFragment fragment;

	ProductsResultCallback(QuavelixProductsFragment quavelixProductsFragment) {
		fragment = quavelixProductsFragment;
	}

	public void onResult(String s) {
		fragment.closeDialog();
		try {
			JSONObject json = new JSONObject(s);
			if (json.getInt("status") == 1) {
				fragment.setProducts(json.getJSONObject("result").getJSONArray("products"));
			} else {
				fragment.getParent().runOnUiThread(new ResultToast(this, json.getString("message")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onFailure(String s) {
		onFailureMessage(s);
	}

	/**
	 * A JSON body shows its message; any other text is shown as it is.
	 */
	public void onFailureMessage(String s) {
		fragment.closeDialog();
		String message = s;
		try {
			message = new JSONObject(s).getString("message");
		} catch (Exception e) {
		}
		fragment.getParent().runOnUiThread(new ResponseToast(this, message));
	}
}

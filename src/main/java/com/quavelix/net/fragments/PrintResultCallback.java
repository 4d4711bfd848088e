/*
 * Receives an API call's results through APIResultInterface and prints each successful result to
 * standard output. Its two failure callbacks have empty bodies.
 */
package com.quavelix.net.fragments;

import com.quavelix.net.interfaces.APIResultInterface;

class PrintResultCallback implements APIResultInterface {

	final QuavelixProductsFragment fragment;

	PrintResultCallback(QuavelixProductsFragment tellmoproductsfragment) {
		fragment = tellmoproductsfragment;
	}

	public void onResult(String s) {
		System.out.println("" + s);
	}

	public void onFailure(String s) {
	}

	public void onFailureMessage(String s) {
	}
}

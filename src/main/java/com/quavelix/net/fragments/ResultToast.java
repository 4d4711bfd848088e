/*
 * When run, shows the stored message as a short toast in the parent of the callback's fragment,
 * ignoring any exception thrown while doing so.
 */
package com.quavelix.net.fragments;

import android.widget.Toast;

class ResultToast implements Runnable {
	
	final ProductsResultCallback callback;
	final String message;
	
	ResultToast(ProductsResultCallback productsresultcallback, String s) {
		this.callback = productsresultcallback;
		this.message = s;
	}
	
	public void run() {
		try {
			Toast.makeText(callback.fragment.getParent(), message, Toast.LENGTH_SHORT).show();
		}
		catch(Exception e) {}
	}
}

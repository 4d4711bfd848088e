package com.quavelix.net.fragments;

import android.widget.Toast;

class ResponseToast implements Runnable
{

	ResponseToast(ProductsResultCallback productsresultcallback, String s)
	{
		callback = productsresultcallback;
		message = s;
	}

	final ProductsResultCallback callback;
	final String message;

	/**
	 * Duration 0 is Toast.LENGTH_SHORT. Any exception is swallowed, so no toast appears.
	 */
	public void run()
	{
		try
		{
			Toast.makeText(callback.fragment.getParent(), message, 0).show();
			return;
		}
		catch(Exception e) {}
	}
}

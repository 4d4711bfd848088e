/*
 * Holds a callback and a message and, when run, shows the message as a short toast in the parent
 * of the callback's fragment.
 */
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
	 * Any exception is swallowed, so no toast appears.
	 */
	public void run()
	{
		try
		{
			Toast.makeText(callback.fragment.getParent(), message, Toast.LENGTH_SHORT).show();
		}
		catch(Exception e) {}
	}
}

/*
 * Contract for posting a JSON body to a named API call, with the reply going to a handler.
 */
package com.quavelix.net.manager;

import android.content.Context;

import com.quavelix.net.handler.HttpJSONResponseHandler;

public interface HttpManager {

	void sendHttpRequest(Context context, String apiCallName, String bodyStr,
			HttpJSONResponseHandler httpResponseHandler);

}

/*
 * Posts a JSON string body to the server URL looked up for a named API call and hands the
 * asynchronous reply to the caller's handler, using one statically held AsyncHttpClient, so every
 * instance shares its settings.
 */
package com.quavelix.net.manager;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.quavelix.net.handler.HttpJSONResponseHandler;
import com.quavelix.net.utils.QuavelixUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class HTTPManagerImpl implements HttpManager {
	private static AsyncHttpClient client = new AsyncHttpClient();

	@Override
	public void sendHttpRequest(Context context, String apiCallName, String bodyStr,
			HttpJSONResponseHandler httpResponseHandler) {
		if (context != null) {
			// 60 * 1000 milliseconds is 60 seconds.
			client.setTimeout(60 * 1000);
			try {
				String serverURL = QuavelixUtils.getHttpURLByCallId(apiCallName);
				// the signup call is made before an access token exists
				if (!apiCallName.equalsIgnoreCase("user/signup2")) {
					// Concatenating with an empty string sends the literal text null when no token
					// is stored.
					client.addHeader("X-API-KEY",
							QuavelixUtils.getAccessToken(context) + "" );
				}
				client.post(context, serverURL, getHttpEntity(bodyStr), "application/json",
						httpResponseHandler);
			} catch (Exception e) {
				// Failures are only logged, and the handler gets no callback.
				e.printStackTrace();
				Log.d("sendHttpRequest", "Problem in Sending request" + apiCallName
						+ e.toString());
			}
		}
	}

	/**
	 * get http request entity
	 * 
	 * @return StringEntity
	 * @throws UnsupportedEncodingException
	 */
	private StringEntity getHttpEntity(String bodyStr)
			throws UnsupportedEncodingException {
		return new StringEntity(bodyStr, "application/json", "UTF-8");
	}

}

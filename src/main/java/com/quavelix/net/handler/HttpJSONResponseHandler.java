/*
 * Turns the async client's JSON callbacks into a single JSONObjectModal: success marks it with
 * status 1, both failure paths mark it with 0, and onFinish hands whichever value was stored last
 * to the delegate, or null if none of those paths ran.
 */
package com.quavelix.net.handler;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.quavelix.net.factory.ManagersFactory;
import com.quavelix.net.modal.JSONObjectModal;

import org.json.JSONObject;

public class HttpJSONResponseHandler extends JsonHttpResponseHandler {

    private JSONObjectModal jsonResponse;
    /**
     * Public and reassignable; onFinish calls it without a null check, so it must be non-null by
     * the time the request ends.
     */
    public HttpResponseHandler delegate = null;

    public HttpJSONResponseHandler(HttpResponseHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onStart() {
        Log.d("ASYNC-TEST", "onStart");
    }

    @Override
    public void onSuccess(JSONObject response) {
        Log.d("ASYNC-TEST", "onSuccess");
        jsonResponse = ManagersFactory.getJSONHelperManager().populateJsonObjectModal(response);
        jsonResponse.setHttpResponseStatus(1);
    }

    @Override
    public void onFailure(Throwable error, JSONObject response) {
        Log.d("ASYNC-TEST", "onFailure");
        jsonResponse = ManagersFactory.getJSONHelperManager().populateJsonObjectModal(response);
        jsonResponse.setHttpResponseStatus(0);
    }

    /**
     * There is no super call, so the base class's own handling of failure text is replaced, and
     * the text goes to populateJsonError unparsed.
     */
    @Override
    protected void handleFailureMessage(Throwable e, String responseString) {
        jsonResponse = ManagersFactory.getJSONHelperManager().populateJsonError(responseString);
        jsonResponse.setHttpResponseStatus(0);
    }

    // Hands the collected response to the delegate
    @Override
    public void onFinish() {
        Log.d("ASYNC-TEST", "onFinished");
        delegate.finish(getJSONResponse());
    }

    public JSONObjectModal getJSONResponse() {
        return jsonResponse;
    }
}

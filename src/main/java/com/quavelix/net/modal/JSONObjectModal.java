package com.quavelix.net.modal;

import org.json.JSONObject;

/**
 * One reply of the app server: its envelope {"status", "message", "result"} and whether the HTTP
 * request succeeded (httpResponseStatus 1) or failed (0). The result is kept as a JSONObject when
 * it is one, otherwise as text.
 */
public class JSONObjectModal {

    private int jsonStatus;
    private int httpResponseStatus;
    private JSONObject jsonResult;
    private String resultString;
    private String jsonMessage;

    public int getJsonStatus() {
        return jsonStatus;
    }

    public void setJsonStatus(int jsonStatus) {
        this.jsonStatus = jsonStatus;
    }

    public int getHttpResponseStatus() {
        return httpResponseStatus;
    }

    public void setHttpResponseStatus(int httpResponseStatus) {
        this.httpResponseStatus = httpResponseStatus;
    }

    public JSONObject getJsonResult() {
        return jsonResult;
    }

    public void setJsonResult(JSONObject jsonResult) {
        this.jsonResult = jsonResult;
    }

    public String getResultString() {
        return resultString;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }

    public String getJsonMessage() {
        return jsonMessage;
    }

    public void setJsonMessage(String jsonMessage) {
        this.jsonMessage = jsonMessage;
    }
}

/*
 * Sends API requests to the app server and reacts to the replies. Each request method checks
 * connectivity first, then posts with a 60-second timeout and the stored access token in the
 * X-API-KEY header, and routes the reply to an APIResultInterface. In the JSON variants, a failure
 * reply with status 404 starts a one-time logout: deleteUser shows a non-cancelable dialog on the
 * UI thread, and its OK button wipes stored registration, preferences, database and profile before
 * opening registration. The isDeleted flag on the singleton links these steps, and httpRequest is
 * a separate blocking fetch.
 */
package com.quavelix.net.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quavelix.net.MainActivity;
import com.quavelix.net.R;
import com.quavelix.net.database.DatabaseManager;
import com.quavelix.net.interfaces.APIResultInterface;
import com.quavelix.net.utils.QuavelixConstants;
import com.quavelix.net.utils.QuavelixUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionManager {

    private boolean isDeleted = false;
    private static ConnectionManager instance = null;

    private ConnectionManager() {

    }

    /**
     * Created lazily on first use. isDeleted lives on this single instance and is cleared once the
     * local data is wiped, so the logout prompt appears once per deleted account.
     */
    public static ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    /**
     * Returns true as soon as any network listed by getAllNetworkInfo is CONNECTED; for example,
     * Wi-Fi disconnected with mobile connected gives true. A null manager or a null array gives
     * false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Posts jsonObj as a UTF-8 JSON body, and the library callbacks arrive later, so this method
     * returns before any result exists. When the network check fails it only prints a message and
     * no callback ever fires. showResult only decides whether onApiSuccess may show a toast.
     */
    public void sendHttpsRequest(final Context context, String url, JSONObject jsonObj, final APIResultInterface apiResultInterface, final boolean showResult) {

        if (isNetworkAvailable(context)) {

            AsyncHttpClient client = new AsyncHttpClient();
            // Timeout in milliseconds: 60000 is one minute.
            client.setTimeout(60000);
            try {
                // Concatenating with "" turns a null token into the text "null" instead of
                // throwing.
                client.addHeader("X-API-KEY", "" + QuavelixUtils.getAccessToken(context));
                // url is appended directly to SERVER_URL with no separator added.
                client.post(context, QuavelixConstants.SERVER_URL + url, new StringEntity(jsonObj.toString(), "application/json", "UTF-8"),
                        "application/json", new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                // The toast check runs before onResult is called; a null response
                                // skips it, and onResult then receives an empty string.
                                onApiSuccess(context, response, showResult);
                                if (response != null) {
                                    apiResultInterface.onResult(response.toString());
                                } else {
                                    apiResultInterface.onResult("");
                                }
                            }

                            @Override
                            public void onFailure(Throwable e, JSONObject errorResponse) {
                                // onApiFailure only logs; a null errorResponse throws inside it
                                // and is swallowed there.
                                onApiFailure(context, errorResponse);
                                if (errorResponse != null) {
                                    apiResultInterface.onFailure(errorResponse.toString());
                                } else {
                                    apiResultInterface.onFailure("Some error occured");
                                }
                                // getInt throws when status is missing or can't be read as an int,
                                // and the empty catch keeps that from escaping the callback.
                                try {
                                    // A 404 status means the account no longer exists
                                    if (errorResponse != null && errorResponse.getInt("status") == 404) {
                                        deleteUser(context);
                                    }
                                } catch (Exception e1) {

                                }
                            }

                            // This override receives the failure body as raw text rather than a
                            // parsed JSONObject, so the text is reparsed below to run the same 404
                            // check.
                            @Override
                            protected void handleFailureMessage(Throwable e, String errorResponse) {
                                onApiFailureMessage(context, errorResponse);
                                if (errorResponse != null) {
                                    apiResultInterface.onFailureMessage(errorResponse);
                                } else {
                                    apiResultInterface.onFailureMessage("Some error occured");
                                }
                                try {
                                    // A null or non-JSON body throws here, and the catch skips the
                                    // 404 check.
                                    JSONObject errorResp = new JSONObject(errorResponse);
                                    if (errorResp != null && errorResp.getInt("status") == 404) {
                                        deleteUser(context);
                                    }
                                } catch (Exception e1) {

                                }

                            }

                        });

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {
            System.out.println("Network is not available");
        }
    }

    /**
     * context must be an Activity; any other Context throws inside the try and no prompt is shown.
     * isDeleted is set before that point, so later 404s don't prompt again until the data is wiped.
     */
    private void deleteUser(final Context context) {
        if (!isDeleted) {
            isDeleted = true;
            try {
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showLogoutAlert(context);
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * The dialog is non-cancelable, so back presses and outside taps can't close it, and the OK
     * button is the only way to reach onDeleteRegistration. It must run on the UI thread, which
     * deleteUser arranges.
     */
    private void showLogoutAlert(final Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(context.getResources().getString(R.string.app_name));
        alertDialog.setMessage(context.getResources().getString(R.string.txt_account_deleted));
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onDeleteRegistration(context);
            }
        });
        alertDialog.show();

    }


    /**
     * Wipes data in this order: registration id, the two session preferences, database, all
     * preferences, profile. The database step has its own catch so its failure doesn't stop the
     * rest. Any other exception ends the sequence early, leaving isDeleted true and skipping the
     * relaunch.
     */
    private void onDeleteRegistration(Context context) {
        try {
            storeRegistrationId(context, "");
            deletePreference(context.getString(R.string.i_customer), context.getString(R.string.sessionid), context);
            try {
                DatabaseManager.getInstance().deleteDatabase();
            } catch (Exception e) {
            }
            QuavelixUtils.clearPreferences(context);
            QuavelixUtils.deleteProfile();
            isDeleted = false;
            // Only a MainActivity context opens registration; any other Activity stays where it is
            // after the wipe.
            if (context instanceof MainActivity) {
                ((MainActivity) context).lanuchRegistrationActivity();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Two separate edits, each committed synchronously before the next starts; removing a key that
     * isn't present changes nothing.
     */
    private void deletePreference(String key, String i_session, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().remove(key).commit();
        prefs.edit().remove(i_session).commit();
    }

    /**
     * Writes to a private file named after MainActivity's simple class name, not the default
     * preferences. Passing "" overwrites the stored id rather than removing the key.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = context.getSharedPreferences(
                MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.commit();
    }

    /**
     * Form-encoded variant in which params become the POST body. Success and both failure paths
     * all call onResult with the body text, or with an empty string when it is null. onFailure and
     * onFailureMessage are never called here, and no toast or 404 logout happens.
     */
    public void sendHttpsRequest(final Context context, String url, RequestParams params, final APIResultInterface apiResultInterface, boolean showResult) {
        if (isNetworkAvailable(context)) {

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(60000);
            try {
                client.addHeader("X-API-KEY", "" + QuavelixUtils.getAccessToken(context));
                client.post(context, QuavelixConstants.SERVER_URL + url, params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String response) {
                        if (response != null) {
                            apiResultInterface.onResult(response);
                        } else {
                            apiResultInterface.onResult("");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        if (content != null) {
                            apiResultInterface.onResult(content);
                        } else {
                            apiResultInterface.onResult("");
                        }
                    }

                    @Override
                    protected void handleFailureMessage(Throwable e, String responseBody) {
                        Log.d("ASYNC-TEST", "FailureMessage");
                        if (responseBody != null) {
                            apiResultInterface.onResult(responseBody);
                        } else {
                            apiResultInterface.onResult("");
                        }
                    }
                });

            } catch (Exception e) {
                // Any exception while building the request is printed, and no callback fires.
                e.printStackTrace();
            }
        } else {
            System.out.println("Network is not available");
        }

    }

    /**
     * Shows the server's message as a toast when status isn't 1 and showResult is true; for
     * example, {"status":0,"message":"Invalid"} shows Invalid. context is cast to Activity to post
     * the toast with runOnUiThread, so such calls need an Activity. A missing status skips the
     * toast and prints a JSONException.
     */
    private void onApiSuccess(final Context context, final JSONObject response, boolean showResult) {
        try {
            if (response != null && response.getInt("status") != 1 && showResult) {
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Toast.makeText(context, response.getString("message"), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Logs error_message only when status is 0; any other status is ignored. A null response
     * throws a NullPointerException, which the second, silent catch absorbs.
     */
    private void onApiFailure(final Context context, JSONObject response) {
        try {
            int status = response.getInt("status");
            if (status == 0) {
                Log.e("error response", response.getString("error_message"));
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
        }


    }

    /**
     * Works like onApiFailure but parses the raw text first; with null or non-JSON text the parse
     * throws, the catch absorbs it, and nothing reaches Log.e.
     */
    private void onApiFailureMessage(final Context context, String errorResponse) {
        try {
            JSONObject jobject = new JSONObject(errorResponse);
            int status = jobject.getInt("status");
            if (status == 0) {
                Log.e("error response", jobject.getString("error_message"));
            }

        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
        }

    }

    /**
     * Posts like the JSON sendHttpsRequest but reads success differently, and it never calls
     * onApiSuccess, so this method shows no toast.
     */
    public void sendGoogleValidationRequest(final Context context, String url, JSONObject jsonObj, final APIResultInterface apiResultInterface, final boolean showResult) {

        if (isNetworkAvailable(context)) {

            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(60000);
            try {
                client.addHeader("X-API-KEY", "" + QuavelixUtils.getAccessToken(context));
                client.post(context, QuavelixConstants.SERVER_URL + url, new StringEntity(jsonObj.toString()),
                        "application/json", new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                try {
                                    // Status 1 sends a fixed confirmation text to onResult. For
                                    // example, {"status":0,"message":{"error":{"message":"Card
                                    // declined"}}} with showResult true sends onFailure("Card
                                    // declined"), and if any level is missing the generic text
                                    // goes instead. With a status other than 1 and showResult
                                    // false, no callback fires, and a missing status only prints a
                                    // stack trace.
                                    if (response.getInt("status") == 1) {
                                        apiResultInterface.onResult("Your Transaction is successfully completed.");
                                    } else if (showResult) {
                                        try {
                                            JSONObject errorMsg = response.getJSONObject("message");
                                            JSONObject errorObj = errorMsg.getJSONObject("error");
                                            apiResultInterface.onFailure("" + errorObj.getString("message"));
                                        } catch (Exception e) {
                                            apiResultInterface.onFailure("Some error occurred");
                                        }
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }

                            // Failure handling matches sendHttpsRequest: the body goes to
                            // onFailure or onFailureMessage, and status 404 starts deleteUser.
                            @Override
                            public void onFailure(Throwable e, JSONObject errorResponse) {
                                onApiFailure(context, errorResponse);
                                if (errorResponse != null) {
                                    apiResultInterface.onFailure(errorResponse.toString());
                                } else {
                                    apiResultInterface.onFailure("Some error occured");
                                }
                                try {
                                    if (errorResponse != null && errorResponse.getInt("status") == 404) {
                                        deleteUser(context);
                                    }
                                } catch (Exception e1) {

                                }
                            }

                            @Override
                            protected void handleFailureMessage(Throwable e, String errorResponse) {
                                onApiFailureMessage(context, errorResponse);
                                if (errorResponse != null) {
                                    apiResultInterface.onFailureMessage(errorResponse);
                                } else {
                                    apiResultInterface.onFailureMessage("Some error occured");
                                }
                                try {
                                    JSONObject errorResp = new JSONObject(errorResponse);
                                    if (errorResp != null && errorResp.getInt("status") == 404) {
                                        deleteUser(context);
                                    }
                                } catch (Exception e1) {

                                }
                            }

                        });

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        } else {
            System.out.println("Network is not available");
        }
    }


    /**
     * Blocking fetch that reads the whole body and returns it, or returns "" on any exception.
     * Because of the cast, only https URLs work; an http URL fails the cast and returns "". Lines
     * are joined with their breaks dropped, so a body "a\nb" comes back as "ab".
     */
    public String httpRequest(String strUrl, String pMethod) {
        HttpsURLConnection urlConn = null;
        String line = "";
        StringBuffer serverResponse = new StringBuffer();

        try {

            URL url = new URL(strUrl);
            urlConn = (HttpsURLConnection) url.openConnection();
            urlConn.setInstanceFollowRedirects(false);
            urlConn.setDoInput(true);
            urlConn.setUseCaches(false);
            // 20000 ms each: up to 20 seconds to connect, and up to 20 seconds waiting for data on
            // any read.
            urlConn.setConnectTimeout(20000);
            urlConn.setReadTimeout(20000);

            // pMethod must be a valid method name such as GET; an unknown one throws
            // ProtocolException, which the catch turns into "".
            urlConn.setRequestMethod(pMethod);
            // getInputStream sends the request and throws for a status of 400 or above, so the
            // method returns "" rather than the error body.
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            urlConn.getResponseCode();

            while ((line = reader.readLine()) != null) {
                serverResponse.append(line);
            }

            reader.close();
            return serverResponse.toString();
        } catch (Exception e) {

        }

        return "";
    }
}

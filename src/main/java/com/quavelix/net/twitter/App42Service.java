package com.quavelix.net.twitter;

import android.os.Handler;
import android.util.Log;

import com.shephertz.app42.paas.sdk.android.ServiceAPI;
import com.shephertz.app42.paas.sdk.android.social.SocialService;

/**
 * Singleton class to initialize the twitter authentication with app42 and to perform
 * posting status to the twitter on cloud.
 */
public class App42Service {

    private SocialService socialService;

    private static App42Service mInstance = null;


    /**
     * private constructor to avoid instantation.
     */
    private App42Service() {
        //Service API initialization with api and secret keys.
        ServiceAPI serviceAPI = new ServiceAPI(Constants.API_KEY, Constants.SECRET_KEY);
        socialService = serviceAPI.buildSocialService();
    }


    /**
     * static method to get the instance of singletone class.
     *
     * @return singletone instance of App42Service .
     */
    public static App42Service instance() {
        // The first call builds the ServiceAPI and SocialService. Every later call reuses that one
        // instance.
        if (mInstance == null) {
            mInstance = new App42Service();
        }
        return mInstance;
    }


    /**
     * method to make a call to the app42 cloud api to update the user status
     * on the twitter.
     *
     * @param userName     username of the application for the twitter account.
     * @param twitterToken user access token received from the twitter user token.
     * @param twitterSecret secret key received from the twitter user token.
     * @param status       status message to post on the twitter social connect.
     * @param callBack     post execution callback interface.
     */
    void upDateStatus(final String userName, final String twitterToken, final String twitterSecret,
                             final String status, final TwitterService.MyTwitterListener callBack) {

        // The Handler binds to the calling thread's Looper, so callbacks run back on that thread.
        // The calling thread must already have a Looper, or this line throws.
        final Handler callerThreadHandler = new Handler();
        // Each call starts its own thread. The two cloud calls below block and must stay off the
        // caller's thread.
        Thread upDateThread = new Thread() {
            public void run() {
                // If linking throws, the status is never posted and only onError is reported.
                try {
                    //Service API call to link the appname as socialconnect to the twitter account.
                    socialService.linkUserTwitterAccount(userName,
                            twitterToken, twitterSecret, Constants.CONSUMER_KEY,
                            Constants.CONSUMER_SECRET);

                    // updating the status to the twitter timeline.
                    socialService.updateTwitterStatus(userName, status);
                    callerThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.onStatusUpdate();
                            }
                        }
                    });
                } catch (final Exception ex) {
                    // Any exception from either cloud call ends up here. It is logged and passed
                    // on only when callBack is non-null.
                    callerThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                Log.e("Frag", ex.toString() + " " + ex.getMessage());
                                callBack.onError(ex.toString());
                            }
                        }
                    });

                }
            }
        };
        upDateThread.start();
    }
}

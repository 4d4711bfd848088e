package com.quavelix.net.utils;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.Map;

/**
 * Static helpers that send hits through EasyTracker. Every method swallows any exception, so a
 * tracking failure never reaches the calling screen.
 */
public class QuavelixGoogleAnalytics {



    private static Tracker mTracker;

    // This will record all screen tracking
    public static void screenTracking(Activity activity,String tracking_name)
    {

        // Google Analytics Live Screen Tracking
        try {
            Tracker easyTracker = EasyTracker.getInstance (activity);
            // "&cd" sets the screen name on the shared tracker. It stays set for later hits until
            // the next screenTracking call. The "" + concatenation turns a null name into the text
            // "null".
            easyTracker.set ("&cd", "" + tracking_name);
            easyTracker.send (MapBuilder.createAppView ().build ());
        }
        catch (Exception e){

        }
    }

    // This will record all Calling Events
    public static void eventCallTracking(Activity activity)
    {
        // Google Analytics APP Events Tracking
        try {
            // Category, action and label are fixed, so every call event reports identical strings.
            EasyTracker easyTracker = EasyTracker.getInstance (activity);
            easyTracker.send (MapBuilder
                    .createEvent ("Call Action",     // Event category (required)
                            "Calling",  // Event action (required)
                            "Call",   // Event label
                            null)            // Event value
                    .build ());
        }
        catch (Exception e){

        }
    }

    // This will record all Events As param
    public static void eventTracking(Activity activity, String category, String action, String Label)
    {
        // Google Analytics
        try {
            EasyTracker easyTracker = EasyTracker.getInstance (activity);
            easyTracker.send (MapBuilder
                    .createEvent (category,     // Event category (required)
                            action,  // Event action (required)
                            Label,   // Event label
                            null)            // Event value
                    .build ());
        }
        catch (Exception e){

        }
    }

    // This will record all Events with Value As param
    public static void eventTracking(Activity activity, String category, String action, String Label,long value)
    {
        // Google Analytics
        try {
            EasyTracker easyTracker = EasyTracker.getInstance(activity);
            // The long is boxed for MapBuilder. The overload above passes null instead, so its
            // events carry no value.
            easyTracker.send(MapBuilder
                    .createEvent(category,     // Event category (required)
                            action,  // Event action (required)
                            Label,   // Event label
                            value)            // Event value
                    .build());
        }
        catch (Exception e){

        }
    }

    // Intentionally does nothing.
    public static void adjustEventTracking(String Adjust_Event_Token){
    }

    // Intentionally does nothing.
    public static void AppseeEventTracking(String Appsee_Event_Tracking_Name){
    }

    // Intentionally does nothing.
    public static void AppseeEventTrackingWithProps(Map<String,Object> Appsee_Event_Tracking_Props) {
    }
}

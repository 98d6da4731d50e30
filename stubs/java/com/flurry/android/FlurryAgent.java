package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the old Flurry analytics API that TrackingManager calls (no registry serves it;
 * Maven Central's Flurry has another API). It sends nothing: each call goes to the log.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.d(TAG, "session start");
    }

    public static void onEndSession(Context context) {
        Log.d(TAG, "session end");
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
        Log.d(TAG, "capture uncaught exceptions: " + capture);
    }

    public static void onEvent(String eventName) {
        Log.d(TAG, "event " + eventName);
    }

    public static void onEvent(String eventName, Map<String, String> parameters) {
        Log.d(TAG, "event " + eventName + " " + parameters);
    }

    public static void onError(String errorId, String message, String errorClass) {
        Log.d(TAG, "error " + errorId + ": " + message + " (" + errorClass + ")");
    }
}

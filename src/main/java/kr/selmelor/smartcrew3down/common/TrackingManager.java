/*
 * Passes analytics calls to FlurryAgent. Each call is gated by trackingEnabled: sessions start and
 * stop with onStart and onStop, and errors and events go out in between. onStart also turns on
 * capture of uncaught exceptions.
 */
package kr.selmelor.smartcrew3down.common;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class TrackingManager {
	private static boolean trackingEnabled = true;
	
	private static String flurryApiKey = "YOUR_FLURRY_API_KEY";
	
	public static void onError(String errorMessage, Exception e) {
		if (trackingEnabled) {
			// Sends the exception's message, which may be null, and its class text such as "class
			// java.io.IOException"; a null exception throws NullPointerException.
			FlurryAgent.onError(errorMessage, e.getMessage(),  e.getClass().toString());
		}
	}
	
	public static void onEvent(String eventName) {
		if (trackingEnabled) {
			FlurryAgent.onEvent(eventName);
		}
	}

	public static void onEvent(String eventName, String value) {
		// Reaches the varargs form, so onEvent("play", "x") sends the parameters {event=x}.
		onEvent(eventName, "event", value);
	}
	
	// args holds key/value pairs; an unpaired last key is ignored
	public static void onEvent(String eventName, String... args) {
		if (trackingEnabled) {
			HashMap<String, String> map = new HashMap<>();
			// For example, ("a","1","b") gives {a=1}; a repeated key keeps its last value.
			for (int i = 0; i + 1 < args.length; i += 2) {
				map.put(args[i], args[i + 1]);
			}

			FlurryAgent.onEvent(eventName, map);
		}
	}

	public static void onStart(Context context) {
		if (trackingEnabled) {
			FlurryAgent.onStartSession(context, flurryApiKey);
			FlurryAgent.setCaptureUncaughtExceptions(true);
		}
	}
	
	public static void onStop(Context context) {
		if (trackingEnabled) {
			FlurryAgent.onEndSession(context);
		}
	}
}

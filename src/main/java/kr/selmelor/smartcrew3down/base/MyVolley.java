package kr.selmelor.smartcrew3down.base;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import kr.selmelor.smartcrew3down.network.custom.OkHttpStack;

public class MyVolley {

	private static final int DISK_CACHE_BYTES = 10 * 1024 * 1024;

	private static RequestQueue requestQueue;

	private static final long TIMEOUT_SECONDS = 60;

	/**
	 * Returns a centralized request queue.
	 * 
	 * @return Instance of RequestQueue.
	 */
	public static RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			throw new IllegalStateException("RequestQueue is not initialized.");
		} else {
			return requestQueue;
		}
	}

	/**
	 * Initializes a centralized request queue for network operations.
	 * 
	 * @param context
	 */
	public static void init(Context context) {

		if (context == null) {
			throw new NullPointerException("context must not be null.");
		}

		requestQueue = Volley.newRequestQueue(context, new OkHttpStack());
		requestQueue.start();
	}

}

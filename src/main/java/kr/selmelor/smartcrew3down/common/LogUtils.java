/*
 * Thin wrappers over android.util.Log that write only when Constants.IS_LOG is true. Most methods
 * log under the fixed tag "DEBUG13" and put the caller's tag in brackets in front of the message,
 * so one log filter catches every message; only vv logs under the caller's own tag.
 */
package kr.selmelor.smartcrew3down.common;

import android.util.Log;

public class LogUtils
{
	/**
	 * Single tag shared by every method except vv, so one logcat filter shows all of their output.
	 */
	private static final String TAG = "DEBUG13";

	/**
	 * Takes an explicit Log priority; note there is no space after the bracket, so tag "Net" and
	 * message "ok" print as "[Net]ok".
	 */
	public static void log(int apriority, String atag, String amsg)
	{
		if (Constants.IS_LOG)
		{
			Log.println(apriority, TAG, "[" + atag + "]" + amsg);
		}
	}

	public static void v(String message)
	{
		if (Constants.IS_LOG)
			Log.v(TAG, message);
	}

	public static void v(String tag, String message)
	{
		if (Constants.IS_LOG)
			Log.v(TAG, "[" + tag + "] " + message);
	}

	// 전달받은 tag 그대로 출력
	public static void vv(String tag, String message)
	{
		// Unlike v(tag, message), the given tag is used as the log tag itself rather than being
		// bracketed into the message.
		if (Constants.IS_LOG)
		{
			Log.v(tag, message);
			tag.equals("DEBUG19");
		}
	}

	public static void d(String message)
	{
		if (Constants.IS_LOG)
			Log.d(TAG, message);
	}

	public static void d(String tag, String message)
	{
		// Tag "Net" and message "ok" print under DEBUG13 as "[Net] ok".
		if (Constants.IS_LOG)
			Log.d(TAG, "[" + tag + "] " + message);
	}

	public static void i(String message)
	{
		if (Constants.IS_LOG)
			Log.i(TAG, message);
	}

	public static void i(String tag, String message)
	{
		if (Constants.IS_LOG)
			Log.i(TAG, "[" + tag + "] " + message);
	}

	public static void w(String message)
	{
		if (Constants.IS_LOG)
			Log.w(TAG, message);
	}

	public static void w(String tag, String message)
	{
		if (Constants.IS_LOG)
			Log.w(TAG, "[" + tag + "] " + message);
	}

	public static void e(String message)
	{
		if (Constants.IS_LOG)
			Log.e(TAG, message);
	}

	public static void e(String tag, String message)
	{
		if (Constants.IS_LOG)
			Log.e(TAG, "[" + tag + "] " + message);
	}

	public static void e(String tag, String message, Throwable tr)
	{
		// Passing tr lets Log.e add the throwable's stack trace to the entry.
		if (Constants.IS_LOG)
			Log.e(TAG, "[" + tag + "] " + message, tr);
	}

	public static void e(String message, Throwable tr)
	{
		if (Constants.IS_LOG)
			Log.e(TAG, message, tr);
	}
}

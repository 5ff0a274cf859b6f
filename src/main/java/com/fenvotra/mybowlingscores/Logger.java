/*
 * Sends info and debug messages to android.util.Log under the one tag MyBowlingScores.
 */
package com.fenvotra.mybowlingscores;

import android.util.Log;

/**
 * The app's log, written to android.util.Log under one tag.
 */
public class Logger {
	private static final String TAG = "MyBowlingScores";

	public static void logInfo(String message) {
		Log.i(TAG, message);
	}

	public static void logDebug(String message) {
		Log.d(TAG, message);
	}
}

/*
 * A plain stand-in for the ad service's AdView, so that the enter_scores layout inflates and
 * EnterScores runs without the ad library. It shows no ad and nothing leaves the machine: it logs
 * the request it is handed and each lifecycle call under the tag "AdView".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private static final String TAG = "AdView";

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		// Only logs the request, unlike the real AdView, which loads and shows an ad.
		Log.i(TAG, "loadAd " + request);
	}

	/** Resume. */
	public void a() {
		Log.i(TAG, "resume");
	}

	/** Pause. */
	public void b() {
		Log.i(TAG, "pause");
	}

	/** Destroy. */
	public void c() {
		Log.i(TAG, "destroy");
	}
}

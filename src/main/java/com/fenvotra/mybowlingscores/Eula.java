/*
 * Shows a license dialog that cannot be cancelled the first time an activity calls
 * showEulaIfNeeded, and does nothing on later calls once the user has accepted. Accepting stores a
 * flag in the app's private preferences; refusing finishes the activity that was passed in and
 * stores nothing, so the dialog shows again on the next start.
 */
package com.fenvotra.mybowlingscores;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Shows the license agreement until the user accepts it.
 */
public class Eula {
	private static final String PREF_EULA_ACCEPTED = "eulaAccepted";

	public static void showEulaIfNeeded(final Activity activity) {
		// The same private preferences file as the rest of the app.
		final SharedPreferences prefs = activity.getSharedPreferences("MyBowlingScores", Context.MODE_PRIVATE);
		// A missing key reads as false, so a new install or cleared preferences brings the dialog
		// back.
		if (prefs.getBoolean(PREF_EULA_ACCEPTED, false)) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Not cancelable, so the back button cannot dismiss it without a choice.
		builder.setTitle(R.string.eula_title)
			.setIcon(R.drawable.ic_dialog_my_bowling_scores)
			.setMessage(R.string.eula_text)
			.setCancelable(false)
			.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// commit writes the flag at once, before the next start can read it.
					prefs.edit().putBoolean(PREF_EULA_ACCEPTED, true).commit();
				}
			})
			.setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Without acceptance the app closes.
					activity.finish();
				}
			});
		builder.create().show();
	}
}

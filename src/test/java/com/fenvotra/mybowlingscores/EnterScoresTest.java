/*
 * Tests the score-entry screen behind the accepted EULA. It covers the EULA flag in both
 * directions, the live series total and the alert for a game over 450, and the date picker. It
 * checks saving, where blank games are stored as 0 and all-zero series are refused, and the links
 * to history. It also checks the calls the screen makes on the ad view, as the AdView stub logs
 * them.
 */
package com.fenvotra.mybowlingscores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class EnterScoresTest extends AppTestCase {

	/**
	 * An empty string leaves that game blank.
	 */
	private void type(String g1, String g2, String g3) {
		((EditText) enterScores.findViewById(R.id.textGame1Score)).setText(g1);
		((EditText) enterScores.findViewById(R.id.textGame2Score)).setText(g2);
		((EditText) enterScores.findViewById(R.id.textGame3Score)).setText(g3);
	}

	@Test
	public void eulaAcceptedOnceIsNotShownAgainAndRefusedClosesTheApp() {
		// startBehindEula accepted it on the first start.
		assertFalse(enterScores.isFinishing());
		// After the reset a null latest dialog means the second start showed none, since the flag
		// was already stored.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(EnterScores.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Clearing the preferences drops the flag, so the next start shows the EULA again.
		enterScores.getSharedPreferences("MyBowlingScores", Context.MODE_PRIVATE).edit().clear().commit();
		EnterScores refused = Robolectric.buildActivity(EnterScores.class).setup().get();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(enterScores.getString(R.string.eula_text), shadowOf(eula).getMessage().toString());
		click(eula, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(refused.isFinishing());
	}

	@Test
	public void seriesTotalFollowsTypingAndAGameOver450Alerts() {
		type("200", "", "180");
		assertEquals("380", text(enterScores, R.id.seriesTotal));
		// 451 is over the limit: the alert appears and the total keeps its last valid value, 380.
		type("451", "", "180");
		assertEquals("Invalid Scores", latestAlertTitle());
		assertEquals("380", text(enterScores, R.id.seriesTotal));
	}

	@Test
	public void thePickedDateShowsAndIsSaved() {
		enterScores.findViewById(R.id.changeDateButton).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 0 is January.
		picker.updateDate(2025, 0, 5);
		click(picker, DatePickerDialog.BUTTON_POSITIVE);
		assertEquals("January 5, 2025", text(enterScores, R.id.changeDateButton));

		type("200", "190", "180");
		enterScores.findViewById(R.id.buttonSave).performClick();
		assertEquals(date(2025, 0, 5), app.getScores().get(0).getDate());
	}

	@Test
	public void saveCountsBlankGamesAsZeroRefusesAllZerosAndOpensHistory() {
		// One zero and two blanks make an all-zero series: nothing is stored and no activity
		// starts.
		type("0", "", "");
		enterScores.findViewById(R.id.buttonSave).performClick();
		assertTrue(app.getScores().isEmpty());
		assertNull(shadowOf(enterScores).getNextStartedActivity());

		type("200", "", "180");
		enterScores.findViewById(R.id.buttonSave).performClick();
		// The blank middle game is stored as 0, read back from the database file itself.
		assertEquals(Collections.singletonList("200 0 180 @ " + app.getScores().get(0).getDate()), storedRows());
		assertEquals("Your scores were saved.", ShadowToast.getTextOfLatestToast());
		assertTrue(enterScores.isFinishing());
		// Saving finishes EnterScores and opens HistoryActivity.
		follow(enterScores, HistoryActivity.class);
	}

	@Test
	public void historyButtonOpensHistory() {
		enterScores.findViewById(R.id.buttonHistory).performClick();
		follow(enterScores, HistoryActivity.class);
	}

	@Test
	public void theAdViewGetsARequestAndTheLifecycle() {
		// Clears the log so that only this second EnterScores' calls are checked; the EULA was
		// accepted in the setup, so no dialog interrupts it.
		ShadowLog.clear();
		ActivityController<EnterScores> controller = Robolectric.buildActivity(EnterScores.class).setup();
		// setup logs the request and the resume, and this adds the pause and the destroy, in that
		// order.
		controller.pause().destroy();
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdView")) {
			log.append(item.msg).append('\n');
		}
		// The builder keeps its test devices in a LinkedHashSet, so they print in the order they
		// were added.
		assertEquals(Arrays.asList("loadAd AdRequest for test devices [EMULATOR, 378A4EFF028BE6C3822E845C9B3B9B64,"
				+ " 497F97900C23AEC8A02AC49E4B92933B, B3F02A36806302D0DF4F097019C9308F]", "resume", "pause", "destroy"),
				Arrays.asList(log.toString().split("\n")));
	}
}

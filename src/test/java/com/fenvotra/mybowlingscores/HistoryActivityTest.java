/*
 * Tests the history screen. Each test starts with two series added through the application class
 * and opens history with EnterScores' History button. The tests cover how rows look and in what
 * order, editing through the item dialog, deleting, a reversed order that survives reopening, and
 * CSV export and import with their failure alerts. They also cover the share flow. Most of them
 * check both the adapter rows and the saved rows from storedRows.
 */
package com.fenvotra.mybowlingscores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class HistoryActivityTest extends AppTestCase {
	private HistoryActivity history;

	@Before
	public void openHistoryWithTwoSeries() {
		// Reports external storage as mounted so export and import can reach the file under the
		// external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Added oldest first: 200, 180 and a blank game, then three games of 150.
		app.addScore(new BowlingScore(date(2026, 0, 1), 200, 180, 0));
		app.addScore(new BowlingScore(date(2026, 0, 8), 150, 150, 150));
		enterScores.findViewById(R.id.buttonHistory).performClick();
		history = follow(enterScores, HistoryActivity.class);
	}

	/** The texts of a list row: date, three games, series, average, running average. */
	private String row(int position) {
		// Builds a row view straight from the adapter; the view ids are read in the order date,
		// three games, series, average, running average.
		View row = history.getListAdapter().getView(position, null, history.getListView());
		StringBuilder s = new StringBuilder();
		for (int id : new int[] { R.id.dateView, R.id.score1, R.id.score2, R.id.score3, R.id.score4, R.id.score5, R.id.score6 }) {
			s.append(((TextView) row.findViewById(id)).getText()).append(' ');
		}
		return s.toString().trim();
	}

	/**
	 * Clicking a row opens its edit dialog; the new games are only typed in, and nothing is saved
	 * until the caller clicks a button.
	 */
	private Dialog editRow(int position, String g1, String g2, String g3) {
		shadowOf(history.getListView()).performItemClick(position);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.textGame1Score)).setText(g1);
		((EditText) dialog.findViewById(R.id.textGame2Score)).setText(g2);
		((EditText) dialog.findViewById(R.id.textGame3Score)).setText(g3);
		return dialog;
	}

	private File backupFile() {
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.fenvotra.mybowlingscores/files/MyBowlingScores.csv");
	}

	@Test
	public void rowsShowTheFiguresRecentFirst() {
		assertEquals(2, history.getListAdapter().getCount());
		// Newest first: 150 × 3 gives series 450, average 150.0, and running average (380 + 450) /
		// (2 + 3) = 166.0; the oldest row's running average equals its own 190.0.
		assertEquals("1/8/26 150 150 150 450 150.0 166.0", row(0));
		assertEquals("1/1/26 200 180 0 380 190.0 190.0", row(1));
	}

	@Test
	public void editStoresTheNewGamesAndDateAndRefusesAllZeros() {
		// All zeros are refused with an alert, and the same dialog is used again below.
		Dialog dialog = editRow(0, "0", "0", "0");
		dialog.findViewById(R.id.btnSave).performClick();
		assertEquals("Invalid Scores", latestAlertTitle());

		dialog.findViewById(R.id.changeDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2026, 0, 15);
		click(picker, DatePickerDialog.BUTTON_POSITIVE);
		((EditText) dialog.findViewById(R.id.textGame3Score)).setText("210");
		dialog.findViewById(R.id.btnSave).performClick();
		// A later edit that picks no date keeps the series' own date.
		editRow(1, "200", "180", "170").findViewById(R.id.btnSave).performClick();

		assertEquals(Arrays.asList("200 180 170 @ " + date(2026, 0, 1), "0 0 210 @ " + date(2026, 0, 15)), storedRows());
		// One game played gives an average of 210.0; the running average is (200 + 180 + 170 +
		// 210) / (3 + 1) = 760 / 4 = 190.0.
		assertEquals("1/15/26 0 0 210 210 210.0 190.0", row(0));
	}

	@Test
	public void deleteConfirmedRemovesTheSeries() {
		// The typed games are never saved; the delete button is clicked instead, and confirming
		// removes the newest series.
		editRow(0, "150", "150", "150").findViewById(R.id.buttonDelete).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("200 180 0 @ " + date(2026, 0, 1)), storedRows());
		assertEquals(1, history.getListAdapter().getCount());
	}

	@Test
	public void aReversedOrderIsKeptWhenHistoryOpensAgain() {
		// Choosing the order and confirming puts the oldest first, and a new HistoryActivity
		// instance still shows it that way.
		pickMenu(history, "Scores Order");
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(row(0).startsWith("1/1/26"));
		history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		assertTrue(row(0).startsWith("1/1/26"));
	}

	@Test
	public void anExportImportsBackUnchanged() throws Exception {
		pickMenu(history, "Export/Backup Scores");
		// One CSV line per series, newest first, in toCsvString form.
		assertEquals(Arrays.asList("1/8/26,150,150,150", "1/1/26,200,180,0"), Files.readAllLines(backupFile().toPath()));

		// A series added after the export is dropped by the confirmed import, so the database
		// again holds just the two exported series.
		app.addScore(new BowlingScore(date(2026, 1, 1), 100, 100, 100));
		pickMenu(history, "Import/Restore Scores");
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("200 180 0 @ " + date(2026, 0, 1), "150 150 150 @ " + date(2026, 0, 8)), storedRows());
		assertEquals(2, history.getListAdapter().getCount());
	}

	@Test
	public void aMissingFileOrABadLineAlertsAndChangesNothing() throws Exception {
		List<String> before = storedRows();
		pickMenu(history, "Import/Restore Scores");
		// No backup file exists yet.
		assertEquals("Cannot find file.", latestAlertTitle());

		PrintWriter w = new PrintWriter(backupFile());
		w.println("1/8/26,150,150,150");
		// The second line has too few fields and no number, so the whole import stops: the
		// database and the list are unchanged even though the first line was valid.
		w.println("1/9/26,abc");
		w.close();
		pickMenu(history, "Import/Restore Scores");
		assertEquals("Cannot read the file.", latestAlertTitle());
		assertEquals(before, storedRows());
		assertEquals(2, app.getScores().size());
	}

	@Test
	public void shareSendsTheScoresOrAlertsWhenThereAreNone() {
		history.findViewById(R.id.buttonShare).performClick();
		// The neutral button of the share dialog starts an activity whose intent carries the send
		// intent in EXTRA_INTENT, as a chooser does.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		Intent send = shadowOf(history).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The list is newest first, so the subject describes the newest series.
		assertEquals("#MyBowlingScores " + app.getScores().get(0).describe(), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body is each series' toString on its own line, in list order.
		assertEquals(app.getScores().get(0) + "\n" + app.getScores().get(1) + "\n", send.getStringExtra(Intent.EXTRA_TEXT));

		app.clearScores();
		history.findViewById(R.id.buttonShare).performClick();
		// With no scores left, the positive button of the share dialog leads to the "No Scores"
		// alert.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("No Scores", latestAlertTitle());
	}
}

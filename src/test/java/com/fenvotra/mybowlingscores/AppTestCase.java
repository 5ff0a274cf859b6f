/*
 * Base class for Robolectric tests that drive the app the way a user would. Before each test it
 * builds EnterScores, which shows the EULA on a fresh install, accepts it, and keeps the activity
 * and the application. The static helpers click, swipe, pick menu items and follow started
 * activities, and each one idles the main looper so queued work has run before the test asserts.
 * storedRows reads the database file over its own connection, so tests check what was saved and
 * not just the in-memory list.
 */
package com.fenvotra.mybowlingscores;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/** Starts the app as a new user does, behind the EULA, and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected EnterScores enterScores;
	protected MyBowlingScoresApplication app;

	@Before
	public void startBehindEula() {
		enterScores = Robolectric.buildActivity(EnterScores.class).setup().get();
		// Assumes the EULA is the latest dialog, which holds on a fresh start.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		app = (MyBowlingScoresApplication) enterScores.getApplication();
	}

	static void idle() {
		// Runs the tasks queued on the main looper, such as work posted by a click, so assertions
		// see what they did.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	static String latestAlertTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Date date(int year, int month, int day) {
		// The month counts from 0, so 0 is January.
		return new GregorianCalendar(year, month, day).getTime();
	}

	/** The activity that `from` started, checked to be `type`, started in turn. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so calls to follow take started
		// activities in order, and none at all makes next null and throws.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// Builds the activity from the intent the app sent, as the system would, and takes it
		// through its start-up lifecycle.
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static void pickMenu(Activity a, String title) {
		// Fills a fresh menu through the activity's own onCreateOptionsMenu, then selects each
		// item whose title matches; with no match nothing is selected and no error is raised.
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				a.onOptionsItemSelected(menu.getItem(i));
			}
		}
		idle();
	}

	/** A quick horizontal drag of the finger from fromX to toX. */
	static void swipe(Activity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// Four evenly spaced points: 600 to 100 gives x = 600, 433.3, 266.7, 100, with y
			// fixed, so the move is purely sideways.
			float x = fromX + (toX - fromX) * i / (actions.length - 1);
			// All events share the down time t and come 20 ms apart, so 500 pixels in 60 ms is
			// well over both swipe thresholds.
			MotionEvent ev = MotionEvent.obtain(t, t + 20 * i, actions[i], x, 400, 0);
			a.dispatchTouchEvent(ev);
			// Each event goes back to the pool once it has been dispatched.
			ev.recycle();
		}
		idle();
	}

	/** The rows of the app's database, read apart from the app: "game1 game2 game3 @ date". */
	List<String> storedRows() {
		// Read-only, and apart from the app's own connection.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				app.getDatabasePath("MyBowlingScores.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		// Ordered by date, so rows come oldest first whatever order they were inserted in.
		Cursor c = db.rawQuery("SELECT game1, game2, game3, date FROM scores ORDER BY date", null);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			rows.add(c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2) + " @ " + new Date(c.getLong(3)));
		}
		c.close();
		db.close();
		return rows;
	}
}

/*
 * Builds a one-text summary from a copy of the shared series list: the newest series' running
 * average after sorting is the overall average per game played, and a scan gives the highest game
 * and the highest series. Every touch goes to a SwipeListener before normal dispatch. A left swipe
 * opens EnterScores and a right swipe opens HistoryActivity, and either one closes this screen.
 */
package com.fenvotra.mybowlingscores;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A summary of the stored series: how many, the average per game played, the high game and the
 * high series.
 */
public class Summary extends Activity implements SwipeListener.SwipeCallback {
	private SwipeListener swipeDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary);
		swipeDetector = new SwipeListener(this, this);

		// A copy, so the order that HistoryActivity keeps in the shared list is left alone.
		ArrayList<BowlingScore> scores =
				new ArrayList<BowlingScore>(((MyBowlingScoresApplication) getApplication()).getScores());
		// The empty case returns before get(0) below could throw.
		TextView summaryView = findViewById(R.id.summaryText);
		if (scores.isEmpty()) {
			summaryView.setText("No scores yet.");
			return;
		}
		// Most recent first: its running average is the average over all the series.
		BowlingScore.sortScores(scores, true);
		// The copy holds the same BowlingScore objects, so the sort above also rewrote their
		// running averages. Both highs start at 0, the value a blank game has.
		int highGame = 0;
		int highSeries = 0;
		for (BowlingScore bs : scores) {
			// The highest of the three games in this series.
			highGame = Math.max(highGame, Math.max(bs.getGame1(), Math.max(bs.getGame2(), bs.getGame3())));
			highSeries = Math.max(highSeries, bs.getSeriesTotal());
		}
		// String.format uses the default locale, so the decimal mark can differ; 830 pins over 5
		// games shows 166.0.
		summaryView.setText("Series bowled: " + scores.size()
				+ "\nAverage: " + String.format("%.1f", scores.get(0).getRunningAverage())
				+ "\nHigh game: " + highGame
				+ "\nHigh series: " + highSeries);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees the touch first, and super still dispatches it, so the views keep
		// working.
		swipeDetector.handleTouch(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onSwipe(int direction) {
		switch (direction) {
			case SwipeListener.SWIPE_LEFT:
				startActivity(new Intent(this, EnterScores.class));
				// Finishing keeps the screens from piling up on the back stack as the user swipes
				// round.
				finish();
				break;
			case SwipeListener.SWIPE_RIGHT:
				startActivity(new Intent(this, HistoryActivity.class));
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Required by SwipeCallback; a double tap does nothing on this screen.
	 */
	@Override
	public void onDoubleTap() {
		//nop
	}
}

/*
 * Swipes on EnterScores and Summary through dispatchTouchEvent, checks which activity each swipe
 * starts, and checks the summary figures and the empty summary. A drag from 600 to 100 is a left
 * swipe and one from 100 to 600 a right swipe.
 */
package com.fenvotra.mybowlingscores;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SwipeAndSummaryTest extends AppTestCase {

	@Test
	public void swipesOnEnterScoresOpenHistoryToTheLeftAndSummaryToTheRight() {
		// The same EnterScores takes both swipes; follow takes each started intent in turn.
		swipe(enterScores, 600, 100);
		follow(enterScores, HistoryActivity.class);
		swipe(enterScores, 100, 600);
		follow(enterScores, Summary.class);
	}

	@Test
	public void summaryShowsTheStoredFiguresAndItsSwipesCloseTheRing() {
		app.addScore(new BowlingScore(date(2026, 0, 1), 200, 180, 0));
		app.addScore(new BowlingScore(date(2026, 0, 8), 150, 150, 150));
		swipe(enterScores, 100, 600);
		Summary summary = follow(enterScores, Summary.class);
		// Two series: (380 + 450) / 5 games = 166.0, high game 200, high series 450.
		assertEquals("Series bowled: 2\nAverage: 166.0\nHigh game: 200\nHigh series: 450",
				text(summary, R.id.summaryText));

		swipe(summary, 600, 100);
		follow(summary, EnterScores.class);
		swipe(summary, 100, 600);
		follow(summary, HistoryActivity.class);

		app.clearScores();
		// A fresh Summary after clearing takes the empty branch.
		summary = Robolectric.buildActivity(Summary.class).setup().get();
		assertEquals("No scores yet.", text(summary, R.id.summaryText));
	}
}

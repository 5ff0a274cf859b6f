/*
 * Holds one series of up to three games with its date, and works out totals and averages in which
 * a game of 0 counts as not played. sortScores orders a whole list by date, walks it oldest to
 * newest to fill in each series' running average, then reverses it if asked. A series' running
 * average depends on the list it was last sorted in, so it is only meaningful after sortScores has
 * run over a list that contains it. The string methods give display, share, log and CSV forms of
 * the same figures.
 */
package com.fenvotra.mybowlingscores;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * One series: the date it was bowled and its three games. A game of 0 is a blank game.
 */
public class BowlingScore {
	/**
	 * Not set by the constructor, so it stays 0 until MyBowlingScoresApplication assigns it on
	 * insert, load or update.
	 */
	long id;		// The row id in MyBowlingScoresApplication's database.
	private Date date;
	private int game1;
	private int game2;
	private int game3;
	/**
	 * Stays 0 until sortScores runs over a list that holds this series.
	 */
	private double runningAverage;

	public BowlingScore(Date date, int game1, int game2, int game3) {
		this.date = date;
		this.game1 = game1;
		this.game2 = game2;
		this.game3 = game3;
	}

	public Date getDate() { return date; }
	public void setDate(Date date) { this.date = date; }
	public int getGame1() { return game1; }
	public void setGame1(int game1) { this.game1 = game1; }
	public int getGame2() { return game2; }
	public void setGame2(int game2) { this.game2 = game2; }
	public int getGame3() { return game3; }
	public void setGame3(int game3) { this.game3 = game3; }

	/**
	 * Blank games add 0, so 200, blank, 180 gives 380.
	 */
	public int getSeriesTotal() {
		return game1 + game2 + game3;
	}

	/** Blank games are saved as 0, so only the games that are not 0 were played. */
	private int getGamesPlayed() {
		return (game1 != 0 ? 1 : 0) + (game2 != 0 ? 1 : 0) + (game3 != 0 ? 1 : 0);
	}

	/**
	 * Divides by the games played, not by three: 200, 180, 0 gives 380 / 2 = 190.0.
	 */
	public double getAverage() {
		return average(getSeriesTotal(), getGamesPlayed());
	}

	/** The average per game played over this series and every earlier one; set by sortScores. */
	public double getRunningAverage() {
		return runningAverage;
	}

	/**
	 * A series with every game blank averages 0 here instead of the NaN that 0.0 / 0 would give.
	 */
	private static double average(int pins, int games) {
		return games == 0 ? 0 : (double) pins / games;
	}

	/**
	 * Sorts the list in place by date, most recent first when recentFirst, and sets each
	 * series' running average.
	 */
	public static void sortScores(ArrayList<BowlingScore> scores, boolean recentFirst) {
		// Oldest first; Collections.sort is stable, so series on the same date keep their list
		// order, and a null date throws NullPointerException.
		Collections.sort(scores, new Comparator<BowlingScore>() {
			@Override
			public int compare(BowlingScore a, BowlingScore b) {
				return a.date.compareTo(b.date);
			}
		});
		// Running totals over the oldest series up to the current one: 200, 180, 0 then 150, 150,
		// 150 gives 380 / 2 = 190.0 and then 830 / 5 = 166.0.
		int pins = 0;
		int games = 0;
		for (BowlingScore bs : scores) {
			pins += bs.getSeriesTotal();
			games += bs.getGamesPlayed();
			bs.runningAverage = average(pins, games);
		}
		// The reverse comes after the averages, so each one still covers its series and the older
		// ones.
		if (recentFirst) {
			Collections.reverse(scores);
		}
	}

	/**
	 * Blank games show as 0.
	 */
	private String games() {
		return game1 + " " + game2 + " " + game3;
	}

	@Override
	public String toString() {
		// Medium date style in the default locale; HistoryActivity's share text is these lines,
		// one per series.
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) + ":  " + games()
				+ "  Series: " + getSeriesTotal();
	}

	/**
	 * The share subject uses this after a fixed prefix.
	 */
	public String describe() {
		return "Series " + getSeriesTotal() + " (" + games() + ") on "
				+ DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
	}

	/**
	 * The average here is this series' own, not the running one.
	 */
	public String toLogString() {
		return "id=" + id + " " + toString() + " Average: " + getAverage();
	}

	/** The line that HistoryActivity.importCsv parses: "date,game1,game2,game3". */
	public String toCsvString() {
		// The date uses the default locale's short style, so the file's date form follows the
		// device locale.
		return DateFormat.getDateInstance(DateFormat.SHORT).format(date) + "," + game1 + "," + game2
				+ "," + game3;
	}
}

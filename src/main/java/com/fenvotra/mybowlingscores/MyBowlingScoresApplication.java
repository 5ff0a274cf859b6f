/*
 * Opens or creates the SQLite database when the process starts and loads every row into an
 * in-memory list. Each change goes to the list and the table together, so the two stay in step.
 * The list is handed out by reference and activities sort it in place, so a position passed to
 * updateScore refers to whatever order the list is in now. Rows load in the order the query
 * returns them, since it has no ORDER BY, so callers sort before relying on order.
 */
package com.fenvotra.mybowlingscores;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps the series in the app's SQLite database and in the one list that the activities read.
 */
public class MyBowlingScoresApplication extends Application {
	private static final String TABLE = "scores";
	private final ArrayList<BowlingScore> scores = new ArrayList<BowlingScore>();
	private SQLiteDatabase db;

	@Override
	public void onCreate() {
		super.onCreate();
		// Version 1; the table is made on first open, and the date column holds the milliseconds
		// from Date.getTime().
		db = new SQLiteOpenHelper(this, "MyBowlingScores.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				d.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " date INTEGER, game1 INTEGER, game2 INTEGER, game3 INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) { }
		}.getWritableDatabase();

		// No ORDER BY, so the list's order is unspecified until someone calls sortScores.
		Cursor c = db.query(TABLE, new String[] { "_id", "date", "game1", "game2", "game3" },
				null, null, null, null, null);
		while (c.moveToNext()) {
			BowlingScore bs = new BowlingScore(new Date(c.getLong(1)), c.getInt(2), c.getInt(3), c.getInt(4));
			bs.id = c.getLong(0);
			scores.add(bs);
		}
		c.close();
	}

	/** The same list on every call; the activities sort it in place. */
	public ArrayList<BowlingScore> getScores() {
		return scores;
	}

	public void addScore(BowlingScore bs) {
		// insert returns the new row id, which later update and delete calls match on.
		bs.id = db.insert(TABLE, null, values(bs));
		scores.add(bs);
	}

	/**
	 * position indexes the shared list in its current order; an index out of range throws in set
	 * before the database is touched.
	 */
	public void updateScore(int position, BowlingScore bs) {
		// The row keeps the id of the series it replaces.
		bs.id = scores.set(position, bs).id;
		db.update(TABLE, values(bs), "_id = ?", new String[] { String.valueOf(bs.id) });
	}

	public void removeScore(BowlingScore bs, boolean recentFirst) {
		// BowlingScore does not override equals, so this removes by identity: bs must be the very
		// object held in the list.
		scores.remove(bs);
		db.delete(TABLE, "_id = ?", new String[] { String.valueOf(bs.id) });
		// The running averages of the later series change.
		BowlingScore.sortScores(scores, recentFirst);
	}

	public void clearScores() {
		scores.clear();
		// A null where clause deletes every row.
		db.delete(TABLE, null, null);
	}

	/**
	 * The id is left out, so on insert SQLite picks it and on update the row keeps its own.
	 */
	private static ContentValues values(BowlingScore bs) {
		ContentValues v = new ContentValues();
		v.put("date", bs.getDate().getTime());
		v.put("game1", bs.getGame1());
		v.put("game2", bs.getGame2());
		v.put("game3", bs.getGame3());
		return v;
	}
}

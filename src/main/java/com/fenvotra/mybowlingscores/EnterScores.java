/*
 * Runs the screen where a bowler types up to three game scores, watches the series total update as
 * they type, picks a date and saves the series. Typing in any of the three fields recomputes the
 * total from all of them, while the save handler repeats the same parsing and range checks before
 * building a BowlingScore and handing it to the application object. Swipes and the history button
 * move to other screens and finish this one. Two preference values are read in onCreate and
 * written back in onPause.
 */
package com.fenvotra.mybowlingscores;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class EnterScores extends Activity implements SwipeListener.SwipeCallback {
	private EditText game1Input;
	private EditText game2Input;
	private EditText game3Input;
	private TextView seriesTotalView;
	private AdView adView;
	private SwipeListener swipeDetector;
	private Button saveButton;
	/**
	 * Date parts of the series being entered; month is zero-based as Calendar, DatePickerDialog
	 * and GregorianCalendar all expect, so March is stored as 2.
	 */
	private int month, day, year;
	
	private Date gameDate = new Date(year, month, day);
	private Button changeDateButton;
	
	/**
	 * Opened in onCreate and used again in onPause, so onCreate must run before the first pause.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Loaded from preferences in onCreate and written back unchanged-or-updated in onPause, so the
	 * values survive the activity being destroyed.
	 */
	private int scoresEntered;
	private boolean hasRated;
	
	/**
	 * Binds the widgets, sets up score input and seeds the date with today. It must run after
	 * setContentView, or every findViewById returns null.
	 */
	private void initViews() {
		// Look up the AdView as a resource.
		adView = this.findViewById(R.id.adView);
		
		seriesTotalView = findViewById(R.id.seriesTotal);
		
		saveButton = findViewById(R.id.buttonSave);
		
		game1Input = findViewById(R.id.textGame1Score);
		game2Input = findViewById(R.id.textGame2Score);
		game3Input = findViewById(R.id.textGame3Score);
		changeDateButton = findViewById(R.id.changeDateButton);
		
		game1Input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		game2Input.setRawInputType(InputType.TYPE_CLASS_NUMBER); 
		game3Input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		// Selecting the whole field on focus lets a new score replace the old one instead of being
		// appended to it.
		game1Input.setSelectAllOnFocus(true);
		game2Input.setSelectAllOnFocus(true);
		game3Input.setSelectAllOnFocus(true);
		
		// One watcher serves all three fields because it ignores the changed text and rereads
		// every field each time.
		ScoreTextWatcher s = new ScoreTextWatcher();
		game1Input.addTextChangedListener(s);
		game2Input.addTextChangedListener(s);
		game3Input.addTextChangedListener(s);
		
		// The entry date defaults to today until the user picks another in the date dialog.
		Calendar c=Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DATE);
		Date d = c.getTime();
		
		DateFormat yearMonthDayFormatter = DateFormat.getDateInstance(DateFormat.LONG);
		String formattedDate = yearMonthDayFormatter.format(d);
		changeDateButton.setText(formattedDate);
	}
	
	/**
	 * Accepts 0 to 450 inclusive, the upper limit for five-pin, so 300 and 450 pass while 451 and
	 * -1 fail.
	 */
	private boolean isValidScore(int score) {
		if (0 <= score && score <= 450) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Finishing after starting the history screen drops this screen from the back stack.
	 */
	private void openHistory() {
		Intent i = new Intent(this, HistoryActivity.class);
		startActivity(i);
		finish();
	}
	
    @Override
	public void onSwipe(int direction) {
    	switch (direction) {
	    	case SwipeListener.SWIPE_RIGHT: {
	    		Intent i = new Intent(this, Summary.class);
				startActivity(i);
				finish();
	    		break;
	    	}
	    	case SwipeListener.SWIPE_LEFT: {
	    		Intent i = new Intent(this, HistoryActivity.class);
				startActivity(i);
				finish();
	    		break;
	    	}
	    	default: {
	    		break;
	    	}
    	}
	}	
	
	@Override
	public void onDoubleTap() {
		//nop
	}
	
	/**
	 * Opens a date picker that starts on the current date fields; choosing a date overwrites them
	 * and relabels the button in the same long format used in initViews.
	 */
	public void changeDateClickHandler(View view) {
		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int yearParam, int monthOfYearParam, int dayOfMonthParam) {
            	year = yearParam;
            	month = monthOfYearParam;
            	day = dayOfMonthParam;
            	Date d  = new GregorianCalendar(year, month, day).getTime();
            	DateFormat yearMonthDayFormatter = DateFormat.getDateInstance(DateFormat.LONG); 
				String formattedDate = yearMonthDayFormatter.format(d);
				changeDateButton.setText(formattedDate);
            }
        };
        
        DatePickerDialog dpd = new DatePickerDialog(this, dateSetListener, year, month, day);
        dpd.show();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is first given to the swipe detector, then passed on normally so the fields
		// and buttons still receive it.
		this.swipeDetector.handleTouch(ev);
	    return super.dispatchTouchEvent(ev);
	}
	
	
	public void handleShowHistoryClick(View view) {
		Intent i = new Intent(this, HistoryActivity.class);
		startActivity(i);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Eula.showEulaIfNeeded(this);
		setContentView(R.layout.enter_scores);
		
		// Preferences are read before initViews so the stored counters are in place before any
		// interaction.
		prefs  = getSharedPreferences("MyBowlingScores", MODE_PRIVATE);
		hasRated = prefs.getBoolean("hasRated", false);
		scoresEntered = prefs.getInt("scoresEntered", 0);
		
		initViews();
		    
		//Create an ad request.
	    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
	    
	    adRequestBuilder.b(AdRequest.a_4)
	        .b("378A4EFF028BE6C3822E845C9B3B9B64")
	    	.b("497F97900C23AEC8A02AC49E4B92933B")
	    	.b("B3F02A36806302D0DF4F097019C9308F");
	
	    // Start loading the ad.
	    adView.loadAd(adRequestBuilder.a());		
	    
	    // Passing this as the callback routes detected swipes to onSwipe and double taps to
	    // onDoubleTap.
	    swipeDetector = new SwipeListener(this, this);
		
		Toast.makeText(getApplicationContext(), "<--  Swipe  -->", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroy() {
	  if (adView != null) {
	    adView.c();
	  }
	  super.onDestroy();
	}

	@Override
	protected void onPause() {
	  if (adView != null) {
	    adView.b();
	  }
	  // commit writes synchronously, so the values are stored before the pause completes.
	  prefsEditor = prefs.edit();
	  prefsEditor
		.putBoolean("hasRated", hasRated)
		.putInt("scoresEntered", scoresEntered)
		.commit();
	  super.onPause();	  
	}

	@Override
	protected void onResume() {
	  super.onResume();
	  
	  // Setting each field fires the score watcher, which writes a total of 0; the total view is
	  // cleared afterwards so it ends up blank.
	  game1Input.setText("");
	  game2Input.setText("");
	  game3Input.setText("");
	  seriesTotalView.setText("");
	  
	  if (adView != null) {
	    adView.a();
	  }
	}
	
	/**
	 * Saves the series only when every field parses, all scores are in range and at least one is
	 * nonzero, then switches to the history screen.
	 */
	public void saveClickHandler(View view) {
		String strG1 = game1Input.getText().toString();
		String strG2 = game2Input.getText().toString();
		String strG3 = game3Input.getText().toString();
		
		// An empty field counts as 0, so a two-game night entered as 150, 180 and blank is saved
		// as 150, 180, 0.
		if (strG1.length() == 0) { strG1 = "0"; }
		if (strG2.length() == 0) { strG2 = "0"; }
		if (strG3.length() == 0) { strG3 = "0"; }
		
		int g1 = 0;
		int g2 = 0;
		int g3 = 0;
		
		// Text that fails to parse as an int, such as a number too large, aborts the save with a
		// message to the user.
		try {
			g1 = Integer.parseInt(strG1);
			g2 = Integer.parseInt(strG2);
			g3 = Integer.parseInt(strG3);
		} catch (Exception e) {
			Logger.logInfo("Failed to parse scores in EnterScores!!!");
			Toast.makeText(getApplicationContext(), "Bowling scores must be in the range 0 - 300 (450 for Canadian 5-pin)", Toast.LENGTH_LONG).show();
			return; //this can happen if someone entered a super large number in the EditText box
		}
		
		//Make sure all the scores are valid
		if (!isValidScore(g1) || !isValidScore(g2) || !isValidScore(g3) ) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Invalid Scores")
				.setIcon(R.drawable.ic_dialog_my_bowling_scores)
				.setMessage("Bowling scores must be in the range 0 - 300 (450 for Canadian 5-pin)")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int id) {
		    			dialog.cancel();
		    		}
				});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			//Don't let saving all 0's
			if (g1 == 0 && g2 == 0 && g3 == 0) {
				// A series of three zeros, such as all fields left blank, is silently ignored with
				// no message.
				return;
			}
			
			// The score is dated from the stored year, month and day, not from the button label.
			Date d  = new GregorianCalendar(year, month, day).getTime();
	        BowlingScore s = new BowlingScore(d, g1, g2, g3);
	        
	        MyBowlingScoresApplication app = (MyBowlingScoresApplication) getApplication();
	        app.addScore(s);
	        
	        Logger.logInfo("Adding bowling scores to the ArrayList " + s.toLogString());
	        
	        Toast.makeText(getApplicationContext(), "Your scores were saved.", Toast.LENGTH_LONG).show();
	        
	        //Show history
	        openHistory();
		}
		
    }
	
	private class ScoreTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		/**
		 * Lets compute the total and update the textview: 
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			// Reads all three fields rather than the changed text s, so the total always reflects
			// the whole series: 180, 200 and blank give 380.
			String strG1 = game1Input.getText().toString();
			String strG2 = game2Input.getText().toString();
			String strG3 = game3Input.getText().toString();
			
			if (strG1.length() == 0) { strG1 = "0"; }
			if (strG2.length() == 0) { strG2 = "0"; }
			if (strG3.length() == 0) { strG3 = "0"; }
			
			int g1 = 0;
			int g2 = 0;
			int g3 = 0;
			
			try {
				g1 = Integer.parseInt(strG1);
				g2 = Integer.parseInt(strG2);
				g3 = Integer.parseInt(strG3);
			} catch (Exception e) {
				Logger.logInfo("Failed to parse scores in EnterScores!!!");
				// On a parse failure the total is left as it was.
				return; //this can happen if someone entered a super large number in the EditText box
			}
			
			//Make sure all the scores are valid
			if (!isValidScore(g1) || !isValidScore(g2) || !isValidScore(g3) ) {
				AlertDialog.Builder builder = new AlertDialog.Builder(EnterScores.this);
				builder.setTitle("Invalid Scores")
					.setIcon(R.drawable.ic_dialog_my_bowling_scores)
					.setMessage("Bowling scores must be in the range 0 - 300 (450 for Canadian 5-pin)")
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    		@Override
			    		public void onClick(DialogInterface dialog, int id) {
			    			dialog.cancel();
			    		}
					});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				//Scores are valid: 
				int total = g1 + g2 + g3;
				
				seriesTotalView.setText(total + "");
			}
			
		}


		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
	}
}

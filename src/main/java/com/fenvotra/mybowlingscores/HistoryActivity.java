package com.fenvotra.mybowlingscores;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

/**
 * @see  ListActivity
 * @see  SwipeListener.SwipeCallback
 * 
 */
public class HistoryActivity extends ListActivity implements SwipeListener.SwipeCallback {
	private SwipeListener swipeDetector;							// The Swipe Classs.
	private ArrayList<BowlingScore> bsList;				// The list of series to display.
	/**
	 * Static so the order survives recreation of this activity and can be read through
	 * isRecentFirst without an instance; it is loaded from preferences in onCreate.
	 */
	private static boolean recentFirst;					// Sort order of the displayed scores.
	private boolean sendOne = false;
	private Date selectedDate;

	/**
	 * Sets up the Swipe listener, The list of bowling scores, The listener to show the edit dialog.
	 * 
	 * @param savedInstanceState   A Bundle that has important data that we can maybe use. 
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_layout);
         
        // With no stored preference this defaults to true, so a first run lists the most recent
        // series first.
        setRecentFirst( readBooleanPref("sortOrder"));
        Log.d("SharedPref", "Getting a shared preference");
        // The list must be loaded before the swipe listener is created, because dispatchTouchEvent
        // may fire as soon as the view is up.
        refreshList(); 
        ensureExternalStorage(); 
        swipeDetector= new SwipeListener(this, this);
        
        // These three toasts queue and show one after another.
        Toast.makeText(getApplicationContext(), "Tap row to edit or delete.", Toast.LENGTH_SHORT).show();
        Toast.makeText(getApplicationContext(), "Use menu to Backup the scores.", Toast.LENGTH_SHORT).show();
        Toast.makeText(getApplicationContext(), "<--  Swipe  -->", Toast.LENGTH_SHORT).show();

    }
    
	/**
	 * Gets the latest bowling score list from the Application object.
	 * 
	 *	@see BowlingScore @see ScoreAdapter
     */
    public void refreshList() {
        // Re-read from the application every time, then sort in place; a new adapter is needed
        // because the adapter is bound to the list object that was current when it was built.
        bsList=((MyBowlingScoresApplication)getApplication()).getScores();
        BowlingScore.sortScores(bsList,recentFirst);
        setListAdapter(new ScoreAdapter());
        
        ListView lv = getListView(); 
        lv.setOnItemClickListener( new AdapterView.OnItemClickListener() { 
        	public void onItemClick(final AdapterView<?> aView,
						    			final View v,
						    			int position,
						                long id) {
        		showEditDialog(position);
        		Logger.logInfo("In the History List, I hear a click on item # "+position);
	        }
        });
	}
    
	/**
	 * Allows us to Swipe the screen to navigate around the application.
	 * 
	 * @see SwipeListener
	 */
	@Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
	    // The swipe listener sees every touch first, and the event still goes on to normal
	    // dispatch so taps on list rows keep working.
	    swipeDetector.handleTouch(ev);
	    return super.dispatchTouchEvent(ev);
	}

	/**
	 * Handle Double tap, if desired.
	 * 
	 * @see com.fenvotra.mybowlingscores.SwipeListener.SwipeCallback
	 */
    @Override
    public void onDoubleTap() { }

    
	/**
	 * Handle a swipe by switching Activity.
	 * 
	 * @see com.fenvotra.mybowlingscores.SwipeListener.SwipeCallback
     */
    @Override
    public void onSwipe(final int direction) {
        // A right swipe opens EnterScores and a left one Summary; finish() keeps this activity off the
        // back stack. Any other value is ignored.
        switch (direction) {
            case SwipeListener.SWIPE_RIGHT: 
            	startActivity(new Intent(this, EnterScores.class));
            	finish();
            	break;
            case SwipeListener.SWIPE_LEFT:  
            	startActivity(new Intent(this, Summary.class));
            	finish();
            	break;
            default:
            	break;
        }
    }
    
	/**
	 * Prepare a popup menu.   We will only do this once per activity, and generate all the menu items.  
	 * @param menu  Hand in the new popup menu.
	 * 
	 * @return true
	 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add("Export/Backup Scores");
    	menu.add("Import/Restore Scores");
    	menu.add("Scores Order");
        return true;
    }

	/**
	 * Handle selection of a popup menu.  We will do the appropriate function to do the selected action.
	 * @param item A menu item that was selected.
	 * 
	 * @return  true if we took care of it, false if we did not.
	 * 
	 * @see  exportHistory
	 * @see  importHistory
	 * @see   showSortOrderDialog()
	 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String itemName = item.getTitle().toString();

        // Items are matched by their title text, so these strings must stay identical to the ones
        // added in onCreateOptionsMenu.
        if(itemName.equals("Export/Backup Scores")) { this.exportHistory();       return true; } 
        if(itemName.equals("Import/Restore Scores")) { importHistory();           return true; }
        if(itemName.equals("Scores Order")) {showSortOrderDialog();               return true; }
        super.onOptionsItemSelected(item);
        return false;
    }
  
	/**
	 * Will help us launch a dialog which allows user to change the order of scores, from Oldest first
	 * to Most Recent first.
	 * 
	 * @see isRecentFirst
	 * @see BowlingScore.sortScores(scores,setOrder)
	 * @see ScoreAdapter
	 */
    private void showSortOrderDialog() {
    	String currentOrder = isRecentFirst() ? "Recent scores first." : "Oldest scores first.";
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Change Scores Order")
    	       .setMessage("Do you wish to change the order of scores displayed?\nThe current sort order is:\n" + currentOrder)
    	       .setCancelable(true)
    	       .setNegativeButton("Keep scores order", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                dialog.cancel();
    	           }
    	       })
    	       .setPositiveButton("Reverse scores order", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                // Flips the static order flag and keeps it for the next onCreate; refreshList
    	                // then re-sorts the shared list and rebuilds the adapter.
    	                setRecentFirst( ! isRecentFirst() );
    	                getSharedPreferences("MyBowlingScores", MODE_PRIVATE).edit().putBoolean("sortOrder", isRecentFirst()).commit();
    	        		refreshList();
    	           }
    	       });

    	AlertDialog dialog = builder.create();
    	dialog.show();
	}

    /**
     * Will demand a confirmation before deleting a row. 
     * @see  #ScoreAdapter()
     */
	private void confirmDelete(final int position) {
    	// The row is looked up again by position when "Delete" is pressed, so the list must not be
    	// re-sorted between opening this dialog and confirming.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Delete this Row?")
    	       .setIcon(R.drawable.ic_dialog_my_bowling_scores)
    	       .setMessage("Do you want to delete this data? \n" + bsList.get(position))
    	       .setCancelable(false)
    	       .setNegativeButton("NO! Leave it there", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                dialog.cancel();
    	           }
    	       })
    	       .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
                       BowlingScore bs = bsList.get(position);        
                       Logger.logInfo("About to delete: " + bs.toLogString());
                       ((MyBowlingScoresApplication) getApplication()).removeScore(bs,recentFirst);

                       // A fresh adapter over bsList makes the removed row disappear from the
                       // view.
                       setListAdapter(new ScoreAdapter());
                       getListView().invalidateViews();
    	           }
    	       });
    	builder.create().show();		
	}
	

    
	/**
	 * Display a dialog which allows the user to change the specified number of scores.
	 * 
	 * @param position  Is the specific score in the list we can change.
	 */
	private void showEditDialog(int position) { 
		
		selectedDate = null;	// No date picked yet in this edit.
		final Dialog dialog = new Dialog(this);
		final Button dateButton;
    	final Button deleteButton;
    	final Button saveButton;
    	final Button cancelButton;
    	final EditText g1;
    	final EditText g2;
    	final EditText g3;
		dialog.setContentView(R.layout.edit_series_dialog);
		dateButton = dialog.findViewById(R.id.changeDate);
    	saveButton = dialog.findViewById(R.id.btnSave);
    	deleteButton = dialog.findViewById(R.id.buttonDelete);
    	cancelButton = dialog.findViewById(R.id.buttonCancel);
    	g1=dialog.findViewById(R.id.textGame1Score);
    	g2=dialog.findViewById(R.id.textGame2Score);
    	g3=dialog.findViewById(R.id.textGame3Score);
    	g1.setRawInputType(InputType.TYPE_CLASS_NUMBER);
    	g2.setRawInputType(InputType.TYPE_CLASS_NUMBER);
    	g3.setRawInputType(InputType.TYPE_CLASS_NUMBER);
    	// This is the same object held in bsList, so the setters in the save handler change the
    	// listed series directly.
    	BowlingScore bs=bsList.get(position);
    	 
    	dateButton.setOnClickListener( new View.OnClickListener() { 
    		public void onClick(View v) {
	            // Use the current date as the default date in the picker
	            Calendar c = new GregorianCalendar();
	            int year = c.get(Calendar.YEAR);
	            int month = c.get(Calendar.MONTH);
	            // The picker opens on today's date, not on the series' current date. Calendar
	            // months are 0-based, as DatePicker expects, so they pass through unchanged.
	            int day = c.get(Calendar.DAY_OF_MONTH); 
	            // Remember the picked date and show it on the button
	            final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int yearV, int monthOfYear, int dayOfMonth) {
	                    Calendar cal = new GregorianCalendar(yearV, monthOfYear, dayOfMonth);
	                    // Kept in a field and read by the save handler; while it is null, saving
	                    // keeps the series' existing date.
	                    selectedDate = cal.getTime();
	                    String displayDate =  
	                        DateFormat.getDateInstance(DateFormat.MEDIUM).format(selectedDate);
	                    dateButton.setText(displayDate);
	                }
	            };
	            new DatePickerDialog(HistoryActivity.this, dateListener, year, month, day).show();
    		}
    	});

    	// The button shows the stored date until the user picks a new one.
    	dateButton.setText(  DateFormat.getDateInstance(DateFormat.MEDIUM).format( bs.getDate() )  ); // Set the initial date
    	g1.setText(""+bs.getGame1());
    	g2.setText(""+bs.getGame2());
    	g3.setText(""+bs.getGame3());
    	g1.requestFocus();
    	g1.selectAll();
    	cancelButton.setOnClickListener( new View.OnClickListener() { 
    		public void onClick(View v) {
    			dialog.dismiss();
    		}
    	});
    	deleteButton.setOnClickListener( new View.OnClickListener() {
    		public void onClick(View v) {    			
    			confirmDelete(position); 
    			dialog.dismiss();
    		}
    	});
    	saveButton.setOnClickListener(   new View.OnClickListener() { 
    		public void onClick(View v) {
    			int game1;
    			int game2;
    			int game3;
    			String scoreString1 = g1.getText().toString();
    			String scoreString2 = g2.getText().toString();
    			String scoreString3 = g3.getText().toString();
    			// An empty field leaves the dialog open without any message.
    			if( scoreString1.length()==0  ||  scoreString2.length()==0  ||  scoreString3.length()==0)
    				return;	
    			try {
    				// Non-numeric or out-of-int-range text leaves the dialog open with a message.
    				game1 = Integer.parseInt(scoreString1);
    				game2 = Integer.parseInt(scoreString2);
    				game3 = Integer.parseInt(scoreString3);
    			} catch (Exception ex) {
    				Toast.makeText(getApplicationContext(), "Scores must be between 0 and 300.", Toast.LENGTH_SHORT).show();
    				return;
    			}
    			Logger.logInfo("I hear the Save button");
    			// isValidScore accepts 0 to 450 inclusive for each game.
    			if( isValidScore(game1) && isValidScore(game2) && isValidScore(game3) ) 
    			{
    				// Each game may be 0 on its own, but a series of three zeros is refused.
    				if( game1==0  &&  game2==0 && game3==0 )
					{
			    		AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
			    		builder.setTitle("Invalid Scores")
			    		       .setIcon(R.drawable.ic_dialog_my_bowling_scores)
			    		       .setMessage("You cannot have all 0 scores.")
			    		       .setCancelable(false)
			    		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			    		           public void onClick(DialogInterface dialog, int id) {
			    		                dialog.cancel();
			    		           }
			    		       });
			    		AlertDialog alert = builder.create();
			    		alert.show();
		    			return; // yes -- invalid
					} 
    				bs.setGame1(game1);
    				bs.setGame2(game2);
    				bs.setGame3(game3);
    				if (selectedDate!=null) {
    					if (!selectedDate.equals(bs.getDate()) ) {
    						bs.setDate(selectedDate);
        				}
    				}
    				Logger.logInfo("The revised BS object created: " + bs.toLogString());
                    ((MyBowlingScoresApplication) getApplication()).updateScore(position,bs);
        	        refreshList();
        	        dialog.dismiss();
        	        Toast.makeText(getApplicationContext(), "Scores Modified", Toast.LENGTH_SHORT).show();
    			} else {
    	    		AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
    	    		builder.setTitle("Invalid Scores")
    	    		       .setIcon(R.drawable.ic_dialog_my_bowling_scores)
    	    		       .setMessage("Scores must be between 0 and 300.")
    	    		       .setCancelable(false)
    	    		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	    		           public void onClick(DialogInterface dialog, int id) {
    	    		                dialog.cancel();
    	    		           }
    	    		       });
    	    		AlertDialog alert = builder.create();
    	    		alert.show();
    			}
    		}
    	});
        dialog.setTitle("Edit this Series");
        dialog.show();
	}
	

  
	/**
	 * A local adapter that shows one bowling series per row.
	 */
	class ScoreAdapter extends ArrayAdapter<BowlingScore> {
        ScoreAdapter() {
        	// Passing score1 as the text field makes the base adapter write each BowlingScore's
        	// toString() there; getView overwrites it with game 1 right after.
        	super(HistoryActivity.this,R.layout.row_view,R.id.score1, bsList);
        }
  
	 	public View getView(int position, View convertView, ViewGroup parent) {
	 	      // The base class reuses convertView when it can, so every field is set again on each
	 	      // call; that way no value is left over from a recycled row.
	 	      View row=super.getView(position, convertView, parent);
	 	      TextView dateView = row.findViewById(R.id.dateView);
	 	      TextView score1View = row.findViewById(R.id.score1);
	 	      TextView score2View = row.findViewById(R.id.score2);
	 	      TextView score3View = row.findViewById(R.id.score3);
	 	      TextView seriesView = row.findViewById(R.id.score4);
	 	      TextView avgView    = row.findViewById(R.id.score5);
	 	      TextView runningAvgView = row.findViewById(R.id.score6);
	          
	  	      BowlingScore bs = bsList.get(position);

	  	      String displayDate =  
	  	           DateFormat.getDateInstance(DateFormat.SHORT).format(bs.getDate());
	  	      dateView.setText(displayDate);
	  	      

	 	      score1View.setText("" + bs.getGame1() ); 
	 	      score2View.setText("" + bs.getGame2() ); 
	 	      score3View.setText("" + bs.getGame3() ); 
	 	     seriesView.setText("" + bs.getSeriesTotal());
	 	     // One decimal in the default locale, e.g. an average of 170.666… shows as "170.7".
	 	     avgView.setText(  String.format("%.1f", bs.getAverage()  ));
	 	     runningAvgView.setText(  String.format("%.1f", bs.getRunningAverage() )     );
	          
	 	      return(row);
	 	  }
	}
  
	/**
	 * Asks what to share, then shares the most recent series or all scores.
	 * 
	 * @param view   The view that was clicked.
	 */
	public void emailButtonHandler(View view) {
		// The default is a single series; only "All Scores" clears this flag, just before sharing.
		sendOne=true;
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sharing")
               .setMessage("What do you want to share?")
               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            	    public void onClick(DialogInterface dialog, int id)
                	{ dialog.cancel(); } 
                })
               .setPositiveButton("Most Recent", new DialogInterface.OnClickListener() {
            	    public void onClick(DialogInterface dialog, int id)
                	{ shareScores();  dialog.cancel(); } 
                })
                .setNeutralButton("All Scores", new DialogInterface.OnClickListener() {
            	    public void onClick(DialogInterface dialog, int id)
                	{ sendOne=false;  shareScores();  dialog.cancel(); } 
                });
        builder.create().show();        
	}

	
	private void shareScores() {
		String mySubject;
		String myMessage = "";

		// Picking "most recent" relies on the application's list being sorted by recentFirst:
		// index 0 when recent comes first, otherwise the last element.
		bsList=((MyBowlingScoresApplication)getApplication()).getScores();
		// With an empty list the method returns after the alert, so mySubject is always set once
		// the code below runs.
		if (bsList.size() >= 1) 
		{    
			if (recentFirst) {
				BowlingScore bs = bsList.get(0);     // Grab the most recent bowling session.
				mySubject = "#MyBowlingScores " + bs.describe();
			} else {	
				BowlingScore bs = bsList.get(bsList.size()-1); // The last one....
				mySubject = "#MyBowlingScores " + bs.describe();
			}
		}
		else
			{				
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		builder.setTitle("No Scores")
	    		       .setIcon(R.drawable.ic_dialog_my_bowling_scores)
	    		       .setMessage("You don't have any scores to share.")
	    		       .setCancelable(false)
	    		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		           public void onClick(DialogInterface dialog, int id) {
	    		                dialog.cancel();
	    		           }
	    		       });
	    		AlertDialog alert = builder.create();
	    		alert.show();
				return;				
        }
		if (sendOne) {
			// The single-series share sends the subject line as the body too.
			myMessage = mySubject;
		} else {
		Iterator<BowlingScore> scores = bsList.iterator();
				while (scores.hasNext()) { 
					// One line per series, using BowlingScore.toString().
					myMessage = myMessage + scores.next() + "\n";
				}
		}
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);    		
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, mySubject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, myMessage);
		
		try {
		    // The chooser lets any app that accepts ACTION_SEND text take the share; when none is
		    // installed, startActivity throws and a toast is shown instead.
		    startActivity(Intent.createChooser(emailIntent, "Email / Text / Tweet / Google+..."));
		} catch (ActivityNotFoundException ex) {
		    Toast.makeText(this,"There are no email clients installed.", Toast.LENGTH_SHORT).show();
		} 
		return;	

	}

	private boolean readBooleanPref(String prefName) {
		final String PREFS_NAME="MyBowlingScores";
		final SharedPreferences settings = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);   
		return settings.getBoolean(prefName, true);
	}


/**
 * If ever they have to or do export their history, ensure that the places exist to write it.
 * If they do not have a writable SD card, tell them so.
 * 
 * @return true if the external storage can be written to.
 */

@SuppressWarnings("deprecation")
private boolean ensureExternalStorage() {
	// Export and import both go on whatever this returns; the dialog only warns the user.
	boolean externalStorageAvailable=true;
	boolean externalStorageWriteable=false;
	String state = Environment.getExternalStorageState();
	if (Environment.MEDIA_MOUNTED.equals(state)) {
	    // We can read and write the media.
		externalStorageAvailable = true;
	    externalStorageWriteable = true;
        File sdCard = Environment.getExternalStorageDirectory();
        String dirName="/Android/data/com.fenvotra.mybowlingscores/files/";
		File outputDir = new File(sdCard, dirName);
        // mkdirs returns false when the directory already exists, and its result is not checked; a
        // later write will show whether the directory is really usable.
        outputDir.mkdirs();
	} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	    // We can only read the media.
		externalStorageAvailable = true;
	    externalStorageWriteable = false;
	} else {
	    // We can neither read nor write.
		externalStorageAvailable = false;
	    externalStorageWriteable = false;
	}
	if (!externalStorageAvailable || !externalStorageWriteable ) {
   		AlertDialog.Builder builder = new AlertDialog.Builder(this);
   		builder.setTitle("No SD Card, or cannot write to it.")
   		       .setIcon(R.drawable.ic_dialog_my_bowling_scores)
   		       .setMessage("No external storage space that I can write to.  Unplug the USB from the device, and try again. ")
   		       .setCancelable(false)
   		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
   		           public void onClick(DialogInterface dialog, int id) {
   		                dialog.cancel();
   		           }
   		       });
   		AlertDialog alert = builder.create();
   		alert.show();   		   		
		return false;
	}
	return true;
}


    /**
     * Overwrites any existing MyBowlingScores.csv; importHistory reads back from the same
     * directory and file name.
     */
    private void writeCsv(final File outputDir) { // Write the scores to a .CSV file.
        File csvFile = new File(outputDir,  "MyBowlingScores.csv" ); 
        PrintWriter  csvWriter = null;
        try {
			// PrintWriter(File) throws FileNotFoundException, which is an IOException; in that
			// case nothing is written and a toast says so.
			csvWriter = new PrintWriter(csvFile);
		} catch (IOException ioEx) {
    		Logger.logInfo("Failed to write to the SD card, even though it's there! "+csvFile.toString());
    		Toast.makeText( getApplicationContext() , "Backup failed: could not write MyBowlingScores.csv",Toast.LENGTH_LONG).show();
			ioEx.printStackTrace();
			return;  // The backup failed !!
		}

    	// Write the scores out in the order we get them.
		bsList = ((MyBowlingScoresApplication) getApplication()).getScores();
    	// Rows go out in the application's current order; an empty list still creates an empty
    	// file.
    	if( bsList.size() >= 1 ) 
		{ Iterator<BowlingScore> scans = bsList.iterator();
			while (scans.hasNext()) {
				BowlingScore bs = scans.next();
				csvWriter.println( bs.toCsvString() );
	        	Logger.logDebug("Writing: "+bs.toCsvString());
			}        
		} 
        csvWriter.close();
        // Then let the media scanner know about the new file.
        new MediaScanNotifier(this, csvFile);  
    	Toast.makeText( getApplicationContext() , "Bowling Scores written to MyBowlingScores.csv",Toast.LENGTH_LONG).show();
    }

    private void importCsv(final File csvFile) throws IOException,ParseException {
       	//
    	// Import the Bowling Scores from an impor file that was previously EXPORTED.
    	//
        FileReader  csvFileReader = null;
        try {   csvFileReader = new FileReader(csvFile); }
        catch (FileNotFoundException badFnfEx) {
    		Logger.logInfo("Failed to open the file: "+csvFile.toString());
			badFnfEx.printStackTrace();
			throw badFnfEx;   // Give up.
        }
        BufferedReader br = new BufferedReader(csvFileReader);

        // This will hold all of the records that we have found.
        final ArrayList<BowlingScore> newImportedScores = new ArrayList<BowlingScore>();
         
        // Each line must be "date,game1,game2,game3" with the date in the device's SHORT format; a
        // file written under another locale's format makes parse throw ParseException.
        final DateFormat shortOrStandardDateFormat = DateFormat.getDateInstance(DateFormat.SHORT);    
        
        String record ;  	// This is a line of text from the file.
        int count=0;		// Count the records we read from the file.

        try {
        	

        	// The whole file is parsed before anything is changed, so one bad line aborts the
        	// import while the current scores stay as they are.
        	while (  (record = br.readLine())  !=  null    ) {
        		// count is the 1-based number of the line being parsed, so the error logs below
        		// name the line that failed.
        		count++;
                Logger.logInfo("READING: "+record);
    			// Only the numbers are trimmed. A line with fewer than four fields throws
    			// ArrayIndexOutOfBoundsException, which none of the catches here handle, so it
    			// reaches importHistory's general catch.
    			String[] parsed = record.split(",");  // Actually Parse the data.
    			BowlingScore importBs = new BowlingScore (shortOrStandardDateFormat.parse(parsed[0]),
    													  Integer.parseInt(parsed[1].trim()),
    													  Integer.parseInt(parsed[2].trim()),
    													  Integer.parseInt(parsed[3].trim()) );
    			newImportedScores.add(importBs);
        	}
        } catch (IOException simpleIoException) {
        	Logger.logInfo("Error while reading the file during import at record: "+count);
        	throw simpleIoException;
        } catch (NumberFormatException badNfe) {
        	Logger.logInfo("Failed to Parse the Dates or ints at:   "+count);
			badNfe.printStackTrace();
			throw badNfe;      //  Give up.  If can't parse, give up.
        } catch (ParseException badPdfe) {
        	Logger.logInfo("Failed to Parse the Dates or ints at:   "+count);
			badPdfe.printStackTrace();
			throw badPdfe;      //  Give up.  If can't parse, give up.
        } finally {
            // Closing br also closes the reader it wraps; the second close has no further effect.
            csvFileReader.close();
            br.close();        	
        }
    	
        // Create a dialog to ask "This will completely purge what you currently have in the DB, and replace it with this data.   Proceed?"  __YES_   NO
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Prepare to Import Bowling Scores.")
		       .setIcon(R.drawable.ic_dialog_my_bowling_scores)
		       .setMessage("You are about to Import Bowling Scores to your database from external storage." +
		       		       "There are: "+count+" records in the file you are importing."+
				       		"                   This will delete any scores that are currently in the database, replacing "+
		       		       " them with the data in the file.")
		       .setCancelable(true)
		       .setNegativeButton("Don't do the Import!", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       })
		       .setPositiveButton("Import Now", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
							// Do the import two things.   Purge the old data from the DB, and replace it with the new.
		                    MyBowlingScoresApplication app=(MyBowlingScoresApplication)getApplication();
		       
		                    // Clearing happens only after the user confirms; cancelling leaves the
		                    // database as it was.
		                    app.clearScores();
		       
		                    Iterator<BowlingScore> importScores = newImportedScores.iterator();
		                    while(importScores.hasNext()) { 
		                    	BowlingScore bs = importScores.next();
		                    	// Rows are added in file order, and the sort afterwards restores
		                    	// the display order.
		                    	app.addScore(bs);  // One at a time.
		                    	Logger.logDebug("Adding: "+bs);
		                    }
		                    BowlingScore.sortScores(bsList, recentFirst); // Insure that they are in the order we want to see them.
		                    // refreshList fetches the list from the application again and sorts
		                    // it, so the view shows the imported rows in the current order.
		                    refreshList();
		                    dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
    }    
    
    
    /**
     * Connecting is asynchronous: the scan is requested only in onMediaScannerConnected, and the
     * connection is closed once the scan has completed.
     */
    public class MediaScanNotifier implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection scanner;
        private File dataFile;
        public MediaScanNotifier(Context context, File dataFile) {
                // Set up the MediaScannerConnection
                this.dataFile = dataFile;
                // The connection holds this object as its client, so it stays alive after writeCsv
                // drops its reference.
                scanner = new MediaScannerConnection(context, this);
                scanner.connect();
        }
        public void onMediaScannerConnected() {
                // Scan for the file
                scanner.scanFile(dataFile.getAbsolutePath(), null);
        }

        public void onScanCompleted(String s, Uri u) {
                // Disconnect after it is finished scanning the file
                scanner.disconnect();
        }
    }

    private void importHistory()  {
    	Logger.logDebug("Importing history data");
    	ensureExternalStorage();  
        File sdCard = Environment.getExternalStorageDirectory();
        String dirName="/Android/data/com.fenvotra.mybowlingscores/files/";
		File inputDir = new File(sdCard, dirName);
        // Same directory and file name that exportHistory writes, so an export can be restored
        // directly.
        File importFile = new File( inputDir , "MyBowlingScores.csv" );
        if( ! importFile.exists() ) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setTitle("Cannot find file.")
    		       .setIcon(R.drawable.ic_dialog_my_bowling_scores)
    		       .setMessage("I'm sorry. You can Import data that has been Exported to the SD card."+
    		       		"  I am looking for the file:\n\"sdcard/Android/data/com.fenvotra.mybowlingscores/files/MyBowlingScores.csv\"")   // TODO String Resources
    		       .setCancelable(false)
    		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int id) {
    		                dialog.cancel();
    		           }
    		       });
    		AlertDialog alert = builder.create();
    		alert.show();
        } else {
        	// Import the file - using alerts as before and after.
        	try {
        		// Any exception from reading or parsing ends here and is shown in the alert; no
        		// scores have been changed at that point.
        		importCsv(importFile);
        	} catch (Exception badFile) {
	    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    		builder.setTitle("Cannot read the file.")
	    		       .setIcon(R.drawable.ic_dialog_my_bowling_scores)
	    		       .setMessage("I'm sorry. Something is wrong with the backup file." +
	    		       		"Report this error to the developers: "+badFile.toString())   // TODO String Resources
	    		       .setCancelable(false)
	    		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		           public void onClick(DialogInterface dialog, int id) {
	    		                dialog.cancel();
	    		           }
	    		       });
	    		AlertDialog alert = builder.create();
	    		alert.show();
        		
        	}
        	
        }
    }


    private void exportHistory()  {
    	Logger.logDebug("Exporting history data");
    	ensureExternalStorage();  
        File sdCard = Environment.getExternalStorageDirectory();
        String dirName="/Android/data/com.fenvotra.mybowlingscores/files/";
		File outputDir = new File(sdCard, dirName);
		// writeCsv adds the fixed file name to this directory.
		writeCsv(outputDir);
	}

	public static void setRecentFirst( boolean recentFirst ) { HistoryActivity.recentFirst = recentFirst; }
	public static boolean isRecentFirst()                    { return HistoryActivity.recentFirst;       }

	
	private boolean isValidScore(int score) {
		// Inclusive range of 0 to 450 per game.
		return (score>=0) && (score<=450);  // Just allow big #s here.
	}

 
}

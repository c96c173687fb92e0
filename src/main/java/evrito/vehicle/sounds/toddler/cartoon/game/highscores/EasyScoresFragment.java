/*
 * Shows the high-score table for level 1, the level HighScores_Main deletes through its easy menu
 * entry, within the category chosen there. onCreateView builds the adapter over four index-aligned
 * lists and loads the column labels. onResume then writes a header row and one row per database
 * record, so it must run after onCreateView. HighScores_Main also calls onResume directly after
 * deleting scores, to rebuild this table.
 */
package evrito.vehicle.sounds.toddler.cartoon.game.highscores;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import evrito.vehicle.sounds.toddler.cartoon.R;
import evrito.vehicle.sounds.toddler.cartoon.common.CartoonDatabaseHelper;
import evrito.vehicle.sounds.toddler.cartoon.game.ScoreListAdapter;

import java.util.ArrayList;

public final class EasyScoresFragment extends ListFragment {
	/**
	 * Overwritten from HighScores_Main.categoryId in onCreateView, so the default of 1 only holds
	 * before that call.
	 */
	private int 								categoryId = 1;
	private ScoreListAdapter 					scoreAdapter;
	/**
	 * Row i of the table is built from index i of these four lists. The adapter takes its row
	 * count from lineNumbers.
	 */
	private final ArrayList<String> 			lineNumbers = new ArrayList<String>();
	private final ArrayList<String> 			scores = new ArrayList<String>();
	private final ArrayList<String> 			times = new ArrayList<String>();
	private final ArrayList<String> 			tries = new ArrayList<String>();
	private String								timeLabel;
	private String								scoreLabel;
	private String								triesLabel;



	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		
		categoryId 					= HighScores_Main.categoryId;

		scoreAdapter 				= new ScoreListAdapter(this.getActivity(), lineNumbers, scores, times, tries);
		timeLabel 					= this.getResources().getString(R.string.mTime);
		scoreLabel 					= this.getResources().getString(R.string.mScore);
		triesLabel 					= this.getResources().getString(R.string.mTries);

		View view = inflater.inflate(R.layout.game_highscores, container, false);

		return view;
	}


	@Override
	public final void onResume() {
		super.onResume();
		
		// The adapter is null until onCreateView(...) has run. Clearing empties the adapter's backing list
		// before the rows are rebuilt below.
		if (scoreAdapter!=null){
			scoreAdapter.clear();
			scoreAdapter.notifyDataSetChanged();
		}
		
		this.setListAdapter(scoreAdapter);
		
		// Row 0 is the header, so ranks start at 1 for the first database record.
		int rowNumber = 1;

		// Header row: a blank line-number cell, followed by the three localized column labels.
		lineNumbers.add("  ");
		scores		.add(scoreLabel);
		times		.add(timeLabel);
		tries		.add(triesLabel);
		
		CartoonDatabaseHelper database = new CartoonDatabaseHelper(getActivity());
		database.openReadableDatabase();

		// Query the high scores from the DB
		Cursor cursor = database.queryScores(1, categoryId);

		// An empty cursor skips the loop, which leaves only the header row.
		if (cursor.moveToFirst()) {

			do {
				// Result columns are read by position (1 score, 2 time, 4 tries), so they depend
				// on the column order queryScores returns.
				final int		dbScore 	= cursor.getInt(1);
				final String	dbTime 		= cursor.getString(2);
				final int		dbTries 	= cursor.getInt(4);

				// Example: the third record, with score 85 and 5 tries, adds "3) ", "85", its time
				// plus a space, and "  5  ".
				lineNumbers.add(String.valueOf(rowNumber) + ")" + " ");
				scores		.add(String.valueOf(dbScore));
				times		.add(dbTime + " ");
				tries		.add("  " + String.valueOf(dbTries) + "  ");

				rowNumber++;
			} while (cursor.moveToNext());
		}

		// Both are closed once the lists are filled, because the rows keep only copied strings.
		cursor.close();
		database.close();
	}

}

/*
 * Shows the result of a finished memory game, saves it as a row in the scores table, and offers a
 * replay or a return. Tries, score, time bonus, elapsed time and difficulty level arrive as intent
 * extras, and the total shown and stored is score plus bonus. Replay opens the game screen picked
 * by the difficulty level. The volume menu item, onPause and onResume keep the shared
 * "transition_sound" preference, the menu icon and the background music in step.
 */
package evrito.vehicle.sounds.toddler.cartoon.game;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import evrito.vehicle.sounds.toddler.cartoon.R;
import evrito.vehicle.sounds.toddler.cartoon.common.CartoonDatabaseHelper;
import evrito.vehicle.sounds.toddler.cartoon.common.LocaleWrapper;
import evrito.vehicle.sounds.toddler.cartoon.common.MusicManager;
import evrito.vehicle.sounds.toddler.cartoon.common.NetworkChecker;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class ZMemoryGameResult extends Activity
{
	private Menu menu;
	private Context context;
	private SharedPreferences prefs;
	
	private boolean soundEnabled;
	
	/**
	 * Kept as a field because the replay listener reads it after onCreate returns; 1 means Easy, 2
	 * Medium, and any other value Hard.
	 */
	private int difficultyLevel = 1;
	
	@Override
	protected void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(LocaleWrapper.wrap(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.game_result);
		
		MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));

		context = getApplicationContext();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Same preference key the game screens read and write, defaulting to sound on.
		soundEnabled =  prefs.getBoolean("transition_sound", true);
		
        TextView triesText = findViewById(R.id.score_text_tries);
        TextView scoreText = findViewById(R.id.score_text_score);
        TextView timeText = findViewById(R.id.score_text_time);
        TextView bonusText = findViewById(R.id.score_text_bonus);
        TextView totalText = findViewById(R.id.score_text_total);
        TextView difficultyText = findViewById(R.id.score_text_difficulty);

		// Now configure the various labels according to the correct game scores
		int tries = getIntent().getIntExtra("tries", 0);
		int score = getIntent().getIntExtra("score", 0);
		String elapsedTime = getIntent().getStringExtra("game_time");
		int timeBonus = getIntent().getIntExtra("time_bonus", 0);
		// Defaults to 1 (Easy) when the extra is absent.
		difficultyLevel = getIntent().getIntExtra("difficulty_level", 1);
		// When the sender puts no category_id extra, 1 is stored with the score.
		int categoryId = getIntent().getIntExtra("category_id", 1);
		// For example, a score of 1640 with a time bonus of 300 gives a total of 1940, and that
		// total is what goes into the scores row.
		int total = score + timeBonus;

        triesText.setText(String.valueOf(tries));
        scoreText.setText(String.valueOf(score));
        timeText.setText(elapsedTime);
        bonusText.setText(String.valueOf(timeBonus));
        totalText.setText(String.valueOf(total));
        // Uses the same mapping as the replay switch: 1 and 2 pick their labels, and every other
        // level shows Hard.
        difficultyText.setText(
        	difficultyLevel == 1 ? getResources().getString(R.string.Easy) : 
        		difficultyLevel == 2 ? getResources().getString(R.string.Medium) : 
        			getResources().getString(R.string.Hard));
        
        // Save this game's result to the scores table
        CartoonDatabaseHelper db = new CartoonDatabaseHelper(this);
        ContentValues values = new ContentValues();
        values.put("score", total);
        values.put("elapsed_time", elapsedTime);
        values.put("difficulty_level", difficultyLevel);
        values.put("tries", tries);
        values.put("category_id", categoryId);
        // The row is written through the helper's database field, which is only usable after
        // openWritableDatabase; the helper is closed straight after the single insert.
        db.openWritableDatabase();
        db.database.insert("scores", null, values);
        db.close();
        
        Button replayButton = findViewById(R.id.score_button_replay);
        replayButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public final void onClick(View v)
			{
				Intent intent;
			 	   
				// finish() only marks this screen to close, so startActivity below still runs;
				// e.g. level 2 reopens the medium board and a level of 3 or higher falls to the
				// hard board.
				switch (difficultyLevel)
				{
				 	case 1:
				 		finish();
			 	 		intent = new Intent(ZMemoryGameResult.this, ZManagerEasy.class);
			 	 		break;
			 	 		
				 	case 2:
				 		finish();
			 	 		intent = new Intent(ZMemoryGameResult.this, ZManagerMedium.class);
			 	 		break;
			 	 		
				 	default:
				 		finish();
			 	 		intent = new Intent(ZMemoryGameResult.this, ZManagerHard.class);
			 	 		break;
				}
			 	
			 	startActivity(intent);
			}
        });

        Button menuButton = findViewById(R.id.score_button_menu);
        menuButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public final void onClick(View v)
			{
				// Closing this screen returns to whatever activity sits beneath it in the back
				// stack.
				finish();
			}
        });
        
        boolean isNetworkAvailable = new NetworkChecker(getApplicationContext()).isNetworkAvailable();
        
        // The banner is made visible and requested only when the network checker reports a
        // connection.
        if (isNetworkAvailable)
        {
        	final AdView adView = findViewById(R.id.adView);
        	adView.setVisibility(View.VISIBLE);

        	AdRequest adRequest = new AdRequest.Builder().build();
        	adView.loadAd(adRequest);
        }
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_toogle, menu);
        this.menu = menu;
        if (menu != null)
        	menu.findItem(R.id.menu_toogle_volume).setIcon(ContextCompat.getDrawable(context, soundEnabled ? R.drawable.ic_volume_up_white_24dp : R.drawable.ic_volume_off_white_24dp));
		return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Handle item selection
	    switch (item.getItemId())
	    {
    		case R.id.menu_toogle_volume:

    			// Turning sound off releases all music and stores false; turning it on starts
    			// track 1 and stores true, so every screen reading the preference on resume picks
    			// up the change.
    			if (soundEnabled)
    			{
    				MusicManager.releaseAll();
	    			item.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_volume_off_white_24dp));
	    			soundEnabled = false;
	    			
	    			SharedPreferences.Editor editor = prefs.edit();
	    			editor.putBoolean("transition_sound", false);
	    			editor.apply();
    			}
    			else
    			{
	    			MusicManager.play(this, 1);
	    			item.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_volume_up_white_24dp));
	    			soundEnabled = true;
	    			
	    			SharedPreferences.Editor editor = prefs.edit();
	    			editor.putBoolean("transition_sound", true);
	    			editor.apply();
    			}
    			
    			return true;
	     
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onPause()
	{
		super.onPause();

    	MusicManager.pauseAll();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The preference is read again because another screen may have changed it while this one
		// was paused; the icon is refreshed only once the menu exists.
		soundEnabled =  prefs.getBoolean("transition_sound", true);

		if (soundEnabled)
			MusicManager.play(this, 1);
		
		if (menu != null)
		{
			MenuItem item = menu.findItem(R.id.menu_toogle_volume);
			
			if (soundEnabled)
				item.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_volume_up_white_24dp));
			else
				item.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_volume_off_white_24dp));
		}
	}
}

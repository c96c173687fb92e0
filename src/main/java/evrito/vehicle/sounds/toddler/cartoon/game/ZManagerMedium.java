package evrito.vehicle.sounds.toddler.cartoon.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import evrito.vehicle.sounds.toddler.cartoon.R;
import evrito.vehicle.sounds.toddler.cartoon.common.CartoonDatabaseHelper;
import evrito.vehicle.sounds.toddler.cartoon.common.LocaleWrapper;
import evrito.vehicle.sounds.toddler.cartoon.common.MusicManager;
import evrito.vehicle.sounds.toddler.cartoon.common.NetworkChecker;
import evrito.vehicle.sounds.toddler.cartoon.common.QuizItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Medium memory game: a 4 by 5 grid of 20 tiles holding 10 pairs. Tile state and score change
 * under lock, and all view changes happen on the main thread.
 */
public class ZManagerMedium extends AppCompatActivity
{
	private Menu menu;
	private Context context;
	private boolean soundEnabled;
	private SharedPreferences prefs;

	// Timer task that asks the handler to check the two revealed tiles after a short delay
	final class TileResetTask extends TimerTask
	{
		final Timer timer = new Timer(false);

		public final void run()
		{
			try
			{
				synchronized (lock)
				{
					// The timer runs on its own thread, so it only posts a message. messageHandler
					// was created on the main thread in onCreate, so the check runs there and may
					// touch views.
					messageHandler.sendEmptyMessage(0);
				}
				timer.cancel();
			}
			catch (Exception e)
			{
			}
		}
	}

	// Handler called by the TileResetTask instance
	@SuppressLint("HandlerLeak")
	   final class MatchHandler extends Handler
	   {
	      /**
	       * Runs once for every second tile picked. Both tiles are cleared at the end whatever the
	       * outcome, and only then does TileClickListener accept clicks again.
	       */
	      public final void handleMessage(Message m)
	      {
	    	  synchronized (lock)
	    	  {
	    		  if (cardValues[secondTile.column][secondTile.row] == cardValues[firstTile.column][firstTile.row])
	    		  {
	    			  // Tiles match, so remove them from the board
	    			  if (soundEnabled)
	    			  {
		    			  stopSound();
		    			  mediaPlayer = MediaPlayer.create(ZManagerMedium.this, R.raw.asong_correctanswerbell);
		    			  mediaPlayer.start();
	    			  }

	    			  firstTile.button.setVisibility(View.INVISIBLE);
	    			  secondTile.button.setVisibility(View.INVISIBLE);
	    			  // Each pair adds 200 and each miss takes 40, so the score can go below zero.
	    			  // For example, 10 pairs and 6 misses give 2000 - 240 = 1760.
	    			  matchedPairs ++;
	    			  score = score + 200;

	    			  // More than 9 pairs means all 10 pairs on the board are found.
	    			  if (matchedPairs > 9)
	    			  {
	    				  // The bonus depends on the whole playing time, not just the seconds part
	    				  int totalSeconds = (int) ((pausedMillis + sessionMillis) / 1000);

	    				  int timeBonus = 0;
	    				  if (totalSeconds < 75)
	    				  {
	    					  // For example, finishing in 50 seconds gives (75 - 50) * 20 = 500.
	    					  // Finishing in 75 seconds or more gives 0.
	    					  timeBonus = (75 - totalSeconds) * 20;
	    				  }

	    				  // Kept in a field because the interstitial listener's onAdClosed() starts this
	    				  // same intent.
	    				  resultIntent = new Intent(getApplicationContext(), ZMemoryGameResult.class);
	    			 	   	  resultIntent.putExtra("tries", tries);
	    			 	   	  resultIntent.putExtra("score", score);
	    			 	   	  resultIntent.putExtra("game_time", elapsedText);
	    			 	   	  resultIntent.putExtra("time_bonus", timeBonus);
	    			 	   	  // ZMemoryGameResult maps 2 to the Medium label and to replaying this
	    			 	   	  // activity.
	    			 	   	  resultIntent.putExtra("difficulty_level", 2); // Medium Level
	    			 	   	  resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

	    			 	   	  if (interstitialAd != null && interstitialAd.isLoaded())
	    			 	   	  {
	    			 	   		  // Show interstitial (full-screen) ad before switching view
	    			 	   		  interstitialAd.show();
	    			 	   	  }
	    			 	   	  else
	    			 	   	  {
	    			 	   		  finish();
	    			 	   		  startActivity(resultIntent);
	    			 	   	  }
	    			  }
	    		  }
	    		  else
	    		  {
	    			  // Tiles don't match, so flip them back over again
	    			  if (soundEnabled)
	    			  {
	    				  stopSound();
		    			  mediaPlayer = MediaPlayer.create(ZManagerMedium.this, R.raw.asong_wronganswerfall);
		    			  mediaPlayer.start();
	    			  }

	    			  secondTile.button.setBackgroundDrawable(mismatchDrawable);
	    			  firstTile.button.setBackgroundDrawable(mismatchDrawable);

	    			  score = score - 40;
	    		  }

	    		  scoreText.setText(scoreLabel + String.valueOf(score));

	    		  // Clear the tile variables
	    		  firstTile = null;
	    		  secondTile = null;
	    	  }
	      }
	   }

	// Helper method to create a new TableRow of image buttons
	private TableRow createRow(int rowIndex)
	{
		// Create a new row to be added
		TableRow tableRow = new TableRow(context);
		tableRow.setHorizontalGravity(Gravity.CENTER);
		
		for (int colIndex = 0; colIndex < 4; colIndex++)
		{
			// Create each button, set properties, and add to the row
			Button tile = new Button(context);
			TableRow.LayoutParams tlp = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Each tile takes cardSize plus 20 px of margin across, so 4 tiles use 80 px of the
			// 130 px that onCreate subtracts from the screen width.
			tlp.setMargins(10, 10, 10, 10);
			tlp.width = cardSize;
			tlp.height = cardSize;
	        tile.setLayoutParams(tlp);
	        
	        tile.setBackgroundDrawable(cardBackDrawable);
	        tile.setPadding(5, 5, 5, 5);
	        
	        // Use the button ID for our own internal tile tracking
	        tile.setId(rowIndex + (colIndex * 100));
	        // The id set above is column * 100 + row. Row stays below 5, so it never reaches the
	        // hundreds: row 3, column 2 gives 203, which TileClickListener splits back into 2 and
	        // 3.
	        tile.setOnClickListener(tileClickListener);
	        tableRow.addView(tile);
		}

		return tableRow;
	}

	// Method to set up (or reset) the game board
	private void buildBoard()
	{
		// First, instantiate the cardValues array, which keeps track of tile values
		cardValues = new int[4][5];
		
		// Replaces whatever TableRow03 holds with a fresh 5-row TableLayout. Needs cardSize,
		// cardBackDrawable, tileClickListener and the text views set first. It resets tries and
		// firstTile but not score, matchedPairs or secondTile, so the caller sets score.
		TableRow tr = findViewById(R.id.TableRow03);
		tr.removeAllViews();
		
		boardLayout = new TableLayout(context);
		tr.addView(boardLayout);
		
		// Create a new row as needed
		for (int rowIndex = 0; rowIndex < 5; rowIndex++)
			boardLayout.addView(createRow(rowIndex));
		
		// Show and shuffle the tiles
		firstTile = null;
		// Must run after cardValues is allocated above.
		shuffleCards();
		
		tries = 0;
		triesText.setText(triesLabel + tries);
		scoreText.setText(scoreLabel + String.valueOf(score));
	}

	// Helper method to shuffle the tile value array
	private void shuffleCards()
	{
		try
		{
			// Values 0..19 taken modulo 10 give each card value 0..9 exactly twice, matching the
			// 10 entries of cardImages.
			ArrayList<Integer> tilevalues = new ArrayList<Integer>();
			
			// Create initial values array (10 pairs)
			for (int x = 0; x < 20; x++)
				tilevalues.add(x);
			
			// Randomly remove values and attach to each individual tile
			Collections.shuffle(tilevalues);
			for (int l = 19; l >= 0; l--)
			{
				Integer val = tilevalues.remove(l);
				// Each l from 0 to 19 maps to its own cell [l % 4][l / 4] inside the [4][5] array.
				// For example, l = 13 lands in [1][3].
				cardValues[l % 4][l / 4] = val % 10;

			}
		}
		catch (Exception e)
		{
		}
	}

	// Our internal class to handle button taps and call the check method
	final class TileClickListener implements View.OnClickListener
	{
		public final void onClick(View v)
		{
			synchronized (lock)
			{
				// If two unmatched tiles are already showing, then ignore clicks
				if (firstTile != null && secondTile != null)
					return;	
				
				int tId = v.getId();
				// x is the column and y the row encoded by createRow, so cardValues is indexed
				// [column][row].
				int x = tId / 100;
				int y = tId % 100;
				
				// Set drawable (picture) assigned to this tile and show it
				Button clickedTile = (Button) v;
				clickedTile.setBackgroundDrawable(cardImages.get(cardValues[x][y]));

				// If first tile is not set, then remember it for comparison later
				if (firstTile == null)
				{
					firstTile = new ButtonSpec(clickedTile, x, y);
				}
				else
				{
					// Ignore clicks on the same tile
					if (firstTile.column == x && firstTile.row == y)
						return;
					
					// Save second tile and compare the first and second tiles
					secondTile = new ButtonSpec(clickedTile, x, y);
					tries ++;
					triesText.setText(triesLabel + tries);

					// Set a timer to check the tiles after a short delay
					TileResetTask resetTask = new TileResetTask();
					// Each second pick schedules its own one-shot check after turnDelay ms, which
					// is 800 unless preferences set another value.
					resetTask.timer.schedule(resetTask, turnDelay);
				}
			}
		}
	}	

	private TextView timeText, scoreText, triesText;

	private int matchedPairs = 0;

	private TableLayout boardLayout;
	private List<Drawable> cardImages;
	private int[][] cardValues;

	private ButtonSpec firstTile;
	private ButtonSpec secondTile;

	private int tries;
	private int score;

	private MediaPlayer mediaPlayer;

	private int cardSize;

	private Drawable cardBackDrawable;
	private Drawable mismatchDrawable;
	private TileClickListener tileClickListener;

	private String triesLabel, scoreLabel, timeLabel, elapsedText;

	private Intent resultIntent;

	private int actionBarSize;

	private InterstitialAd interstitialAd;

	private long startTime = 0L;
    private final Handler handler = new Handler();

    // these are needed for the correct handling pause/resume
    private long sessionMillis = 0L;
    /**
     * pausedMillis holds the time of earlier sessions, added in onPause. sessionMillis is the time
     * since the last onResume.
     */
    private long pausedMillis = 0L;

    private int elapsedSeconds;
    private int turnDelay;

	/**
	 * Static, so shared by every instance of this activity.
	 */
	static final Object lock = new Object();

	@Override
	protected void attachBaseContext(Context newBase)
	{
		super.attachBaseContext(LocaleWrapper.wrap(newBase));
	}
	   
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setElevation(0.0F);
		}

		context = getApplicationContext();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		soundEnabled =  prefs.getBoolean("transition_sound", true);
		turnDelay = prefs.getInt("turncard_settings", 800) ;
		
		CartoonDatabaseHelper db = new CartoonDatabaseHelper(getApplicationContext());
		List<QuizItem> quizItems = db.getAllAnimals();
		
		triesLabel = getResources().getString(R.string.Tries_Label);
		scoreLabel = getResources().getString(R.string.Score_Label);
		timeLabel = getResources().getString(R.string.Time_Label);
		
		TypedValue tv = new TypedValue();
		
		// If the theme lacks the attribute, actionBarSize stays 0.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		    actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Width allows four tiles across and height allows one sixth of the remaining height; the
		// smaller wins so tiles stay square. For example, 1080x1920 with a 168 px action bar gives
		// 950/4 = 237 and 1592/6 = 265, so cardSize is 237.
		int width = (metrics.widthPixels - 130) / 4;
		int height = (metrics.heightPixels - 160 - actionBarSize) / 6;

		if (width >= height)
			cardSize = height;
		else
			cardSize = width;
		
		// Created here on the main thread so TileResetTask's messages are handled there. It must
		// exist before the first click.
		messageHandler = new MatchHandler();

		// Create list of game tile icons
		cardImages = new ArrayList<Drawable>();

        Collections.shuffle(quizItems);
		
		// Takes 10 distinct random items, one for each card value 0..9. quizItems needs at least
		// 10 entries, or remove(0) throws.
		for (int x = 1; x < 11; x++)
		{
			int randomImage = quizItems.remove(0).imageThumbnail;
		    cardImages.add(ContextCompat.getDrawable(context, randomImage));
		}
	
		// Must come before the findViewById calls below.
		setContentView(R.layout.game_start);
		
		MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));
		
		cardBackDrawable = ContextCompat.getDrawable(context, R.drawable.card_background_3);
		mismatchDrawable = ContextCompat.getDrawable(context, R.drawable.card_background_4);
		
		// User clicks are captured by a special click listener
		tileClickListener = new TileClickListener();
		
		boardLayout = findViewById(R.id.TableLayout03);

		timeText = findViewById(R.id.text_time);
		scoreText = findViewById(R.id.text_score);
		triesText = findViewById(R.id.text_tries);

		score = 0;
		buildBoard();

		boolean isNetworkAvailable = new NetworkChecker(getApplicationContext()).isNetworkAvailable();
		
		if (isNetworkAvailable)
		{
			final AdView adView = findViewById(R.id.adView);
			adView.setVisibility(View.VISIBLE);

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

			// Set an AdListener.
			interstitialAd.setAdListener(new AdListener()
			{
				public final void onAdClosed()
				{
					finish();
	   				startActivity(resultIntent);
				}
			});

			if (!interstitialAd.isLoading() && !interstitialAd.isLoaded())
			{
				AdRequest adRequestInterstitial = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
				interstitialAd.loadAd(adRequestInterstitial);
			}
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

    			// The choice is stored under transition_sound, the key that onResume and
    			// ZMemoryGameResult read back.
    			if (soundEnabled)
    			{
    				MusicManager.releaseAll();
    				stopSound();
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

    		case android.R.id.home:
    			onBackPressed();
    			return true;
	     
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Nulls the player after release, so a repeated call does nothing. Each new sound effect calls
	 * this first, so at most one player exists.
	 */
	private void stopSound()
	{
		if (mediaPlayer != null)
		{
		    mediaPlayer.stop();
		    mediaPlayer.release();
		    mediaPlayer = null;
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();

    	MusicManager.pauseAll();
		
		// Folds the current session into pausedMillis, clears it and stops the clock. onResume
		// later measures sessionMillis from a new start time.
		pausedMillis = pausedMillis + sessionMillis;
		sessionMillis = 0L;
        handler.removeCallbacks(timerRunnable);
        
        stopSound();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		soundEnabled =  prefs.getBoolean("transition_sound", true);

		// menu is set only once onCreateOptionsMenu runs, which can be after the first onResume.
		if (menu != null)
			menu.findItem(R.id.menu_toogle_volume).setIcon(ContextCompat.getDrawable(context, soundEnabled ? R.drawable.ic_volume_up_white_24dp : R.drawable.ic_volume_off_white_24dp));
		
		if (soundEnabled)
			MusicManager.play(this, 1);

		// sessionMillis is measured from this point.
		startTime = SystemClock.uptimeMillis();

		handler.postDelayed(timerRunnable, 0);
	}
	
	private final Runnable timerRunnable = new Runnable()
    {
            public final void run()
            {
            	sessionMillis = SystemClock.uptimeMillis() - startTime;

            	long totalMillis = pausedMillis + sessionMillis;

            	// For example, 125,400 ms gives 125 s, shown as 02:05. After the next two lines
            	// elapsedSeconds holds only the seconds part.
            	elapsedSeconds = (int) (totalMillis / 1000);
            	int minutes = elapsedSeconds / 60;
            	elapsedSeconds = elapsedSeconds % 60;

            	elapsedText = String.format("%02d", minutes) + ":" + String.format("%02d", elapsedSeconds);
            	timeText.setText(timeLabel + elapsedText);

                // Reposts with no delay, so it runs again on every pass of the main loop until
                // onPause removes it.
                handler.postDelayed(this, 0);
            }
    };

    MatchHandler messageHandler;
}

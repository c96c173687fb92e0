/*
 * Runs a hard-level memory card game in which onCreate picks 24 random animal images, sizes the
 * cards to the screen and builds a 6-by-8 grid of buttons, with each image on exactly two cards.
 * CardClickListener turns up to two cards, then a Timer waits turnDelay milliseconds and messages
 * MatchHandler, which scores the pair and clears the selection. The selection fields are guarded
 * by the static lock shared by the listener, the timer thread and the handler. A self-reposting
 * runnable shows the elapsed time, which onPause banks and onResume restarts. After all 24 pairs
 * the result screen opens, after an interstitial ad if one is loaded.
 */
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
import android.view.ViewGroup;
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

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ZManagerHard extends AppCompatActivity{
	/**
	 * Handles a tap on any card button. The id encodes the grid position as column * 100 + row, so
	 * id 307 is column 3, row 7. The first tap sets firstCard. A tap on a different card sets
	 * secondCard, counts a try and schedules the match check. A second tap on the same card
	 * changes nothing.
	 */
	final class CardClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			synchronized (lock) {
				// While a pair waits for its check, taps are ignored until MatchHandler resets
				// both fields to null.
				if (firstCard != null && secondCard != null) {
					return;
				}

				final int index = v.getId();
				final int column = index / 100;
				final int row = index % 100;

				final Button button = (Button) v;
				final int backgroundIndex = cardValues[column][row];
				button.setBackgroundDrawable(cardDrawables.get(backgroundIndex));

				if (firstCard == null) {
					firstCard = new ButtonSpec(button, column, row);
				} else if (firstCard.column != column || firstCard.row != row) {
					secondCard = new ButtonSpec(button, column, row);
					tries++;
					triesText.setText(triesLabel + tries);
					// The Timer fires once after turnDelay, so both faces stay visible for that
					// long. It hands the check to matchHandler, created on the main thread in
					// onCreate, because views must be changed there.
					final Timer clickTimer = new Timer(false);
					clickTimer.schedule(new TimerTask() {
						@Override
						public final void run() {
							try {
								synchronized (lock) {
									matchHandler.sendEmptyMessage(0);
								}
								clickTimer.cancel();
							} catch (Exception e) {
								// ignore anything
							}
						}
					}, turnDelay);
				}
			}
		}
	};
	private int score;
	private int tries;
	private int matchedPairs = 0;
	private CardClickListener cardClickListener;
	private TableLayout cardTable;
	private List<Drawable> cardDrawables;
	private Drawable cardBackground;
	private Drawable wrongBackground;
	/**
	 * Static, so it is shared by every instance of this activity.
	 */
	final static Object lock = new Object();
	private TextView scoreText;
	private TextView timeText;
	private TextView triesText;
	/**
	 * Indexed as [column][row], holding the image index, 0 to 23, into cardDrawables for each
	 * card.
	 */
	private int[][] cardValues;
	/**
	 * Null when no card of the current turn is face up.
	 */
	private ButtonSpec firstCard;
	private ButtonSpec secondCard;
	private MediaPlayer mediaPlayer;
	private boolean soundEnabled;
	ZManagerHard.MatchHandler matchHandler;
	/**
	 * Milliseconds both turned cards stay visible before the match check; read from preferences
	 * with a default of 800.
	 */
	private int turnDelay;
	private Intent resultIntent;
	private int cardSize;
	private SharedPreferences preferences;
	private String scoreLabel;
	private String triesLabel;
	private String timeLabel;
	private Context context;
	private Menu menu;
	private InterstitialAd interstitialAd;
	private final Handler handler = new Handler();
	/**
	 * The game time is accumulatedMillis plus elapsedMillis. startTime is reset on each resume,
	 * elapsedMillis counts from it, and accumulatedMillis sums the earlier runs.
	 */
	private long startTime = 0L;
	private long elapsedMillis = 0L;
	private long accumulatedMillis = 0L;
	private int elapsedSeconds;
	private int actionBarHeight = 0;
	private String gameTime;

	@Override
	protected void attachBaseContext(Context base) {
		// The base context is passed through LocaleWrapper.wrap before the activity attaches to
		// it.
		super.attachBaseContext(LocaleWrapper.wrap(base));
	}

	/**
	 * Reposts itself with no delay, so it runs again as soon as the main queue allows until
	 * onPause removes it.
	 */
	private final Runnable timerRunnable = new Runnable() {
		@Override
		public final void run() {
			elapsedMillis = SystemClock.uptimeMillis() - startTime;
			long totalMillis = accumulatedMillis + elapsedMillis;
			// For example, a total of 125400 ms gives 125 seconds, which is 2 minutes and 5
			// seconds and shows as "02:05".
			elapsedSeconds = (int) (totalMillis / 1000);
			int minutes = elapsedSeconds / 60;
			elapsedSeconds = elapsedSeconds % 60;
			gameTime = String.format("%02d", minutes) + ":" + String.format("%02d", elapsedSeconds);
			timeText.setText(timeLabel + gameTime);
			handler.postDelayed(this, 0);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		android.support.v7.app.ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			this.getSupportActionBar().setElevation(0.0F);
		}
		context = this.getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		soundEnabled = preferences.getBoolean("transition_sound", true);

		// The match-check delay defaults to 800 ms if the preference was never saved.
		turnDelay = preferences.getInt("turncard_settings", 800);

		CartoonDatabaseHelper db = new CartoonDatabaseHelper(context);
		// The list must hold at least 24 items, because the loop below removes 24 of them.
		List<QuizItem> animals = db.getAllAnimals();
		triesLabel = getResources().getString(R.string.Tries_Label);
		scoreLabel = getResources().getString(R.string.Score_Label);
		timeLabel = getResources().getString(R.string.Time_Label);

		TypedValue tv = new TypedValue();
		if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Six cards must fit across and nine rows' worth of height down, and the smaller fit is
		// used. For example, a 1080 by 2000 screen with a 168 px action bar gives (1080-170)/6 =
		// 151 and (2000-220-336)/9 = 160, so cards are 151 px.
		int maxW = (metrics.widthPixels - 170) / 6;
		int maxH = (metrics.heightPixels - 220 - actionBarHeight * 2) / 9;
		if (maxW >= maxH) {
			cardSize = maxH;
		} else {
			cardSize = maxW;
		}
		matchHandler = new ZManagerHard.MatchHandler();
		this.cardDrawables = new ArrayList<>();
		Collections.shuffle(animals);
		// Runs for 1 to 24, which is 24 iterations. After the shuffle above, these are 24 random,
		// distinct entries of the list.
		for (int imageLoop = 1; imageLoop < 25; imageLoop++) {
			int imageResourceId = animals.remove(0).imageThumbnail;
			this.cardDrawables.add(ContextCompat.getDrawable(context, imageResourceId));
		}
		setContentView(R.layout.game_start);
		MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));
		cardBackground = ContextCompat.getDrawable(context, R.drawable.card_background_5);
		wrongBackground = ContextCompat.getDrawable(context, R.drawable.card_background_6);
		cardClickListener = new ZManagerHard.CardClickListener();
		cardTable = this.findViewById(R.id.TableLayout03);
		timeText = this.findViewById(R.id.text_time);
		scoreText = this.findViewById(R.id.text_score);
		triesText = this.findViewById(R.id.text_tries);
		score = 0;
		this.buildBoard();
		NetworkChecker nc = new NetworkChecker(this.getApplicationContext());
		Boolean isInternetPresent = nc.isNetworkAvailable();
		// Ads are set up only when a network is available. Otherwise interstitialAd stays null and
		// the game end goes straight to the result screen.
		if (isInternetPresent) {
			AdView mAdView = this.findViewById(R.id.adView);
			mAdView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(this.getString(R.string.interstitial_ad_unit_id));

			interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
				@Override
				public final void onAdClosed() {
					finish();
					startActivity(resultIntent);
				}
			});
			if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
				AdRequest adRequest1 = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
				interstitialAd.loadAd(adRequest1);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	final class MatchHandler extends Handler {
		@Override
		public final void handleMessage(Message msg) {
			synchronized (lock) {
				if (cardValues[secondCard.column][secondCard.row] == cardValues[firstCard.column][firstCard.row]) {

					if (soundEnabled) {
						releaseMediaPlayer();
						mediaPlayer = MediaPlayer.create(ZManagerHard.this, R.raw.asong_correctanswerbell);
						mediaPlayer.start();
					}

					firstCard.button.setVisibility(Button.INVISIBLE);
					secondCard.button.setVisibility(Button.INVISIBLE);
					matchedPairs++;
					score = score + 300;
					// Reaching 24 pairs means the whole board of 48 cards is cleared.
					if (matchedPairs > 23) {
						int totalSeconds = (int) ((accumulatedMillis + elapsedMillis) / 1000);
						int timeBonus = 0;
						// Faster games earn a bonus of 30 points per second under 200. For
						// example, 150 seconds gives (200-150)*30 = 1500, and 200 seconds or more
						// gives 0.
						if (totalSeconds < 200) {
							timeBonus = (200 - totalSeconds) * 30;
						}
						resultIntent = new Intent(getApplicationContext(), ZMemoryGameResult.class);
						resultIntent.putExtra("tries", tries);
						resultIntent.putExtra("score", score);
						resultIntent.putExtra("game_time", gameTime);
						resultIntent.putExtra("time_bonus", timeBonus);
						resultIntent.putExtra("difficulty_level", 3);
						resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						// interstitialAd is null when no network was found, and this check covers
						// that case.
						if (interstitialAd != null&&(interstitialAd.isLoaded())){
							interstitialAd.show();
						} else {
							finish();
							startActivity(resultIntent);
						}
					}
				} else {
					if (soundEnabled) {
						releaseMediaPlayer();
						mediaPlayer = MediaPlayer.create(ZManagerHard.this, R.raw.asong_wronganswerfall);
						mediaPlayer.start();
					}
					// Mismatched cards keep the wrong-card background instead of turning face
					// down, and a later tap shows their face again.
					secondCard.button.setBackgroundDrawable(wrongBackground);
					firstCard.button.setBackgroundDrawable(wrongBackground);
					score = score - 50;
				}
				scoreText.setText(scoreLabel + String.valueOf(score));
				firstCard = null;
				secondCard = null;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_toogle, menu);
		// The menu is kept so onResume can update the volume icon to match the stored preference.
		this.menu = menu;
		if (menu != null) {
			MenuItem volumeItem = menu.findItem(R.id.menu_toogle_volume);
			if (soundEnabled) {
				volumeItem.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_volume_up_white_24dp));
			} else {
				volumeItem.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_volume_off_white_24dp));
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (itemId == R.id.menu_toogle_volume) {
			if (soundEnabled) {
				MusicManager.releaseAll();
				releaseMediaPlayer();
				item.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_volume_off_white_24dp));
				soundEnabled = false;
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("transition_sound", false);
				editor.apply();
			} else {
				MusicManager.play(this, 1);
				item.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_volume_up_white_24dp));
				soundEnabled = true;
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("transition_sound", true);
				editor.apply();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
@Override
public void onPause() {
	super.onPause();
	MusicManager.pauseAll();
	// Banks the time of this run, once, so the clock continues from the same total after onResume
	// resets startTime.
	accumulatedMillis += elapsedMillis;
	elapsedMillis = 0L;
	// Stops the clock until onResume posts it again.
	handler.removeCallbacks(timerRunnable);
	releaseMediaPlayer();
}
	@Override
	public void onResume() {
		super.onResume();
		// The preference is read again because it may have changed while the activity was paused.
		soundEnabled = preferences.getBoolean("transition_sound", true);
		if (menu != null) {
			MenuItem volumeItem = menu.findItem(R.id.menu_toogle_volume);
			if (soundEnabled) {
				volumeItem.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_volume_up_white_24dp));
			} else {
				volumeItem.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_volume_off_white_24dp));
			}
		}
		if (soundEnabled) {
			MusicManager.play(this, 1);
		}
		// A new run starts here, and timerRunnable adds accumulatedMillis so the displayed time
		// continues from the banked total.
		startTime = SystemClock.uptimeMillis();
		handler.postDelayed(timerRunnable, 0);
	}
	/**
	 * Builds one row of six square card buttons, each face down and sharing the single click
	 * listener.
	 */
	private TableRow createRow(int rowIndex) {
		TableRow row = new TableRow(context);
		row.setHorizontalGravity(Gravity.CENTER);
		for (int colLoop = 0; colLoop < 6; colLoop++) {
			Button button = new Button(context);
			TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 10, 10, 10);
			params.width = cardSize;
			params.height = cardSize;
			button.setLayoutParams(params);
			button.setBackgroundDrawable(cardBackground);
			button.setPadding(5, 5, 5, 5);
			// For example, column 4 in row 2 gets id 402, which CardClickListener splits back into
			// 402 / 100 = 4 and 402 % 100 = 2.
			button.setId(colLoop * 100 + rowIndex);
			button.setOnClickListener(cardClickListener);
			row.addView(button);
		}
		return row;
	}

	/**
	 * Replaces the contents of TableRow03 with a new table of 8 rows, fills cardValues and resets
	 * the turn and try count. It must run after the text views are found, since it writes to them.
	 */
	private void buildBoard() {
		cardValues = new int[6][8];
		TableRow row = this.findViewById(R.id.TableRow03);

		row.removeAllViews();

		cardTable = new TableLayout(context);
		row.addView(cardTable);

		for (int rowLoop = 0; rowLoop < 8; rowLoop++) {
			cardTable.addView(createRow(rowLoop));
		}
		firstCard = null;
		shuffleCards();
		tries = 0;
		triesText.setText(triesLabel + tries);
		scoreText.setText(scoreLabel + String.valueOf(score));

	}
	/**
	 * Puts each of the 24 image indexes on exactly two of the 48 cards in random order.
	 */
	private void shuffleCards() {
		try {
			List<Integer> cardList = new ArrayList<>();
			for (int cardLoop = 0; cardLoop < 48; cardLoop++) {
				cardList.add(cardLoop);
			}
			Collections.shuffle(cardList);
			for (int cardLoop = 47; cardLoop >= 0; cardLoop--) {
				// cardLoop is an int, so this removes by position. Counting down from 47 always
				// takes the last element of a list that shrinks in step.
				int value = cardList.remove(cardLoop);
				final int column = cardLoop % 6;
				final int row = cardLoop / 6;
				// Values v and v + 24 share an index, so each index appears twice. For example,
				// values 5 and 29 both give 5. Position 47 maps to column 47 % 6 = 5 and row 47 /
				// 6 = 7.
				final int backgroundIndex = value % 24;
				cardValues[column][row] = backgroundIndex;
			}
		} catch (Exception e) {
			//ignore
		}

	}

	/**
	 * Stops and frees any current sound and sets the field to null, so calling this again does
	 * nothing.
	 */
	private void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}

/*
 * Runs an easy memory-matching game on a board of twelve card buttons, three columns by four rows,
 * holding six pairs of animal thumbnails. onCreate sizes the cards from the screen, picks six
 * random animal pictures, builds and shuffles the board, and loads banner and interstitial ads
 * when a network is available. A click shows a card's face; once a second, different card is
 * shown, a Timer waits the configured delay and then posts to GameHandler. GameHandler scores the
 * pair, hides or marks the two cards, and clears both selections so clicks are accepted again.
 * After the sixth match it opens the result screen, behind the interstitial if one has loaded,
 * while a self-reposting runnable keeps the elapsed time shown during each resumed session.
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

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ZManagerEasy extends AppCompatActivity {

    private int cardSize;
    private Context context;
    private Drawable cardBackDrawable;
    private Drawable mismatchDrawable;
    /**
     * Indexed [column][row]; each entry is a face index from 0 to 5 into faces.
     */
    private int[][] cardValues;
    /**
     * While both firstCard and secondCard are set, a pair is waiting to be judged and clicks are
     * ignored; GameHandler sets both back to null.
     */
    private ButtonSpec firstCard;
    private ButtonSpec secondCard;
    private TableLayout board;
    /**
     * Created on the main thread in onCreate, so handleMessage runs there even when the message
     * comes from the Timer thread.
     */
    ZManagerEasy.GameHandler handler;
    private MediaPlayer player;
    private int score;
    private int elapsedSeconds;
    /**
     * The game ends when this exceeds 5, that is, on the sixth matched pair.
     */
    private int matchedPairs = 0;
    private List<Drawable> faces;
    private ZManagerEasy.CardClickListener clickListener;
    private boolean soundEnabled;
    private SharedPreferences prefs;
    private String triesLabel, scoreLabel, timeLabel;
    private TextView scoreView, timeView, triesView;
    private int tries;
    private String gameTime;

    /**
     * startTime is set on each resume, sessionMillis is the time since then, and accumulatedMillis
     * sums the earlier sessions.
     */
    private long startTime = 0L;
    private final Handler timerHandler = new Handler();
    private long sessionMillis = 0L;
    private long accumulatedMillis = 0L;
    private int actionBarHeight = 0;

    private Menu menu;
    private InterstitialAd interstitialAd;
    private Intent resultIntent;
    /**
     * Shared by the click listener, the timer task and GameHandler so they see a consistent pair
     * selection.
     */
    static final Object LOCK = new Object();
    private int turnDelay;

    /**
     * For example, 65000 ms accumulated plus 7500 ms in this session gives 72500 ms, which is 72
     * s, shown as "01:12". Posting itself again with no delay keeps it running on the main looper
     * until onPause removes it.
     */
    private final Runnable timerTick = new Runnable() {
        public void run() {
            sessionMillis = SystemClock.uptimeMillis() - startTime;
            long millis = accumulatedMillis + sessionMillis;
            elapsedSeconds = (int) (millis / 1000);
            int minutes = elapsedSeconds / 60;
            elapsedSeconds = elapsedSeconds % 60;

            gameTime = String.format("%02d", minutes) + ":" + String.format("%02d", elapsedSeconds);
            timeView.setText(timeLabel + gameTime);
            timerHandler.postDelayed(this, 0);
        }
    };


    /**
     * Each of the three buttons starts showing the card back and is a cardSize square with 10 px
     * margins; for example, column 1 of row 2 gets id 102.
     */
    private TableRow createRow(int y) {
        TableRow row = new TableRow(context);
        row.setHorizontalGravity(Gravity.CENTER);
        for (int x = 0; x < 3; x++) {
            Button button = new Button(context);
            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 10);
            params.width = cardSize;
            params.height = cardSize;
            button.setLayoutParams(params);
            button.setBackgroundDrawable(cardBackDrawable);
            button.setPadding(5, 5, 5, 5);
            // The id encodes the card position as column * 100 + row
            button.setId(100 * x + y);
            button.setOnClickListener(clickListener);
            row.addView(button);
        }
        return row;
    }


    /**
     * Replaces whatever TableRow03 holds with a new TableLayout of four rows. cardValues must be
     * allocated before shuffleCards fills it. Score is only displayed here, so the caller sets it
     * first.
     */
    private void buildBoard() {
        cardValues = new int[3][4];
        TableRow tr = findViewById(R.id.TableRow03);
        tr.removeAllViews();
        board = new TableLayout(context);
        tr.addView(board);

        for (int y = 0; y < 4; y++) {
            board.addView(createRow(y));
        }
        
        firstCard = null;
        
        shuffleCards();

        tries = 0;
        triesView.setText(triesLabel + tries);
        scoreView.setText(scoreLabel + String.valueOf(score));
    }


    /**
     * Values 0 to 11 are taken modulo 6, so each face index lands on exactly two cards (0 and 6, 1
     * and 7, and so on). Slot i maps to column i % 3 and row i / 3, so i = 7 gives column 1, row
     * 2. Removing from the end keeps index i valid as the list shrinks.
     */
    private void shuffleCards() {
        try {
            ArrayList<Integer> intList = new ArrayList<>();
            for (int i = 0; i < 12; i++) intList.add(i);

            Collections.shuffle(intList);

            // 12 cards hold 6 pairs of face indices
            for (int i = 11; i >= 0; i--) {
                int val = (intList.remove(i)) % 6;
                cardValues[i % 3][i / 3] = val;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Setting player to null makes a second call do nothing; callers release the old player before
     * creating a new one, so only one effect plays at a time.
     */
    private void releaseSound() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0f);
        }

        context = getApplicationContext();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        soundEnabled = prefs.getBoolean("transition_sound", true);
        // Delay in milliseconds between showing the second card and judging the pair, 800 unless
        // set in preferences.
        turnDelay = prefs.getInt("turncard_settings",800);

        CartoonDatabaseHelper db = new CartoonDatabaseHelper(context);
        List<QuizItem> animals = db.getAllAnimals();

        triesLabel = getResources().getString(R.string.Tries_Label);
        scoreLabel = getResources().getString(R.string.Score_Label);
        timeLabel = getResources().getString(R.string.Time_Label);

        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width is split among three columns and height among four rows plus one extra share. On
        // 1080 by 1920 with a 168 px action bar, x = 970 / 3 = 323 and y = 1612 / 5 = 322, so the
        // smaller value, 322, becomes cardSize.
        int x = (metrics.widthPixels - 110) / 3;
        int y = (metrics.heightPixels - 140 - actionBarHeight) / (4 + 1);

        if (x >= y) cardSize = y;
        else cardSize = x;

        handler = new ZManagerEasy.GameHandler();
        faces = new ArrayList<>();
        // Shuffling first gives a random six of the animals; the list must hold at least six
        // items, because each loop pass removes one from the front.
        Collections.shuffle(animals);
        for (int i = 1; i < 7; i++) {
            QuizItem animal = animals.remove(0);
            faces.add(ContextCompat.getDrawable(context, animal.imageThumbnail));
        }

        // The layout must be set before the findViewById calls below and before buildBoard looks
        // up TableRow03.
        setContentView(R.layout.game_start);

        MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));

        cardBackDrawable = ContextCompat.getDrawable(context, R.drawable.card_background_1);
        mismatchDrawable = ContextCompat.getDrawable(context, R.drawable.card_background_2);
        clickListener = new ZManagerEasy.CardClickListener();
        board = findViewById(R.id.TableLayout03);
        timeView = findViewById(R.id.text_time);
        scoreView = findViewById(R.id.text_score);
        triesView = findViewById(R.id.text_tries);

        // Zeroed before buildBoard so the score label starts at 0.
        score = 0;
        buildBoard();

        NetworkChecker NC = new NetworkChecker(getApplicationContext());
        Boolean connected = NC.isNetworkAvailable();

        // interstitialAd is created only in this branch and stays null otherwise, which
        // GameHandler checks before showing it.
        if (connected) {
            AdView adView = this.findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
            // When the ad closes, this finishes the game and opens the result screen with the
            // resultIntent that GameHandler built just before showing it.
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                    startActivity(resultIntent);
                }
            });
            requestNewInterstitial();
        }
    }

    /**
     * Loads only when no request is in progress and no ad is ready, so repeated calls do not stack
     * requests.
     */
    private void requestNewInterstitial() {

        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                    .build();

            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Clicking the card already chosen as first just redraws its face, because the position check
     * stops it from being taken as the second card. tries counts pairs, not single clicks.
     */
    final class CardClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View view) {
            synchronized (LOCK) {
                if (firstCard == null || secondCard == null) {
                    int id = view.getId();
                    int x = id / 100;
                    int y = id % 100;
                    Button button = (Button) view;
                    button.setBackgroundDrawable(faces.get(cardValues[x][y]));
                    if (firstCard == null) {
                        firstCard = new ButtonSpec(button, x, y);
                    } else {
                        if ((firstCard.column != x) || (firstCard.row != y)) {
                            secondCard = new ButtonSpec(button, x, y);
                            tries++;
                            triesView.setText(triesLabel + tries);
                            // The task runs on the Timer's own thread, so it only sends a message
                            // and leaves all view changes to GameHandler on the main thread; it
                            // then cancels its Timer.
                            Timer timer = new Timer(false);
                            // Evaluate the pair after the configured turn delay
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        synchronized (LOCK) {
                                            handler.sendEmptyMessage(0);
                                        }
                                        timer.cancel();
                                    } catch (Exception ignored) {
                                    }
                                }
                            };
                            timer.schedule(task, turnDelay);
                        }
                    }
                }

            }
        }
    }

    /**
     * A match plays the bell, hides both buttons and adds 100; a mismatch plays the fall sound,
     * shows the mismatch background on both cards, which stay clickable, and subtracts 10. Six
     * matches with four misses give 600 - 40 = 560.
     */
    @SuppressLint("HandlerLeak")
    final class GameHandler extends Handler {
        @Override
        public void handleMessage(Message m) {
            synchronized (LOCK) {
                if (cardValues[secondCard.column][secondCard.row] == cardValues[firstCard.column][firstCard.row]) {
                    if (soundEnabled) {
                        releaseSound();
                        player = MediaPlayer.create(ZManagerEasy.this, R.raw.asong_correctanswerbell);
                        player.start();
                    }
                    firstCard.button.setVisibility(View.INVISIBLE);
                    secondCard.button.setVisibility(View.INVISIBLE);
                    matchedPairs++;
                    score = score + 100;
                    if (matchedPairs > 5) {
                        int bonus = 0;
                        // The bonus counts the paused sessions too; for example, 22 s gives (30 -
                        // 22) * 10 = 80, and 30 s or more gives 0.
                        int totalSeconds = (int) ((accumulatedMillis + sessionMillis) / 1000);
                        if (totalSeconds < 30) bonus = (30 - totalSeconds) * 10;

                        resultIntent = new Intent(getApplicationContext(), ZMemoryGameResult.class);
                        resultIntent.putExtra("tries", tries);
                        resultIntent.putExtra("score", score);
                        resultIntent.putExtra("game_time", gameTime);
                        resultIntent.putExtra("time_bonus", bonus);
                        resultIntent.putExtra("difficulty_level", 1);
                        // With SINGLE_TOP, an existing ZMemoryGameResult at the top of the task is
                        // reused instead of a second copy being stacked.
                        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        if (interstitialAd != null && interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            finish();
                            startActivity(resultIntent);
                        }
                    }
                } else {
                    if (soundEnabled) {
                        releaseSound();
                        player = MediaPlayer.create(ZManagerEasy.this, R.raw.asong_wronganswerfall);
                        player.start();
                    }
                    secondCard.button.setBackgroundDrawable(mismatchDrawable);
                    firstCard.button.setBackgroundDrawable(mismatchDrawable);
                    score = score - 10;
                }

                scoreView.setText(scoreLabel + String.valueOf(score));
                firstCard = null;
                secondCard = null;
            }
        }
    }


    @Override

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toogle, menu);
        this.menu = menu;
        if (menu != null) {
            // The volume icon reflects the current sound setting when the menu is first built.
            menu.findItem(R.id.menu_toogle_volume).setIcon((soundEnabled) ? ContextCompat.getDrawable(context, R.drawable.ic_volume_up_white_24dp) : ContextCompat.getDrawable(context, R.drawable.ic_volume_off_white_24dp));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_toogle_volume:
                // Each branch saves the new state under "transition_sound", the key that onCreate
                // and onResume read, so the choice outlasts this screen.
                if (soundEnabled) {
                    MusicManager.releaseAll();
                    releaseSound();
                    item.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_volume_off_white_24dp));
                    soundEnabled = false;
                    SharedPreferences.Editor editor;
                    editor = prefs.edit();
                    editor.putBoolean("transition_sound", soundEnabled);
                    editor.apply();
                } else {
                    MusicManager.play(this, 1);
                    item.setIcon(ContextCompat.getDrawable(context, R.drawable.ic_volume_up_white_24dp));
                    soundEnabled = true;
                    SharedPreferences.Editor editor;
                    editor = prefs.edit();
                    editor.putBoolean("transition_sound", soundEnabled);
                    editor.apply();
                }
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        MusicManager.pauseAll();
        // The running session is added to the stored total and cleared before the tick stops, so
        // a pair judged while paused counts it once. onResume then measures the next session from
        // a new start time.
        accumulatedMillis += sessionMillis;
        sessionMillis = 0L;
        timerHandler.removeCallbacks(timerTick);
        releaseSound();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The setting is read again because another screen may have changed it while this one was
        // paused.
        soundEnabled = prefs.getBoolean("transition_sound", true);
        if (menu != null) {
            menu.findItem(R.id.menu_toogle_volume).setIcon((soundEnabled) ? ContextCompat.getDrawable(context, R.drawable.ic_volume_up_white_24dp) : ContextCompat.getDrawable(context, R.drawable.ic_volume_off_white_24dp));
        }
        if (soundEnabled) {
            MusicManager.play(this, 1);
        }
        // A new start time makes sessionMillis measure only this session, since onPause has
        // already added the previous one to accumulatedMillis.
        startTime = SystemClock.uptimeMillis();
        timerHandler.postDelayed(timerTick, 0);
    }

}

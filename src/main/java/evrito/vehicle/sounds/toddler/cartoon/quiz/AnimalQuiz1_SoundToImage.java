/*
 * Runs a five-question listening quiz: each question plays a sound loaded from the database, and
 * the child picks the matching picture from a two-by-two grid of image buttons. startQuiz draws
 * five distinct names and calls nextQuestion, which takes the next name, prepares its sound
 * player, fills the grid with four other pictures and then swaps the answer's picture onto one
 * random button. The click listener counts attempts and correct answers and shows a short feedback
 * dialog and sound. It then either schedules the next question or, after the fifth correct answer,
 * shows an interstitial ad if one is loaded and then a result dialog. The question sound and the
 * feedback sound use separate MediaPlayers that share one audio focus state.
 */
package evrito.vehicle.sounds.toddler.cartoon.quiz;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import evrito.vehicle.sounds.toddler.cartoon.R;
import evrito.vehicle.sounds.toddler.cartoon.common.CartoonDatabaseHelper;
import evrito.vehicle.sounds.toddler.cartoon.common.LocaleWrapper;
import evrito.vehicle.sounds.toddler.cartoon.common.NetworkChecker;
import evrito.vehicle.sounds.toddler.cartoon.common.QuizItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AnimalQuiz1_SoundToImage extends AppCompatActivity {

    private final static String CLASS_NAME = AnimalQuiz1_SoundToImage.class.getCanonicalName();
    /**
     * Indexed by playFeedbackSound: 0 is the correct-answer clip and 1 is the wrong-answer clip.
     */
    private final static Integer[] FEEDBACK_SOUNDS = {R.raw.asong_correctanswerapplause, R.raw.asong_wronganswerfall};

    /**
     * Names already placed on the grid for the current question; nextQuestion clears it and uses
     * it to keep the four pictures distinct.
     */
    private List<String> distractors;
    private Context appContext;
    /**
     * Keyed by the localized item name and filled once in onCreate from the database rows.
     */
    private Map<String, Integer> imageIds;
    private Map<String, Integer> soundIds;
    /**
     * Maps a button id, as a string, to the name whose picture that button shows; it is rebuilt
     * for each question and read by the click listener.
     */
    private Map<String, String> buttonAnswers;
    private List<String> itemNames;
    /**
     * Queue of the remaining question names for the round; nextQuestion takes from the front, so
     * it must hold at least one name whenever nextQuestion is called.
     */
    private List<String> questionNames;
    private Handler uiHandler;
    private Random random;
    /**
     * Correct answers so far in the round; the fifth one ends the round.
     */
    private int correctCount;
    /**
     * Every tap on a picture, right or wrong; the final score divides by it.
     */
    private int attempts;
    /**
     * Starting size only; onCreate replaces it with a square that fits two columns and three rows
     * of the screen.
     */
    private int imageWidth = 145;
    private int imageHeight = 145;
    private int itemCount;
    private String currentAnswer;
    private TableLayout buttonTable;
    private TextView answerTextView;
    private AudioManager audioManager = null;
    private MediaPlayer effectPlayer = null;
    /**
     * Set to FOCUSED when a request is granted and back to IDLE when focus is given up; both
     * players share it, so focus is requested only while not held and abandoned only while held.
     */
    private int audioFocusState = FocusState.IDLE;
    private MediaPlayer soundPlayer = null;
    /**
     * Runs progressUpdater; stopSound removes its callbacks before the question player is
     * released.
     */
    private Handler playbackHandler;
    ToggleButton playPauseButton;
    private SeekBar progressBar;
    private SharedPreferences preferences;
    private boolean soundEnabled;
    private Dialog quizResultDialog;
    /**
     * Result of the finished round, kept in fields so the ad-closed listener can show the result
     * dialog after the ad.
     */
    private int score = 0;
    private String quizResult = "";
    private InterstitialAd interstitial;
    private Locale locale;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (super.getSupportActionBar() != null) {
            super.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            super.getSupportActionBar().setElevation(0.0f);
        }

        appContext = getApplicationContext();
        CartoonDatabaseHelper db = new CartoonDatabaseHelper(appContext);
        List<QuizItem> quizItems = db.getAllAnimals();

        //Get display width and height to adjust image
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Fits two picture columns and three rows: a 1080 by 1920 pixel screen gives (1080-40)/2 =
        // 520 and (1920-60)/3 = 620, so both sides become 520, the smaller value, keeping the
        // pictures square.
        int width = (metrics.widthPixels - 40) / 2;
        int height = (metrics.heightPixels - 60) / 3;
        if (width > height) {
            imageWidth = height;
            imageHeight = height;
        } else {
            imageWidth = width;
            imageHeight = width;
        }

        //Read user preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Shares the transition_sound key with the volume menu item; it decides whether feedback
        // sounds play and whether a new question starts its sound.
        soundEnabled = preferences.getBoolean("transition_sound", true);
        String prefLang = preferences.getString("language_settings", Locale.getDefault().getLanguage());
        // Used only to format the result string, so its digits and decimal separator follow the
        // chosen language.
        locale = new Locale(prefLang);

        setContentView(R.layout.animalquiz1_soundtoimage);

        MobileAds.initialize(this, getString(R.string.app_id));

        buttonTable = findViewById(R.id.buttonTableLayout);
        answerTextView = findViewById(R.id.answerTextView);
        Animation incorrectAnimation = AnimationUtils.loadAnimation(this, R.anim.incorrect_shake);
        incorrectAnimation.setRepeatCount(3);

        random = new Random();
        uiHandler = new Handler();
        playbackHandler = new Handler();

        progressBar = findViewById(R.id.progressSeekBar);
        progressBar.setOnSeekBarChangeListener(seekListener);
        playPauseButton = findViewById(R.id.playPauseButton);
        playPauseButton.setOnCheckedChangeListener(playPauseListener);

        this.itemNames = new ArrayList<>();

        // Each row's name resource is resolved through this activity's resources, and these
        // strings become the keys of every map below.
        for (int i = 0, j = quizItems.size(); i < j; i++) {
            String name = this.getResources().getString(quizItems.get(i).animalName);
            itemNames.add(i, name);
        }

        questionNames = new ArrayList<>();
        distractors = new ArrayList<>();

        imageIds = new HashMap<>();
        soundIds = new HashMap<>();
        buttonAnswers = new HashMap<>();

        itemCount = itemNames.size();

        // itemNames and quizItems share indexes, so names map to the matching sound and image.
        // Duplicate names would collapse into one map entry.
        for (int i = 0; i < itemCount; i++) {
            soundIds.put(itemNames.get(i), quizItems.get(i).animalSound);
            imageIds.put(itemNames.get(i), quizItems.get(i).imageThumbnail);
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Every start builds the question list and shows the first question. A restore then brings
        // back the two counters of an unfinished round, under the keys written in
        // onSaveInstanceState.
        startQuiz();
        if (savedInstanceState != null && savedInstanceState.getInt("index", 0) < 5) {
            correctCount = savedInstanceState.getInt("index", 0);
            attempts = savedInstanceState.getInt("indel", 0);
        }

        //Load an ad into AdView
        Boolean isConnected = new NetworkChecker(getApplicationContext()).isNetworkAvailable();
        // Without a connection at start-up no ad is requested and interstitial stays null, which
        // the click listener checks before showing an ad.
        if (isConnected) {
            AdView mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);

            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
            // When an ad was shown, closing it is what brings up the result dialog; a new ad is
            // then requested for the next round.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    showQuizResultDialog(quizResult, score);
                    loadInterstitialAd();
                }
            });
            loadInterstitialAd();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_toogle, menu);

        // The icon mirrors the stored sound setting each time the menu is built.
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.menu_toogle_volume);
            if (soundEnabled) {
                item.setIcon(ContextCompat.getDrawable(appContext, R.drawable.ic_volume_up_white_24dp));
            } else {
                item.setIcon(ContextCompat.getDrawable(appContext, R.drawable.ic_volume_off_white_24dp));
            }
        }

        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Both counters are saved under the keys that onCreate reads back.
        savedInstanceState.putInt("index", correctCount);
        savedInstanceState.putInt("indel", attempts);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both players are paused, and each pause also gives up audio focus.
        pauseSound();
        pauseEffectSound();
    }

    @Override
    public void onDestroy() {
        // The pending next question is dropped and both players are released before the activity
        // is torn down.
        uiHandler.removeCallbacksAndMessages(null);
        stopSound();
        stopEffectSound();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SharedPreferences.Editor editor;

        switch (item.getItemId()) {
            // Turning sound off also unchecks the play toggle, which pauses the question sound;
            // turning it on again does not restart that sound, it only lets later questions start
            // theirs and lets feedback sounds play.
            case R.id.menu_toogle_volume:
                if (soundEnabled) {
                    item.setIcon(ContextCompat.getDrawable(appContext, R.drawable.ic_volume_off_white_24dp));
                    soundEnabled = false;
                    editor = preferences.edit();
                    editor.putBoolean("transition_sound", false);
                    editor.apply();
                    playPauseButton.setChecked(false);
                } else {
                    item.setIcon(ContextCompat.getDrawable(appContext, R.drawable.ic_volume_up_white_24dp));
                    soundEnabled = true;
                    editor = preferences.edit();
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

    // Audio focus states
    static final class FocusState {

        private static final int[] VALUES;
        public static final int IDLE = 1;
        public static final int PAUSED = 2;
        public static final int FOCUSED = 3;
        protected FocusState() {
        }

        static {
            VALUES = (new int[]{IDLE, PAUSED, FOCUSED});
        }
    }

    private final View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton guess = (ImageButton) v;

            // Pausing the question sound keeps it from overlapping the feedback sound. Unchecking
            // the toggle, even when the sound was paused elsewhere, lets the next question start
            // it.
            if (playPauseButton.isChecked()) {
                soundPlayer.pause();
                playPauseButton.setChecked(false);
            }

            stopEffectSound();

            // Button ids are the counter values 1 to 4 set in nextQuestion, stored as strings in
            // buttonAnswers.
            String guessAnimalKey = String.valueOf(guess.getId());
            String guessAnimal = buttonAnswers.get(guessAnimalKey);
            String animal = currentAnswer;

            // Counted before the check, so wrong taps lower the final score.
            attempts++;

            if (guessAnimal.equals(animal)) {

                if (soundEnabled) {
                    playFeedbackSound(0);
                }

                showFeedbackDialog(true);

                correctCount++;
                answerTextView.setText(animal + "!");
                answerTextView.setTextColor(ContextCompat.getColor(appContext, R.color.correct_answer_new));
                // Disabling the buttons keeps further taps from counting while the next question
                // is pending.
                disableButtons();

                if (correctCount == 5) {
                    // With five correct answers in, say, 7 attempts this gives 500/7 = 71.43,
                    // formatted as the attempt count, the guesses label, 71.43% and the correct
                    // label; the score truncates it to 71.
                    quizResult = String.format(locale, "%d %s, %.02f%% %s",
                            attempts,
                            getResources().getString(R.string.guesses),
                            (500.0 / attempts),
                            getResources().getString(R.string.correct));
                    score = (int) (500.0 / attempts);

                    //Show interstitial ad then display the quiz result.
                    if (interstitial != null && interstitial.isLoaded()) {
                        interstitial.show();
                    } else {
                        showQuizResultDialog(quizResult, score);
                    }
                } else {
                    // The two-second delay lets the feedback dialog and sound finish first;
                    // onDestroy drops this callback if it is still pending.
                    uiHandler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    nextQuestion();
                                }
                            }, 2000);
                }
            } else {
                if (soundEnabled) {
                    playFeedbackSound(1);
                }

                showFeedbackDialog(false);
                answerTextView.setText(R.string.incorrect_answer);
                answerTextView.setTextColor(ContextCompat.getColor(appContext, R.color.incorrect_answer));
                // A wrong picture is disabled and hidden so it can't be picked again; the question
                // stays until the right picture is chosen, which can take up to four taps.
                guess.setEnabled(false);
                guess.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Shows the yes or no layout in an untitled, transparent dialog that closes when its image is
     * tapped or by itself after one second.
     */
    private void showFeedbackDialog(final boolean correct) {

        final Dialog dialog = new Dialog(AnimalQuiz1_SoundToImage.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(correct ? R.layout.adialog_layout_yes : R.layout.adialog_layout_no);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        ImageButton imageButton = dialog.getWindow().findViewById(R.id.dialog_imagebutton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //Dismiss feedback dialog after one second.
        dialog.show();
        // The timer cancels itself after dismissing, so its background thread ends.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                timer.cancel();
            }
        }, 1000);
    }

    //Sound feedbacks for correct and wrong answers
    private void playFeedbackSound(int index) {

        boolean audioFocusGranted = true;

        // If the request is refused, the state is left as it was and the clip still plays.
        if (audioFocusState != FocusState.FOCUSED)
            audioFocusGranted = AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                    == audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (audioFocusGranted) {
            audioFocusState = FocusState.FOCUSED;
        }

        // The click listener releases any previous player first, so a new player is normally
        // created with the requested clip; a player still present would be restarted with the clip
        // it already holds.
        if (effectPlayer == null) {
            effectPlayer = MediaPlayer.create(getApplicationContext(), FEEDBACK_SOUNDS[index]);

            try {
                effectPlayer.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        } else {
            try {
                effectPlayer.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private void showQuizResultDialog(String quizResult, int score) {

        quizResultDialog = new Dialog(AnimalQuiz1_SoundToImage.this);
        quizResultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        quizResultDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so the child must choose either to play again or to leave.
        quizResultDialog.setCancelable(false);
        quizResultDialog.setContentView(R.layout.adialog_quizresult);
        quizResultDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        ImageView imgScore = quizResultDialog.getWindow().findViewById(R.id.imageView_quizResult);
        // Picks one of three images by score: 70 or more, 45 to 69, or below 45; for example 5
        // attempts give 100, 10 give 50 and 12 give 41.
        imgScore.setBackgroundResource(score >= 70 ? R.drawable.ic_quiz_result1 : score >= 45 ? R.drawable.ic_quiz_result2 : R.drawable.ic_quiz_result3);
        TextView quizTextScore = quizResultDialog.getWindow().findViewById(R.id.tvQuizResult);
        quizTextScore.setText(quizResult);

        Button noBtn = quizResultDialog.getWindow().findViewById(R.id.btnNo);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quizResultDialog.dismiss();
                // No closes the quiz activity.
                finish();
            }
        });
        Button yesBtn = quizResultDialog.getWindow().findViewById(R.id.btnYes);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes starts a new round with five freshly drawn questions in this same activity.
                startQuiz();
                quizResultDialog.dismiss();
            }
        });
        quizResultDialog.show();
    }

    private void loadInterstitialAd() {
        // Load the ad unless it is already loading or loaded.
        if (!interstitial.isLoading() && !interstitial.isLoaded()) {

            AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
            interstitial.loadAd(adRequest);
        }
    }

    private void startQuiz() {
        correctCount = 0;
        attempts = 0;

        questionNames.clear();

        int i = 1;

        // Draws random indexes until five distinct names are collected, retrying on repeats, so
        // the loop only ends if at least five distinct names exist.
        while (i <= 5) {
            int randomIndex = random.nextInt(itemCount);
            String questionName = itemNames.get(randomIndex);

            if (!questionNames.contains(questionName)) {
                questionNames.add(questionName);
                ++i;
            }
        }
        nextQuestion();
    }

    // Load the next question
    final void nextQuestion() {
        // Stop the current sound
        stopSound();
        stopEffectSound();

        distractors.clear();

        // Removing the head means each of the round's five names is asked once.
        String key = questionNames.remove(0);
        currentAnswer = key;
        answerTextView.setText("");

        int soundId = soundIds.get(key);

        try {
            // MediaPlayer.create returns a prepared player, so its duration can set the seek bar's
            // range right away; any failure here is only logged.
            soundPlayer = MediaPlayer.create(getApplicationContext(), soundId);

            progressBar.setMax(soundPlayer.getDuration());
            progressBar.setProgress(0);

            // On completion the toggle is unchecked, which pauses the player, and the player
            // rewinds so the toggle can replay the sound from the start.
            soundPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playPauseButton.setChecked(false);
                    mp.seekTo(0);
                }
            });
        } catch (Exception e) {
            Log.e(CLASS_NAME, e.toString());
        }

        //Remove the previous buttons and clear the button answers of the previous question
        for (int i = 0; i < buttonTable.getChildCount(); i++) {
            TableRow row = (TableRow) buttonTable.getChildAt(i);
            row.removeAllViews();
        }
        buttonAnswers.clear();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Index of the answer, excluded from the draws below so a distractor is never the answer's
        // own entry.
        int index = itemNames.indexOf(currentAnswer);
        int counter = 1;

        // Fills two rows of two with distinct names other than the answer, and counter gives the
        // buttons ids 1 to 4 in row order; draws that hit the answer or a repeat are retried
        // without advancing, so at least four other distinct names must exist.
        for (int row = 0; row < 2; row++) {
            TableRow currentRow = getRow(row);

            // Only count a column once a distinct distractor has been added
            for (int i = 1; i <= 2; ) {

                // A button is inflated on every draw, including draws that are then discarded.
                ImageButton guessButton = (ImageButton) inflater.inflate(R.layout.aquiz_imagebuttom, null);
                int randomIndex = random.nextInt(itemCount);

                if (randomIndex != index) {
                    String imageName = itemNames.get(randomIndex);
                    if (!distractors.contains(imageName)) {
                        distractors.add(imageName);

                        guessButton.setId(counter);
                        guessButton.setImageResource(imageIds.get(imageName));
                        guessButton.setLayoutParams(new TableRow.LayoutParams(imageWidth, imageHeight));
                        guessButton.setPadding(10, 10, 10, 10);
                        guessButton.setOnClickListener(imageClickListener);

                        currentRow.addView(guessButton);

                        String buttonKey = String.valueOf(counter);
                        buttonAnswers.put(buttonKey, imageName);

                        ++i;
                        counter += 1;
                        continue;
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
            }
        }

        // One of the four buttons, chosen at random, gets the answer's picture and its map entry
        // is overwritten, so exactly one button maps to the answer and the other three show
        // distractors.
        int row = random.nextInt(2);
        int column = random.nextInt(2);
        TableRow randomRow = getRow(row);
        ((ImageButton) randomRow.getChildAt(column)).setImageResource(imageIds.get(currentAnswer));

        int randomButtonId = randomRow.getChildAt(column).getId();
        String id = String.valueOf(randomButtonId);

        buttonAnswers.remove(id);
        buttonAnswers.put(id, currentAnswer);

        // When the toggle changes from unchecked to checked, playPauseListener starts the new
        // sound and its progress updates.
        playPauseButton.setChecked(soundEnabled);
    }

    private void disableButtons() {
        for (int i = 0; i < buttonTable.getChildCount(); ++i) {
            TableRow row = (TableRow) buttonTable.getChildAt(i);

            for (int j = 0; j < row.getChildCount(); ++j)
                row.getChildAt(j).setEnabled(false);
        }
    }

    // Get the View representing one of the rows in the buttonTable
    private TableRow getRow(int rowNumber) {
        return (TableRow) buttonTable.getChildAt(rowNumber);
    }

    /**
     * Setting the player to null makes the next feedback create a fresh player.
     */
    private void stopEffectSound() {
        if (effectPlayer != null) {
            effectPlayer.stop();
            effectPlayer.release();
            releaseAudioFocus();
            effectPlayer = null;
        }
    }

    /**
     * Keeps the feedback player for later but gives up audio focus.
     */
    private void pauseEffectSound() {
        if (effectPlayer != null) {
            effectPlayer.pause();
            releaseAudioFocus();
        }
    }

    /**
     * Progress updates are stopped before release, because progressUpdater reads soundPlayer.
     */
    private void stopSound() {

        if (soundPlayer != null) {
            playbackHandler.removeCallbacks(progressUpdater);
            soundPlayer.stop();
            soundPlayer.release();
            releaseAudioFocus();
            soundPlayer = null;
        }
    }

    private void pauseSound() {
        if (soundPlayer != null) {
            soundPlayer.pause();
            releaseAudioFocus();
        }
    }

    /**
     * The state returns to IDLE when abandoning succeeds or when focus was not held in the first
     * place.
     */
    private void releaseAudioFocus() {
        boolean audioFocusAbandoned = true;

        if (audioFocusState == FocusState.FOCUSED)
            audioFocusAbandoned = AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                    == audioManager.abandonAudioFocus(audioFocusListener);

        if (audioFocusAbandoned)
            audioFocusState = FocusState.IDLE;
    }

    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Transient loss pauses both players. Permanent loss pauses the question
            // sound, which the buttons still use, and releases the feedback player. Ducking
            // and regaining focus do nothing, so playback never resumes by itself.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pauseSound();
                    pauseEffectSound();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    pauseSound();
                    stopEffectSound();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                default:
                    break;
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
            // Only user drags move the player; progress set by progressUpdater arrives with
            // fromTouch false and is ignored.
            if (fromTouch) {
                soundPlayer.seekTo(seekBar.getProgress());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself every 100 ms while the sound plays and stops once it pauses or
            // ends; playPauseListener starts it again.
            if (soundPlayer.isPlaying()) {
                progressBar.setProgress(soundPlayer.getCurrentPosition());
                playbackHandler.postDelayed(this, 100);
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener playPauseListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Checked plays the question sound from its current position, and unchecked pauses it.
            if (isChecked) {
                soundPlayer.start();
                progressUpdater.run();
            } else {
                soundPlayer.pause();
            }
        }
    };
}

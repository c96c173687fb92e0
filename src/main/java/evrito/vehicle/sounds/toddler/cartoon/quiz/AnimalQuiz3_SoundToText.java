/*
 * Runs a sound-to-word quiz: five distinct animals are drawn at random, and for each one the
 * animal's clip is loaded into a player driven by a play/pause toggle and a seek bar, while a
 * two-by-two grid of buttons shows names, one of them the answer. One click listener judges each
 * tap, plays a feedback sound and a short dialog, then either schedules the next question or,
 * after the fifth correct answer, shows an interstitial ad or the result dialog. The steps share
 * state held in fields: the queue of remaining animals, the correct and guess counters, two
 * MediaPlayers and the audio-focus state. chooseCorrectAnimals must fill the queue before
 * nextQuestion consumes it, and the two counters survive recreation through the saved-state
 * bundle.
 */
package evrito.vehicle.sounds.toddler.cartoon.quiz;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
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

public class AnimalQuiz3_SoundToText extends AppCompatActivity {

    private static final String TAG = AnimalQuiz3_SoundToText.class.getName();

    /**
     * Values for focusState; the code moves it only between IDLE and FOCUSED.
     */
    static final class AudioFocusState {
        public static final int IDLE = 1;
        public static final int PAUSED = 2;
        public static final int FOCUSED = 3;

        private static final int[] VALUES = new int[]{IDLE, PAUSED, FOCUSED};
    }

    private Context appContext;
    private SharedPreferences preferences;
    /**
     * Read from the "transition_sound" preference and changed by the volume menu item; it gates
     * the feedback sounds and whether a new question's clip starts on its own.
     */
    private boolean soundEnabled;
    /**
     * Built from the "language_settings" preference, falling back to the device language; used to
     * format the result message.
     */
    private Locale locale;

    private TableLayout buttonTable; // table containing quiz buttons
    private TextView answerView; // displays correct answer

    private Handler handler; // used to delay loading next animal
    private Handler progressHandler;

    private SeekBar progressBar;

    /**
     * Display name of the current question's animal; a guess is right when a button's text equals
     * it.
     */
    private String correctAnswer; // button name of the correct animal

    private int correctCount; // number of correct guesses

    /**
     * Counts every tap in the round, right or wrong, so its lowest value at the end of a round is
     * 5.
     */
    private int guessCount;

    private int score = 0;
    private String resultMessage = "";

    private Dialog resultDialog;

    private InterstitialAd interstitialAd;

    private Random random; // used to randomize the quiz

    /**
     * Display names in database order; the same index also selects the matching sound in
     * animalsSoundId.
     */
    private List<String> animalNames;
    /**
     * Animals still to be asked in this round; nextQuestion takes them from the front.
     */
    private List<String> correctAnimals;
    /**
     * Wrong-answer names already placed on the current question's buttons, so no name appears
     * twice.
     */
    private List<String> usedAnimalNames;
    /**
     * Maps a display name to the raw resource id of its sound clip.
     */
    private Map<String, Integer> animalsSoundId;

    private int animalCount;

    /**
     * Plays the applause or fall feedback sound; it is released and set back to null when a guess
     * stops it.
     */
    private MediaPlayer transitionMediaPlayer = null;

    /**
     * Holds the current question's animal clip; it is replaced on each question and released when
     * the activity is destroyed.
     */
    private MediaPlayer songMediaPlayer = null;

    /**
     * Only playSound raises this to FOCUSED, and abandonAudioFocus lowers it to IDLE once the
     * system grants the release.
     */
    private int focusState = AudioFocusState.IDLE;
    private AudioManager audioManager = null;

    ToggleButton playPauseToggle;

    // Maps AnimalQuiz3 buttons to animals and set's their behaviour
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onClick(View v) {

            Button guessButton = ((Button) v);
            // The guess is the button's own label, so the correct button is found by its text, not
            // by its position.
            String guess = guessButton.getText().toString();
            String answer = correctAnswer;

            // The toggle is unchecked even when the clip was paused elsewhere, so the next
            // question's setChecked(true) starts its clip.
            if (playPauseToggle.isChecked()) {
                songMediaPlayer.pause();
                playPauseToggle.setChecked(false);
            }

            stopTransitionSound();
            ++guessCount;

            if (guess.equals(answer)) {
                if (soundEnabled) {
                    playSound(0);
                }

                showFeedbackDialog(true);

                ++correctCount;
                answerView.setText(answer + "!");

                answerView.setTextColor(ContextCompat.getColor(appContext, R.color.correct_answer_new));
                guessButton.setTextColor(ContextCompat.getColor(appContext, R.color.correct_answer_new));

                disableButtons();

                // If the user has correctly identified 5 animals, display quiz results
                if (correctCount == 5) {

                    // With 5 correct answers out of guessCount taps, the percentage is 500 /
                    // guessCount: 8 taps give 62.50% and 5 taps give 100.00%.
                    resultMessage = String.format(locale,
                            "%d %s, %.02f%% %s",
                            guessCount,
                            getResources().getString(R.string.guesses),
                            (500.0 / guessCount),
                            getResources().getString(R.string.correct));

                    // The cast truncates the value for the result image: 8 taps give 62 and 7 taps
                    // give 71.
                    score = (int) (500.0 / guessCount);

                    // interstitialAd stays null without a network; when an ad does show, its
                    // onAdClosed callback opens the result dialog instead.
                    if(interstitialAd != null && interstitialAd.isLoaded()){
                        interstitialAd.show();
                    } else {
                        showResultDialog(resultMessage, score);
                    }

                } else { // Otherwise, load the next animal
                    // The two-second delay lets the feedback dialog and sound finish; onDestroy
                    // removes this pending callback.
                    handler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    nextQuestion();
                                }
                            }, 2000);
                }
            } else { // Guessed the wrong answer

                if (soundEnabled) {
                    playSound(1);
                }

                showFeedbackDialog(false);

                answerView.setText(R.string.incorrect_answer);
                answerView.setTextColor(ContextCompat.getColor(appContext, R.color.incorrect_answer));
                // Only the wrong button is disabled, so the child can keep guessing among the rest
                // on the same question.
                guessButton.setEnabled(false);
                guessButton.setTextColor(ContextCompat.getColor(appContext, R.color.grey_dark));
            }
        }
    };

    /**
     * Registered only through playSound's focus request, so it reacts only after a feedback sound
     * has taken focus.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // A permanent loss pauses the clip, which the buttons still use, and releases the
                // feedback player. A transient loss only pauses both, so they can resume later.
                case AudioManager.AUDIOFOCUS_LOSS:
                    pauseSong();
                    stopTransitionSound();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    pauseSong();
                    pauseTransitionSound();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                default:
                    break;
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // progressRunnable also moves the bar, and that call reports fromUser as false, so
            // only drags by the user seek the clip.
            if(fromUser){
                songMediaPlayer.seekTo(seekBar.getProgress());
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Moves the bar to the clip position every 100 ms while the clip plays, and stops scheduling
     * itself once playback stops; the toggle restarts it.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (songMediaPlayer.isPlaying()) {
                progressBar.setProgress(songMediaPlayer.getCurrentPosition());
                progressHandler.postDelayed(this, 100);
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking the toggle starts the clip and kicks off the progress loop, while
            // unchecking it pauses the clip and lets the loop end at its next check.
            if (isChecked) {
                songMediaPlayer.start();
                progressRunnable.run();
            } else {
                songMediaPlayer.pause();
            }
        }
    };

    /**
     * Rows are the TableLayout's children by index; nextQuestion fills rows 0 and 1.
     */
    private TableRow getRow(int rowNumber) {
        return (TableRow) buttonTable.getChildAt(rowNumber);
    }

    /**
     * Builds a non-cancelable dialog with the score picture and the result text; its two buttons
     * either start a new round or close the activity.
     */
    private void showResultDialog(String result, int score) {

        resultDialog = new Dialog(this);
        resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        resultDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        resultDialog.setCancelable(false);
        resultDialog.setContentView(R.layout.adialog_quizresult);
        resultDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        ImageView quizResultImageView = resultDialog.getWindow().findViewById(R.id.imageView_quizResult);
        // Score 70 and above picks the first picture, 45 to 69 the second and anything lower the
        // third; 8 taps (62) therefore get the second.
        if (score >= 70) {
            quizResultImageView.setBackgroundResource(R.drawable.ic_quiz_result1);
        } else if (score >= 45) {
            quizResultImageView.setBackgroundResource(R.drawable.ic_quiz_result2);
        } else {
            quizResultImageView.setBackgroundResource(R.drawable.ic_quiz_result3);
        }

        TextView quizResultText = resultDialog.getWindow().findViewById(R.id.tvQuizResult);
        quizResultText.setText(result);

        Button noButton = resultDialog.getWindow().findViewById(R.id.btnNo);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                AnimalQuiz3_SoundToText.this.finish();
            }
        });

        Button yesButton = resultDialog.getWindow().findViewById(R.id.btnYes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting a new round resets both counters and shows its first question behind
                // the dialog before it closes.
                chooseCorrectAnimals();
                resultDialog.dismiss();
            }
        });

        resultDialog.show();
    }

    /**
     * Shows the right- or wrong-answer dialog; it closes when its image is tapped or after one
     * second, whichever comes first.
     */
    private void showFeedbackDialog(boolean isCorrect) {

        Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (isCorrect) {
            dialog.setContentView(R.layout.adialog_layout_yes);
        } else {
            dialog.setContentView(R.layout.adialog_layout_no);
        }

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        ImageButton imageButton = dialog.getWindow().findViewById(R.id.dialog_imagebutton);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

        // The timer fires once after 1000 ms, dismisses the dialog and cancels itself so its
        // thread ends.
        final Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            public void run() {
                dialog.dismiss();
                timer.cancel();
            }
        }, 1000);
    }

    /**
     * Index 0 is played for a correct guess and index 1 for a wrong one.
     */
    private static final Integer[] SOUND_IDS = new Integer[]{
            R.raw.asong_correctanswerapplause,
            R.raw.asong_wronganswerfall
    };

    /**
     * Requests audio focus once, unless it is already held, and then plays the chosen feedback
     * sound; the sound still plays if focus is refused.
     */
    private void playSound(final int index) {
        if (focusState != AudioFocusState.FOCUSED) {
            boolean focusGranted =
                    AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                            audioManager.requestAudioFocus(
                                    audioFocusListener,
                                    AudioManager.STREAM_MUSIC,
                                    AudioManager.AUDIOFOCUS_GAIN);

            if (focusGranted) {
                focusState = AudioFocusState.FOCUSED;
            }
        }

        // The click handler calls stopTransitionSound before this, which sets the player to null,
        // so a new player for the given index is created here.
        if (transitionMediaPlayer == null) {

            transitionMediaPlayer = MediaPlayer.create(getApplicationContext(), SOUND_IDS[index]);

            try {
                transitionMediaPlayer.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            try {
                transitionMediaPlayer.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests a new interstitial only when none is loading or ready, so calling it again from
     * onCreate and onAdClosed sends no second request.
     */
    private void loadAd() {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Resets the counters and draws five distinct names by retrying on duplicates, so animalNames
     * must hold at least five different names for the loop to end.
     */
    private void chooseCorrectAnimals() {
        correctCount = 0;
        guessCount = 0;
        correctAnimals.clear();
        int i = 1;
        while (i <= 5) {
            int randomIndex = random.nextInt(animalCount);

            String animalName = animalNames.get(randomIndex);

            if (!correctAnimals.contains(animalName)) {
                correctAnimals.add(animalName);
                i++;
            }
        }
        nextQuestion();
    }

    /**
     * Stops the previous clip and feedback sound, loads the next animal's clip, rebuilds the four
     * buttons, and starts the clip when sound is on.
     */
    void nextQuestion(){

        Typeface quizAnimalTextFont = ResourcesCompat.getFont(appContext, R.font.paytone_one);

        stopSong();
        stopTransitionSound();

        usedAnimalNames.clear();
        // Takes the head of the round queue; the round ends after five correct answers, before the
        // queue can run out.
        correctAnswer = correctAnimals.remove(0);

        answerView.setText("");

        int animalResourceId = animalsSoundId.get(correctAnswer);

        try {
            // The seek bar's range is the clip length in milliseconds, so bar progress and player
            // position share the same unit.
            songMediaPlayer = MediaPlayer.create(getApplicationContext(), animalResourceId);
            progressBar.setMax(songMediaPlayer.getDuration());
            progressBar.setProgress(0);
            // At the end of the clip the toggle is unchecked, which pauses through the listener,
            // and the clip is rewound so it can be played again.
            songMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playPauseToggle.setChecked(false);
                    mp.seekTo(0);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        // remove the prior guess buttons from each row
        for (int row = 0; row < buttonTable.getChildCount(); ++row) {
            TableRow currentRow = (TableRow) buttonTable.getChildAt(row);
            currentRow.removeAllViews();
        }

        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each of the four buttons first gets a wrong name, chosen by retrying until it is neither
        // the answer's index nor already used; this needs at least five names.
        int correctAnswerIndex = animalNames.indexOf(correctAnswer);
        for (int row = 0; row < 2; ++row) {
            TableRow currentRow = getRow(row);
            for (int column = 1; column <= 2; ++column) {

                Button newGuessButton = (Button) inflater.inflate(
                        R.layout.aquiz_button, null);
                newGuessButton.setTypeface(quizAnimalTextFont);
                newGuessButton.setTextColor(ContextCompat.getColor(appContext, R.color.white));

                String animalName;
                do {
                    int randomIndex = random.nextInt(animalCount);

                    if (randomIndex != correctAnswerIndex) {
                        animalName = animalNames.get(randomIndex);
                        if (!usedAnimalNames.contains(animalName)) {
                            usedAnimalNames.add(animalName);
                            break;
                        }
                    }
                } while (true);

                newGuessButton.setText(animalName);

                newGuessButton.setOnClickListener(buttonClickListener);
                currentRow.addView(newGuessButton);
            }
        }

        // One of the four buttons, picked at random, is then relabelled with the answer, so
        // exactly one wrong name is replaced.
        int row = random.nextInt(2);
        int column = random.nextInt(2);
        TableRow randomRow = getRow(row);
        ((Button) randomRow.getChildAt(column)).setText(correctAnswer);

        // When sound is off the toggle stays unchecked and the clip waits for a tap on play; the
        // click handler has already unchecked it, so a true value here fires the listener.
        playPauseToggle.setChecked(soundEnabled);
    }

    /**
     * Disables every button in every row after a correct guess so no further taps count until
     * nextQuestion rebuilds them.
     */
    private void disableButtons() {
        for (int i = 0; i < buttonTable.getChildCount(); ++i) {
            TableRow tableRow = (TableRow) buttonTable.getChildAt(i);
            for (int j = 0; j < tableRow.getChildCount(); ++j) {
                tableRow.getChildAt(j).setEnabled(false);
            }
        }
    }

    /**
     * Wraps the base context through LocaleWrapper before the activity uses it for resources.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @SuppressLint({"SetTextI18n", "UseSparseArrays"})
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0.0F);
        }

        // The application context is used for colours, fonts and players.
        appContext = getApplicationContext();

        CartoonDatabaseHelper databaseHelper = new CartoonDatabaseHelper(appContext);

        List<QuizItem> initialAnimalList = databaseHelper.getAllAnimals();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        soundEnabled = preferences.getBoolean("transition_sound", true);
        String language = preferences.getString("language_settings", Locale.getDefault().getLanguage());
        locale = new Locale(language);

        setContentView(R.layout.animalquiz3_soundtotext);

        MobileAds.initialize(this, getString(R.string.app_id));

        buttonTable = findViewById(R.id.buttonTableLayout);
        answerView = findViewById(R.id.answerTextView);

        Animation shake = AnimationUtils.loadAnimation(this, R.anim.incorrect_shake);
        shake.setRepeatCount(3);

        random = new Random();  // initialize the random number generator
        handler = new Handler(); // set up handler for delaying thread
        progressHandler = new Handler();
        progressBar = findViewById(R.id.progressSeekBar);
        progressBar.setOnSeekBarChangeListener(seekBarListener);
        playPauseToggle = findViewById(R.id.playPauseButton);
        playPauseToggle.setOnCheckedChangeListener(checkedChangeListener);
        animalNames = new ArrayList<>();

        // Database entries hold string resource ids, and they are resolved here so names match the
        // button labels.
        for (int i = 0, count = initialAnimalList.size(); i < count; i++) {

            int animalNameResId = initialAnimalList.get(i).animalName;

            String animalName = getResources().getString(animalNameResId);

            animalNames.add(i, animalName);
        }

        correctAnimals = new ArrayList<>();
        usedAnimalNames = new ArrayList<>();
        animalsSoundId = new HashMap<>();

        animalCount = animalNames.size();
        // Both lists share indexes, so entry i's name is paired with entry i's sound.
        for (int i = 0; i < animalCount; i++) {
            animalsSoundId.put(animalNames.get(i), initialAnimalList.get(i).animalSound);
        }

        //noinspection ResourceType
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Every start picks a round and shows its first question. A restore then brings back the
        // two counters of an unfinished round; the keys must match those written in
        // onSaveInstanceState.
        chooseCorrectAnimals();
        // A saved correct count of 5 means the round had ended, so the counts stay at zero; for
        // example, a saved 3 with 7 keeps only two more correct answers to finish.
        if (!(savedInstanceState == null) && savedInstanceState.getInt("index", 0) < 5) {

            // Getting values from saved state
            correctCount = savedInstanceState.getInt("index", 0);
            guessCount = savedInstanceState.getInt("indel", 0);
        }

        // Banner and interstitial are set up only with a network, and interstitialAd stays null
        // otherwise.
        if (new NetworkChecker(getApplicationContext()).isNetworkAvailable()) {
            AdView adView = findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
            // After the ad closes the waiting result is shown and a fresh ad is requested for the
            // next round.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    showResultDialog(resultMessage, score);
                    loadAd();
                }
            });

            loadAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_toogle, menu);

        if (menu != null) {
            MenuItem item = menu.findItem(R.id.menu_toogle_volume);
            // The icon reflects the stored sound setting when the menu is first built.
            item.setIcon(soundEnabled ?
                    ContextCompat.getDrawable(appContext, R.drawable.ic_volume_up_white_24dp) :
                    ContextCompat.getDrawable(appContext, R.drawable.ic_volume_off_white_24dp));
        }

        return true;
    }

    @Override
    public void onDestroy() {

        // The pending next question is dropped and both players are released so that none
        // outlives the activity.
        handler.removeCallbacksAndMessages(null);
        stopSong();
        stopTransitionSound();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // Flips the sound setting, saves it and swaps the icon; turning sound off also
            // unchecks the toggle to pause the clip, and turning it on starts nothing until the
            // next question.
            case R.id.menu_toogle_volume:
                //noinspection ConstantConditions
                if (soundEnabled) {
                    item.setIcon(ContextCompat.getDrawable(appContext, R.drawable.ic_volume_off_white_24dp));
                    soundEnabled = false;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("transition_sound", false);
                    editor.apply();
                    playPauseToggle.setChecked(false);
                } else {
                    item.setIcon(ContextCompat.getDrawable(appContext, R.drawable.ic_volume_up_white_24dp));
                    soundEnabled = true;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("transition_sound", true);
                    editor.apply();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Both players are paused but kept, so the clip and any feedback sound can resume; the toggle
     * keeps its checked state.
     */
    @Override
    public void onPause() {
        super.onPause();

        pauseSong();
        pauseTransitionSound();
    }

    /**
     * Stops, releases and clears the feedback player so the next playSound creates a fresh one,
     * and gives up audio focus.
     */
    private void stopTransitionSound() {
        if (transitionMediaPlayer != null) {
            transitionMediaPlayer.stop();
            transitionMediaPlayer.release();
            abandonAudioFocus();
            transitionMediaPlayer = null;
        }
    }

    /**
     * Pauses without releasing, so the same player can be started again.
     */
    private void pauseTransitionSound() {
        if (transitionMediaPlayer != null) {
            transitionMediaPlayer.pause();
            abandonAudioFocus();
        }
    }

    /**
     * The progress loop is removed before release so it never reads a released player; the field
     * is cleared so later calls do nothing.
     */
    private void stopSong() {
        if (songMediaPlayer != null) {
            progressHandler.removeCallbacks(progressRunnable);
            songMediaPlayer.stop();
            songMediaPlayer.release();
            abandonAudioFocus();
            songMediaPlayer = null;
        }
    }

    /**
     * Pauses the clip and gives up audio focus while keeping the prepared player for later play.
     */
    private void pauseSong() {
        if (songMediaPlayer != null) {
            songMediaPlayer.pause();
            abandonAudioFocus();
        }
    }

    /**
     * Releases focus only when this activity holds it, and keeps FOCUSED if the system does not
     * grant the release.
     */
    private void abandonAudioFocus() {
        if (focusState == AudioFocusState.FOCUSED) {
            boolean focusAbandoned =
                    AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                            audioManager.abandonAudioFocus(audioFocusListener);

            if (focusAbandoned) {
                focusState = AudioFocusState.IDLE;
            }
        }
    }

    /**
     * The keys "index" and "indel" must match the ones read in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt("index", correctCount);
        savedInstanceState.putInt("indel", guessCount);
    }
}

/*
 * Runs a five-question picture quiz. Each round draws five distinct animal names and shows one
 * animal's image with four name buttons, exactly one of which holds the correct name. In onCreate
 * the database item list becomes two matched structures: animalNames holds the resolved strings,
 * and imageByName maps each name to its thumbnail. pickQuestions fills pendingQuestions,
 * showNextQuestion takes one name and calls showChoices, and the shared click listener scores each
 * guess. After a guess it either schedules the next question or ends the round with an
 * interstitial ad or the result dialog, and sound effects go through one MediaPlayer guarded by
 * audio focus.
 */
package evrito.vehicle.sounds.toddler.cartoon.quiz;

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
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AnimalQuiz4_ImageToText extends AppCompatActivity {
    /**
     * Indexed by lastResult: 0 is the correct-answer sound and 1 the wrong-answer sound, so
     * playSound(0) and playSound(1) choose between them.
     */
    private static final Integer[] SOUND_RES_IDS = new Integer[]{R.raw.asong_correctanswerapplause, R.raw.asong_wronganswerfall};
    /**
     * Given in dp; onCreate multiplies both by the display density, so 240 at density 2.0 becomes
     * 480 pixels.
     */
    private int imageWidth = 240;
    private int imageHeight = 240;
    private List<String> animalNames;
    /**
     * Names still to ask in this round; pickQuestions fills it with five distinct names and
     * showNextQuestion takes them from the front.
     */
    private List<String> pendingQuestions;
    /**
     * Names already placed on buttons for the current question, so showChoices never shows one
     * twice; showNextQuestion clears it.
     */
    private List<String> shownChoices;
    private java.util.Map<String, Integer> imageByName;
    private ImageView animalImage;
    private TableLayout buttonTable;
    private TextView answerText;
    private String currentAnswer;
    private Handler handler;
    /**
     * Size of animalNames, used as the bound for every random index.
     */
    private int animalCount;
    /**
     * guessCount counts every click, wrong ones included, while correctCount ends the round when
     * it reaches 5.
     */
    private int guessCount;
    private int correctCount;
    private Random random;
    private Animation shakeAnimation;
    /**
     * 0 after a correct guess and 1 after a wrong one; the focus listener uses it to replay the
     * last sound when focus returns.
     */
    private int lastResult;
    private boolean transitionSoundOn;
    private SharedPreferences prefs;
    private Context appContext;
    private Menu optionsMenu;
    private AudioManager audioManager = null;
    private MediaPlayer mediaPlayer = null;
    /**
     * Lets playSound request focus only when it is not held, and lets releaseAudioFocus abandon it
     * only when it is held.
     */
    private int audioFocusState = AudioFocusState.IDLE;
    private Locale locale;
    private InterstitialAd interstitialAd;
    /**
     * finalScore and resultMessage are kept as fields because onAdClosed reads them later to show
     * the result dialog after the ad.
     */
    private int finalScore = 0;
    private String resultMessage = "";
    private Dialog resultDialog;

    /**
     * Every choice button shares this listener, which compares the button text with currentAnswer,
     * so each button's text must equal a name exactly as stored in animalNames.
     */
    private final View.OnClickListener choiceClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            Button guessButton = (Button) v;
            // Stops and frees any sound still playing, so the new sound gets a fresh player.
            stopSound();
            String guess = guessButton.getText().toString();
            String answer = currentAnswer;
            // Counted before the check, so each wrong guess lowers the final score.
            ++guessCount;
            if (guess.equals(answer)) {
                lastResult = 0;
                if (transitionSoundOn) {
                    playSound(lastResult);
                }
                showFeedbackDialog(true);
                ++correctCount;
                answerText.setText(answer + "!");
                answerText.setTextColor(android.support.v4.content.ContextCompat.getColor(appContext, R.color.correct_answer_new));
                guessButton.setTextColor(android.support.v4.content.ContextCompat.getColor(appContext, R.color.correct_answer_new));
                // All buttons are disabled so no second click can score this question again during
                // the two-second wait.
                disableChoices();
                if (correctCount == 5) {
                    // The score is 1000/(2*guessCount), that is 500/guessCount percent: five
                    // guesses give 100.00%, and seven give 71.43% with finalScore 71.
                    resultMessage = String.format(locale, "%d %s, %.02f%% %s", guessCount, getResources().getString(R.string.guesses), (1000.0 / (2.0 * guessCount)), getResources().getString(R.string.correct));
                    finalScore = (int) (1000.0 / (2.0 * guessCount));
                    // interstitialAd is null when no network was found in onCreate; in that case,
                    // or when no ad is ready, the result shows at once, otherwise onAdClosed shows
                    // it after the ad.
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        showResultDialog(resultMessage, finalScore);
                    }
                } else {
                    // The delay lets the feedback dialog and sound finish before the next image
                    // appears.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            showNextQuestion();
                        }
                    }, 2000);
                }
            } else {
                lastResult = 1;
                if (transitionSoundOn) {
                    playSound(lastResult);
                }
                showFeedbackDialog(false);
                animalImage.startAnimation(shakeAnimation);
                answerText.setText(R.string.incorrect_answer);
                answerText.setTextColor(android.support.v4.content.ContextCompat.getColor(appContext, R.color.incorrect_answer));
                // Only the wrong button is disabled, so the player keeps choosing among the rest.
                guessButton.setEnabled(false);
                guessButton.setTextColor(android.support.v4.content.ContextCompat.getColor(appContext, R.color.grey_dark));
            }
        }
    };


    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // On regaining focus, the sound for the last result plays again.
                    playSound(lastResult);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // On permanent loss, the player is stopped, released and set to null.
                    stopSound();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // On transient loss, the player is paused and focus given up, so a later start
                    // resumes the same player.
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                        releaseAudioFocus();
                    }
                    break;
            }
        }
    };


    /**
     * Builds the end-of-round dialog, which cannot be cancelled, so the player must choose Yes (a
     * new round) or No (close the activity).
     */
    private void showResultDialog(String result, int score) {
        resultDialog = new Dialog(this);
        resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        resultDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        resultDialog.setCancelable(false);
        resultDialog.setContentView(R.layout.adialog_quizresult);
        WindowManager.LayoutParams wmlp = resultDialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.DialogAnimation;
        ImageView imageResultImageView = resultDialog.getWindow().findViewById(R.id.imageView_quizResult);
        int resId;
        // Seven guesses or fewer score 70 or more and get result1, eight to eleven score 45 to 62
        // and get result2, and twelve or more get result3; for example, 11 guesses give 45.
        if (score >= 70) {
            resId = R.drawable.ic_quiz_result1;
        } else if (score >= 45) {
            resId = R.drawable.ic_quiz_result2;
        } else {
            resId = R.drawable.ic_quiz_result3;
        }

        imageResultImageView.setBackgroundResource(resId);
        TextView resultScoreTextView = resultDialog.getWindow().findViewById(R.id.tvQuizResult);
        resultScoreTextView.setText(result);
        Button nobutton = resultDialog.getWindow().findViewById(R.id.btnNo);
        nobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                finish();
            }
        });
        Button yesbutton = resultDialog.getWindow().findViewById(R.id.btnYes);
        yesbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the counters and shows the first question of a new set before the dialog
                // closes.
                pickQuestions();
                resultDialog.dismiss();
            }
        });

        resultDialog.show();
    }

    /**
     * Shows the yes or no image for about one second; tapping its image button closes it sooner.
     */
    private void showFeedbackDialog(boolean correct) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (correct) {
            dialog.setContentView(R.layout.adialog_layout_yes);
        } else {
            dialog.setContentView(R.layout.adialog_layout_no);
        }
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.DialogAnimation;
        ImageButton imageButton = dialog.getWindow().findViewById(R.id.dialog_imagebutton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The timer cancels itself inside its only task, so its thread ends after one run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                timer.cancel();
            }
        }, 1000);
    }

    private void playSound(int soundId) {
        // Focus is requested only when not already held; playback below runs whatever the request
        // returns.
        if (audioFocusState != AudioFocusState.FOCUSED) {
            int audioFocusResult = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocusState = AudioFocusState.FOCUSED;
            }
        }
        // A player is created only when none exists. When one is left from a transient pause,
        // start resumes that player's own sound and soundId is not used.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(appContext, SOUND_RES_IDS[soundId]);
            try {
                mediaPlayer.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            try {
                mediaPlayer.start();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads an interstitial only when none is loading or ready, so repeated calls don't stack
     * requests.
     */
    private void requestAd() {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Resets both counters and draws five distinct names by rejection.
     */
    private void pickQuestions() {
        correctCount = 0;
        guessCount = 0;
        pendingQuestions.clear();
        int randAnimalIndex;
        int NumQuestions = 5;
        // A repeated draw decrements i, so the loop runs again until it has five unique names; it
        // needs at least five names to end.
        for (int i = 1; i <= NumQuestions; ++i) {
            randAnimalIndex = random.nextInt(animalCount);
            String animal = animalNames.get(randAnimalIndex);
            if (!pendingQuestions.contains(animal)) {
                pendingQuestions.add(animal);
            } else {
                --i;
            }
        }
        showNextQuestion();
    }

    void showNextQuestion() {
        shownChoices.clear();
        // Takes the first pending name. One removal comes from pickQuestions and one from each of
        // the first four correct answers, so five names cover a full round.
        String answer = pendingQuestions.remove(0);
        currentAnswer = answer;
        answerText.setText("");
        // Relies on imageByName holding an entry for every name in animalNames.
        animalImage.setImageResource(imageByName.get(answer));
        showChoices();
    }

    private void showChoices() {
        Typeface quizAnimalTextFont = ResourcesCompat.getFont(appContext, R.font.paytone_one);
        // Existing rows are emptied and reused rather than rebuilt, so old buttons never stay
        // alongside the new ones.
        for (int row = 0; row < buttonTable.getChildCount(); ++row) {
            ((TableRow) buttonTable.getChildAt(row)).removeAllViews();
        }
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The answer's index is excluded from the draws, so the four buttons first get four
        // distinct wrong names.
        int animalIndex = animalNames.indexOf(currentAnswer);
        for (int row = 0; row < 2; row++) {
            TableRow currentTableRow = getRow(row);
            int guessChoice;
            for (int column = 1; column <= 2; column++) {
                Button newGuessButton = (Button) inflater.inflate(R.layout.aquiz_button, null);
                newGuessButton.setTypeface(quizAnimalTextFont);
                newGuessButton.setTextColor(android.support.v4.content.ContextCompat.getColor(appContext, R.color.white));
                // Draws again until the name is neither the answer nor already on a button; this
                // needs at least five names to end.
                do {
                    guessChoice = random.nextInt(animalCount);
                } while ((guessChoice == animalIndex) || (shownChoices.contains(animalNames.get(guessChoice))));
                String animal = animalNames.get(guessChoice);
                shownChoices.add(animal);
                newGuessButton.setText(animal);
                newGuessButton.setOnClickListener(choiceClickListener);
                currentTableRow.addView(newGuessButton);
            }
        }
        // One of the four buttons, chosen at random, is then overwritten with the correct name;
        // for example, row 1 and column 0 give the lower-left button.
        int row = random.nextInt(2);
        int column = random.nextInt(2);
        TableRow randomTableRow = getRow(row);
        ((Button) randomTableRow.getChildAt(column)).setText(currentAnswer);
    }

    /**
     * Assumes the layout's table holds at least two TableRow children.
     */
    private TableRow getRow(int row) {
        return (TableRow) buttonTable.getChildAt(row);
    }

    /**
     * Disables every button in every row, not just the two rows filled by showChoices.
     */
    private void disableChoices() {
        for (int row = 0; row < buttonTable.getChildCount(); ++row) {
            TableRow tableRow = (TableRow) buttonTable.getChildAt(row);
            for (int column = 0; column < tableRow.getChildCount(); ++column) {
                tableRow.getChildAt(column).setEnabled(false);
            }
        }
    }

    /**
     * Sets the player to null after release, so the next playSound creates a fresh one.
     */
    private void stopSound() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            releaseAudioFocus();
            mediaPlayer = null;
        }
    }

    /**
     * The state returns to IDLE only when abandoning succeeds; otherwise a later call tries again.
     */
    private void releaseAudioFocus() {
        if (audioFocusState == AudioFocusState.FOCUSED) {
            int result = audioManager.abandonAudioFocus(audioFocusListener);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocusState = AudioFocusState.IDLE;
            }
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
            getSupportActionBar().setElevation(0.0F);
        }
        // Resources, colors and the media player all use this application context.
        appContext = getApplicationContext();
        CartoonDatabaseHelper dbHelper = new CartoonDatabaseHelper(appContext);
        List<QuizItem> quizItems = dbHelper.getAllAnimals();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        imageHeight = (int) (imageHeight * density);
        imageWidth = (int) (imageWidth * density);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The sound setting and the language come from the default shared preferences, and the
        // locale is used to format the score message.
        transitionSoundOn = prefs.getBoolean("transition_sound", true);
        String lang = prefs.getString("language_settings", Locale.getDefault().getLanguage());
        locale = new Locale(lang);
        setContentView(R.layout.animalquiz4_imagetotext);
        MobileAds.initialize(this, getString(R.string.app_id));
        animalImage = findViewById(R.id.animal_ImageView);
        buttonTable = findViewById(R.id.buttonTableLayout);
        answerText = findViewById(R.id.answerTextView);
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.incorrect_shake);
        // Repeats the shake animation three more times after its first run.
        shakeAnimation.setRepeatCount(3);
        random = new Random();
        handler = new Handler();
        animalNames = new ArrayList<>();

        int numberOfItems = quizItems.size();
        // Names are resolved from string resource ids in database order, so index i in animalNames
        // matches item i, which the image map loop below relies on.
        for (int i = 0; i < numberOfItems; i++) {
            int animalNameResId = quizItems.get(i).animalName;
            String animalName = getResources().getString(animalNameResId);
            animalNames.add(i, animalName);
        }

        pendingQuestions = new ArrayList<>();
        shownChoices = new ArrayList<>();//answers already shown, shouldn't repeat
        imageByName = new HashMap<>();
        animalCount = animalNames.size();
        // Keys are names, so if two items have the same name, the later item's thumbnail replaces
        // the earlier one.
        for (int i = 0; i < animalCount; i++) {
            imageByName.put(animalNames.get(i), quizItems.get(i).imageThumbnail);
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Every start picks the questions. When restoring, the counters of an unfinished round are
        // then read back; the keys must match onSaveInstanceState.
        pickQuestions();
        // Counters are restored only for a round with fewer than five correct answers; a finished
        // round starts again at zero.
        if (savedInstanceState != null && savedInstanceState.getInt("index", 0) < 5) {
            correctCount = savedInstanceState.getInt("index", 0);
            guessCount = savedInstanceState.getInt("indel", 0);
        }
        NetworkChecker networkChecker = new NetworkChecker(getApplicationContext());
        Boolean showAds = networkChecker.isNetworkAvailable();
        // The banner and interstitial are set up only when a network is available; otherwise
        // interstitialAd stays null, which the click listener checks.
        if (showAds) {
            AdView mAdView = findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    // After the ad closes, the waiting result dialog is shown and the next ad is
                    // preloaded.
                    showResultDialog(resultMessage, finalScore);
                    requestAd();
                }
            });
            requestAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toogle, menu);
        optionsMenu = menu;
        // The volume icon is set to match the stored sound setting.
        if (optionsMenu != null) {
            MenuItem volumeItem = optionsMenu.findItem(R.id.menu_toogle_volume);
            if (transitionSoundOn) {
                volumeItem.setIcon(android.support.v4.content.ContextCompat.getDrawable(appContext, R.drawable.ic_volume_up_white_24dp));
            } else {
                volumeItem.setIcon(android.support.v4.content.ContextCompat.getDrawable(appContext, R.drawable.ic_volume_off_white_24dp));
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Frees the player and its audio focus when the activity is destroyed.
        stopSound();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Flips transitionSoundOn and saves it under the "transition_sound" key that onCreate and
        // onResume read; it also stops all MusicManager playback or starts MusicManager.play with
        // 2.
        if (id == R.id.menu_toogle_volume) {
            if (transitionSoundOn) {
                MusicManager.releaseAll();
                item.setIcon(android.support.v4.content.ContextCompat.getDrawable(appContext, R.drawable.ic_volume_off_white_24dp));
                transitionSoundOn = false;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("transition_sound", false);
                editor.apply();
            } else {
                MusicManager.play(this, 2);
                item.setIcon(android.support.v4.content.ContextCompat.getDrawable(appContext, R.drawable.ic_volume_up_white_24dp));
                transitionSoundOn = true;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("transition_sound", true);
                editor.apply();
            }
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Background music pauses whenever the activity leaves the foreground; onResume starts it
        // again when sound is on.
        MusicManager.pauseAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored setting on each resume; optionsMenu is null until
        // onCreateOptionsMenu has run, so the icon is refreshed only once the menu exists.
        transitionSoundOn = prefs.getBoolean("transition_sound", true);
        if (optionsMenu != null) {
            MenuItem volumeItem = optionsMenu.findItem(R.id.menu_toogle_volume);
            if (transitionSoundOn) {
                volumeItem.setIcon(android.support.v4.content.ContextCompat.getDrawable(appContext, R.drawable.ic_volume_up_white_24dp));
            } else {
                volumeItem.setIcon(android.support.v4.content.ContextCompat.getDrawable(appContext, R.drawable.ic_volume_off_white_24dp));
            }
        }
        if (transitionSoundOn) {
            MusicManager.play(this, 2);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // Keys "index" and "indel" must match the ones onCreate reads.
        savedState.putInt("index", correctCount);
        savedState.putInt("indel", guessCount);
    }

    /**
     * Int constants for audioFocusState; it starts at IDLE, which means focus is not held.
     */
    static final class AudioFocusState {
        public static final int IDLE = 1;
        public static final int PAUSED = 2;
        public static final int FOCUSED = 3;
        private static final int[] STATES = new int[]{IDLE, PAUSED, FOCUSED};
    }


}

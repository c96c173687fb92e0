/*
 * Runs a five-question picture quiz in which each question shows and speaks an animal name, and
 * the child picks the matching picture from four image buttons. chooseQuestions draws five
 * distinct items from the language-filtered list. showNextQuestion takes them one at a time and
 * builds the 2x2 grid. The shared click listener scores each tap, then moves to the next question
 * after a delay or, on the fifth correct answer, shows the result dialog either directly or after
 * an interstitial ad closes. Feedback clips and question clips share one audio-focus state, kept
 * in focusState by requestAudioFocus and abandonAudioFocus.
 */
package evrito.vehicle.sounds.toddler.cartoon.quiz;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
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
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AnimalQuiz2_TextToImage extends AppCompatActivity implements TextToSpeech.OnInitListener
{
   /**
    * Side length in pixels of each square answer button. onCreate replaces these defaults with a
    * size fitted to the screen before any button is built.
    */
   private int buttonWidth = 160;
   private int buttonHeight = 160;

   private Handler handler;
   private Random random;
   /**
    * guessCount counts every tap in a round, right or wrong; correctCount counts right taps and
    * ends the round at 5. chooseQuestions resets both.
    */
   private int guessCount;
   private int correctCount;

   /**
    * Cached size of quizItems that bounds every random.nextInt draw, so it must be set before
    * chooseQuestions first runs.
    */
   private int itemCount;
   /**
    * Copied from the current question: a nonzero questionHasSound makes playQuestionSound play
    * questionSoundRes instead of speaking the name.
    */
   private int questionSoundRes;
   private int questionHasSound;
   /**
    * Localized name of the current question's item, compared as a string with the name stored for
    * the tapped button.
    */
   private String currentAnswer;


   /**
    * Index into soundIds of the last feedback, 0 after a correct guess and 1 after a wrong one.
    * The focus listener replays it when focus is gained.
    */
   private int lastResult;

   /**
    * Feedback clips indexed by lastResult, so their order must match the 0 and 1 values set in the
    * click listener.
    */
   private static final Integer[] soundIds =
           {
                   R.raw.asong_correctanswerapplause,
                   R.raw.asong_wronganswerfall,
           };

   /**
    * Wrong items already placed on the current grid, used to keep the four wrong choices distinct.
    */
   private final List<QuizItem> choices = new ArrayList<>();
   private List<QuizItem> quizItems;
   /**
    * Queue of the round's unasked questions, consumed from the front by showNextQuestion.
    */
   private final List<QuizItem> pendingItems = new ArrayList<>();

   /**
    * Maps a button id, written as a string, to the localized name its picture shows. It is rebuilt
    * for each question.
    */
   private final Map<String, String> buttonAnswers = new HashMap<>();

   private TextView questionText;
   private TableLayout buttonTable;
   private TextView answerText;

   private Animation shakeAnimation;

   private TextToSpeech tts;
   /**
    * Set only in onInit once the engine accepts the locale. Until then, names without a recorded
    * sound are not spoken.
    */
   private boolean ttsReady = false;

   private Locale locale;

   private AudioManager audioManager = null;
   private MediaPlayer feedbackPlayer = null;
   private MediaPlayer questionPlayer = null;

   /**
    * Whether this activity holds audio focus. Only the FOCUSED value changes what
    * requestAudioFocus and abandonAudioFocus do.
    */
   private int focusState = FocusState.IDLE;

   private boolean soundEnabled;
   private SharedPreferences prefs;
   private Menu menu;
   private Dialog dialog;
   private Context appContext;

   private int scorePercent = 0;
   private String resultMessage = "";
   private InterstitialAd interstitialAd;

   static final class FocusState
   {
      public static final int IDLE = 1;
      public static final int PAUSED = 2;
      public static final int FOCUSED = 3;

      private static final int[] STATES = new int[]{IDLE, PAUSED, FOCUSED};

      protected FocusState() {
      }
   }

   /**
    * Handles a tap on any answer button. Playback left from earlier is stopped first, then the
    * guess is looked up by the button's id and compared with currentAnswer. A correct tap locks
    * the whole grid. A wrong tap only removes the tapped button, so the child can keep guessing
    * among the rest.
    */
   private final View.OnClickListener buttonClickListener =
           new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                 ImageButton guessButton = (ImageButton) v;

                 stopSounds();

                 String id = String.valueOf(guessButton.getId());
                 String guess = buttonAnswers.get(id);
                 String answer = currentAnswer;

                 // Counted before the comparison, so every tap, right or wrong, lowers the final
                 // score.
                 ++guessCount;

                 if (guess.equals(answer)) {
                    lastResult = 0;
                    if (soundEnabled)
                       playSound(lastResult);

                    showFeedbackDialog(true);

                    ++correctCount;
                    answerText.setText(answer + "!");
                    answerText.setTextColor(android.support.v4.content.ContextCompat.getColor(appContext, R.color.correct_answer_new));
                    disableButtons();

                    // Five correct answers end the round. The score is 500 divided by all taps:
                    // five taps give 100%, and eight taps show 62.50% and store 62 as the int that
                    // picks the result image.
                    if (correctCount == 5) {
                       resultMessage = String.format(locale, "%d %s, %.02f%% %s", guessCount, getResources().getString(R.string.guesses), (500.0 / guessCount), getResources().getString(R.string.correct));
                       scorePercent = (int) (500.0 / guessCount);
                       // show the interstitial if it is ready; its close callback opens the result dialog
                       if (interstitialAd != null && interstitialAd.isLoaded()) {
                          interstitialAd.show();
                       } else {
                          showResultDialog(resultMessage, scorePercent);
                       }
                    } else
                    {
                       // The two-second delay lets the feedback dialog and sound play before the
                       // grid is rebuilt. onDestroy removes this pending callback if the activity
                       // closes first.
                       handler.postDelayed(new Runnable() {
                          @Override
                          public void run() {
                             showNextQuestion();
                          }
                       }, 2000);
                    }
                 }
                 else
                 {
                    lastResult = 1;
                    if (soundEnabled)
                       playSound(lastResult);

                    showFeedbackDialog(false);

                    answerText.startAnimation(shakeAnimation);
                    answerText.setText(R.string.incorrect_answer);
                    answerText.setTextColor(android.support.v4.content.ContextCompat.getColor(appContext, R.color.incorrect_answer));
                    // With GONE, the button no longer takes space in its row, so the remaining
                    // choices close up.
                    guessButton.setEnabled(false);
                    guessButton.setVisibility(View.GONE);
                 }
              }
           };


   /**
    * Reacts to focus changes from the system. A transient loss pauses both players and gives focus
    * back, so focusState returns to IDLE and the next play asks again. A permanent loss releases
    * both players through stopSounds. The duck case takes no action.
    */
   private final AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
      @Override
      public void onAudioFocusChange(int focusChange) {
         switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
               // On gain, the clip for lastResult is started again through playSound, which also
               // requests focus.
               playSound(lastResult);
               break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
               if (feedbackPlayer != null)
                  feedbackPlayer.pause();
               if (questionPlayer != null)
                  questionPlayer.pause();
               abandonAudioFocus();
               break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
               break;

            case AudioManager.AUDIOFOCUS_LOSS:
               stopSounds();
               break;
         }
      }
   };


   /**
    * The row index is 0 or 1 here, and the cast relies on each child of the table layout being a
    * TableRow.
    */
   private TableRow getRow(int row) {
      return (TableRow) buttonTable.getChildAt(row);
   }

   /**
    * Shows the end-of-round dialog, which can't be cancelled, so the player must choose. The image
    * is picked by score band: 70 and above, 45 to 69, or below 45. No closes the activity. Yes
    * starts a fresh round through chooseQuestions, which resets the counters and shows the first
    * question.
    */
   private void showResultDialog(String result, int scorePercent) {
      dialog = new Dialog(AnimalQuiz2_TextToImage.this);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.setCancelable(false);
      dialog.setContentView(R.layout.adialog_quizresult);
      dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

      ImageView resultImage = dialog.getWindow().findViewById(R.id.imageView_quizResult);

      if (scorePercent >= 70)
         resultImage.setBackgroundResource(R.drawable.ic_quiz_result1);
      else if (scorePercent >= 45 && scorePercent < 70)
         resultImage.setBackgroundResource(R.drawable.ic_quiz_result2);
      else if (scorePercent < 45)
         resultImage.setBackgroundResource(R.drawable.ic_quiz_result3);

      TextView tv = dialog.getWindow().findViewById(R.id.tvQuizResult);
      tv.setText(result);
      Button buttonNo = dialog.getWindow().findViewById(R.id.btnNo);

      buttonNo.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            dialog.dismiss();
            finish();
         }
      });

      Button buttonYes = dialog.getWindow().findViewById(R.id.btnYes);
      buttonYes.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            chooseQuestions();
            dialog.dismiss();
         }
      });
      dialog.show();
   }

   /**
    * Shows the correct or wrong layout for about one second. The child may close it sooner with
    * its image button. The Timer fires once on its own thread, dismisses the dialog and cancels
    * itself, which ends that thread.
    */
   private void showFeedbackDialog(boolean isCorrect) {
      final Dialog d = new Dialog(AnimalQuiz2_TextToImage.this);
      d.requestWindowFeature(Window.FEATURE_NO_TITLE);
      d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      d.setContentView(isCorrect ? R.layout.adialog_layout_yes : R.layout.adialog_layout_no);
      d.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

      ImageButton dialogImageButton = d.getWindow().findViewById(R.id.dialog_imagebutton);
      dialogImageButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            d.dismiss();
         }
      });

      d.show();
      final Timer t = new Timer();
      t.schedule(new TimerTask() {
         @Override
         public void run() {
            d.dismiss();
            t.cancel();
         }
      }, 1000);
   }

   /**
    * Plays the clip for result and creates the player only when none exists. The click listener
    * calls stopSounds first, which nulls feedbackPlayer, so each tap builds a player for the clip
    * it needs. Exceptions thrown by start are printed and otherwise ignored.
    */
   private void playSound(int result) {
      requestAudioFocus();

      if (feedbackPlayer == null) {
         feedbackPlayer = MediaPlayer.create(appContext, soundIds[result]);
         try {
            feedbackPlayer.start();
         } catch (IllegalArgumentException e) {
            e.printStackTrace();
         } catch (IllegalStateException ex) {
            ex.printStackTrace();
         }
      } else {
         try {
            feedbackPlayer.start();
         } catch (IllegalArgumentException e) {
            e.printStackTrace();
         } catch (IllegalStateException ex) {
            ex.printStackTrace();
         }
      }
   }
   /**
    * Asks for a new interstitial only when none is loading or loaded, so the calls from onCreate
    * and onAdClosed do not stack requests.
    */
   private void loadAd() {
      if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
         AdRequest adRequest;

         adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();


         interstitialAd.loadAd(adRequest);
      }
   }

   /**
    * Picks five distinct items for a round. A repeated draw decrements i, so the same slot is
    * drawn again, and the loop finishes only if quizItems holds at least five distinct items. It
    * then shows the first question at once.
    */
   private void chooseQuestions() {
      correctCount = 0;
      guessCount = 0;
      pendingItems.clear();

      for (int i = 1; i <= 5; i++) {
         int index = random.nextInt(itemCount);

         QuizItem newQuestion = quizItems.get(index);

         if (!pendingItems.contains(newQuestion)) {
            pendingItems.add(newQuestion);
         } else //DUPLICATED QUESTION
         {
            i--;
         }
      }
      showNextQuestion();
   }

   /**
    * Takes the next pending question, shows its name, rebuilds the grid and plays the name.
    * remove(0) needs a non-empty queue. The click listener calls this only while fewer than five
    * answers are correct, so at most four calls follow the round's first.
    */
   final void showNextQuestion() {
      choices.clear();

      QuizItem quizItem = pendingItems.remove(0);

      questionSoundRes = quizItem.speaks;
      questionHasSound = quizItem.langAvailability;
      answerText.setText("");
      currentAnswer = getResources().getString(quizItem.animalName);
      questionText.setText(currentAnswer);

      // Each question starts from empty rows, so the ids 1 to 4 set below don't clash with buttons
      // from the last question.
      for (int row = 0; row < buttonTable.getChildCount(); ++row)
         ((TableRow) buttonTable.getChildAt(row)).removeAllViews();

      buttonAnswers.clear();
      LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      // Position of the answer in quizItems, found through QuizItem equality and kept out of the
      // wrong choices.
      int answerIndex = quizItems.indexOf(quizItem);

      int id = 1;
      // Fills the 2x2 grid with four distinct wrong items. Decrementing column repeats the same
      // slot when a draw hits the answer or an item already used, so each row ends with two
      // buttons, ids 1 to 4 in row order. This needs at least five items: the answer plus four
      // others.
      for (int row = 0; row < 2; row++)
      {
         TableRow currentRow = getRow(row);

         for (int column = 1; column <= 2; column++)
         {
            // Inflated before the draw, so a rejected draw drops this button and a new one is
            // inflated on the retry.
            ImageButton newButton = (ImageButton) layoutInflater.inflate(R.layout.aquiz_imagebuttom, null);
            int choiceIndex = random.nextInt(itemCount);
            if(choiceIndex == answerIndex)
            {
               column--;
               continue;
            }

            QuizItem choice = quizItems.get(choiceIndex);

            if (!choices.contains(choice))
            {
               choices.add(choice);
               newButton.setId(id);
               newButton.setImageResource(choice.imageThumbnail);
               newButton.setLayoutParams(new TableRow.LayoutParams(buttonWidth, buttonHeight));
               newButton.setPadding(10, 10, 10, 10);

               newButton.setOnClickListener(buttonClickListener);
               currentRow.addView(newButton);
               buttonAnswers.put(String.valueOf(id), getResources().getString(choice.animalName));
               id++;
            }
            else // DUPLICATED WRONG ANSWER
            {
               column--;
            }
         }
      }

      // put the correct answer on a random button
      int rowRand = random.nextInt(2);
      // One wrong button is then overwritten. For example, rowRand 1 and columnRand 0 choose the
      // third button, id 3; its picture and map entry become the answer's, so exactly one button
      // matches currentAnswer.
      int columnRand = random.nextInt(2);

      TableRow currentRow = getRow(rowRand);
      ImageButton randomButton = (ImageButton)currentRow.getChildAt(columnRand);
      randomButton.setImageResource(quizItem.imageThumbnail);
      int randomButtonId = currentRow.getChildAt(columnRand).getId();
      buttonAnswers.remove(String.valueOf(randomButtonId));
      buttonAnswers.put(String.valueOf(randomButtonId), currentAnswer);

      // The name plays each time a question appears; the speaker button can replay it later.
      playQuestionSound();
   }

   /**
    * Runs after a correct tap so that no further taps are scored while the next question is
    * pending.
    */
   private void disableButtons() {
      for (int row = 0; row < buttonTable.getChildCount(); ++row) {
         TableRow tableRow = (TableRow) buttonTable.getChildAt(row);
         for (int column = 0; column < tableRow.getChildCount(); ++column)
            tableRow.getChildAt(column).setEnabled(false);
      }
   }

   /**
    * Questions with langAvailability set play their raw resource. Otherwise the name is spoken, but only
    * once the TTS engine accepted the locale and the text is non-empty. QUEUE_FLUSH drops any
    * earlier speech.
    */
   private void playQuestionSound() {
      if (questionHasSound != 0) {
         requestAudioFocus();

         if (questionPlayer == null) {
            questionPlayer = MediaPlayer.create(AnimalQuiz2_TextToImage.this, questionSoundRes);
            try {
               questionPlayer.start();
            } catch (IllegalArgumentException e) {
               e.printStackTrace();
            } catch (IllegalStateException ex) {
               ex.printStackTrace();
            }
         } else {
            try {
               questionPlayer.start();
            } catch (IllegalArgumentException e) {
               e.printStackTrace();
            } catch (IllegalStateException ex) {
               ex.printStackTrace();
            }
         }
      } else if (currentAnswer != null && currentAnswer.length() > 0 && ttsReady)
         tts.speak(currentAnswer, TextToSpeech.QUEUE_FLUSH, null);
   }

   /**
    * Stops and releases both players and clears the fields, so the next play creates new ones,
    * then gives up focus. It runs on each tap, on a permanent focus loss and in onStop.
    */
   private void stopSounds() {
      if (feedbackPlayer != null) {
         feedbackPlayer.stop();
         feedbackPlayer.release();
         feedbackPlayer = null;
      }

      if (questionPlayer != null) {
         questionPlayer.stop();
         questionPlayer.release();
         questionPlayer = null;
      }

      abandonAudioFocus();
   }

   /**
    * Asks for music-stream focus only when it is not already held. If the request is refused,
    * focusState stays as it was, and the callers still start playback.
    */
   private void requestAudioFocus() {
      if (focusState != FocusState.FOCUSED) {
         int result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
         if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result)
            focusState = FocusState.FOCUSED;
      }
   }


   /**
    * Gives up focus only when it is held, and sets IDLE only if the system grants the release.
    */
   private void abandonAudioFocus() {
      if (focusState == FocusState.FOCUSED) {
         int result = audioManager.abandonAudioFocus(focusChangeListener);
         if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result)
            focusState = FocusState.IDLE;
      }
   }

   @Override
   protected void attachBaseContext(Context newBase) {
      // The base context goes through LocaleWrapper.wrap before the activity uses it.
      super.attachBaseContext(LocaleWrapper.wrap(newBase));
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // For request code 1, voice data that passes the check gets a new engine with this activity
      // as its listener. Otherwise the system installer for TTS data is opened.
      if (requestCode == 1) {
         if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
            tts = new TextToSpeech(this, this);
         else {
            Intent install = new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            startActivity(install);
         }
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Sets up screen sizing, language, views, data and audio, builds the first round, and loads
      // ads only when the network is available.
      super.onCreate(savedInstanceState);

      android.support.v7.app.ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(true);
         actionBar.setElevation(0.0f);
      }

      appContext = this.getApplicationContext();

      DisplayMetrics metrics = new DisplayMetrics();
      getWindowManager().getDefaultDisplay().getMetrics(metrics);
      // The square side fits two buttons across, less 40 pixels of margin, and stays within a
      // third of the screen height. On a 1080 by 1920 screen, the width gives 520 and the height
      // gives 640, so the side is 520.
      int width = (metrics.widthPixels - 40) / 2;
      int height = metrics.heightPixels / 3;
      if (width > height) {
         buttonHeight = height;
         buttonWidth = height;
      } else {
         buttonHeight = width;
         buttonWidth = width;
      }

      prefs = PreferenceManager.getDefaultSharedPreferences(this);
      soundEnabled = prefs.getBoolean("transition_sound", true);
      // The saved language, or the device language if none is saved, becomes the default locale
      // and is later used for TTS and number formatting.
      String savedLang = prefs.getString("language_settings", Locale.getDefault().getLanguage());

      locale = new Locale(savedLang);
      Locale.setDefault(locale);

      // Maps the language code to the database's language id; any other code falls back to 1, the
      // same as "en".
      int languageId;
      switch (savedLang) {
         case "en":
            languageId = 1;
            break;
         case "tr":
            languageId = 2;
            break;
         case "es":
            languageId = 3;
            break;
         case "fr":
            languageId = 4;
            break;
         case "pt":
            languageId = 5;
            break;
         case "de":
            languageId = 6;
            break;
         case "ru":
            languageId = 7;
            break;
         case "ja":
            languageId = 8;
            break;
         case "ko":
            languageId = 9;
            break;
         case "ar":
            languageId = 10;
            break;
         default:
            languageId = 1;
            break;
      }

      setContentView(R.layout.animalquiz2_texttoimage);

      MobileAds.initialize(this, getString(R.string.app_id));

      quizItems = new CartoonDatabaseHelper(appContext).getAnimalsByLanguage(languageId);

      // The engine starts asynchronously; speech waits until onInit sets ttsReady.
      tts = new TextToSpeech(this, this);

      audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
      questionText = findViewById(R.id.questionNumberTextView);
      buttonTable = findViewById(R.id.buttonTableLayout);
      answerText = findViewById(R.id.answerTextView);

      Typeface questionFont = ResourcesCompat.getFont(appContext, R.font.luckiest_guy);
      questionText.setTypeface(questionFont);

      ImageButton imageButtonSpeaker = findViewById(R.id.imageButtonSpeaker);
      imageButtonSpeaker.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            playQuestionSound();
         }
      });
      shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.incorrect_shake);
      // The shake plays once and then repeats three more times on each wrong answer.
      shakeAnimation.setRepeatCount(3);
      random = new Random();
      handler = new Handler();

      // Set here, before chooseQuestions, because every random draw is bounded by it.
      itemCount = quizItems.size();

      // Every start builds a round and its first question. On restore, the counters of an
      // unfinished round are then read back under the same keys that onSaveInstanceState writes.
      chooseQuestions();
      if (savedInstanceState != null && savedInstanceState.getInt("index", 0) < 5) {
         correctCount = savedInstanceState.getInt("index", 0);
         guessCount = savedInstanceState.getInt("indel", 0);
      }

      // Without a network, interstitialAd stays null; the click listener checks for that and shows
      // the result dialog directly.
      NetworkChecker connection = new NetworkChecker(getApplicationContext());
      Boolean isConnected = connection.isNetworkAvailable();
      if (isConnected) {
         AdView adView = findViewById(R.id.adView);
         adView.setVisibility(View.VISIBLE);
         AdRequest adRequest = new AdRequest.Builder().build();
         adView.loadAd(adRequest);

         interstitialAd = new InterstitialAd(this);
         interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

         interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
               // Shows the result dialog using the message and score stored before show(), then
               // requests the next ad.
               showResultDialog(resultMessage, scorePercent);
               loadAd();
            }
         });

         loadAd();
      }
   }


   @Override
   public boolean onCreateOptionsMenu(Menu mainMenu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.menu_toogle, mainMenu);
      menu = mainMenu;
      if (menu != null) {
         MenuItem volumeItem = menu.findItem(R.id.menu_toogle_volume);
         if (soundEnabled)
            volumeItem.setIcon(android.support.v4.content.ContextCompat.getDrawable(appContext, R.drawable.ic_volume_up_white_24dp));
         else
            volumeItem.setIcon(android.support.v4.content.ContextCompat.getDrawable(appContext, R.drawable.ic_volume_off_white_24dp));
      }
      return true;
   }


   /**
    * Drops the pending next question, then stops and shuts down the TTS engine created in onCreate
    * or onActivityResult.
    */
   @Override
   public void onDestroy() {
      super.onDestroy();
      handler.removeCallbacksAndMessages(null);
      if (tts != null) {
         tts.stop();
         tts.shutdown();
      }
   }

   /**
    * ttsReady becomes true only when the engine started and setLanguage reported neither missing
    * data nor an unsupported language.
    */
   @Override
   public void onInit(int status) {
      if (status == TextToSpeech.SUCCESS) {
         int result = tts.setLanguage(locale);
         ttsReady = result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED;
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();

      switch (id) {
         case android.R.id.home:
            onBackPressed();
            return true;
         case R.id.menu_toogle_volume:
            if (soundEnabled) {
               MusicManager.releaseAll();
               item.setIcon(android.support.v4.content.ContextCompat.getDrawable(appContext, R.drawable.ic_volume_off_white_24dp));
               soundEnabled = false;
               SharedPreferences.Editor editor = prefs.edit();
               editor.putBoolean("transition_sound", false);
               editor.apply();
            } else {
               MusicManager.play(this, 2);
               item.setIcon(android.support.v4.content.ContextCompat.getDrawable(appContext, R.drawable.ic_volume_up_white_24dp));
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
   public void onPause() {
      super.onPause();

      // Pauses MusicManager's music while the screen is hidden; onResume restarts it if sound is
      // on.
      MusicManager.pauseAll();
   }

   @Override
   public void onResume() {
      super.onResume();

      // Re-reads the saved flag, so a value saved elsewhere applies when this screen returns.
      soundEnabled = prefs.getBoolean("transition_sound", true);

      if (menu != null) {
         MenuItem volumeItem = menu.findItem(R.id.menu_toogle_volume);
         if (soundEnabled)
            volumeItem.setIcon(android.support.v4.content.ContextCompat.getDrawable(appContext, R.drawable.ic_volume_up_white_24dp));
         else
            volumeItem.setIcon(android.support.v4.content.ContextCompat.getDrawable(appContext, R.drawable.ic_volume_off_white_24dp));
      }

      if (soundEnabled)
         MusicManager.play(this, 2);

   }


   @Override
   public void onSaveInstanceState(Bundle outState) {

      // Saves the round counters under "index" and "indel", the keys onCreate reads back.
      super.onSaveInstanceState(outState);

      outState.putInt("index", correctCount);
      outState.putInt("indel", guessCount);
   }


   @Override
   protected void onStop() {
      // Releases both players and gives up audio focus whenever the screen is no longer visible.
      super.onStop();
      stopSounds();
   }

}

/*
 * Robolectric tests that play the four vehicle quizzes against the app's real database through
 * CartoonDatabaseHelper. Every MediaPlayer a screen creates is recorded, and the recorded players
 * tell which sounds are playing and what the question's sound was. question finds the asked item
 * from its cue, answer finds the choice that matches it, and tapWrong taps any other choice still
 * enabled and visible. A round is five questions, and each right answer is followed by a 2000 ms
 * idle so the next question is posted before the next tap. After each test, music is released and
 * open dialogs are closed.
 */
package evrito.vehicle.sounds.toddler.cartoon.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import evrito.vehicle.sounds.toddler.cartoon.R;
import evrito.vehicle.sounds.toddler.cartoon.common.CartoonDatabaseHelper;
import evrito.vehicle.sounds.toddler.cartoon.common.MusicManager;
import evrito.vehicle.sounds.toddler.cartoon.common.QuizItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Plays the four quizzes through their views on the real database. The right choice is worked out
 * from what the question shows or plays: the sound (quizzes 1 and 3), the name (2) or the picture (4).
 */
@RunWith(RobolectricTestRunner.class)
public class AnimalQuizTest {
    private static final List<Class<? extends Activity>> QUIZZES = Arrays.asList(
            AnimalQuiz1_SoundToImage.class, AnimalQuiz2_TextToImage.class,
            AnimalQuiz3_SoundToText.class, AnimalQuiz4_ImageToText.class);
    /**
     * The quizzes whose cue is a sound, so question falls back to the last question sound for
     * them.
     */
    private static final List<Class<? extends Activity>> SOUND_QUIZZES =
            Arrays.asList(AnimalQuiz1_SoundToImage.class, AnimalQuiz3_SoundToText.class);

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Every player in creation order, feedback and music players included, never cleared within a
     * test.
     */
    private final List<MediaPlayer> created = new ArrayList<>();

    @Before
    public void registerMedia() {
        // Each source gets a 1000 ms duration and no preparation delay; the create listener logs
        // the player itself.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
    }

    @After
    public void releaseMusic() {
        MusicManager.releaseAll();
    }

    /** Closes the feedback dialogs now, before their one-second timers close them in a later test. */
    @After
    public void closeDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();
    }

    @Test
    public void soundToImagePlaysTheVehicleSoundAndARound() {
        Activity quiz = start(AnimalQuiz1_SoundToImage.class).get();
        // The play/pause toggle starts checked while the question sound plays.
        assertTrue(((ToggleButton) quiz.findViewById(R.id.playPauseButton)).isChecked());
        assertTrue(isPlaying(lastQuestionSound()));
        playRoundWithOneWrongTapThenReplay(quiz);
    }

    @Test
    public void textToImageShowsAndSaysTheNameAndPlaysARound() {
        Activity quiz = start(AnimalQuiz2_TextToImage.class).get();
        // English has recorded names: the question plays the vehicle's spoken name, not its sound.
        QuizItem asked = question(quiz);
        assertTrue(isPlaying(asked.speaks));
        assertFalse(isPlaying(asked.animalSound));
        playRoundWithOneWrongTapThenReplay(quiz);
    }

    @Test
    public void soundToTextPlaysTheVehicleSoundAndARound() {
        Activity quiz = start(AnimalQuiz3_SoundToText.class).get();
        assertTrue(isPlaying(lastQuestionSound()));
        playRoundWithOneWrongTapThenReplay(quiz);
    }

    @Test
    public void imageToTextShowsTheVehiclePictureAndPlaysARound() {
        // The right name is found from the picture shown, so every question shows a vehicle's picture.
        playRoundWithOneWrongTapThenReplay(start(AnimalQuiz4_ImageToText.class).get());
    }

    @Test
    public void textToImageSpeaksTheNameWhereTheLanguageHasNoRecording() {
        // French is chosen and made available before start, since the screen reads both when it is
        // created.
        prefs.edit().putString("language_settings", "fr").commit();
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRENCH);
        Activity quiz = start(AnimalQuiz2_TextToImage.class).get();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The init listener is fired here with SUCCESS, so the screen holds a ready engine before
        // the speaker is tapped.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        quiz.findViewById(R.id.imageButtonSpeaker).performClick();

        // French has no recorded names: the name shown is spoken in French instead.
        QuizItem asked = question(quiz);
        assertEquals(Locale.FRENCH, shadowOf(tts).getCurrentLanguage());
        // The text spoken is the name string of the asked item.
        assertEquals(quiz.getString(asked.animalName), shadowOf(tts).getLastSpokenText());
        assertFalse(isPlaying(asked.speaks));
    }

    @Test
    public void resultPictureFollowsTheScoreThresholdsAndNoCloses() {
        // 7 guesses score 71, 8 score 62, 11 score 45 and 12 score 41.
        int[] wrongTaps = {2, 3, 6, 7};
        // 71 maps to result1, 62 and 45 to result2, and 41 to result3, so the thresholds fall
        // between 62 and 71 and between 41 and 45.
        int[] pictures = {R.drawable.ic_quiz_result1, R.drawable.ic_quiz_result2,
                R.drawable.ic_quiz_result2, R.drawable.ic_quiz_result3};
        // Sound off: under Robolectric each loop of the looping music doubles its pending events.
        prefs.edit().putBoolean("transition_sound", false).commit();
        for (Class<? extends Activity> type : QUIZZES) {
            Activity quiz = start(type).get();
            for (int round = 0; round < wrongTaps.length; round++) {
                // From the second round on, Yes on the last result dialog starts the next round in
                // the same screen.
                if (round > 0) ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
                // 7 wrong taps go out as 3, 3, 1, 0 and 0 over the five questions.
                playRound(quiz, wrongTaps[round]);
                Dialog result = ShadowDialog.getLatestDialog();
                assertEquals(type.getSimpleName() + " round " + round, pictures[round],
                        shadowOf(((ImageView) result.findViewById(R.id.imageView_quizResult)).getBackground())
                                .getCreatedFromResId());
            }
            // No on the last dialog must finish the screen.
            ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
            assertTrue(quiz.isFinishing());
        }
    }

    @Test
    public void volumeItemSwitchesFeedbackAndMusicOffAndIsRemembered() {
        for (Class<? extends Activity> type : QUIZZES) {
            prefs.edit().clear().commit();
            // Only quizzes 2 and 4 play background music; quizzes 1 and 3 play a question sound
            // instead.
            boolean hasMusic = type == AnimalQuiz2_TextToImage.class || type == AnimalQuiz4_ImageToText.class;
            ActivityController<? extends Activity> first = start(type);
            Activity quiz = first.get();
            assertEquals(hasMusic, isPlaying(R.raw.asong_summer));

            volumeItem(quiz).performClick();
            assertFalse(prefs.getBoolean("transition_sound", true));
            assertEquals(R.drawable.ic_volume_off_white_24dp, icon(quiz));
            assertFalse(isPlaying(R.raw.asong_summer));
            int before = created.size();
            tapWrong(quiz);
            // No new player after a wrong tap means the feedback sound was not made.
            assertEquals("no feedback sound in " + type.getSimpleName(), before, created.size());
            if (!hasMusic) assertFalse(isPlaying(lastQuestionSound()));
            // The first screen is torn down so the second one starts from the stored preference
            // alone.
            first.pause().stop().destroy();

            Activity again = start(type).get();
            assertEquals(R.drawable.ic_volume_off_white_24dp, icon(again));
            assertFalse(isPlaying(R.raw.asong_summer));
            if (!hasMusic) assertFalse(isPlaying(lastQuestionSound()));

            volumeItem(again).performClick();
            assertTrue(prefs.getBoolean("transition_sound", false));
            assertEquals(R.drawable.ic_volume_up_white_24dp, icon(again));
            assertEquals(hasMusic, isPlaying(R.raw.asong_summer));
            // The music is released before the next quiz, since created still holds this quiz's
            // players when isPlaying scans it.
            MusicManager.releaseAll();
        }
    }

    @Test
    public void quizzesGoOnWithTheirCountsAfterRecreation() {
        for (Class<? extends Activity> type : QUIZZES) {
            ActivityController<? extends Activity> controller = start(type);
            // One wrong and one right tap before recreation: two guesses and one question done.
            tapWrong(controller.get());
            answer(controller.get()).performClick();
            idle();
            Activity quiz = controller.recreate().get();
            // Idling after recreation lets the restored question post its choices.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(type.getSimpleName(), 4, choices(quiz).size());
            // Four more right answers complete five questions with six guesses, and 5/6 gives
            // 83.33 %, so the pre-recreation counts survived.
            for (int q = 1; q < 5; q++, idle()) answer(quiz).performClick();
            assertEquals("6 guesses, 83.33% correct",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvQuizResult)).getText().toString());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void soundQuizzesTakeATapAfterAudioFocusIsLost() {
        for (Class<? extends Activity> type : SOUND_QUIZZES) {
            Activity quiz = start(type).get();
            tapWrong(quiz);
            // Focus loss is sent through the listener of the screen's last focus request, and the
            // answer tap after it must still be taken.
            shadowOf(quiz.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener
                    .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
            String name = quiz.getString(question(quiz).animalName);
            answer(quiz).performClick();
            assertEquals(name + "!", text(quiz, R.id.answerTextView));
        }
    }

    @Test
    public void soundQuizzesMakeNoQuestionAfterTheyAreLeft() {
        for (Class<? extends Activity> type : SOUND_QUIZZES) {
            ActivityController<? extends Activity> controller = start(type);
            // After destroy, a 2000 ms idle must create no player, so no next-question sound is
            // set up.
            answer(controller.get()).performClick();
            controller.pause().stop().destroy();
            int before = created.size();
            idle();
            assertEquals(type.getSimpleName(), before, created.size());
        }
    }

    /** One wrong tap, then five right answers: 6 guesses; yes starts a new round. */
    private void playRoundWithOneWrongTapThenReplay(Activity quiz) {
        View wrong = tapWrong(quiz);
        assertFalse(wrong.isEnabled());
        // A wrong picture button is removed (GONE), while a wrong name button stays visible but
        // disabled.
        assertEquals(wrong instanceof ImageButton ? View.GONE : View.VISIBLE, wrong.getVisibility());
        for (View other : choices(quiz)) {
            if (other != wrong) assertTrue(other.isEnabled() && other.getVisibility() == View.VISIBLE);
        }
        assertEquals("Try again!", text(quiz, R.id.answerTextView));
        assertTrue(isPlaying(R.raw.asong_wronganswerfall));

        String name = quiz.getString(question(quiz).animalName);
        answer(quiz).performClick();
        assertEquals(name + "!", text(quiz, R.id.answerTextView));
        assertTrue(isPlaying(R.raw.asong_correctanswerapplause));
        // After a right answer every choice is disabled until the next question is posted.
        for (View choice : choices(quiz)) assertFalse(choice.isEnabled());
        for (int q = 1; q < 5; q++) {
            idle();
            answer(quiz).performClick();
        }

        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        // The result dialog cannot be cancelled, so only Yes or No leaves it.
        assertFalse(shadowOf(result).isCancelable());
        assertEquals("6 guesses, 83.33% correct", ((TextView) result.findViewById(R.id.tvQuizResult)).getText().toString());
        assertEquals(R.drawable.ic_quiz_result1,
                shadowOf(((ImageView) result.findViewById(R.id.imageView_quizResult)).getBackground()).getCreatedFromResId());

        result.findViewById(R.id.btnYes).performClick();
        idle();
        assertFalse(result.isShowing());
        // Yes clears the answer text and deals four enabled choices, without finishing the screen.
        assertEquals("", text(quiz, R.id.answerTextView));
        assertEquals(4, choices(quiz).size());
        for (View choice : choices(quiz)) assertTrue(choice.isEnabled());
        assertFalse(quiz.isFinishing());
    }

    /** Answers the questions left with wrongTaps wrong taps spread over them, at most three each. */
    private void playRound(Activity quiz, int wrongTaps) {
        for (int q = 0; q < 5; q++) {
            // w counts down from min(3, remaining) while each tap lowers wrongTaps; four choices
            // leave three wrong ones, hence the cap.
            for (int w = Math.min(3, wrongTaps); w > 0; w--, wrongTaps--) tapWrong(quiz);
            answer(quiz).performClick();
            idle();
        }
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type) {
        ActivityController<T> controller =
                Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup();
        // Work posted during setup, such as the first question, runs before the test looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void idle() {
        // The tests treat 2000 ms as enough for the feedback to end and the next question to
        // appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    private static List<View> choices(Activity quiz) {
        List<View> choices = new ArrayList<>();
        TableLayout table = quiz.findViewById(R.id.buttonTableLayout);
        for (int r = 0; r < table.getChildCount(); r++) {
            TableRow row = (TableRow) table.getChildAt(r);
            // Choices are collected row by row, so the list follows the table's order.
            for (int c = 0; c < row.getChildCount(); c++) choices.add(row.getChildAt(c));
        }
        return choices;
    }

    private static String text(Activity quiz, int id) {
        return ((TextView) quiz.findViewById(id)).getText().toString();
    }

    /** The vehicle the question is about, found from its cue. */
    private QuizItem question(Activity quiz) {
        // Only one cue is set: the name for quiz 2, the picture for quiz 4, and otherwise the last
        // question sound.
        String shownName = quiz instanceof AnimalQuiz2_TextToImage ? text(quiz, R.id.questionNumberTextView) : null;
        int picture = quiz instanceof AnimalQuiz4_ImageToText
                ? shadowOf(((ImageView) quiz.findViewById(R.id.animal_ImageView)).getDrawable()).getCreatedFromResId() : 0;
        int sound = shownName == null && picture == 0 ? lastQuestionSound() : 0;
        for (QuizItem item : new CartoonDatabaseHelper(quiz).getAllAnimals()) {
            // Unset cues are null or 0; equals(null) is false and resource ids are never 0, so
            // only the set cue can match, and the first matching item wins.
            if (quiz.getString(item.animalName).equals(shownName) || item.imageThumbnail == picture
                    || item.animalSound == sound) return item;
        }
        throw new AssertionError("no question found");
    }

    private View answer(Activity quiz) {
        QuizItem asked = question(quiz);
        for (View choice : choices(quiz)) {
            // Buttons are matched by their name text; any other choice is taken as an ImageButton
            // and matched by the resource id of its drawable.
            if (choice instanceof Button ? ((Button) choice).getText().toString().equals(quiz.getString(asked.animalName))
                    : shadowOf(((ImageButton) choice).getDrawable()).getCreatedFromResId() == asked.imageThumbnail) {
                return choice;
            }
        }
        throw new AssertionError("no right choice shown");
    }

    private View tapWrong(Activity quiz) {
        View answer = answer(quiz);
        for (View choice : choices(quiz)) {
            // Disabled or hidden choices are skipped, so repeated calls tap different wrong
            // choices until none are left.
            if (choice != answer && choice.isEnabled() && choice.getVisibility() == View.VISIBLE) {
                choice.performClick();
                return choice;
            }
        }
        throw new AssertionError("no wrong choice left");
    }

    /** The sound resource of the last player created for a question (not a feedback sound). */
    private int lastQuestionSound() {
        // Players are scanned newest first, skipping the two feedback clips; the result is 0 when
        // none is found.
        for (int i = created.size() - 1; i >= 0; i--) {
            int res = shadowOf(created.get(i)).getSourceResId();
            if (res != R.raw.asong_correctanswerapplause && res != R.raw.asong_wronganswerfall) return res;
        }
        return 0;
    }

    private boolean isPlaying(int res) {
        for (MediaPlayer player : created) {
            // Only a player in the STARTED state counts as playing, not one that is prepared or
            // stopped.
            if (shadowOf(player).getSourceResId() == res
                    && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) return true;
        }
        return false;
    }

    private static ActionMenuItemView volumeItem(Activity quiz) {
        // The volume item sits in the action bar, outside the content view, so it is looked up
        // from the decor view.
        return quiz.getWindow().getDecorView().findViewById(R.id.menu_toogle_volume);
    }

    private static int icon(Activity quiz) {
        return shadowOf(volumeItem(quiz).getItemData().getIcon()).getCreatedFromResId();
    }
}

/*
 * Runs DragDropNormalSingleActivity through the PuzzleGame helpers. The picture in imageButton5 is
 * dropped onto one of three slots, and five right answers make a game. Each test first starts the
 * activity, and the raw sounds passed name the clips a wrong drop, a right drop and the win must
 * play. The offline test shows the ad view gone while the game still reaches its retry button.
 */
package evrito.vehicle.sounds.toddler.cartoon.puzzle;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evrito.vehicle.sounds.toddler.cartoon.R;

@RunWith(RobolectricTestRunner.class)
public class DragDropNormalSingleActivityTest extends PuzzleGame {
    private static final int[] SLOTS = {R.id.imageButton1, R.id.imageButton2, R.id.imageButton3};

    @Test
    public void winsFiveQuestionsWithAWrongDropOnTheWayAndRetries() {
        start(DragDropNormalSingleActivity.class);
        winFiveRounds(false, R.raw.song_wrong_2, R.raw.song_correct_2, R.raw.song_winner_2);
    }

    @Test
    public void recreatedMidGameItGoesOnFromTheSavedCount() {
        start(DragDropNormalSingleActivity.class);
        goOnAfterRecreation(false, R.raw.song_correct_2, R.raw.song_winner_2);
    }

    @Test
    public void theSoundButtonSilencesTheGame() {
        start(DragDropNormalSingleActivity.class);
        soundToggle(button(R.id.imageButton5), SLOTS);
    }

    @Test
    public void withoutANetworkNoAdIsShownAndTheGameStillEnds() {
        goOffline();
        start(DragDropNormalSingleActivity.class);
        assertEquals(View.GONE, button(R.id.adView).getVisibility());
        // Five right drops, each followed by 2.5 s of idle time, then 1.5 s more before the retry
        // button must show.
        for (int question = 1; question <= 5; question++) {
            dropRight(button(R.id.imageButton5), SLOTS, false, R.raw.song_correct_2);
            idle(2500);
        }
        idle(1500);
        assertEquals(View.VISIBLE, button(R.id.imageButtonReTry).getVisibility());
    }
}

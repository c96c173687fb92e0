/*
 * Robolectric tests that play the multi-picture shadow board through the PuzzleGame helpers. Each
 * round, the three pictures in imageButton4 to imageButton6 are dragged onto their matching
 * shadows among imageButton1 to imageButton3. Five rounds make a game, and then the retry button
 * starts a new one. The tests check that the saved count grows by three per round and that a
 * recreated screen deals a fresh round. They also check that the sound button silences drops, and
 * that without a network the ad is gone but the game still ends.
 */
package evrito.vehicle.sounds.toddler.cartoon.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evrito.vehicle.sounds.toddler.cartoon.R;

@RunWith(RobolectricTestRunner.class)
public class DragDropShadowMultiActivityTest extends PuzzleGame {
    /**
     * TARGETS are the drop slots, and each gets DRAG_STARTED on every drop; OPTIONS are the
     * draggable pictures.
     */
    private static final int[] TARGETS = {R.id.imageButton1, R.id.imageButton2, R.id.imageButton3};
    private static final int[] OPTIONS = {R.id.imageButton4, R.id.imageButton5, R.id.imageButton6};

    @Test
    public void winsFiveRoundsOfThreeWithAWrongDropOnTheWayAndRetries() {
        start(DragDropShadowMultiActivity.class);
        assertEquals(View.VISIBLE, button(R.id.adView).getVisibility());
        trail();
        dropWrong(button(R.id.imageButton4), TARGETS, R.raw.song_wrong_1);
        Set<Object> pictures = new HashSet<>();
        for (int round = 1; round <= 5; round++) {
            for (int option : OPTIONS) {
                // HashSet.add returns false on a repeat, so no picture tag may come back in any of
                // the fifteen drops of the game.
                assertTrue(pictures.add(button(option).getTag()));
                dropRight(button(option), TARGETS, true, R.raw.song_correct_1);
            }
            // The count keeps growing across rounds, so after round 2 it must be 6, not 3.
            assertEquals(round * 3, count());
            if (round < 5) {
                assertEquals(sound(R.raw.song_winner_2), lastPlayed());
                assertTrue(confetti());
                // Idling 2499 ms and then 1 ms more shows the next round is dealt at exactly 2500
                // ms.
                idle(2499);
                assertEquals(View.INVISIBLE, button(R.id.imageButton4).getVisibility());
                idle(1);
                for (int option : OPTIONS) {
                    assertEquals(View.VISIBLE, button(option).getVisibility());
                }
            }
        }
        // After the fifth round the retry button shows at 4000 ms and resets the count, so the
        // next right drop counts 1.
        retryAfter(4000, button(R.id.imageButton4), R.raw.song_winner_1);
        dropRight(button(R.id.imageButton6), TARGETS, true, R.raw.song_correct_1);
        assertEquals(1, count());
    }

    /** Recreated in the second round, it deals a new round and counts on from the first. */
    @Test
    public void recreatedMidRoundItGoesOnFromTheRoundsDone() {
        start(DragDropShadowMultiActivity.class);
        for (int option : OPTIONS) {
            dropRight(button(option), TARGETS, true, R.raw.song_correct_1);
        }
        // Idling 2500 ms deals round two first, so the screen is recreated with one picture of
        // round two placed.
        idle(2500);
        dropRight(button(R.id.imageButton4), TARGETS, true, R.raw.song_correct_1);
        recreate();
        for (int option : OPTIONS) {
            dropRight(button(option), TARGETS, true, R.raw.song_correct_1);
        }
        // The total is 6, not 7: the screen keeps the three drops of round one, drops the one drop
        // before recreation, and adds three in the new round.
        assertEquals(6, count());
        assertEquals(sound(R.raw.song_winner_2), lastPlayed());
    }

    @Test
    public void theSoundButtonSilencesTheGame() {
        start(DragDropShadowMultiActivity.class);
        // imageButton5 is one of the options; soundToggle drops it on a target that does not match
        // it and expects no clip at all.
        soundToggle(button(R.id.imageButton5), TARGETS);
    }

    @Test
    public void withoutANetworkNoAdIsShownAndTheGameStillEnds() {
        // The network is cut before start, because the ad's visibility is checked right after
        // setup.
        goOffline();
        start(DragDropShadowMultiActivity.class);
        assertEquals(View.GONE, button(R.id.adView).getVisibility());
        for (int round = 1; round <= 5; round++) {
            for (int option : OPTIONS) {
                dropRight(button(option), TARGETS, true, R.raw.song_correct_1);
            }
            idle(2500);
        }
        // 2500 ms after the fifth drop plus these 1500 ms make the 4000 ms that the retry button
        // waits.
        idle(1500);
        assertEquals(View.VISIBLE, button(R.id.imageButtonReTry).getVisibility());
    }
}

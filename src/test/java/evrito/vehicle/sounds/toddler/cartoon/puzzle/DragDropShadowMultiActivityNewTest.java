/*
 * Runs DragDropShadowMultiActivityNew through PuzzleGame. The picture in imageButton2 is dragged
 * onto one of four shadows, and two rows of four pictures make a game; count() gives the pictures
 * placed so far. After the first row, song_winner_2 plays with confetti, and the picture stays
 * hidden for 4 s while the next row is dealt. After the second row song_winner_1 plays, and retry
 * starts counting again from 1.
 */
package evrito.vehicle.sounds.toddler.cartoon.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageButton;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evrito.vehicle.sounds.toddler.cartoon.R;

@RunWith(RobolectricTestRunner.class)
public class DragDropShadowMultiActivityNewTest extends PuzzleGame {
    private static final int[] SHADOWS = {R.id.imageButton1, R.id.imageButton3, R.id.imageButton4, R.id.imageButton6};

    @Test
    public void winsTwoRowsOfFourWithAWrongDropOnTheWayAndRetries() {
        start(DragDropShadowMultiActivityNew.class);
        assertEquals(View.VISIBLE, button(R.id.adView).getVisibility());
        ImageButton source = button(R.id.imageButton2);
        trail();
        dropWrong(source, SHADOWS, R.raw.song_wrong_1);
        // Each tag must be new within the game, so all eight pictures differ.
        Set<Object> pictures = new HashSet<>();
        for (int row = 1; row <= 2; row++) {
            for (int picture = 1; picture <= 4; picture++) {
                assertTrue(pictures.add(source.getTag()));
                dropRight(source, SHADOWS, true, R.raw.song_correct_1);
                // The count runs on across rows and does not restart: row 2, picture 3 gives (2 −
                // 1) × 4 + 3 = 7.
                assertEquals((row - 1) * 4 + picture, count());
                if (picture < 4) {
                    // Two seconds after a right drop within a row, the picture is back and ready
                    // to drag.
                    idle(2000);
                    assertEquals(View.VISIBLE, source.getVisibility());
                }
            }
            if (row == 1) {
                assertEquals(sound(R.raw.song_winner_2), lastPlayed());
                assertTrue(confetti());
                // The picture stays hidden until exactly 4000 ms after the row's last drop: it is
                // invisible at 3999 ms and visible at 4000 ms.
                idle(3999);
                assertEquals(View.INVISIBLE, source.getVisibility());
                idle(1);
                assertEquals(View.VISIBLE, source.getVisibility());
            }
        }
        retryAfter(4500, source, R.raw.song_winner_1);
        dropRight(source, SHADOWS, true, R.raw.song_correct_1);
        assertEquals(1, count());
    }

    /** Recreated in the second row, it deals a new row and counts on from the first to the game's end. */
    @Test
    public void recreatedMidRowItGoesOnFromTheRowsDone() {
        start(DragDropShadowMultiActivityNew.class);
        // Five right drops: the whole first row and one picture of the second.
        for (int picture = 1; picture <= 5; picture++) {
            dropRight(button(R.id.imageButton2), SHADOWS, true, R.raw.song_correct_1);
            idle(4000);
        }
        recreate();
        // Four drops after recreation end the game, one more than the second row had left, since
        // the new row is counted on from the four pictures of the finished row.
        for (int picture = 5; picture <= 8; picture++) {
            idle(2000);
            dropRight(button(R.id.imageButton2), SHADOWS, true, R.raw.song_correct_1);
        }
        assertEquals(sound(R.raw.song_winner_1), lastPlayed());
    }

    @Test
    public void theSoundButtonSilencesTheGame() {
        start(DragDropShadowMultiActivityNew.class);
        soundToggle(button(R.id.imageButton2), SHADOWS);
    }

    @Test
    public void withoutANetworkNoAdIsShownAndTheGameStillEnds() {
        goOffline();
        start(DragDropShadowMultiActivityNew.class);
        assertEquals(View.GONE, button(R.id.adView).getVisibility());
        for (int picture = 1; picture <= 8; picture++) {
            dropRight(button(R.id.imageButton2), SHADOWS, true, R.raw.song_correct_1);
            idle(4000);
        }
        // After the eighth drop, 4000 ms plus 500 ms of idle time is enough for the retry button
        // to show.
        idle(500);
        assertEquals(View.VISIBLE, button(R.id.imageButtonReTry).getVisibility());
    }
}

/*
 * Checks that the card-turn delay picked on GameThemeSelection is stored in milliseconds under
 * turncard_settings and shown as checked when the screen opens again. It also checks that the
 * delay is actually waited out by a game. Under LooperMode INSTRUMENTATION_TEST every UI step runs
 * through MemoryBoard.INSTRUMENTATION.runOnMainSync. The teardown closes the board and releases
 * the static music players on the main thread.
 */
package evrito.vehicle.sounds.toddler.cartoon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import evrito.vehicle.sounds.toddler.cartoon.R;
import evrito.vehicle.sounds.toddler.cartoon.common.MusicManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class GameThemeSelectionTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MemoryBoard board;

    @After
    public void tearDown() {
        board.close();
        MemoryBoard.INSTRUMENTATION.runOnMainSync(MusicManager::releaseAll);
    }

    /** Opens the settings as the game menu does and returns the choice now shown as chosen. */
    private String openSettingsAndTap(String choice) {
        // A one-element array lets the lambda run on the main thread hand its result back.
        String[] chosen = new String[1];
        MemoryBoard.INSTRUMENTATION.runOnMainSync(() -> {
            Activity settings = Robolectric.buildActivity(GameThemeSelection.class,
                    new Intent(context, GameThemeSelection.class)).setup().get();
            RadioGroup delays = settings.findViewById(R.id.turncard_delays);
            // The checked label is read before any click in the same pass, so the returned value
            // is the choice the screen opened with, not the one tapped. Passing "" matches no
            // button and only reads the choice.
            for (int i = 0; i < delays.getChildCount(); i++) {
                RadioButton button = (RadioButton) delays.getChildAt(i);
                if (button.isChecked()) chosen[0] = button.getText().toString();
                if (button.getText().toString().equals(choice)) button.performClick();
            }
        });
        return chosen[0];
    }

    @Test
    public void theChosenCardTurnDelayIsKeptShownAndUsedByTheGame() throws InterruptedException {
        // With nothing stored, the screen opens on "0.8 s". Tapping "1.2 s" stores 1200, and the
        // next opening shows "1.2 s" checked.
        assertEquals("0.8 s", openSettingsAndTap("1.2 s"));
        assertEquals(1200, PreferenceManager.getDefaultSharedPreferences(context).getInt("turncard_settings", -1));
        assertEquals("1.2 s", openSettingsAndTap(""));

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The game is started only after the delay is stored, so it runs with 1200 ms.
        board = new MemoryBoard(ZManagerEasy.class);
        long start = System.nanoTime();
        // tapPair returns only once the game has judged the first two cards, whether or not they
        // match. Wall time from nanoTime, divided by 1,000,000, must reach the 1200 ms delay.
        board.tapPair(board.cards.get(0), board.cards.get(1));
        assertTrue((System.nanoTime() - start) / 1000000 >= 1200);
    }
}

/*
 * Plays the easy, medium and hard memory games to the end through MemoryBoard. It then checks the
 * tries, score, level, shown time and time bonus each game sends to ZMemoryGameResult. setUp
 * registers media info for the shadow player and sets the card-turn delay to 0. Simulated play
 * time is added by advancing ShadowSystemClock before the first tap. seconds then checks the
 * reported time, with ten seconds of slack for the real time that play takes. The expected bonus
 * for each level is its time limit minus the seconds, times a multiplier.
 */
package evrito.vehicle.sounds.toddler.cartoon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import evrito.vehicle.sounds.toddler.cartoon.R;
import evrito.vehicle.sounds.toddler.cartoon.common.MusicManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

/** The easy, medium and hard memory games, each played to the end as a player would. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class MemoryGamesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MemoryBoard board;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A 0 ms delay keeps each judged turn short; with the 0.8 s default, every miss on a
        // 48-card board would add waiting time.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("turncard_settings", 0).commit();
    }

    @After
    public void tearDown() {
        board.close();
        MemoryBoard.INSTRUMENTATION.runOnMainSync(MusicManager::releaseAll);
    }

    /**
     * Plays a whole board after the clock has run for the given time, checks the score, tries
     * and level against the level's points per match and per miss, and returns the intent of the
     * result screen the game opened.
     */
    private Intent play(Class<? extends Activity> game, int cards, int back, int wrongBack, Duration time,
            int level, int perMatch, int perMiss) throws InterruptedException {
        board = new MemoryBoard(game);
        assertEquals(cards, board.cards.size());
        // The clock moves after the board is built, so the game's timer counts this span as
        // already played.
        ShadowSystemClock.advanceBy(time);
        board.playToTheEnd(back, wrongBack);
        // The game closes itself once the last pair is found.
        assertTrue(board.game.isFinishing());

        // Every pair found is one try and every miss is one more. For example, easy with 4 misses
        // gives 6 + 4 = 10 tries and a score of 6 × 100 − 4 × 10 = 560.
        int tries = cards / 2 + board.misses, score = cards / 2 * perMatch - board.misses * perMiss;
        assertEquals("Tries: " + tries, board.text(R.id.text_tries));
        assertEquals("Score: " + score, board.text(R.id.text_score));
        // The application shadow records the intent the game started for its result screen.
        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ZMemoryGameResult.class.getName(), result.getComponent().getClassName());
        assertEquals(tries, result.getIntExtra("tries", -1));
        assertEquals(score, result.getIntExtra("score", -1));
        assertEquals(level, result.getIntExtra("difficulty_level", -1));
        // The time label must show exactly the game_time extra the result screen receives.
        assertEquals("Time: " + result.getStringExtra("game_time"), board.text(R.id.text_time));
        return result;
    }

    /** The seconds the clock showed at the end; it also moves on a little by itself during play. */
    private static int seconds(Intent result, int atLeast) {
        // game_time is "mm:ss", so "01:05" gives 1 × 60 + 5 = 65 seconds.
        String[] time = result.getStringExtra("game_time").split(":");
        int seconds = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
        // The upper bound of atLeast + 10 allows for the seconds that real play adds to the
        // simulated ones.
        assertTrue(seconds >= atLeast && seconds < atLeast + 10);
        return seconds;
    }

    @Test
    public void anEasyGameOfSixPairsEndsInTheResultWithItsBonus() throws InterruptedException {
        Intent result = play(ZManagerEasy.class, 12, R.drawable.card_background_1, R.drawable.card_background_2,
                Duration.ofSeconds(12), 1, 100, 10);
        // Easy bonus is (30 − seconds) × 10; at 12 seconds that gives 18 × 10 = 180.
        assertEquals((30 - seconds(result, 12)) * 10, result.getIntExtra("time_bonus", -1));
    }

    @Test
    public void theEasyBonusCountsTheWholeTimeNotOnlyTheSecondsOfTheMinute() throws InterruptedException {
        // At 65 seconds the easy bonus must be 0. Reading only the 5 seconds of the minute would
        // give (30 − 5) × 10 = 250 instead.
        Intent result = play(ZManagerEasy.class, 12, R.drawable.card_background_1, R.drawable.card_background_2,
                Duration.ofSeconds(65), 1, 100, 10);
        seconds(result, 65);
        assertEquals(0, result.getIntExtra("time_bonus", -1));
    }

    @Test
    public void aMediumGameOfTenPairsEndsInTheResultWithItsBonus() throws InterruptedException {
        Intent result = play(ZManagerMedium.class, 20, R.drawable.card_background_3, R.drawable.card_background_4,
                Duration.ZERO, 2, 200, 40);
        // Medium bonus is (75 − seconds) × 20; at 0 seconds that gives 1500.
        assertEquals((75 - seconds(result, 0)) * 20, result.getIntExtra("time_bonus", -1));
    }

    @Test
    public void aHardGameOfTwentyFourPairsEndsInTheResultWithItsBonus() throws InterruptedException {
        Intent result = play(ZManagerHard.class, 48, R.drawable.card_background_5, R.drawable.card_background_6,
                Duration.ZERO, 3, 300, 50);
        // Hard bonus is (200 − seconds) × 30; at 0 seconds that gives 6000.
        assertEquals((200 - seconds(result, 0)) * 30, result.getIntExtra("time_bonus", -1));
    }
}

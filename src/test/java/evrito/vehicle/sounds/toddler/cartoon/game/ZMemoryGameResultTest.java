/*
 * Checks the result screen a finished game opens. It shows the figures from the intent extras,
 * shows score plus bonus as the total and saves that total as a score row. It names the level, its
 * replay button starts the game for that level, and its menu button only finishes. finishGame
 * builds the screen with the extras a game sends, and HighScores_MainTest reuses it to fill the
 * scores table. Music is released after each test because MusicManager's players are static.
 */
package evrito.vehicle.sounds.toddler.cartoon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.TextView;

import evrito.vehicle.sounds.toddler.cartoon.R;
import evrito.vehicle.sounds.toddler.cartoon.common.CartoonDatabaseHelper;
import evrito.vehicle.sounds.toddler.cartoon.common.MusicManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ZMemoryGameResultTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void registerMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void release() {
        MusicManager.releaseAll();
    }

    /** Opens the result screen with the extras a finished game sends. */
    public static ZMemoryGameResult finishGame(int level, int score, int bonus, String time, int tries) {
        // The extra names are tries, score, game_time, time_bonus and difficulty_level, matching
        // what MemoryGamesTest reads from a game's result intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZMemoryGameResult.class)
                .putExtra("tries", tries).putExtra("score", score).putExtra("game_time", time)
                .putExtra("time_bonus", bonus).putExtra("difficulty_level", level)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // setup runs the activity through create, start and resume, so the labels are filled and
        // the score row is saved before this returns.
        return Robolectric.buildActivity(ZMemoryGameResult.class, intent).setup().get();
    }

    private static String text(ZMemoryGameResult result, int id) {
        return ((TextView) result.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFiguresSavesTheTotalAndReplaysTheLevel() {
        ZMemoryGameResult result = finishGame(2, 1680, 500, "00:50", 14);
        assertEquals("14", text(result, R.id.score_text_tries));
        assertEquals("1680", text(result, R.id.score_text_score));
        assertEquals("00:50", text(result, R.id.score_text_time));
        assertEquals("500", text(result, R.id.score_text_bonus));
        // The total is score plus bonus: 1680 + 500 = 2180.
        assertEquals("2180", text(result, R.id.score_text_total));
        assertEquals("Medium", text(result, R.id.score_text_difficulty));

        CartoonDatabaseHelper db = new CartoonDatabaseHelper(context);
        db.openReadableDatabase();
        // queryScores takes level then category: level 2, category 1. The saved score in column 1
        // is the total, 2180, not the raw 1680. Column 2 holds the time and column 4 the tries.
        Cursor row = db.queryScores(2, 1);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(2180, row.getInt(1));
        assertEquals("00:50", row.getString(2));
        assertEquals(14, row.getInt(4));
        row.close();
        db.close();

        result.findViewById(R.id.score_button_replay).performClick();
        // Replay finishes this screen and starts the game for level 2, ZManagerMedium. Below,
        // levels 1 and 3 start ZManagerEasy and ZManagerHard.
        assertTrue(result.isFinishing());
        assertEquals(ZManagerMedium.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void namesAndReplaysEasyAndHardAndGoesBackToTheMenu() {
        ZMemoryGameResult easy = finishGame(1, 600, 180, "00:12", 6);
        assertEquals("Easy", text(easy, R.id.score_text_difficulty));
        easy.findViewById(R.id.score_button_replay).performClick();
        assertEquals(ZManagerEasy.class.getName(), shadowOf(easy).getNextStartedActivity().getComponent().getClassName());

        ZMemoryGameResult hard = finishGame(3, 7000, 0, "03:30", 30);
        assertEquals("Hard", text(hard, R.id.score_text_difficulty));
        hard.findViewById(R.id.score_button_replay).performClick();
        assertEquals(ZManagerHard.class.getName(), shadowOf(hard).getNextStartedActivity().getComponent().getClassName());

        ZMemoryGameResult menu = finishGame(1, 100, 0, "01:00", 11);
        menu.findViewById(R.id.score_button_menu).performClick();
        assertTrue(menu.isFinishing());
        // The menu button finishes without starting any activity, so the user returns to whatever
        // screen lies beneath.
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void theVolumeItemSwitchesTheSoundSettingOffAndOn() {
        ZMemoryGameResult result = finishGame(1, 600, 0, "00:40", 8);
        // clickMenuItem returns true when the item was handled. The first click stores false under
        // transition_sound, as the read with default true shows. The second click stores true, as
        // the read with default false shows.
        assertTrue(shadowOf(result).clickMenuItem(R.id.menu_toogle_volume));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("transition_sound", true));
        assertTrue(shadowOf(result).clickMenuItem(R.id.menu_toogle_volume));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("transition_sound", false));
    }
}

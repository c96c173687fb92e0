/*
 * Checks the static MusicManager, which keeps MediaPlayers in a private static map named players,
 * keyed by track; the test reads that map by reflection. Playing track 2 starts it looping at
 * volume 0.6, and pauseAll stops it. play with -1 resumes that same player rather than adding one.
 * releaseAll runs after each test because the map is static and would otherwise carry players into
 * the next test.
 */
package evrito.vehicle.sounds.toddler.cartoon.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MusicManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void registerMedia() {
        // ShadowMediaPlayer needs media info for a data source before a player can be prepared.
        // This provider answers every source with a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void release() {
        MusicManager.releaseAll();
    }

    @Test
    public void playsPausesAndResumesTheTrack() throws Exception {
        MusicManager.play(context, 2);
        MediaPlayer summer = players().get(2);
        assertTrue(summer.isPlaying());
        assertTrue(summer.isLooping());
        assertEquals(0.6f, shadowOf(summer).getLeftVolume(), 0.001f);

        MusicManager.pauseAll();
        assertFalse(summer.isPlaying());

        // With -1 no new track is asked for. The paused track 2 resumes on the same player object,
        // and the map still holds one entry.
        MusicManager.play(context, -1);
        assertSame(summer, players().get(2));
        assertTrue(summer.isPlaying());
        assertEquals(1, players().size());
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, MediaPlayer> players() throws Exception {
        // The lookup is tied to the field name players, so renaming that field breaks it.
        // field.get(null) works because the field is static.
        Field field = MusicManager.class.getDeclaredField("players");
        field.setAccessible(true);
        return (Map<Integer, MediaPlayer>) field.get(null);
    }
}

/*
 * Shared base for the puzzle screen tests. It starts a screen with Robolectric, records every
 * media data source the screen sets, and plays the game by dispatching real touch and drag events.
 * The board is read back through the drawable resource ids, and the score through the saved
 * instance state. The lower helpers (drop, slot, image, count, idle) build up to dropRight and
 * dropWrong. Those in turn build the flows that the tests call: retryAfter, winFiveRounds,
 * goOnAfterRecreation and soundToggle. Call start first, since controller and activity are null
 * until then, and every view lookup goes through the current activity.
 */
package evrito.vehicle.sounds.toddler.cartoon.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import evrito.vehicle.sounds.toddler.cartoon.R;
import evrito.vehicle.sounds.toddler.cartoon.common.VehicleImageIds;
import nl.dionsegijn.konfetti.KonfettiView;

/** Plays a puzzle screen through its own views: touches, drag events, clicks and the clock. */
abstract class PuzzleGame {
    /**
     * The Robolectric application, used for intents, system services, preferences and the resource
     * URIs of clips.
     */
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each data source the media player shadow is asked about, in the order asked, so a clip's
     * position after a drop can be checked.
     */
    final List<DataSource> played = new ArrayList<>();
    ActivityController<? extends Activity> controller;
    /**
     * recreate swaps this for the new instance, so views must be looked up again after it.
     */
    Activity activity;

    @Before
    public void registerMedia() {
        // Every source gets a 1000 ms duration and no preparation delay, and the source is logged
        // before the info is returned.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    /** Starts the screen by the plain intent the puzzle menu uses. */
    void start(Class<? extends Activity> screen) {
        // setup drives the activity through create, start and resume until it is visible.
        controller = Robolectric.buildActivity(screen, new Intent(context, screen)).setup();
        activity = controller.get();
    }

    void goOffline() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Recreates the screen with its saved state, as a rotation does. */
    void recreate() {
        // The old activity is stale after recreation, so the field must take the new one.
        activity = controller.recreate().get();
    }

    <T extends View> T button(int id) {
        return activity.findViewById(id);
    }

    /** Touches the picture, starts the drag on every drop slot and drops it on the target. */
    void drop(ImageButton source, ImageButton target, int... slots) {
        long now = SystemClock.uptimeMillis();
        // The source must consume the down touch at (10,10), or the drag that follows has nothing
        // to go on.
        assertTrue(source.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        for (int slot : slots) {
            // Every slot sees DRAG_STARTED before the drop, as the framework sends it to all
            // listening views.
            button(slot).dispatchDragEvent(dragEvent(DragEvent.ACTION_DRAG_STARTED, source));
        }
        target.dispatchDragEvent(dragEvent(DragEvent.ACTION_DROP, source));
    }

    private static DragEvent dragEvent(int action, View source) {
        // The source view rides along as the drag's local state at (40,40), with no clip data, so
        // the receiver learns which picture is dropped from the event alone.
        return DragEvent.obtain(action, 40, 40, 0, 0, 0, source, null, null, null, null, false);
    }

    /** The slot whose tag is (match) or is not (!match) the dragged picture's tag. */
    ImageButton slot(boolean match, ImageButton source, int... slots) {
        for (int slot : slots) {
            // Tags are compared by equals, so a right slot has the same picture id as the source;
            // the method throws when no slot fits.
            if (button(slot).getTag().equals(source.getTag()) == match) {
                return button(slot);
            }
        }
        throw new AssertionError("no such slot");
    }

    /** Drops the picture on its slot, which showed its shadow (or, in a game without shadows, the picture). */
    void dropRight(ImageButton source, int[] slots, boolean shadows, int rightClip) {
        ImageButton right = slot(true, source, slots);
        int picture = (Integer) source.getTag();
        // Before the drop, the right slot shows the picture's shadow, or the picture itself on a
        // board without shadows.
        assertEquals(shadows ? shadowImage(picture) : picture, image(right));
        int before = played.size();
        drop(source, right, slots);
        // slots.length sources are logged ahead of the right clip, so with three slots the clip is
        // the fourth new entry.
        assertEquals(sound(rightClip), played.get(before + slots.length));
        assertEquals(picture, image(right));
        assertEquals(View.INVISIBLE, source.getVisibility());
    }

    /** A wrong drop plays the clip, shakes the picture and leaves the board and the count. */
    void dropWrong(ImageButton source, int[] slots, int wrongClip) {
        ImageButton wrong = slot(false, source, slots);
        int shown = image(wrong);
        int count = count();
        drop(source, wrong, slots);
        assertEquals(sound(wrongClip), lastPlayed());
        assertEquals(shown, image(wrong));
        assertEquals(count, count());
        assertEquals(View.VISIBLE, source.getVisibility());
        // A non-null animation on the source is the shake.
        assertNotNull(source.getAnimation());
    }

    static int shadowImage(int picture) {
        // shadowImages runs parallel to vehicleImages, so a picture at index 2 has its shadow at
        // shadowImages[2]; indexOf gives -1 for an unknown picture and the lookup then throws.
        return VehicleImageIds.shadowImages[Arrays.asList(VehicleImageIds.vehicleImages).indexOf(picture)];
    }

    static int image(ImageButton button) {
        // The board is compared by the resource a drawable was loaded from, not by pixels.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** The count the screen saves on recreation. */
    int count() {
        Bundle state = new Bundle();
        // The count is read by saving state into a fresh Bundle; getInt gives 0 when the key is
        // absent.
        controller.saveInstanceState(state);
        return state.getInt("correct_answers");
    }

    DataSource sound(int raw) {
        // An android.resource URI built from the package name and the raw id, so it can equal the
        // source the screen sets.
        return DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + raw);
    }

    DataSource lastPlayed() {
        // Throws when nothing has been played yet.
        return played.get(played.size() - 1);
    }

    void idle(long millis) {
        // Advances the main looper's clock and runs every task that falls due within the time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    boolean confetti() {
        return ((KonfettiView) activity.findViewById(R.id.viewKonfetti)).isActive();
    }

    /** A finger drawn over the background: the screen takes the whole gesture. */
    void trail() {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The point (2,300) lies on the background, and each of down, move and up must come
            // back as consumed by the activity.
            assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, 300, 0)));
        }
    }

    /** The game has ended: the retry button appears after (delay) ms and starts a new game. */
    void retryAfter(long delay, ImageButton source, int winClip) {
        ImageButton retry = button(R.id.imageButtonReTry);
        assertEquals(sound(winClip), lastPlayed());
        assertTrue(confetti());
        // delay-1 ms and then 1 ms more pin the button's appearance to exactly the given delay.
        idle(delay - 1);
        assertEquals(View.INVISIBLE, retry.getVisibility());
        idle(1);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertTrue(retry.performClick());
        assertEquals(View.INVISIBLE, retry.getVisibility());
        assertEquals(View.VISIBLE, source.getVisibility());
        // A retry starts a fresh game: the count goes back to 0 and the picture is shown again.
        assertEquals(0, count());
    }

    /** One picture onto one of three slots, five times (the two single screens), with a wrong drop first. */
    void winFiveRounds(boolean shadows, int wrongClip, int rightClip, int winClip) {
        int[] slots = {R.id.imageButton1, R.id.imageButton2, R.id.imageButton3};
        ImageButton source = button(R.id.imageButton5);
        // The ad is checked online only; the offline tests expect it gone.
        assertEquals(View.VISIBLE, button(R.id.adView).getVisibility());
        trail();
        dropWrong(source, slots, wrongClip);
        Set<Object> pictures = new HashSet<>();
        for (int round = 1; round <= 5; round++) {
            // Each round must deal a picture not seen before in this game.
            assertTrue(pictures.add(source.getTag()));
            dropRight(source, slots, shadows, rightClip);
            assertEquals(round, count());
            if (round < 5) {
                // The next picture shows 2500 ms after a match, except after the fifth round,
                // where retryAfter takes over.
                idle(2500);
                assertEquals(View.VISIBLE, source.getVisibility());
            }
        }
        retryAfter(4000, source, winClip);
        dropRight(source, slots, shadows, rightClip);
        assertEquals(1, count());
    }

    /** Recreated after the first match (the two single screens), the game goes on from the saved count to its end. */
    void goOnAfterRecreation(boolean shadows, int rightClip, int winClip) {
        int[] slots = {R.id.imageButton1, R.id.imageButton2, R.id.imageButton3};
        dropRight(button(R.id.imageButton5), slots, shadows, rightClip);
        recreate();
        // The first match is saved before recreation, so from round 2 on the count equals the
        // round number.
        for (int round = 2; round <= 5; round++) {
            idle(2500);
            dropRight(button(R.id.imageButton5), slots, shadows, rightClip);
            assertEquals(round, count());
        }
        assertEquals(sound(winClip), lastPlayed());
    }

    /** The sound button stores the choice, swaps its icon and silences the game. */
    void soundToggle(ImageButton source, int... slots) {
        ImageButton sound = button(R.id.imageButtonSound);
        // The icon starts on, which needs the "transition_sound" preference unset or true.
        assertEquals(R.drawable.ic_sounds_on, image(sound));
        assertTrue(sound.performClick());
        // The default is true, so false here means the click stored false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("transition_sound", true));
        assertEquals(R.drawable.ic_sounds_off, image(sound));
        drop(source, slot(false, source, slots), slots);
        // played is fresh for each test, so empty means no clip at all was set since start, the
        // wrong-drop clip included.
        assertTrue(played.isEmpty());
        // Pause and resume must keep the muted state, since the stored choice is read back.
        controller.pause().resume();
        assertEquals(R.drawable.ic_sounds_off, image(sound));
        assertTrue(sound.performClick());
        // The default is false here, so true means the second click stored true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("transition_sound", false));
        assertEquals(R.drawable.ic_sounds_on, image(sound));
    }
}

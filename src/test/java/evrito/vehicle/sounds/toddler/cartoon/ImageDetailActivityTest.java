/*
 * Drives ImageDetailActivity under Robolectric through its controls: paging with wrap-around,
 * recorded or spoken names followed by the vehicle sound, favourites shared with
 * CartoonDatabaseHelper, a second language picked in CountrycodeActivity, stored toggles, shuffle,
 * slideshow and the back lock. Every MediaPlayer the activity creates is collected in players, and
 * AsyncTasks wait in tasks, so each test decides when background work runs. Vehicle names are
 * looked up by a number that starts at 1, while pager positions start at 0.
 */
package evrito.vehicle.sounds.toddler.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.robolectric.RuntimeEnvironment;

import evrito.vehicle.sounds.toddler.cartoon.common.CartoonDatabaseHelper;
import evrito.vehicle.sounds.toddler.cartoon.common.QuizItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Starts the detail screen the way the gallery (favorites_status 0) and the favourites tab (1) start it. */
@RunWith(RobolectricTestRunner.class)
public class ImageDetailActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Filled in creation order by the create listener, so index 0 is the first player the activity
     * made.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    // AsyncTasks (image loads, slideshow timer) wait here until a test runs them.
    private final List<Runnable> tasks = new ArrayList<>();

    @Before
    public void setUp() {
        // Every data source reports 1000 ms of length and no preparation delay, so players can be
        // prepared without real media.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Queues AsyncTasks instead of running them; JUnit makes a new instance per test, so both
        // lists start empty.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    }

    /**
     * extra_image is the 0-based start position; favorites_status 0 opens the whole list and 1
     * only the favourites.
     */
    private Intent intent(int position, int favorites) {
        return new Intent(context, ImageDetailActivity.class)
                .putExtra("extra_image", position).putExtra("favorites_status", favorites);
    }

    private ImageDetailActivity start(int position, int favorites) {
        // setup runs create, start and resume; the 500 ms idle then runs work the activity posted
        // with a delay of up to 500 ms.
        ImageDetailActivity activity = Robolectric.buildActivity(ImageDetailActivity.class, intent(position, favorites)).setup().get();
        idle(500);
        return activity;
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private static String text(ImageDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(ImageDetailActivity a, int id) {
        a.findViewById(id).performClick();
        idle(0);
    }

    private static boolean checked(ImageDetailActivity a, int id) {
        return ((ToggleButton) a.findViewById(id)).isChecked();
    }

    private static int icon(ImageDetailActivity a, int id) {
        // The resource id the button's drawable was loaded from, so icons are compared by id.
        return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String name(int n) {
        // Position p shows name(p + 1); for example, position 50 shows name(51).
        return context.getString(context.getResources().getIdentifier("vehicle_" + n, "string", context.getPackageName()));
    }

    private DataSource raw(String name) {
        int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        // A DataSource for the raw resource's android.resource URI, to compare with what a player
        // was given.
        return DataSource.toDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + id));
    }

    private static ImageView picture(ImageDetailActivity a) {
        ViewPager pager = a.findViewById(R.id.pager);
        // For a page the pager already shows, FragmentPagerAdapter's instantiateItem returns the
        // existing fragment, whose view holds the picture.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return page.getView().findViewById(R.id.imageView);
    }

    private static List<Integer> order(ImageDetailActivity a) {
        List<Integer> names = new ArrayList<>();
        for (QuizItem item : a.animalList) {
            names.add(item.animalName);
        }
        return names;
    }

    @Test
    public void showsTheVehicleAndWrapsAtBothEnds() {
        // Position 50 is the last vehicle, since the next button from it wraps to name(1).
        ImageDetailActivity a = start(50, 0);
        assertEquals(name(51), text(a, R.id.txt_animal_names));
        // Iterates a copy, since a task run here may queue further tasks into the list.
        for (Runnable task : new ArrayList<>(tasks)) {
            task.run();
        }
        idle(0);
        BitmapDrawable image = (BitmapDrawable) picture(a).getDrawable();
        assertEquals(R.drawable.vehicle_big_051, shadowOf(image.getBitmap()).getCreatedFromResId());

        click(a, R.id.imageButton_4);
        assertEquals(name(1), text(a, R.id.txt_animal_names));
        // Back from the first vehicle wraps to the last one, and a second back steps to position
        // 49.
        click(a, R.id.imageButton_3);
        assertEquals(name(51), text(a, R.id.txt_animal_names));
        click(a, R.id.imageButton_3);
        assertEquals(name(50), text(a, R.id.txt_animal_names));

        // A drag past the last page that settles back on it goes round to the first one.
        click(a, R.id.imageButton_4);
        ViewPager pager = a.findViewById(R.id.pager);
        pager.beginFakeDrag();
        // A negative offset pulls toward the next page; from the last page the pager settles back,
        // and the activity then goes round to position 0.
        pager.fakeDragBy(-100);
        pager.endFakeDrag();
        idle(0);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(name(1), text(a, R.id.txt_animal_names));
    }

    @Test
    public void opensAtTheFirstVehicleWithoutAStartIndex() {
        Intent noIndex = new Intent(context, ImageDetailActivity.class).putExtra("favorites_status", 0);
        ImageDetailActivity a = Robolectric.buildActivity(ImageDetailActivity.class, noIndex).setup().get();
        assertEquals(name(1), text(a, R.id.txt_animal_names));
    }

    @Test
    public void playsTheRecordedNameThenTheSoundAndReplaysOnATap() {
        // Position 0 uses vehicle_001 for the name and song001 for the sound.
        ImageDetailActivity a = start(0, 0);
        assertEquals(raw("vehicle_001"), shadowOf(players.get(0)).getDataSource());
        assertEquals(raw("song001"), shadowOf(players.get(1)).getDataSource());

        int before = players.size();
        // A tap on the picture creates a fresh player for the name, found at the first new index.
        picture(a).performClick();
        assertEquals(raw("vehicle_001"), shadowOf(players.get(before)).getDataSource());
        assertTrue(players.get(before).isPlaying());
    }

    @Test
    public void speaksTheNameWhereTheLanguageHasNoRecordingThenPlaysTheSound() {
        // With "es" stored and an "es" voice available, vehicle 2 has no recording in that
        // language, so its name goes to speech.
        prefs.edit().putString("language_settings", "es").commit();
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es"));
        // Only creates the activity, so onInit can be delivered by hand to act as the speech
        // engine starting.
        ImageDetailActivity a = Robolectric.buildActivity(ImageDetailActivity.class, intent(1, 0)).create().get();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle(500);
        assertEquals("Autobús", text(a, R.id.txt_animal_names));
        assertEquals("Autobús", tts.getLastSpokenText());
        assertTrue(players.isEmpty());

        // After 2000 ms in all, the sound for vehicle 2 has started.
        idle(1500);
        assertEquals(raw("song002"), shadowOf(players.get(0)).getDataSource());
    }

    @Test
    public void favouriteIsStoredAndSeenByTheFavouritesList() {
        ImageDetailActivity a = start(2, 0);
        // Position 2 is vehicle 3, not yet a favourite.
        assertEquals(R.drawable.ic_favorites_off_192, icon(a, R.id.imgbtn_favorite));
        click(a, R.id.imgbtn_favorite);
        assertEquals(R.drawable.ic_favorites_on_192_new, icon(a, R.id.imgbtn_favorite));
        // A separate helper reads what the click stored: one favourite, with id 3.
        List<QuizItem> favourites = new CartoonDatabaseHelper(context).getFavoriteAnimals(1);
        assertEquals(1, favourites.size());
        assertEquals(3, favourites.get(0).animalId);

        // The database keeps its rows for the rest of this test, so the favourites list now starts
        // with vehicle 3.
        ImageDetailActivity fromFavourites = start(0, 1);
        assertEquals(name(3), text(fromFavourites, R.id.txt_animal_names));
        assertEquals(R.drawable.ic_favorites_on_192_new, icon(fromFavourites, R.id.imgbtn_favorite));
        click(fromFavourites, R.id.imgbtn_favorite);
        assertTrue(new CartoonDatabaseHelper(context).getFavoriteAnimals(1).isEmpty());
    }

    @Test
    public void secondLanguageComesFromTheLanguageListAndSwitchesOff() {
        ImageDetailActivity a = start(0, 0);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.txt_animal_names2).getVisibility());
        click(a, R.id.imgbtn_second_language);
        // The button starts CountrycodeActivity for a result; the test plays the picker's part by
        // hand.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CountrycodeActivity.class.getName(), request.intent.getComponent().getClassName());

        CountrycodeActivity picker = Robolectric.buildActivity(CountrycodeActivity.class, request.intent).setup().get();
        // Row 1 answers "tr", so the second line shows Turkish names, "Araba" for vehicle 1.
        shadowOf(picker.getListView()).performItemClick(1);
        // Feeds the picker's result code and intent back to the detail screen as if the picker had
        // returned.
        shadowOf(a).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_animal_names2).getVisibility());
        assertEquals("Araba", text(a, R.id.txt_animal_names2));
        click(a, R.id.imageButton_4);
        assertEquals("Otobüs", text(a, R.id.txt_animal_names2));
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_animal_names2).getVisibility());

        click(a, R.id.imgbtn_second_language);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.txt_animal_names2).getVisibility());
        // Switching the second language off is remembered: a fresh start keeps the line hidden.
        assertEquals(View.INVISIBLE, start(0, 0).findViewById(R.id.txt_animal_names2).getVisibility());
    }

    @Test
    public void soundAndSpeechSettingsAreKeptForTheNextVisit() {
        ImageDetailActivity a = start(0, 0);
        assertTrue(checked(a, R.id.toggle_sound));
        assertTrue(checked(a, R.id.toggle_speak));
        click(a, R.id.toggle_sound);
        click(a, R.id.toggle_speak);

        int before = players.size();
        // players is never cleared, so before counts every player made so far.
        ImageDetailActivity again = start(0, 0);
        assertFalse(checked(again, R.id.toggle_sound));
        assertFalse(checked(again, R.id.toggle_speak));
        picture(again).performClick();
        // With sound and speech off, a tap on the picture creates no player.
        assertEquals(before, players.size());
    }

    @Test
    public void shuffleOffRestoresTheDatabaseOrder() {
        ImageDetailActivity a = start(0, 0);
        List<Integer> stored = order(a);
        click(a, R.id.toggle_shuffle);
        // Shuffling changes animalList's order, and the pager shows the new first item.
        assertNotEquals(stored, order(a));
        assertEquals(context.getString(a.animalList.get(0).animalName), text(a, R.id.txt_animal_names));

        click(a, R.id.toggle_shuffle);
        // Turning shuffle off restores the database order and shows vehicle 1 again.
        assertEquals(stored, order(a));
        assertEquals(name(1), text(a, R.id.txt_animal_names));
    }

    @Test
    public void shuffleOffAfterRemovingAFavouriteShowsTheRemainingOnes() {
        CartoonDatabaseHelper database = new CartoonDatabaseHelper(context);
        // Ids 2 and 3 become favourites, so the favourites list has two entries and position 1
        // holds vehicle 3.
        database.setFavoriteStatus(2, 1);
        database.setFavoriteStatus(3, 1);
        ImageDetailActivity a = start(1, 1);
        click(a, R.id.imgbtn_favorite);
        click(a, R.id.toggle_shuffle);
        // Turning shuffle off reloads from the database, which now holds a single favourite.
        click(a, R.id.toggle_shuffle);
        assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(name(2), text(a, R.id.txt_animal_names));
    }

    @Test
    public void slideshowMovesToTheNextPage() throws Exception {
        ImageDetailActivity a = start(0, 0);
        // Drops the image-load tasks, so the timer the click queues ends up last in the list.
        tasks.clear();
        click(a, R.id.toggle_slideshow);
        ProgressBar progress = a.findViewById(R.id.progressBar1);
        assertEquals(100, progress.getMax());

        // The timer counts 100 ms ticks up to the bar's maximum; start it at its last tick.
        Field counter = ImageDetailActivity.class.getDeclaredField("counter");
        counter.setAccessible(true);
        counter.set(a, progress.getMax());
        // Running the timer task at its last tick moves the pager one page on.
        tasks.get(tasks.size() - 1).run();
        idle(0);
        assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(name(2), text(a, R.id.txt_animal_names));
        assertTrue(checked(a, R.id.toggle_slideshow));
    }

    @Test
    public void lockBlocksBack() {
        ImageDetailActivity a = start(0, 0);
        // With the lock on, back is refused, and a custom toast view carries the warning text.
        click(a, R.id.toggle_lock);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(context.getString(R.string.screenlock_warning), toast.getText().toString());

        click(a, R.id.toggle_lock);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}

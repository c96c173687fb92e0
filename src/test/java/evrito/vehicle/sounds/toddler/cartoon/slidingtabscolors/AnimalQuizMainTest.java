/*
 * Robolectric tests that drive the tabbed main screen through its ViewPager pages: the vehicle
 * gallery, the sound board, favourites and the quiz, game and puzzle menus. start() records every
 * media source a MediaPlayer is given, builds the activity through its full setup and drains the
 * main looper. page() switches the pager and returns the fragment of the expected type, and
 * assertStarts clicks a button and checks which activity was launched. Each pager switch or
 * lifecycle step is followed by idle(), so that posted work has run before anything is asserted.
 */
package evrito.vehicle.sounds.toddler.cartoon.slidingtabscolors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import evrito.vehicle.sounds.toddler.cartoon.ImageDetailActivity;
import evrito.vehicle.sounds.toddler.cartoon.R;
import evrito.vehicle.sounds.toddler.cartoon.common.CartoonDatabaseHelper;
import evrito.vehicle.sounds.toddler.cartoon.game.GameThemeSelection;
import evrito.vehicle.sounds.toddler.cartoon.game.ZManagerEasy;
import evrito.vehicle.sounds.toddler.cartoon.game.ZManagerHard;
import evrito.vehicle.sounds.toddler.cartoon.game.ZManagerMedium;
import evrito.vehicle.sounds.toddler.cartoon.game.highscores.HighScores_Main;
import evrito.vehicle.sounds.toddler.cartoon.puzzle.DragDropNormalSingleActivity;
import evrito.vehicle.sounds.toddler.cartoon.puzzle.DragDropShadowMultiActivity;
import evrito.vehicle.sounds.toddler.cartoon.puzzle.DragDropShadowMultiActivityNew;
import evrito.vehicle.sounds.toddler.cartoon.puzzle.DragDropShadowSingleActivity;
import evrito.vehicle.sounds.toddler.cartoon.quiz.AnimalQuiz1_SoundToImage;
import evrito.vehicle.sounds.toddler.cartoon.quiz.AnimalQuiz2_TextToImage;
import evrito.vehicle.sounds.toddler.cartoon.quiz.AnimalQuiz3_SoundToText;
import evrito.vehicle.sounds.toddler.cartoon.quiz.AnimalQuiz4_ImageToText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AnimalQuizMainTest {
    /**
     * Filled in call order by the media info provider, so the last entry is the most recently
     * prepared sound.
     */
    private final List<DataSource> playedSources = new ArrayList<>();
    private ActivityController<AnimalQuizMain> controller;
    private AnimalQuizMain activity;

    @Before
    public void start() {
        // The provider gives every source a 1000 ms duration and no preparation delay, so players
        // prepare at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            playedSources.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        controller = Robolectric.buildActivity(AnimalQuizMain.class).setup();
        activity = controller.get();
        // Runs work that setup posted to the main looper, so the pages exist before any test reads
        // them.
        idle();
    }

    @Test
    public void galleryShowsEveryVehicleAndOpensTheTappedOne() {
        RecyclerView grid = (RecyclerView) page(0, ImageGridFragment.class).getView();
        assertEquals(51, grid.getAdapter().getItemCount());
        // Child indexes match adapter positions only because the list lays itself out from
        // position 0.
        assertEquals("Car", ((TextView) grid.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
        assertEquals("Truck", ((TextView) grid.getChildAt(2).findViewById(R.id.textView1)).getText().toString());

        grid.getChildAt(4).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A fresh database has no favourites, so the tapped fifth item opens with index 4 and
        // favourite status 0.
        assertEquals(4, detail.getIntExtra("extra_image", -1));
        assertEquals(0, detail.getIntExtra("favorites_status", -1));
    }

    @Test
    public void soundBoardPlaysTheTappedVehiclesSound() {
        GridView board = (GridView) page(1, ImageGridFragment2.class).getView().findViewById(R.id.gridView);
        int spacers = board.getNumColumns();
        // The board's first numColumns cells are skipped, so numColumns + 2 is the third vehicle
        // after them. With 3 columns that is position 5, which must play song003.
        int position = spacers + 2;
        board.performItemClick(board.getChildAt(position), position, board.getItemIdAtPosition(position));
        // Rebuilds the android.resource URI the board is expected to hand the player, so it can be
        // compared as a DataSource.
        Uri song = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.song003);
        assertEquals(DataSource.toDataSource(activity, song), playedSources.get(playedSources.size() - 1));
    }

    @Test
    public void soundBoardReleasesItsPlayerWhenTheScreenCloses() {
        List<MediaPlayer> players = new ArrayList<>();
        // Keeps every player created from here on, so the last one is the board's.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        GridView board = (GridView) page(1, ImageGridFragment2.class).getView().findViewById(R.id.gridView);
        int position = board.getNumColumns();
        board.performItemClick(board.getChildAt(position), position, board.getItemIdAtPosition(position));
        // Robolectric moves a player to END when it is released, so this checks that release ran
        // during destroy.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
    }

    @Test
    public void thumbnailLoadsStillQueuedWhenTheScreenClosesEndQuietly() {
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask jobs go into the list instead of running, so the thumbnail loads are still
        // pending when the activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<AnimalQuizMain> closing = Robolectric.buildActivity(AnimalQuizMain.class).setup();
        idle();
        closing.pause().stop().destroy();
        // Guards against an empty queue, in which case the loop below would pass without testing
        // anything.
        assertFalse(loads.isEmpty());
        for (Runnable load : loads) {
            // The test passes only if no queued load throws after its screen has gone.
            load.run();
        }
    }

    @Test
    public void favouritesListMarkedVehiclesAfterResumeAndOpenThem() {
        RecyclerView favourites = (RecyclerView) page(2, ImageGridFragment3.class).getView();
        assertEquals(0, favourites.getAdapter().getItemCount());

        // Marks item 9 as a favourite in the database. The page only sees this after the pause and
        // resume below reload it.
        new CartoonDatabaseHelper(activity).setFavoriteStatus(9, 1);
        controller.pause().resume();
        idle();
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals("Bicycle", ((TextView) favourites.getChildAt(0).findViewById(R.id.textView1)).getText().toString());

        favourites.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extra is the position within the favourites list, 0, not the gallery index 9. The
        // status is 1 because the vehicle is now a favourite.
        assertEquals(0, detail.getIntExtra("extra_image", -1));
        assertEquals(1, detail.getIntExtra("favorites_status", -1));
    }

    @Test
    public void menuButtonsStartTheirActivities() {
        View quiz = page(3, AnimalQuizFragment.class).getView();
        assertStarts(quiz, R.id.imageButton1, AnimalQuiz1_SoundToImage.class);
        assertStarts(quiz, R.id.imageButton2, AnimalQuiz2_TextToImage.class);
        assertStarts(quiz, R.id.imageButton3, AnimalQuiz3_SoundToText.class);
        assertStarts(quiz, R.id.imageButton4, AnimalQuiz4_ImageToText.class);

        View game = page(4, GameMenuFragment.class).getView();
        assertStarts(game, R.id.Main_button_easy, ZManagerEasy.class);
        assertStarts(game, R.id.Main_button_medium, ZManagerMedium.class);
        assertStarts(game, R.id.Main_button_hard, ZManagerHard.class);
        assertStarts(game, R.id.imagebutton_scoreboard, HighScores_Main.class);
        assertStarts(game, R.id.imagebutton_gameSetting, GameThemeSelection.class);

        View puzzles = page(5, ShadowGameFragment.class).getView();
        assertStarts(puzzles, R.id.imageButton1, DragDropShadowMultiActivity.class);
        assertStarts(puzzles, R.id.imageButton2, DragDropShadowSingleActivity.class);
        assertStarts(puzzles, R.id.imageButton3, DragDropNormalSingleActivity.class);
        assertStarts(puzzles, R.id.imageButton4, DragDropShadowMultiActivityNew.class);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only the start
     * caused by its own click.
     */
    private void assertStarts(View page, int buttonId, Class<?> expected) {
        page.findViewById(buttonId).performClick();
        assertEquals(expected.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Matches by type rather than by pager position, because the pager keeps neighbouring pages
     * alive as well. It throws if no fragment of that type is attached.
     */
    private <T extends Fragment> T page(int position, Class<T> type) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(position, false);
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

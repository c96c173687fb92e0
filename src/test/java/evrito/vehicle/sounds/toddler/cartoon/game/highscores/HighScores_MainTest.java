/*
 * Checks the high-score screen. HighScores_Main hosts a HighScoresPagerFragment in
 * slidingtab_content, whose ViewPager holds one ListFragment per level, with sliding tabs above it
 * and a delete button that opens a popup of levels. Scores enter through
 * ZMemoryGameResultTest.finishGame with bonus 0, so each saved total equals its score. The main
 * looper is idled after building the activity and after each tab click, so pages and lists exist
 * before rows reads them through their adapters.
 */
package evrito.vehicle.sounds.toddler.cartoon.game.highscores;

import static evrito.vehicle.sounds.toddler.cartoon.game.ZMemoryGameResultTest.finishGame;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import evrito.vehicle.sounds.toddler.cartoon.R;
import evrito.vehicle.sounds.toddler.cartoon.common.CartoonDatabaseHelper;
import evrito.vehicle.sounds.toddler.cartoon.common.MusicManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class HighScores_MainTest {

    @After
    public void release() {
        MusicManager.releaseAll();
    }

    /** The rows a score page shows, each as its four cells joined by "|". */
    private static List<String> rows(HighScoresPagerFragment pager, int page) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives the pages
        // it adds, so a page is found by its position.
        ListFragment list = (ListFragment) pager.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
        ListAdapter adapter = list.getListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row. Trimmed cell texts are
            // joined by "|", so the header, whose first cell is empty, reads "|Score|Time|Tries".
            ViewGroup row = (ViewGroup) adapter.getView(i, null, list.getListView());
            StringBuilder cells = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) {
                cells.append(c == 0 ? "" : "|").append(((TextView) row.getChildAt(c)).getText().toString().trim());
            }
            rows.add(cells.toString());
        }
        return rows;
    }

    @Test
    public void listsEachLevelBestFirstInItsTabAndDeletesOneLevel() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        finishGame(1, 500, 0, "00:40", 9);
        finishGame(1, 750, 0, "00:20", 6);
        finishGame(2, 1800, 0, "01:10", 12);

        HighScores_Main activity = Robolectric.buildActivity(HighScores_Main.class,
                new Intent(RuntimeEnvironment.getApplication(), HighScores_Main.class)).setup().get();
        // Runs the posted fragment work so the pager and its pages exist before they are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        HighScoresPagerFragment pager = (HighScoresPagerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.slidingtab_content);
        // The easy page shows the header, then ranked rows with the best first: 750 comes before
        // 500, although 500 was saved first.
        assertEquals(Arrays.asList("|Score|Time|Tries", "1)|750|00:20|6", "2)|500|00:40|9"), rows(pager, 0));

        // The sliding tab strip's first child holds the tab views, and child 1 is the Medium tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals("Medium", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.pager.getCurrentItem());
        assertEquals(Arrays.asList("|Score|Time|Tries", "1)|1800|01:10|12"), rows(pager, 1));

        tabs.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View delete = activity.findViewById(R.id.highscore_delete);
        delete.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow's listener is called directly with the delete_easy item, as a tap on it would
        // be. Only the easy rows go; the medium row (level 2, category 1) stays in the table.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delete_easy));
        assertEquals(Arrays.asList("|Score|Time|Tries"), rows(pager, 0));
        CartoonDatabaseHelper db = new CartoonDatabaseHelper(activity);
        db.openReadableDatabase();
        assertEquals(1, db.queryScores(2, 1).getCount());
        db.close();
    }

    @Test
    public void deletesALevelAfterTheScreenIsRecreated() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        finishGame(1, 500, 0, "00:40", 9);
        ActivityController<HighScores_Main> controller = Robolectric.buildActivity(HighScores_Main.class,
                new Intent(RuntimeEnvironment.getApplication(), HighScores_Main.class)).setup().recreate();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.highscore_delete).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delete_easy));
        HighScoresPagerFragment pager = (HighScoresPagerFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.slidingtab_content);
        assertEquals(Arrays.asList("|Score|Time|Tries"), rows(pager, 0));
    }
}

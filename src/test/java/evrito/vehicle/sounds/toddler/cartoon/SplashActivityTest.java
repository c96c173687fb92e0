/*
 * Launches SplashActivity with a launcher intent and checks that it finishes and starts
 * AnimalQuizMain. It then builds that activity from the captured intent and reads the titles off
 * the tab row, expecting the six pages' English titles in order.
 */
package evrito.vehicle.sounds.toddler.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import evrito.vehicle.sounds.toddler.cartoon.slidingtabscolors.AnimalQuizMain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app the way the launcher does; the README's start command runs this test. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherOpensTheMainScreenWithSixTabs() {
        // Any activity the splash starts during setup is only recorded, and getNextStartedActivity
        // returns it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        assertEquals(AnimalQuizMain.class.getName(), next.getComponent().getClassName());

        AnimalQuizMain main = Robolectric.buildActivity(AnimalQuizMain.class, next).setup().get();
        // Runs anything posted during setup before the tabs are read.
        shadowOf(Looper.getMainLooper()).idle();
        // SlidingTabLayout's single child is the tab strip, and each child of the strip is one
        // title TextView.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        // Prints the titles, so a run from the command line shows them.
        System.out.println("AnimalQuizMain is up with its tabs: " + titles);
        assertEquals(Arrays.asList("Vehicles", "Sounds", "Favourites", "Quiz", "Memory game", "Puzzles"), titles);
    }

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }
}

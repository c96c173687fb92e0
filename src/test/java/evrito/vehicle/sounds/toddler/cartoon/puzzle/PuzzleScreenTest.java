/*
 * Layout and artwork checks on the puzzle boards. For three boards, every visible slot must sit
 * inside the window, and its drawable, mapped through the image matrix, must fit the slot's padded
 * area. Taps sent through the decor view at the middle of Sound and Home must reach those buttons.
 * The second test reads each shadow PNG with ImageIO and compares the opaque masks of every pair
 * by overlap over union.
 */
package evrito.vehicle.sounds.toddler.cartoon.puzzle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evrito.vehicle.sounds.toddler.cartoon.R;
import evrito.vehicle.sounds.toddler.cartoon.common.VehicleImageIds;

/** What the child sees of the puzzle boards on the smallest screen (320x470dp), and the shadows to match. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleScreenTest extends PuzzleGame {
    /**
     * Boards differ in which of these slots they have or show, hence the null and visibility check
     * below.
     */
    private static final int[] SLOTS = {R.id.imageButton1, R.id.imageButton2, R.id.imageButton3,
            R.id.imageButton4, R.id.imageButton5, R.id.imageButton6};

    /** Each board layout: the slots lie inside the screen and show their pictures whole; Sound and Home take taps. */
    @Test
    public void theBoardLeavesHomeAndSoundFreeAndShowsEachPictureWhole() {
        List<Class<? extends Activity>> boards = Arrays.asList(DragDropNormalSingleActivity.class,
                DragDropShadowMultiActivity.class, DragDropShadowMultiActivityNew.class);
        for (Class<? extends Activity> board : boards) {
            // Preferences are cleared so sound starts on and the tap below is seen by its stored
            // false.
            PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
            start(board);
            View window = activity.getWindow().getDecorView();
            Rect screen = new Rect(0, 0, window.getWidth(), window.getHeight());
            for (int id : SLOTS) {
                ImageButton slot = button(id);
                if (slot != null && slot.getVisibility() == View.VISIBLE) {
                    assertTrue(board.getSimpleName(), screen.contains(onScreen(slot)));
                    // Drawable bounds mapped by the image matrix give the picture within the
                    // content area, which is the view size less padding; for example, 100 px wide
                    // with 8 px padding each side leaves 84.
                    RectF picture = new RectF(slot.getDrawable().getBounds());
                    slot.getImageMatrix().mapRect(picture);
                    assertTrue(board.getSimpleName(), new RectF(0, 0, slot.getWidth() - slot.getPaddingLeft()
                            - slot.getPaddingRight(), slot.getHeight() - slot.getPaddingTop() - slot.getPaddingBottom())
                            .contains(picture));
                }
            }
            tapMiddleOf(button(R.id.imageButtonSound));
            // A false value shows the tap reached the Sound button rather than a slot over it.
            assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("transition_sound", true));
            tapMiddleOf(button(R.id.imageButtonHome));
            // The Home tap finishing the screen shows that Home also takes taps.
            assertTrue(activity.isFinishing());
        }
    }

    /** A shadow that looks like another's makes a right-looking drop wrong: no two overlap 95 % or more. */
    @Test
    public void noTwoShadowsLookAlike() throws Exception {
        boolean[][] shapes = new boolean[VehicleImageIds.shadowImages.length][];
        for (int i = 0; i < shapes.length; i++) {
            try (InputStream png = context.getResources().openRawResource(VehicleImageIds.shadowImages[i])) {
                BufferedImage image = ImageIO.read(png);
                shapes[i] = new boolean[image.getWidth() * image.getHeight()];
                for (int p = 0; p < shapes[i].length; p++) {
                    // Pixel p sits at x = p % width and y = p / width, so p = 250 in a 100-wide
                    // image is (50,2); alpha is the top byte, and over 127 counts as shape.
                    shapes[i][p] = (image.getRGB(p % image.getWidth(), p / image.getWidth()) >>> 24) > 127;
                }
            }
            // Each shadow is compared with earlier ones only, so every pair is checked once; the
            // loop indexes shapes[j] by shapes[i]'s length, so the images must share a size.
            for (int j = 0; j < i; j++) {
                int both = 0;
                int either = 0;
                for (int p = 0; p < shapes[i].length; p++) {
                    both += shapes[i][p] && shapes[j][p] ? 1 : 0;
                    either += shapes[i][p] || shapes[j][p] ? 1 : 0;
                }
                // With 1000 pixels in either and 950 in both, 950 < 950 fails, so a 95 % overlap
                // is rejected; the numbers in the message count from 1.
                assertTrue("shadows " + (j + 1) + " and " + (i + 1), both < 0.95 * either);
            }
        }
    }

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        // The top-left corner in window coordinates, matching the decor view's frame used for the
        // screen rectangle.
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** A finger down and up at the middle of the view, through the whole window as the screen gets it. */
    private void tapMiddleOf(View view) {
        Rect bounds = onScreen(view);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Sending the events through the decor view lets hit testing choose the receiver, so
            // an overlapping view would take the tap.
            activity.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(now, now, action, bounds.exactCenterX(), bounds.exactCenterY(), 0));
        }
        // The click is posted on ACTION_UP, so the looper is idled to run it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Gives the memory-game tests a player's view of a running board. The constructor starts the game
 * activity and gathers every Button under TableRow03 into cards, in layout order. tapPair plays
 * one turn and waits for the verdict, and playToTheEnd uses it to clear the whole board while
 * counting misses. text reads a label on the main thread. close must be called when a test ends so
 * the activity is paused, stopped and destroyed. Only tapPair's waiting happens off the main
 * thread.
 */
package evrito.vehicle.sounds.toddler.cartoon.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import evrito.vehicle.sounds.toddler.cartoon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives a memory game the way a player does, for tests in LooperMode INSTRUMENTATION_TEST: every
 * step runs on the main thread through runOnMainSync, since the game's clock never lets it idle.
 */
final class MemoryBoard {
    /**
     * Shared with the tests, which use it to release music on the main thread too.
     */
    static final Instrumentation INSTRUMENTATION = InstrumentationRegistry.getInstrumentation();

    final ActivityController<? extends Activity> controller;
    final Activity game;
    final List<Button> cards = new ArrayList<>();
    /**
     * Raised by playToTheEnd once for each first-pass pair whose faces differ. The tests derive
     * the expected tries and score from it.
     */
    int misses;

    /** Starts the game by the intent the game menu sends, and collects the board's cards. */
    MemoryBoard(Class<? extends Activity> gameClass) {
        // runOnMainSync takes a Runnable, so the controller comes back through an array slot and
        // is cast from Object below.
        Object[] started = new Object[1];
        INSTRUMENTATION.runOnMainSync(() -> started[0] = Robolectric.buildActivity(gameClass,
                new Intent(RuntimeEnvironment.getApplication(), gameClass)).setup());
        controller = (ActivityController<? extends Activity>) started[0];
        game = controller.get();
        INSTRUMENTATION.runOnMainSync(() -> collect(game.findViewById(R.id.TableRow03)));
    }

    /**
     * A depth-first walk, so cards keep layout order and any Button nested under the row counts as
     * a card, at any depth.
     */
    private void collect(View view) {
        if (view instanceof Button) {
            cards.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i));
        }
    }

    String text(int id) {
        String[] text = new String[1];
        INSTRUMENTATION.runOnMainSync(() -> text[0] = ((TextView) game.findViewById(id)).getText().toString());
        return text[0];
    }

    /** Taps two cards and waits until the game has judged them; returns the two faces shown. */
    Drawable[] tapPair(Button first, Button second) throws InterruptedException {
        // Each face is read right after its own click, while the card still shows it and before
        // the game can turn it back.
        Drawable[] faces = new Drawable[2];
        INSTRUMENTATION.runOnMainSync(() -> {
            first.performClick();
            faces[0] = first.getBackground();
            second.performClick();
            faces[1] = second.getBackground();
        });
        boolean[] judged = new boolean[1];
        // Polls up to 500 times, 10 ms apart, for about five seconds in all. The sleep is off the
        // main thread, so the game's delayed judging can run meanwhile. The pair counts as judged
        // once the first card no longer shows the face it showed, or has been hidden.
        for (int wait = 0; wait < 500 && !judged[0]; wait++) {
            Thread.sleep(10);
            INSTRUMENTATION.runOnMainSync(() -> judged[0] = first.getBackground() != faces[0]
                    || first.getVisibility() == View.INVISIBLE);
        }
        assertTrue("the pair was judged", judged[0]);
        return faces;
    }

    /**
     * Turns the cards up two by two, then taps the pairs it has seen. All cards must start with
     * the level's back, each face must be on exactly two cards, a match hides both and a miss
     * gives both the level's wrong back.
     */
    void playToTheEnd(int back, int wrongBack) throws InterruptedException {
        // Drawables are compared by constant state, because each getDrawable call may return a new
        // instance of the same resource.
        Drawable wrong = ContextCompat.getDrawable(RuntimeEnvironment.getApplication(), wrongBack);
        for (Button card : cards) {
            assertSame(ContextCompat.getDrawable(card.getContext(), back).getConstantState(),
                    card.getBackground().getConstantState());
        }
        Map<Drawable, List<Button>> seen = new HashMap<>();
        // The first pass pairs neighbours 0–1, 2–3 and so on, so the card count must be even; 12
        // cards give six taps of two.
        for (int i = 0; i < cards.size(); i += 2) {
            Button first = cards.get(i), second = cards.get(i + 1);
            Drawable[] faces = tapPair(first, second);
            // Faces are keyed by Drawable identity. Cards showing the same picture must therefore
            // share one Drawable object, which is also what faces[0] == faces[1] relies on.
            seen.computeIfAbsent(faces[0], face -> new ArrayList<>()).add(first);
            seen.computeIfAbsent(faces[1], face -> new ArrayList<>()).add(second);
            if (faces[0] == faces[1]) {
                assertEquals(View.INVISIBLE, second.getVisibility());
            } else {
                misses++;
                assertSame(wrong.getConstantState(), first.getBackground().getConstantState());
                // After a miss, both cards carry the very same wrong-back drawable object and stay
                // visible.
                assertSame(first.getBackground(), second.getBackground());
                assertEquals(View.VISIBLE, second.getVisibility());
            }
        }
        // Every card was seen once, so cards/2 distinct faces, each found on two cards, means
        // every face sits on exactly two cards.
        assertEquals(cards.size() / 2, seen.size());
        for (List<Button> pair : seen.values()) {
            assertEquals(2, pair.size());
            // A pair already matched in the first pass is hidden and skipped. Pairs missed in the
            // first pass are tapped again and must now match, so this pass adds no misses.
            if (pair.get(0).getVisibility() == View.VISIBLE) {
                Drawable[] faces = tapPair(pair.get(0), pair.get(1));
                assertSame(faces[0], faces[1]);
                assertEquals(View.INVISIBLE, pair.get(1).getVisibility());
            }
        }
    }

    void close() {
        // Walks the lifecycle in order on the main thread, so the game's end-of-life code runs
        // before the next test.
        INSTRUMENTATION.runOnMainSync(() -> controller.pause().stop().destroy());
    }
}

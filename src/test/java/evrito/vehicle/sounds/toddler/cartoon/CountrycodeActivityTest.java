/*
 * Stores "fr" as the second language, opens CountrycodeActivity and checks its list: ten rows, the
 * fourth marked and the second labelled "Türkçe". A tap on that row must finish the activity with
 * RESULT_OK and "tr" under "countrycode".
 */
package evrito.vehicle.sounds.toddler.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CountrycodeActivityTest {

    @Test
    public void marksTheStoredLanguageAndReturnsTheTappedOne() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the activity sees the value when it is created.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.custom_second_language_key), "fr").commit();

        CountrycodeActivity activity = Robolectric.buildActivity(CountrycodeActivity.class).setup().get();
        ListView list = activity.getListView();
        // Builds the ListView's rows so that getChildAt finds them in the test.
        shadowOf(list).populateItems();
        assertEquals(10, list.getChildCount());
        // Row 3 is expected to be the one marked for "fr"; row 0 must stay unmarked.
        assertTrue(((RadioButton) list.getChildAt(3).findViewById(R.id.languageRadio)).isChecked());
        assertFalse(((RadioButton) list.getChildAt(0).findViewById(R.id.languageRadio)).isChecked());
        assertEquals("Türkçe", ((TextView) list.getChildAt(1).findViewById(R.id.languageName)).getText().toString());

        // Row 1 is the Türkçe row checked above, hence "tr" in the result.
        shadowOf(list).performItemClick(1);

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("tr", shadow.getResultIntent().getStringExtra("countrycode"));
    }
}

/*
 * Checks that LocaleWrapper.wrap gives a context whose resources follow the language stored in the
 * default shared preferences under custom_language_key. With nothing stored and the device set to
 * English, the English vehicle name comes back. Once "de" is stored, both the configuration's
 * first locale and the string change to German.
 */
package evrito.vehicle.sounds.toddler.cartoon.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import evrito.vehicle.sounds.toddler.cartoon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LocaleWrapperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "en")
    public void followsTheStoredContentLanguage() {
        assertEquals("Car", LocaleWrapper.wrap(context).getString(R.string.vehicle_1));

        // commit writes synchronously, so the stored language is in place when wrap runs on the
        // next line.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.custom_language_key), "de").commit();
        Context wrapped = LocaleWrapper.wrap(context);
        assertEquals("de", wrapped.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Auto", wrapped.getString(R.string.vehicle_1));
    }
}

/*
 * Builds a context whose configuration carries the language stored in default shared preferences,
 * for activities to use from attachBaseContext; with no stored value, the default locale's
 * language is used.
 */
package evrito.vehicle.sounds.toddler.cartoon.common;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Sets an activity's context to the content language stored under "language_settings"
 * (R.string.custom_language_key); with none stored, the device's language.
 */
public final class LocaleWrapper {
    private LocaleWrapper() {
    }

    public static Context wrap(Context base) {
        String language = PreferenceManager.getDefaultSharedPreferences(base)
                .getString("language_settings", Locale.getDefault().getLanguage());
        // Changes a copy, so the base context's configuration keeps its locale and only the new
        // context sees the change.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return base.createConfigurationContext(configuration);
    }
}

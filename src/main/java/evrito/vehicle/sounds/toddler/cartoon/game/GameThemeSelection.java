/*
 * Lists the four delay choices as radio buttons, checks the stored one and writes a new choice
 * back at once; the context is wrapped in the stored content language, and the up arrow acts as
 * back.
 */
package evrito.vehicle.sounds.toddler.cartoon.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import evrito.vehicle.sounds.toddler.cartoon.R;
import evrito.vehicle.sounds.toddler.cartoon.common.LocaleWrapper;

/**
 * Game settings: the card-turn delay, the milliseconds two face-up cards stay shown before they
 * are judged. It is stored as an int under "turncard_settings", which the three games read with
 * a default of 800.
 */
public class GameThemeSelection extends AppCompatActivity {

    /**
     * Delays in milliseconds; each one also serves as its button's view id.
     */
    private static final int[] TURN_DELAYS = {400, 800, 1200, 2000};

    private SharedPreferences prefs;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_theme_selection);
        setTitle(R.string.game_turncard_title);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Each choice's view id is its delay in milliseconds, so the checked id is the value to store.
        RadioGroup delays = findViewById(R.id.turncard_delays);
        // The buttons are built in code; labels show seconds, so 1200 is passed as 1.2 to the
        // game_turncard_delay format.
        for (int delay : TURN_DELAYS) {
            RadioButton button = new RadioButton(this);
            button.setId(delay);
            button.setText(getString(R.string.game_turncard_delay, delay / 1000f));
            delays.addView(button);
        }
        // check runs before the listener is set, so showing the stored value writes nothing back.
        delays.check(prefs.getInt("turncard_settings", 800));
        delays.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // apply writes in the background and returns at once.
                prefs.edit().putInt("turncard_settings", checkedId).apply();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Treats the action bar's up arrow like the back key, returning to the previous
            // screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

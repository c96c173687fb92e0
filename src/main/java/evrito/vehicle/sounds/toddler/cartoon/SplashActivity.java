/*
 * Opens the main quiz screen right away and finishes itself, so it does not stay on the back
 * stack. Its base context is first passed through LocaleWrapper.wrap.
 */
package evrito.vehicle.sounds.toddler.cartoon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import evrito.vehicle.sounds.toddler.cartoon.common.LocaleWrapper;
import evrito.vehicle.sounds.toddler.cartoon.slidingtabscolors.AnimalQuizMain;

public class SplashActivity extends android.support.v7.app.AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = new Intent(this, AnimalQuizMain.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }
}

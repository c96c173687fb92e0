/*
 * Records the display width, then fills a ViewPager with six fragments from TabPagerAdapter and
 * binds the SlidingTabLayout to it, which builds one title per page. The titles come from the
 * language-wrapped context, so they appear in the stored content language.
 */
package evrito.vehicle.sounds.toddler.cartoon.slidingtabscolors;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import evrito.vehicle.sounds.toddler.cartoon.R;
import evrito.vehicle.sounds.toddler.cartoon.common.LocaleWrapper;
import evrito.vehicle.sounds.toddler.cartoon.common.view.SlidingTabLayout;

/**
 * The main screen: six tabs (vehicles, sounds, favourites, quizzes, memory game, puzzles).
 */
public class AnimalQuizMain extends AppCompatActivity {
    /** The display width in pixels; AnimalQuizFragment sizes its picture and buttons from it. */
    public static int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Set before setContentView and the adapter, so fragments created afterwards see the
        // current width; it is rewritten on every onCreate, including after rotation.
        screenWidth = metrics.widthPixels;

        setContentView(R.layout.slidingtab_fragment_pager);
        ViewPager pager = findViewById(R.id.viewpager);
        // The adapter must be set before setViewPager, which reads its page count and titles.
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        ((SlidingTabLayout) findViewById(R.id.sliding_tabs)).setViewPager(pager);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Applies the stored content language before any resource is read.
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    private final class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * The order matches getItem's switch, and the array's length sets the page count.
         */
        private final int[] titles = {R.string.tab_vehicles, R.string.tab_sounds, R.string.tab_favorites,
                R.string.tab_quiz, R.string.tab_memory_game, R.string.tab_puzzles};

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 4 map one to one; default serves position 5, the last of the six.
            switch (position) {
                case 0:
                    return new ImageGridFragment();
                case 1:
                    return new ImageGridFragment2();
                case 2:
                    return new ImageGridFragment3();
                case 3:
                    return new AnimalQuizFragment();
                case 4:
                    return new GameMenuFragment();
                default:
                    return new ShadowGameFragment();
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // getString uses the activity's language-wrapped resources.
            return getString(titles[position]);
        }
    }
}

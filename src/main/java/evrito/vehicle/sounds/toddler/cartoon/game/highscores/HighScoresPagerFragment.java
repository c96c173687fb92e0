package evrito.vehicle.sounds.toddler.cartoon.game.highscores;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import evrito.vehicle.sounds.toddler.cartoon.R;
import evrito.vehicle.sounds.toddler.cartoon.common.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The Fragment which hosts both the {@link ViewPager} and
 * {@link SlidingTabLayout}.
 */
public final class HighScoresPagerFragment extends Fragment {

	/**
	 * Pager adapter that supplies the easy, medium and hard score pages.
	 */
	final class TabPagerAdapter extends FragmentPagerAdapter {

		TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Fragment getItem(int i) {
			Fragment fragment = null;

			// Page order is 0 easy, 1 medium, 2 hard. It must match the tabs list and the page
			// indexes checked by HighScores_Main's delete handler. Any other index returns null.
			if (i == 0) {
				fragment = new EasyScoresFragment();
			}

			if (i == 1) {
				fragment = new MediumScoresFragment();
			}

			if (i == 2) {
				fragment = new HardScoresFragment();
			}

			return fragment;
		}

		@Override
		public final CharSequence getPageTitle(int i) {
			// Titles come from tabs, which is filled in onCreate(Bundle), so that must run before titles
			// are requested.
			return tabs.get(i).title;
		}

		@Override
		public final int getCount() {
			// Fixed at 3, this must equal both the number of pages built in getItem(int) and the entries
			// in tabs.
			return 3;
		}

	}

	/**
	 * Inner class to hold the information used during the instantiation of the
	 * ViewPager's pages.
	 */
	static final class TabInfo {
		final CharSequence title;
		final int indicatorColor;
		final int dividerColor;

		TabInfo(CharSequence title, int indicatorColor, int dividerColor) {
			this.title = title;
			this.indicatorColor = indicatorColor;
			this.dividerColor = dividerColor;
		}
	}

	/**
	 * Indexed by page position. Each call of onCreate(Bundle) appends three entries.
	 */
	private final List<TabInfo> tabs = new ArrayList<>();
	/**
	 * Public so HighScores_Main can read the current page. It stays null until onViewCreated(View, Bundle)
	 * runs.
	 */
	public ViewPager pager;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.slidingtab_fragment_pager,
				container, false);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tabs.add(new TabInfo(getResources().getString(R.string.Easy),
				Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF")));
		tabs.add(new TabInfo(getResources().getString(R.string.Medium),
				Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF")));
		tabs.add(new TabInfo(getResources().getString(R.string.Hard),
				Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF")));
		
		
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		// BEGIN_INCLUDE (setup_viewpager)
		// Get the ViewPager and set it's PagerAdapter so that it can display
		// items
		pager = view.findViewById(R.id.viewpager);
		pager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
		// END_INCLUDE (setup_viewpager)

		// BEGIN_INCLUDE (setup_slidingtablayout)
		// Give the SlidingTabLayout the ViewPager.
		SlidingTabLayout slidingTabLayout = view
				.findViewById(R.id.sliding_tabs);
		slidingTabLayout.setDistributeEvenly(true);
		slidingTabLayout.setViewPager(pager);

		// Tab Colorizer (Optional)
		slidingTabLayout
				.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
					@Override
					public final int getIndicatorColor(int position) {
						// Looked up by page position, so tabs needs an entry for every page. All
						// three entries use white for both colours.
						return tabs.get(position).indicatorColor;
					}

					@Override
					public final int getDividerColor(int position) {
						return tabs.get(position).dividerColor;
					}
				});
		// END_INCLUDE (setup_slidingtablayout)
	}

}

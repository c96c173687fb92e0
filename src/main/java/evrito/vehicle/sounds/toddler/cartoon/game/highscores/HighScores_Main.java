/*
 * Hosts the high-score pager for one category and a banner ad. onCreate stores the category from
 * the launching intent in the static categoryId, which the score fragments read when they create
 * their views. It then adds HighScoresPagerFragment, or finds it again after recreation. The
 * action-bar delete item opens a popup with one entry per level. A chosen entry deletes that
 * level's scores for the category and, if the visible page shows that level, calls that page's
 * onResume so it queries again and redraws.
 */
package evrito.vehicle.sounds.toddler.cartoon.game.highscores;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import evrito.vehicle.sounds.toddler.cartoon.R;
import evrito.vehicle.sounds.toddler.cartoon.common.CartoonDatabaseHelper;
import evrito.vehicle.sounds.toddler.cartoon.common.LocaleWrapper;
import evrito.vehicle.sounds.toddler.cartoon.common.NetworkChecker;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class HighScores_Main extends android.support.v7.app.AppCompatActivity {
	
	/**
	 * Static so the score fragments can read it without a reference to this activity. The restored
	 * branch of onCreate relies on it still holding the earlier value.
	 */
	public static int 				categoryId;
	CartoonDatabaseHelper 			database;
	/**
	 * Assigned in both branches of onCreate. The popup listener reads it and its pager field, so
	 * both must be set before a delete is chosen.
	 */
	HighScoresPagerFragment         pagerFragment;

    
    @Override
    protected void attachBaseContext(Context base) {
        // Overriding attachBaseContext means the wrapping is in place before onCreate, so every
        // resource this activity loads goes through the wrapped context.
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slidingtab_fragment);
        
     // Set up the action bar.
        if (getSupportActionBar() != null) {
        	getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);
        	getSupportActionBar()
                .setElevation(0.0f);
        }
        
        // Initializes the Mobile Ads SDK with the app id before any banner request below.
        MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));
        
        // Only a first creation reads the extras and adds the pager fragment. On recreation,
        // categoryId keeps whatever value the class already holds, and the restored pager
        // fragment is looked up again.
        if (savedInstanceState == null) {
        	Bundle extras = getIntent().getExtras();
        	if(extras == null) {
        		// With no extras the category defaults to 1. If extras exist but lack
        		// "CategoryID", Bundle.getInt returns 0.
        		categoryId = 1;
        	} else {
        		categoryId = extras.getInt("CategoryID");
        	}
        	
        	// replace puts the pager into slidingtab_content. On recreation the fragment manager
        	// restores it there, which is where the else branch looks it up.
        	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            pagerFragment = new HighScoresPagerFragment();
            ft.replace(R.id.slidingtab_content, pagerFragment);
            ft.commit();
        } else {
            pagerFragment = (HighScoresPagerFragment) getSupportFragmentManager().findFragmentById(R.id.slidingtab_content);
        }
        
        
        //AD BANNER
		final NetworkChecker nc = new NetworkChecker(HighScores_Main.this.getApplicationContext());
    	final Boolean isNetAvail = nc.isNetworkAvailable();
    	
    	// The banner is made visible and loaded only when NetworkChecker reports a network.
    	// Otherwise it stays as the layout defines it.
    	if(isNetAvail) {
            AdView adView = this.findViewById(R.id.adView);
            adView.setVisibility(View.VISIBLE);
            AdRequest request = new AdRequest.Builder().build();
            adView.loadAd(request);
    	}
        
	  
    } //ENDOF: onCreate...
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.highscores_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		switch (id) {
		case R.id.highscore_delete:

			// A new helper is created for each click on the delete item. The popup listener opens
			// it writable and closes it after the delete.
			database = new CartoonDatabaseHelper(this);
			// The popup is anchored to the action-bar view of the delete item.
			View button1 = findViewById(R.id.highscore_delete);
			final PopupMenu popupMenu = new PopupMenu(this, button1);
			
			// Inflating the popup menu
			popupMenu.getMenuInflater().inflate(R.menu.highscores_sub, popupMenu.getMenu());

			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public final boolean onMenuItemClick(MenuItem item) {
					database.openWritableDatabase();
					Fragment currentFrag;
					
					switch (item.getItemId()) {

						case R.id.delete_easy:
							// Level 1 matches the level that EasyScoresFragment queries.
							database.deleteScore(1, categoryId);
							database.close();
							// The tag has the form FragmentPagerAdapter uses for the pages it
							// adds, ending in the current page index, so this finds the page now
							// on screen.
							currentFrag = pagerFragment.getChildFragmentManager().findFragmentByTag("android:switcher:2131362101:"+pagerFragment.pager.getCurrentItem());
							// The shown page is refreshed only when it is the easy page. If
							// another page is showing, nothing is refreshed here.
							if (currentFrag != null && pagerFragment.pager.getCurrentItem()==0) {
								currentFrag.onResume();
								}
							return true;
						case R.id.delete_medium:
							// Level 2 matches MediumScoresFragment's query, and the refresh below
							// applies only when page 1 is showing.
							database.deleteScore(2, categoryId);
							database.close();
							currentFrag = pagerFragment.getChildFragmentManager().findFragmentByTag("android:switcher:2131362101:"+pagerFragment.pager.getCurrentItem());
							if (currentFrag != null && pagerFragment.pager.getCurrentItem()==1) {
								currentFrag.onResume();
								}
							return true;
						case R.id.delete_hard:
							// Level 3 matches HardScoresFragment's query, and the refresh below
							// applies only when page 2 is showing.
							database.deleteScore(3, categoryId);
							database.close();
							currentFrag = pagerFragment.getChildFragmentManager().findFragmentByTag("android:switcher:2131362101:"+pagerFragment.pager.getCurrentItem());
							if (currentFrag != null && pagerFragment.pager.getCurrentItem()==2) {
								currentFrag.onResume();
								}
							return true;
						default:
							// Returning false leaves any other popup item unhandled.
							return false;
					
				
					}}});
			
			//displaying the popup
			popupMenu.show();
			return true;
		case android.R.id.home:
			// The Up arrow behaves like Back, returning to the previous screen rather than
			// starting a parent activity.
			this.onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	


}

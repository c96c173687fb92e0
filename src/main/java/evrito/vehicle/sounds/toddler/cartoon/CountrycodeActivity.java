/*
 * Shows a single-choice list of languages, each with its label, flag and a mark on the one saved
 * in default preferences, and returns the tapped language's code to the calling activity. Items
 * are built from three parallel resource arrays. A tap sends the code back under the "countrycode"
 * extra with RESULT_OK and closes the screen.
 */
package evrito.vehicle.sounds.toddler.cartoon;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountrycodeActivity extends ListActivity {
	private TypedArray flags;
	private String selectedCode;
	private List<LanguageItem> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// With nothing saved, the default is the device language code, so the entry matching it,
		// if any, is the one marked.
		selectedCode = prefs.getString(getResources().getString(R.string.custom_second_language_key), Locale.getDefault().getLanguage());

    items = new ArrayList<LanguageItem>();
		String[] labels = getResources().getStringArray(R.array.languages);
		String[] languages = getResources().getStringArray(R.array.languagesValues);
		flags = getResources().obtainTypedArray(R.array.country_flags);
		// Entries are paired by index, so the labels and flags arrays must have at least as many
		// elements as the language values.
		for (int i = 0; i < languages.length; i++) {
      boolean selected = selectedCode.equals(languages[i]);
			items.add(new LanguageItem(labels[i], languages[i], flags.getDrawable(i), selected));
		}
		// The drawables were taken out before recycling, so the flags field must not be read after
		// this.
		flags.recycle();

    setListAdapter(new LanguageAdapter(this, items));

    getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LanguageItem item = items.get(position);

        Intent result = new Intent();
        result.putExtra("countrycode", item.code);
        setResult(Activity.RESULT_OK, result);

        finish();
      }
    });
	}
}

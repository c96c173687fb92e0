/*
 * Adapts language items to rows that show the name, the flag and a radio button checked for the
 * saved language. The spinner's own view and its drop-down share one row builder. That builder
 * reuses a recycled row and its cached child views whenever one is passed in.
 */
package evrito.vehicle.sounds.toddler.cartoon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

final class LanguageAdapter extends ArrayAdapter<LanguageItem> {
  private final Context context;

  LanguageAdapter(Context context, List<LanguageItem> items) {
    super(context, R.layout.spinner_layout, items);
    this.context = context;
  }

  @Override
  public final View getDropDownView(int position, View convertView, ViewGroup parent) {
    return getItemView(position, convertView);
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    return getItemView(position, convertView);
  }

  /**
   * A new row is inflated with no parent and gets a holder whose three child views are stored as
   * the row's tag. A recycled row's holder is read back from that tag, so every row passed in must
   * have come from here.
   */
  private View getItemView(int position, View view) {
    LanguageItem item = getItem(position);

    ViewHolder holder;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (view == null) {
      view = inflater.inflate(R.layout.spinner_layout, null);
      holder = new ViewHolder();
      holder.nameView = view.findViewById(R.id.languageName);
      holder.flagView = view.findViewById(R.id.languageImage);
      holder.radioView = view.findViewById(R.id.languageRadio);

      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    // With a null item the row is returned untouched, so a recycled row would keep its earlier
    // content.
    if (item != null) {
      holder.nameView.setText(item.name);
      holder.flagView.setImageDrawable(item.flag);
      holder.radioView.setChecked(item.selected);
    }

    return view;
  }

  private final class ViewHolder {
    TextView nameView;
    ImageView flagView;
    RadioButton radioView;
  }
}

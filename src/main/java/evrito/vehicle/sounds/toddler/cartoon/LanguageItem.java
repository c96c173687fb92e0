/*
 * Holds one language entry: its label, flag drawable, language code and whether it is the selected
 * one.
 */
package evrito.vehicle.sounds.toddler.cartoon;

import android.graphics.drawable.Drawable;

final class LanguageItem {
  String name;
  Drawable flag;
  String code;
  boolean selected;

  public LanguageItem(String name, String code, Drawable flag, boolean selected) {
    this.name = name;
    this.flag = flag;
    this.code = code;
    this.selected = selected;
  }
}

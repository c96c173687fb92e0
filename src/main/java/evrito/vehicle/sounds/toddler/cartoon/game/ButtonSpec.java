package evrito.vehicle.sounds.toddler.cartoon.game;

import android.widget.Button;

/**
 * Container class for a button and its row and column index
 */
final class ButtonSpec{
	/**
	 * All three fields are final, so a spec keeps its button and grid position once built.
	 */
	public final int 		column;
	public final int 		row;
	public final Button		button;
	
	public ButtonSpec(final Button button_in, final int column_in, final int row_in) {
		column	= column_in;
		row	= row_in;
		button		= button_in;
		
	}
}

package evrito.vehicle.sounds.toddler.cartoon.game;

import android.widget.Button;

/**
 * Container class for a button and its row and column index
 */
final class ButtonSpec{
	/**
	 * All three fields are final, so a spec keeps its button and grid position once built.
	 */
	public final int 		rowIndex;
	public final int 		colIndex;
	public final Button		button;
	
	public ButtonSpec(final Button button_in, final int rowIndex_in, final int colIndex_in) {
		rowIndex	= rowIndex_in;
		colIndex	= colIndex_in;
		button		= button_in;
		
	}
}

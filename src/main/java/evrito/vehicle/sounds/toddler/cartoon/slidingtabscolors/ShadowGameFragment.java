/*
 * Shows a menu of four buttons for the drag-and-drop games, and each button starts one activity
 * from the puzzle package. The fragment keeps no state. Each listener builds its intent from
 * getActivity at the time of the click.
 */
package evrito.vehicle.sounds.toddler.cartoon.slidingtabscolors;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import evrito.vehicle.sounds.toddler.cartoon.R;
import evrito.vehicle.sounds.toddler.cartoon.puzzle.DragDropNormalSingleActivity;
import evrito.vehicle.sounds.toddler.cartoon.puzzle.DragDropShadowMultiActivity;
import evrito.vehicle.sounds.toddler.cartoon.puzzle.DragDropShadowMultiActivityNew;
import evrito.vehicle.sounds.toddler.cartoon.puzzle.DragDropShadowSingleActivity;

public final class ShadowGameFragment extends Fragment
{
	// Builds the game selection view
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout must contain imageButton1 to imageButton4. If one is missing, findViewById
		// returns null and setting its listener throws.
		final View v = inflater.inflate(R.layout.activity_shadow_game, container, false);

		ImageButton imgButtonMulti = v.findViewById(R.id.imageButton1);
		imgButtonMulti.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The intent is built when the button is clicked, so the fragment must still be
				// attached to an activity at that point.
				final Intent i = new Intent(getActivity(), DragDropShadowMultiActivity.class);
				startActivity(i);
			}
		});

		ImageButton imgButtonSingle = v.findViewById(R.id.imageButton2);
		imgButtonSingle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Intent i = new Intent(getActivity(), DragDropShadowSingleActivity.class);
				startActivity(i);
			}
		});

		ImageButton imgButtonNormal = v.findViewById(R.id.imageButton3);
		imgButtonNormal.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Intent i = new Intent(getActivity(), DragDropNormalSingleActivity.class);
				startActivity(i);
			}
		});

		// The fourth button opens DragDropShadowMultiActivityNew, which is a different class from
		// the first button's target.
		ImageButton imgButtonNew = v.findViewById(R.id.imageButton4);
		imgButtonNew.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Intent i = new Intent(getActivity(), DragDropShadowMultiActivityNew.class);
				startActivity(i);
			}
		});

		return v;
	}
}

/*
 * Builds the animal quiz menu: it inflates the layout, sizes a header image and four quiz buttons
 * to the screen width in AnimalQuizMain, and makes each button start one quiz activity. Sizing
 * needs AnimalQuizMain.screenWidth to be set before the view is created.
 */
package evrito.vehicle.sounds.toddler.cartoon.slidingtabscolors;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import evrito.vehicle.sounds.toddler.cartoon.R;
import evrito.vehicle.sounds.toddler.cartoon.quiz.AnimalQuiz1_SoundToImage;
import evrito.vehicle.sounds.toddler.cartoon.quiz.AnimalQuiz2_TextToImage;
import evrito.vehicle.sounds.toddler.cartoon.quiz.AnimalQuiz3_SoundToText;
import evrito.vehicle.sounds.toddler.cartoon.quiz.AnimalQuiz4_ImageToText;

public final class AnimalQuizFragment extends Fragment
{
	private Context context;
	/**
	 * One LayoutParams object is shared by all four buttons, so the width set in onCreateView
	 * applies to each of them.
	 */
	private final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	// Builds the quiz selection view
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View v = inflater.inflate(R.layout.animalquiz_main, container, false);

		// The intents below use this context, which is read when the view is created.
		this.context = getActivity().getBaseContext();

		// The header is 60 pixels narrower than the screen and capped only above 1400. For
		// example, a width of 1500 gives 1440, which becomes 1280, while 1000 stays 940.
		int headerWidth = AnimalQuizMain.screenWidth - 60;
		ImageView headerView = v.findViewById(R.id.imageView1);

		if (headerWidth > 1400)
			headerWidth = 1280;

		headerView.getLayoutParams().width = headerWidth;
		headerView.requestLayout();

		// Each button gets half of the width left after the 60 pixel margin. For example, (1500 -
		// 60) / 2 = 720, which is above 700 and becomes 640.
		int widthButton = (AnimalQuizMain.screenWidth - 60) / 2;
		buttonParams.width = (widthButton > 700) ? 640 : widthButton;

		ImageButton imgButtonQuiz1 = v.findViewById(R.id.imageButton1);
		imgButtonQuiz1.setLayoutParams(buttonParams);
		imgButtonQuiz1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each button opens a different quiz activity, and these handlers differ only in
				// the target class.
				final Intent i = new Intent(context, AnimalQuiz1_SoundToImage.class);
				startActivity(i);
			}
		});

		ImageButton imgButtonQuiz2 = v.findViewById(R.id.imageButton2);
		imgButtonQuiz2.setLayoutParams(buttonParams);
		imgButtonQuiz2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Intent i = new Intent(context, AnimalQuiz2_TextToImage.class);
				startActivity(i);
			}
		});

		ImageButton imgButtonQuiz3 = v.findViewById(R.id.imageButton3);
		imgButtonQuiz3.setLayoutParams(buttonParams);
		imgButtonQuiz3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Intent i = new Intent(context, AnimalQuiz3_SoundToText.class);
				startActivity(i);
			}
		});

		ImageButton imgButtonQuiz4 = v.findViewById(R.id.imageButton4);
		imgButtonQuiz4.setLayoutParams(buttonParams);
		imgButtonQuiz4.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Intent i = new Intent(context, AnimalQuiz4_ImageToText.class);
				startActivity(i);
			}
		});

		return v;
	} // EoM
} // EoC

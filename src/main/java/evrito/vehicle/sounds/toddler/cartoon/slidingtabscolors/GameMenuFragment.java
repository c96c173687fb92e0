/*
 * Inflates the game menu layout and wires five buttons, each of which starts one activity: the
 * easy, medium or hard game, the high-score screen or the theme selection screen. The base context
 * of the host activity is captured in onCreateView and kept in a field that every click listener
 * reads when it builds its Intent. The listeners therefore rely on onCreateView having run before
 * any click.
 */
package evrito.vehicle.sounds.toddler.cartoon.slidingtabscolors;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import evrito.vehicle.sounds.toddler.cartoon.R;
import evrito.vehicle.sounds.toddler.cartoon.game.GameThemeSelection;
import evrito.vehicle.sounds.toddler.cartoon.game.ZManagerEasy;
import evrito.vehicle.sounds.toddler.cartoon.game.ZManagerHard;
import evrito.vehicle.sounds.toddler.cartoon.game.ZManagerMedium;
import evrito.vehicle.sounds.toddler.cartoon.game.highscores.HighScores_Main;

public final class GameMenuFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
         
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here as well would add it twice.
        View view =  inflater.inflate(R.layout.game_menu, container, false);
        
        // getActivity() is non-null here because onCreateView only runs while the fragment is
        // attached.
        context = getActivity().getBaseContext();
        
        // Each lookup assumes game_menu contains the id; a missing view would make the following
        // setOnClickListener throw a NullPointerException.
        Button buttonEasy = view.findViewById(R.id.Main_button_easy);
        buttonEasy.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v) {
                // The context only supplies the package name for this explicit Intent. The
                // fragment's startActivity puts the new activity above the menu, so Back returns
                // here.
                Intent i = new Intent(context, ZManagerEasy.class);
                 
                //Intent to allow the start of a new Activity
                startActivity(i);
            }
        });
         
        
        Button buttonMedium = view.findViewById(R.id.Main_button_medium);
         
        buttonMedium.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ZManagerMedium.class);
                 
                startActivity(i);
            }
        });
         
        Button buttonHard = view.findViewById(R.id.Main_button_hard);
         
        buttonHard.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ZManagerHard.class);
                 
                startActivity(i);
            }
        });
        //**********High Score***********
         
        ImageButton buttonHighScore = view.findViewById(R.id.imagebutton_scoreboard);
         
        buttonHighScore.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, HighScores_Main.class);
                 
                startActivity(i);
            }
             
        });
        
        //**********Game Settings***********
         
        ImageButton buttonGameSettings = view.findViewById(R.id.imagebutton_gameSetting);
         
        buttonGameSettings.setOnClickListener(new View.OnClickListener() {
             
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, GameThemeSelection.class);
                 
                startActivity(i);
            }
             
        });
        return view;
    }
	
     
    /**
     * Stays null until onCreateView assigns it, so no listener can run before it is set.
     */
    private Context context;
}

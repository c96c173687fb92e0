/*
 * Binds four parallel string lists into rows of the game_listview_inside_layout layout, one list
 * per column. The ArrayAdapter superclass is given only lineNumbers, so its size sets the row
 * count. getView reads the same index from all four lists, so the other three must hold at least
 * as many entries. Rows are recycled through a ViewHolder kept in each row view's tag.
 */
package evrito.vehicle.sounds.toddler.cartoon.game;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import evrito.vehicle.sounds.toddler.cartoon.R;

import java.util.ArrayList;

public final class ScoreListAdapter extends ArrayAdapter<String> {
	
	  private final Activity activity;
	  private final ArrayList<String> lineNumbers;
	  private final ArrayList<String> scores;
	  private final ArrayList<String> times;
	  private final ArrayList<String> tries;

	  /**
	   * The four lists are stored as given, not copied. Callers fill them after construction and
	   * then notify the adapter to show the new rows.
	   */
	  public ScoreListAdapter(Activity activity, ArrayList<String> lineNumbers, ArrayList<String> scores, ArrayList<String> times, ArrayList<String> tries) {
	    super(activity, R.layout.game_listview_inside_layout, lineNumbers);
	    this.activity     = activity;
	    this.lineNumbers  = lineNumbers;
	    this.scores       = scores;
	    this.times        = times;
	    this.tries        = tries;
	    
	  }
	  
	  /**
	   * Caches the four TextViews of one inflated row, so a recycled row needs no findViewById
	   * calls.
	   */
	  static final class ViewHolder { 
		    TextView lineNumberView; 
		    TextView scoreView; 
		    TextView timeView; 
		    TextView triesView; 
		} 


	  @Override
	  public final View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder; 
	    View rowView = convertView; 
	    
	    // With no recycled row, a new row is inflated and its holder is stored in the tag.
	    // Otherwise the holder stored earlier is read back from that tag.
	    if (convertView == null) { 
	        holder = new ViewHolder();

	        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        rowView = inflater.inflate(R.layout.game_listview_inside_layout, parent, false);

	        holder.lineNumberView	= rowView.findViewById(R.id.txtLineNumber);
	        holder.scoreView		= rowView.findViewById(R.id.txtScore);
	        holder.timeView			= rowView.findViewById(R.id.txtTime);
	        holder.triesView		= rowView.findViewById(R.id.txtTries);
	        
	        rowView.setTag(holder);
	    } else {
	        holder = (ViewHolder) convertView.getTag(); 
	    }
	    
	    
	    // Every column is rewritten on each call, because a recycled row still shows the text of
	    // the position it last displayed.
	    holder.lineNumberView.	setText(this.lineNumbers.get(position));
	    holder.scoreView.		setText(this.scores.get(position));
	    holder.timeView.		setText(this.times.get(position));
	    holder.triesView.		setText(this.tries.get(position));
	 
	    return rowView;
	  }

}

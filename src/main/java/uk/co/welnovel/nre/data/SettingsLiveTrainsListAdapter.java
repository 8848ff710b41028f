/*
 * Shows each saved live-trains Board as one settings row, with the board's station and the station
 * it is limited to, or "all stations". The background depends on the row's position: a lone row is
 * rounded on both ends, the first row at the top and the last row at the bottom. Rows are read
 * straight from the array given to the constructor.
 */
package uk.co.welnovel.nre.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import uk.co.dravovo.google.R;

public class SettingsLiveTrainsListAdapter extends ArrayAdapter<Board>
{
	private Context context;
	private Board[] boards;
	private ListView listView;
	
	public SettingsLiveTrainsListAdapter(Context context, int resourceId, Board[] boards)
	{
		super(context, resourceId, boards);
		this.boards = boards;
		this.context = context;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		
		int padding = 0;
		
		// Inflate the row layout when there is no view to reuse
		if (view == null)
	    {
	        LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        
	        view = vi.inflate(R.layout.settings_livetrains_listrow, null);
	    }
		
		// The background is set before the null check, so even a null board gets the right shape
		// for its position.
		if (position == 0 && boards.length == 1)
    	{
			padding = (int)context.getResources().getDimension(R.dimen.listrow_padding);
			view.setBackgroundResource(R.drawable.rounded_listrow_both);
			view.setPadding(padding, padding, padding, padding);
    	}
		else if (position == 0)
		{
			padding = (int)context.getResources().getDimension(R.dimen.listrow_padding);
			view.setBackgroundResource(R.drawable.rounded_listrow_top);
			view.setPadding(padding, padding, padding, padding);
		}
    	else if (position == boards.length - 1)
    	{
    		view.setBackgroundResource(R.drawable.rounded_listrow_bottom);
    	}
    	else
    	{
    		view.setBackgroundResource(R.drawable.listrow_gradient);
    	}

        Board board = boards[position];
        if (board != null)
        {
        	TextView tv = (TextView)view.findViewById(R.id.stationFrom);
            // If the board is not null, its station board is dereferenced without a check.
            tv.setText(board.getStationBoard().getName());
            
            tv = (TextView)view.findViewById(R.id.stationTo);
            // With no distant station the board is not limited to one destination, and the row
            // says so.
            if (board.getStationDistant() != null)
            	tv.setText("to / from " + board.getStationDistant().getName());
            else
            	tv.setText("to / from all stations");
        }

        return view;
    }
}

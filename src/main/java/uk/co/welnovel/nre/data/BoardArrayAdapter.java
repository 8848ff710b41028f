/*
 * Turns a list of live departure or arrival entries into rows for a list screen, one row per
 * service. getView fills a recycled or newly inflated row, then sets text and colours in order:
 * scheduled time, station wording, timing status, platform, past-or-future styling and
 * service-type icon. Cached child views live in a ViewHolder stored on the row's tag. Alongside
 * the visible text it builds one spoken sentence, which is handed to the row as its accessibility
 * text.
 */
package uk.co.welnovel.nre.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.util.general.NREStringUtils;
import uk.co.welnovel.nre.util.general.TextViewUtils;
import uk.co.welnovel.nre.views.AccessibleLinearLayout;
import uk.co.dravovo.google.R;

/**
 * The services list passed in is the same list the base ArrayAdapter holds, so getView reads
 * entries from it by position.
 */
public class BoardArrayAdapter extends ArrayAdapter<SingleService> {

	/**
	 * Kept so getView can look up the service for a row position directly.
	 */
	private ArrayList<SingleService> services;
	private Context context;
	private Station boardStation;
	
	/**
	 * Threshold on timeDifference() for choosing colours: a value below 5 (for example 3) uses
	 * slight_delay, and 5 or more (for example 7) uses the stronger delay colour.
	 */
	public static final int SHOW_IN_RED = 5;
	/**
	 * Appended to the spoken text after "Delayed" when the service is marked uncertain, giving ".
	 * Delayed (report overdue)".
	 */
	public static final String REPORT_OVERDUE = " (report overdue)";
	public static final String CANCELLED = "Cancelled";
	public static final String DELAYED = "Delayed";

	public BoardArrayAdapter(Context context, int textViewResourceId, ArrayList<SingleService> services, Station line) {		
		super(context, textViewResourceId, services);
		this.services = services;
		this.context = context;
		this.boardStation = line;		
	}

	/**
	 * Holds the row's child views after the first lookup, so recycled rows skip repeated
	 * findViewById calls.
	 */
	static class ViewHolder {
		TextView scheduledTimeText;
		TextView estimatedTimeText;
		TextView stationText;		
		TextView timeMessageText;
		TextView platformText;
		TextView platformSimpleText;
		LinearLayout platformLayout;
		LinearLayout serviceTypeLinearLayout;
		ImageView servieTypeImageView;
	}
	
	/**
	 * Sentence fragments appended straight onto the spoken text, so each starts with ". " to close
	 * the previous phrase.
	 */
	public static final String DOT_DELAYED = ". " + DELAYED;
	public static final String DOT_CANCELLED = ". " + CANCELLED;

	/**
	 * Rows are recycled, so every branch below sets or clears each field it owns; otherwise a row
	 * would show values left over from the service it displayed before.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;

		View rowView = convertView;

		// Only a new row is inflated and has its views looked up; a reused row gets its holder
		// back from the tag.
		if (rowView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the layout's root is not attached here; the list
			// attaches the returned view.
			rowView = inflater.inflate(R.layout.livetrains_results_listrow, null);
			holder = new ViewHolder();			

			holder.scheduledTimeText = (TextView) rowView.findViewById( R.id.livetrainScheduledTime);
			holder.stationText = (TextView) rowView.findViewById( R.id.livetrainStation);
			holder.estimatedTimeText = (TextView) rowView.findViewById( R.id.livetrainEstimatedActualTime);
			holder.timeMessageText = (TextView) rowView.findViewById( R.id.livetrainTimeMessage);
			
			holder.platformSimpleText = (TextView) rowView.findViewById( R.id.livetrainPlatformText);
			holder.platformText = (TextView) rowView.findViewById( R.id.livetrainPlatform);
			holder.servieTypeImageView = (ImageView) rowView.findViewById(R.id.livetrains_results_row_servicetype_icon_imageview);
			holder.serviceTypeLinearLayout = (LinearLayout) rowView.findViewById(R.id.livetrains_results_row_servicetype_icon_layout);
			
			holder.platformLayout = (LinearLayout) rowView.findViewById(R.id.livetrains_platform_layout);
		
			// The holder must be stored here, because the reuse branch casts getTag() straight
			// back to ViewHolder.
			rowView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) rowView.getTag();
		}

		// A single HH:mm formatter is used for every time shown on the row and in the spoken text.
		SimpleDateFormat myFormat = DateUtils.getSimpleDateFormat_HH_mm();

		SingleService ss = services.get(position);			
		String viaTrimmed=null;
		
		String speechText = "";		
		// "Arrived" or "Departed", used in the time message and spoken text
		String actionWord = "";
		// A null entry leaves the row exactly as it was recycled or inflated and returns it
		// unchanged.
		if(ss != null)
		{
			holder.scheduledTimeText.setText(myFormat.format(ss.getScheduledTime()));
			holder.scheduledTimeText.setContentDescription("Scheduled time: " + myFormat.format(ss.getScheduledTime()));
			
			
		    if(null != holder.stationText){
		    	
		    	// A blank or whitespace-only via text becomes "", and any other value is trimmed
		    	// and gets a leading space so it can be appended directly after the station name.
		    	if(ss.getViaCity() != null && !ss.getViaCity().trim().equals("")){
		    		viaTrimmed = " "+ss.getViaCity().trim();
		    	}
		    	else{
		    		viaTrimmed = "";
		    	}
		    	
		        // Arriving rows name the origin and departing rows name the destination; any other
		        // board type leaves the station text untouched and the action word empty.
		        switch(ss.getBoardType())
		        {
		        	case ARRIVING: 
		        		
		        		String joinTrimmed;
		        		
		        		if(ss.getViaCityJoin() != null && !ss.getViaCityJoin().trim().equals("")){
		        			joinTrimmed = " "+ss.getViaCityJoin().trim();
		        		}
		        		else{
		        			joinTrimmed = "";
		        		}
		        		
		           		// With joining services, each extra origin adds " and " plus its name. For
		           		// example, origin A, via "via X", joins [B, C] and join via "" give "A via
		           		// X and B and C".
		           		if(ss.getOriginStationJoin() != null && !ss.getOriginStationJoin().isEmpty()){
		        			
		            		StringBuffer sb = new StringBuffer("");
		            		
		        			ArrayList<Station> list = ss.getOriginStationJoin();
		        			
		        			Iterator<Station> iter = list.iterator();
		        			while(iter.hasNext()){
		        				Station joinStation = iter.next();
		        				
		        				sb.append(" and " +joinStation.getName());
		           			}
		            	
		        			// The joined wording is passed through
		        			// getSpannedFromSuppliedStringText, while the simple case further down
		        			// is set as plain text.
		        			holder.stationText.setText(TextViewUtils.getSpannedFromSuppliedStringText(ss.getOriginStation().getName() + viaTrimmed + sb + joinTrimmed));
		        			speechText = ss.getOriginStation().getName() + viaTrimmed + sb + joinTrimmed;        			
		           		}
		        		else{
		        			holder.stationText.setText(ss.getOriginStation().getName() + viaTrimmed);
		        			speechText = ss.getOriginStation().getName() + viaTrimmed;   
		        		}
		        		
		        		actionWord = "Arrived";
		        	
		        		break;
		        		
		        	case DEPARTING: 
		        		
		        		String divideTrimmed;
		        		
		        		if(ss.getViaCityDivide() != null && !ss.getViaCityDivide().trim().equals("")){
		        			divideTrimmed = " "+ss.getViaCityDivide().trim();
		        		}
		        		else{
		        			divideTrimmed = "";
		        		}
		        		
		        		// Mirrors the arriving case, using dividing destinations and the divide
		        		// via text in place of joins.
		        		if(ss.getDestinationStationDivide() != null && !ss.getDestinationStationDivide().isEmpty()){
		        			
		            		StringBuffer sb = new StringBuffer("");
		            		
		        			ArrayList<Station> list = ss.getDestinationStationDivide();
		        			
		        			Iterator<Station> iter = list.iterator();
		        			while(iter.hasNext()){
		        				Station joinStation = iter.next();
		        				sb.append(" and " + joinStation.getName());
		           			}
		        			
		        			holder.stationText.setText(TextViewUtils.getSpannedFromSuppliedStringText(ss.getDestinationStation().getName() + viaTrimmed + sb + divideTrimmed));
		        			speechText = ss.getDestinationStation().getName() + viaTrimmed + sb + divideTrimmed;        			
		           		}
		        		else{
		        			holder.stationText.setText(ss.getDestinationStation().getName() + viaTrimmed);
		        			speechText = ss.getDestinationStation().getName() + viaTrimmed; 
		        		}
		        		
		        		actionWord = "Departed";
		        		
		        		break;
		        		
		        	default:
		        		speechText = "";
		        		actionWord = "";
		        		break;
		        }
		    }		    
		    
		    // Every row's spoken text includes the scheduled time, even when the board type
		    // matched neither case and speechText is still empty.
		    speechText += " scheduled at " +  NREApp.formatTimeAccessibility(myFormat.format(ss.getScheduledTime()));
		
			Date estimatedT = ss.getEstimatedTime();
			Date actualT = ss.getActualTime();			
			Board.DelayType delayType = ss.delayInfo();
			// Decides below whether an actual time (already past) or an estimated time (still to
			// come) is shown, and whether the row gets past styling.
			boolean expectedInPast = ss.hasDepartedOrArrived();
			
			// A "*" added after on-time or estimated text marks an uncertain report; elsewhere the
			// code tests for this exact string.
			String uncertain = "";
			if (ss.isUncertain())
			{
				uncertain = "*";
			}
			
			// Cancelled is checked before delayed, so a service flagged as both shows only
			// "Cancelled". Both states clear the estimated time.
			if (ss.isCancelled())
			{
				holder.timeMessageText.setTextColor(context.getResources().getColor(R.color.delay));
				holder.timeMessageText.setText(CANCELLED);
				speechText += DOT_CANCELLED;
				holder.estimatedTimeText.setText("");
			}
			else if (ss.isDelayed())
			{
				holder.timeMessageText.setTextColor(context.getResources().getColor(R.color.delay));
				holder.timeMessageText.setText(DELAYED + uncertain);				
				speechText += DOT_DELAYED;
				if(uncertain.equals("*")){
					speechText +=REPORT_OVERDUE;
				}
				holder.estimatedTimeText.setText("");
			}
			else
			{
				// Reached only for services that are neither cancelled nor delayed; the difference
				// is formatted once for display and once for speech.
				int lateBy = ss.timeDifference();
				String delay = NREApp.formatDelay(lateBy);				
				String delayForSpeech = NREApp.formatDelayAccessibility(lateBy);
				
				switch (delayType)
				{
					case ON_TIME:
					case EARLY:
					{
						// Only an early arrival gets coloured early-time text; early departures
						// fall into the on-time wording.
						if (delayType == Board.DelayType.EARLY && ss.getBoardType() == Board.BoardType.ARRIVING){
							// Special case when train arrives early
							
							if(lateBy < SHOW_IN_RED){
								holder.timeMessageText.setTextColor(context.getResources()
										.getColor(R.color.slight_delay));
								holder.estimatedTimeText.setTextColor(context.getResources()
										.getColor(R.color.slight_delay));
							}
							else{
								holder.timeMessageText.setTextColor(context.getResources()
										.getColor(R.color.delay));
								holder.estimatedTimeText.setTextColor(context.getResources()
										.getColor(R.color.delay));
							}							
							
							// Past early arrivals show the actual time with the action word, for
							// example "Arrived 2 early"; future ones show the estimated time plus
							// the uncertainty star.
							if (expectedInPast)
							{
								holder.timeMessageText.setText(actionWord + " " + delay + " early");
								holder.estimatedTimeText.setText(myFormat.format(actualT));
								holder.estimatedTimeText.setContentDescription("Actual time: " + NREApp.formatTimeAccessibility(myFormat.format(actualT)));		
								speechText += ". Actual time: " + myFormat.format(actualT) + ", " + actionWord + " " + delayForSpeech + " early";
							} else
							{
								holder.timeMessageText.setText(delay + " early");
								holder.estimatedTimeText.setText(myFormat.format(estimatedT)
										+ uncertain);
								holder.estimatedTimeText.setContentDescription("Estimated time: " + NREApp.formatTimeAccessibility(myFormat.format(estimatedT)));
								speechText += ". Estimated time: " + myFormat.format(estimatedT) + ", " + delayForSpeech + " early";
							}
							
						}
						else{
						
							// Past services read "Arrived on time" or "Departed on time" in the
							// departed colour; future ones read "On time" in the on-time colour.
							if(expectedInPast)
							{
								holder.timeMessageText.setTextColor(context.getResources().getColor(R.color.departed));
								holder.timeMessageText.setText(actionWord + " on time");						
								speechText += ". "+ actionWord + " on time";
							}
							else{
								holder.timeMessageText.setTextColor(context.getResources().getColor(R.color.ontime));
								holder.timeMessageText.setText("On time" + uncertain);
								speechText += ". On time";
								if(uncertain.equals("*")){
									speechText += "(report overdue)";
								}
							}
							
							holder.estimatedTimeText.setText("");
						}
						break;
					}
					// Uses the same colour threshold and the same past-versus-future split as
					// early arrivals, with "late" in place of "early".
					case DELAYED:
					{
						
						if(lateBy < SHOW_IN_RED){
							holder.timeMessageText.setTextColor(context.getResources()
									.getColor(R.color.slight_delay));
							holder.estimatedTimeText.setTextColor(context.getResources()
									.getColor(R.color.slight_delay));
						}
						else{
							holder.timeMessageText.setTextColor(context.getResources()
									.getColor(R.color.delay));
							holder.estimatedTimeText.setTextColor(context.getResources()
									.getColor(R.color.delay));
						}							
						
						if (expectedInPast)
						{
							holder.timeMessageText.setText(actionWord + " " + delay + " late");
							holder.estimatedTimeText.setText(myFormat.format(actualT));
							//TODO - escape the word am pm
							holder.estimatedTimeText.setContentDescription("Actual time: " + NREApp.formatTimeAccessibility(myFormat.format(actualT)));
							speechText += ". Actual time: " + myFormat.format(actualT) + ", " + actionWord + " " + delayForSpeech + " late";
							
						} else
						{
							holder.timeMessageText.setText(delay + " late");
							holder.estimatedTimeText.setText(myFormat.format(estimatedT)
									+ uncertain);	
							//TODO - escape the word am pm
							holder.estimatedTimeText.setContentDescription("Estimated time: " + NREApp.formatTimeAccessibility(myFormat.format(estimatedT)));
							speechText += ". Estimated time: " + myFormat.format(estimatedT) + ", " + delayForSpeech + " late";
						}						
						
						break;
					}
					// With no delay information, the row shows "No report" when the service
					// reports none and "On time" otherwise, both with the estimated time cleared.
					case NO_INFO:
					{
						if (ss.isNoReport())
						{
							speechText += ". No report";
							holder.estimatedTimeText.setText("");
							holder.timeMessageText.setTextColor(context.getResources().getColor(
									R.color.ontime));
							holder.timeMessageText.setText("No report");
							
						}
						else
						{
							holder.estimatedTimeText.setText("");
							
							holder.timeMessageText.setTextColor(context.getResources().getColor(
									R.color.ontime));
							holder.timeMessageText.setText("On time" + uncertain);
							speechText += ". On time";
							if(uncertain.equals("*")){
								speechText += " (report overdue)";
							}
						}
						
						break;
					}
					// Any other delay type is shown as on time.
					default:
					{
						holder.estimatedTimeText.setText("");
						holder.timeMessageText.setTextColor(context.getResources().getColor(
								R.color.ontime));
						holder.timeMessageText.setText("On time" + uncertain);
						speechText += ". On time";
						if(uncertain.equals("*")){
							speechText += " (report overdue)";
						}
					}
				}
			}
			
			// Platform
			
			if (NREStringUtils.isNullOrEmpty(ss.getPlatform()))
			{
				// Without a platform the whole platform block is hidden and its text cleared, so
				// nothing is left over from a recycled row.
				holder.platformSimpleText.setText("");
				holder.platformText.setText(""); // hide field
				holder.platformSimpleText.setContentDescription("");
				holder.platformLayout.setVisibility(View.GONE);				
				
			}
			else
			{
				holder.platformLayout.setVisibility(View.VISIBLE);
				holder.platformText.setText(ss.getPlatform());
				holder.platformSimpleText.setText("Plat.");
				holder.platformSimpleText.setContentDescription("Platform");
				speechText += ". Platform " + ss.getPlatform();
				
				
				
			}
			
			// Future services that are not cancelled get the standard colours and background; past
			// or cancelled ones get the past background and grey text.
			if(!expectedInPast && !ss.isCancelled())
			{
				holder.stationText.setTextColor(context.getResources().getColor(
						R.color.standard));
				holder.scheduledTimeText.setTextColor(context.getResources().getColor(
						R.color.standard));
				holder.platformSimpleText.setTextColor(context.getResources().getColor(
						R.color.standard));
				holder.platformText.setTextColor(context.getResources().getColor(
						R.color.standard));
				rowView.setBackgroundResource(R.drawable.listrow_gradient);
			}
			else
			{				
				rowView.setBackgroundResource(R.drawable.listrow_past_gradient);				
				
				// Cancelled rows keep the delay colour on their status text, so "Cancelled" stands
				// out against the grey row.
				if(!ss.isCancelled()){
					holder.timeMessageText.setTextColor(context.getResources().getColor(
							R.color.grey));
				}
				holder.platformSimpleText.setTextColor(context.getResources().getColor(
						R.color.grey));
				holder.platformText.setTextColor(context.getResources().getColor(
						R.color.grey));
				holder.scheduledTimeText.setTextColor(context.getResources().getColor(
						R.color.grey));
				holder.stationText.setTextColor(context.getResources().getColor(
						R.color.grey));
			}
			
			
			// The spoken text always ends with this prompt, after status and platform.
			speechText += ". Click to see service details";
			
			// The inflated layout's root must be an AccessibleLinearLayout; any other root type
			// makes this cast fail.
			AccessibleLinearLayout all = (AccessibleLinearLayout)rowView;
			all.setAccessibilityText(speechText);	
			
			Board.BoardServiceType boardSType = ss.getBoardServiceType();
			
			// Trains hide the mode icon; buses and ferries show their icon; any other service type
			// leaves the icon's visibility as the recycled row had it.
			if(boardSType == Board.BoardServiceType.TRAIN){
				holder.serviceTypeLinearLayout.setVisibility(View.GONE);
			}
			else if(boardSType == Board.BoardServiceType.BUS){
				holder.serviceTypeLinearLayout.setVisibility(View.VISIBLE);
				holder.servieTypeImageView.setImageResource(R.drawable.icon_mode_bus);
				
			}
			else if(boardSType == Board.BoardServiceType.FERRY){
	
				holder.serviceTypeLinearLayout.setVisibility(View.VISIBLE);
				holder.servieTypeImageView.setImageResource(R.drawable.icon_mode_ferry);
				
			}
			
		}
		return rowView;

	}	
}

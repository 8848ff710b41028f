/*
 * Turns a list of outward journeys into list rows. Each row shows departure and arrival times,
 * fixed origin and destination labels, the duration, a real-time status badge, a ticket-validity
 * badge and the number of changes. getView reuses recycled rows through a ViewHolder kept in the
 * view tag, and populateData writes one journey into that holder. While the list is null the
 * adapter reports no rows, and setOutwardJourneys replaces the list and refreshes the view.
 */
package uk.co.welnovel.nre.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.JourneyPlannerUtils;
import uk.co.welnovel.nre.model.OutwardJourney;
import uk.co.dravovo.google.R;

/**
 * Adapter class to display journey plans
 */
public class ExtendedJourneyPlannerListAdapter extends BaseAdapter {

    public String newsUrl;
    public TextView newsTitle;
    public TextView newsSource;
    public TextView newsDate;
    /**
     * Null until setOutwardJourneys gives a list; getCount treats null as an empty list.
     */
    private List<OutwardJourney> outwardJourneys;
    /**
     * Fixed labels written into every row, whichever journey that row shows.
     */
    private String departure, arrival;
    private TextView newsDescription;
    private NetworkImageView newsImage;
    private LayoutInflater inflater;

    private final Context context;

    /**
     * outwardJourneys may be null; the fragment passes null and fills the list later.
     */
    public ExtendedJourneyPlannerListAdapter(Context context, List<OutwardJourney> outwardJourneys, String departure, String arrival) {
        this.context = context;
        this.outwardJourneys = outwardJourneys;
        this.departure = departure;
        this.arrival = arrival;
    }

    @Override
    public int getCount() {
        if (outwardJourneys == null) {
            return 0;
        } else {
            return outwardJourneys.size();
        }
    }

    @Override
    public Object getItem(int index) {
        // Indices at or past the count return null instead of throwing.
        if (index < getCount()) {
            return outwardJourneys.get(index);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int index) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder viewHolder;

        // Read straight from the list; the ListView asks only for positions below getCount.
        OutwardJourney outwardJourney = outwardJourneys.get(position);

        // A null view means no row can be recycled, so a new row is inflated and its holder bound.
        // Otherwise the holder tagged on the recycled row is reused, which avoids repeated
        // findViewById calls.
        if (view == null) {
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.extended_journey_list_item, null);
            initialiseUi(view, viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        populateData(outwardJourney, viewHolder);
        // The tag is set on every call, so a newly inflated row carries its holder when it is
        // recycled later.
        view.setTag(viewHolder);

        return view;
    }

    /**
     * Initializes UI initially
     */
    private void initialiseUi(View layout, ViewHolder viewHolder) {
        viewHolder.departureTime = (TextView) layout.findViewById(R.id.extended_journey_list_item_departure_time);
        viewHolder.departureName = (TextView) layout.findViewById(R.id.extended_journey_list_item_departure);
        viewHolder.arrivalTime = (TextView) layout.findViewById(R.id.extended_journey_list_item_arrival_time);
        viewHolder.arrivalName = (TextView) layout.findViewById(R.id.extended_journey_list_item_arrival);
        viewHolder.journeyTime = (TextView) layout.findViewById(R.id.extended_journey_list_item_time_duration);
        viewHolder.changes = (TextView) layout.findViewById(R.id.extended_journey_list_item_time_changes);
        viewHolder.delayBtn = (Button) layout.findViewById(R.id.fragment_extended_journey_delayed_btn);
        viewHolder.validBtn = (Button) layout.findViewById(R.id.fragment_extended_journey_valid_btn);
        viewHolder.platformNo = (TextView) layout.findViewById(R.id.extended_journey_list_item_platform_no);

    }

    /**
     * Fills in data for list items
     */
    private void populateData(OutwardJourney outwardJourney, ViewHolder viewHolder) {
        // For a null journey nothing is written, so a recycled row keeps the values it last
        // showed.
        if (outwardJourney != null) {
            viewHolder.departureTime.setText(DateUtils.getDepartureFormattedTime(outwardJourney.getDepartureTime()));
            viewHolder.arrivalTime.setText(DateUtils.getDepartureFormattedTime(outwardJourney.getArrivalTime()));
            viewHolder.departureName.setText(this.departure);
            viewHolder.arrivalName.setText(this.arrival);
            // Duration comes from the departure and arrival times through DateUtils.
            viewHolder.journeyTime.setText(DateUtils.timeDifferenceInHoursAndMinute(outwardJourney.getDepartureTime(), outwardJourney.getArrivalTime()));
            String realTimeClassification = outwardJourney.getRealTimeClassification();
            // Matching ignores case. ONTIME or NORMAL hides the badge, "cancelled" shows the p1
            // alert icon, and any other value shows the p2 alert icon. The badge text is the
            // classification lower-cased and then passed to capitalizeFirstLetter.
            if ("ONTIME".equalsIgnoreCase(realTimeClassification) || "NORMAL".equalsIgnoreCase(realTimeClassification)) {
                viewHolder.delayBtn.setVisibility(View.GONE);
            } else {
                if ("cancelled".equalsIgnoreCase(realTimeClassification)) {
                    viewHolder.delayBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_alert_p1_large, 0, 0, 0);
                    viewHolder.delayBtn.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.delayBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_alert_p2_large, 0, 0, 0);
                    viewHolder.delayBtn.setVisibility(View.VISIBLE);
                }
                viewHolder.delayBtn.setText(JourneyPlannerUtils.capitalizeFirstLetter(realTimeClassification.toLowerCase()));
            }
            setValidInvalidIcon(outwardJourney, viewHolder);
            // Changes are legs minus one, so a 3-leg journey reads "2 chg" and a direct one-leg
            // journey reads "0 chg".
            viewHolder.changes.setText((outwardJourney.getLegCount() - 1) + " chg");
        }
    }

    /**
     * This method takes care of displaying the appropriate icon
     * when the ticket is valid or invalid
     *
     * @param outwardJourney - Journey details
     * @param viewHolder     - list item view holder
     */
    private void setValidInvalidIcon(OutwardJourney outwardJourney, ViewHolder viewHolder) {
        // isSpecifiedFareLegal selects the text, icon and background together. The not-valid case
        // reuses the delayed background drawable.
        if (outwardJourney.isSpecifiedFareLegal()) {
            viewHolder.validBtn.setText(context.getString(R.string.extended_journey_valid_ticket));
            viewHolder.validBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_valid, 0, 0, 0);
            viewHolder.validBtn.setBackgroundResource(R.drawable.icon_valid_bg);
        } else {
            viewHolder.validBtn.setText(context.getString(R.string.extended_journey_not_valid_ticket));
            viewHolder.validBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_not_valid, 0, 0, 0);
            viewHolder.validBtn.setBackgroundResource(R.drawable.icon_delayed_bg);
        }
    }

    /**
     * Caches the row's child views so a recycled row is filled without looking them up again.
     */
    static class ViewHolder {

        TextView departureTime;
        TextView departureName;
        TextView arrivalTime;
        TextView arrivalName;
        TextView journeyTime;
        TextView changes;
        Button delayBtn;
        Button validBtn;
        public TextView platformNo;
    }

    /**
     * Swaps in the new list and notifies the ListView, so it asks for the count and rows again. A
     * null list shows no rows.
     */
    public void setOutwardJourneys(List<OutwardJourney> outwardJourneys) {
        this.outwardJourneys = outwardJourneys;
        this.notifyDataSetChanged();
    }
}

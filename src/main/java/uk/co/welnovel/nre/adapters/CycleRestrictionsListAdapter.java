/*
 * Binds a list of per-leg cycle policy records to list rows, one row per record. Rows are
 * recycled, and each row keeps its looked-up child views in a ViewHolder stored as the row's tag.
 * Each bind chooses a layout by operator name: "Tfl" legs show only the stations and a fixed
 * policy text, and the other legs show the allowance, reservation, cycle type, spaces and
 * description fields. The policy link in every row carries its position as a tag and uses this
 * adapter as its click listener, so onClick can find the record and pass its operator name and
 * code to the listener. The cached count must be kept in step with the list through the
 * constructor or the setter.
 */
package uk.co.welnovel.nre.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import uk.co.welnovel.nre.listeners.TocCyclingPolicyClickListener;
import uk.co.welnovel.nre.model.JourneyCyclePolicyInfo;
import uk.co.welnovel.nre.model.StationInfoItem;
import uk.co.dravovo.google.R;

public class CycleRestrictionsListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Row count returned by getCount and used in the leg heading; it stays 0 when the list is null
     * and changes only in the constructor or setJourneyCyclePolicyInfoList.
     */
    private int itemSize = 0;
    private List<JourneyCyclePolicyInfo> journeyCyclePolicyInfoList;
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * Drawable ids used as the background of an ImageView: the tick for a true flag and the cross
     * for a false one.
     */
    private final int tickIcon;
    private final int crossIcon;
    private List<StationInfoItem> stationInfoItems;
    /**
     * May be null, in which case link clicks are ignored in onClick.
     */
    private final TocCyclingPolicyClickListener tocCyclingPolicyClickListener;

    public CycleRestrictionsListAdapter(Context context, List<JourneyCyclePolicyInfo> journeyCyclePolicyInfoList,
                                        TocCyclingPolicyClickListener tocCyclingPolicyClickListener) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.journeyCyclePolicyInfoList = journeyCyclePolicyInfoList;
        if (journeyCyclePolicyInfoList != null) {
            itemSize = journeyCyclePolicyInfoList.size();
        }
        tickIcon = R.drawable.icon_tick;
        crossIcon = R.drawable.icon_cross;
        this.tocCyclingPolicyClickListener = tocCyclingPolicyClickListener;
    }

    @Override
    public int getCount() {
        return itemSize;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public JourneyCyclePolicyInfo getItem(int position) {
        // A null list gives null here; a position outside the list throws from List.get.
        if (journeyCyclePolicyInfoList != null) {
            return journeyCyclePolicyInfoList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        JourneyCyclePolicyInfo journeyCyclePolicyInfo = journeyCyclePolicyInfoList.get(position);
        ViewHolder holder = null;

        // Inflation and view lookup happen only for a new row; a recycled row already carries its
        // holder as the tag set at the end of the previous bind.
        if (view == null) {
            view = inflater.inflate(R.layout.view_cycle_restriction_list_item, null);
            holder = new ViewHolder();
            initializeViewHolder(view, holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (journeyCyclePolicyInfo != null) {
            populateFields(holder, journeyCyclePolicyInfo, position);
        }

        // The holder is stored on every bind so a new view has it when it is recycled later.
        view.setTag(holder);
        return view;
    }

    private void populateFields(ViewHolder holder, JourneyCyclePolicyInfo journeyCyclePolicyInfo, int position) {
        // The heading appears only when there is more than one leg; for example, position 1 of 3
        // formats the string with 2 and 3.
        if (itemSize > 1) {
            holder.legTitle.setText(context.getString(R.string.cycle_restrictions_leg_title, (position + 1), itemSize));
            holder.legTitle.setVisibility(View.VISIBLE);
        }
        // The match ignores case, so "TFL" or "tfl" also takes the reduced layout.
        if ("Tfl".equalsIgnoreCase(journeyCyclePolicyInfo.getOperatorName())) {
            populateTflFields(holder, journeyCyclePolicyInfo);
        } else {
            populateTrainFields(holder, journeyCyclePolicyInfo);
        }
        // OR-ing the underline into the current flags keeps the other paint flags, and repeating
        // it on a recycled row changes nothing.
        holder.tocPolicyLink.setPaintFlags(holder.tocPolicyLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        holder.tocPolicyLink.setText(context.getString(R.string.cycle_restrictions_journey_toc_policy_clickable_link,
                journeyCyclePolicyInfo.getOperatorName()));
        holder.tocPolicyLink.setOnClickListener(this);
        // The position must be set again on every bind, because a recycled link view may have held
        // another row's position.
        holder.tocPolicyLink.setTag(position);
    }

    private void populateTrainFields(ViewHolder holder, JourneyCyclePolicyInfo journeyCyclePolicyInfo) {
        setTrainLegsFieldsVisibility(holder, true);
        holder.journeyStations.setText(context.getString(R.string.cycle_restrictions_journey_stations, journeyCyclePolicyInfo.getStationsFrom(),
                journeyCyclePolicyInfo.getStationsTo()));
        // The yes/no text and the tick/cross icon both come from the same isCycleAllowed flag.
        holder.cycleAllowedValue.setText(context.getString((journeyCyclePolicyInfo.isCycleAllowed()) ? R.string.yes : R.string.no));
        holder.cycleAllowedIcon.setBackgroundResource(journeyCyclePolicyInfo.isCycleAllowed() ? tickIcon : crossIcon);
        holder.cycleReservationsIcon.setBackgroundResource(journeyCyclePolicyInfo.isReservationRequired() ? tickIcon : crossIcon);
        holder.cycleTypes.setText(context.getString(R.string.cycle_restrictions_type_of_cycle, journeyCyclePolicyInfo.getTypesOfCycle()));
        holder.numberOfCyclesAllowed.setText(context.getString(R.string.cycle_restrictions_journey_number_of_cycles,
                journeyCyclePolicyInfo.getNumberOfCycleSpaces()));
        // The reservation text uses the record's string value, while the icon above uses its
        // boolean isReservationRequired.
        holder.cycleReservationsValue.setText(journeyCyclePolicyInfo.getReservationRequired());
        holder.cyclePolicyDescription.setText(context.getString(R.string.cycle_restrictions_journey_policy_description,
                journeyCyclePolicyInfo.getPolicyDescription()));
    }

    private void populateTflFields(ViewHolder holder, JourneyCyclePolicyInfo journeyCyclePolicyInfo) {
        // A recycled row may have shown a train leg, so the train-only fields are hidden here and
        // shown again in populateTrainFields. The station and description views are left visible
        // in both cases.
        setTrainLegsFieldsVisibility(holder, false);
        holder.journeyStations.setText(context.getString(R.string.cycle_restrictions_journey_stations, journeyCyclePolicyInfo.getStationsFrom(),
                journeyCyclePolicyInfo.getStationsTo()));
        // The description is a fixed resource string that uses no data from the record.
        holder.cyclePolicyDescription.setText(context.getString(R.string.cycle_restrictions_journey_tfl_policy));
    }

    /**
     * Each child view is looked up once per inflated row, and the holder then reuses the
     * references on every later bind.
     */
    private void initializeViewHolder(View view, ViewHolder holder) {
        holder.legTitle = (TextView) view.findViewById(R.id.view_cycle_restrictions_leg_title);
        holder.journeyStations = (TextView) view.findViewById(R.id.view_cycle_restrictions_journey_stations);
        holder.cycleAllowedValue = (TextView) view.findViewById(R.id.view_cycle_restrictions_cycle_allowed_value);
        holder.cycleAllowedLabel = (TextView) view.findViewById(R.id.view_cycle_restrictions_cycle_allowed_label);
        holder.cycleAllowedIcon = (ImageView) view.findViewById(R.id.view_cycle_restrictions_cycle_allowed_tick_icon);
        holder.cycleReservationsIcon = (ImageView) view.findViewById(R.id.view_cycle_restrictions_journey_reservation_tick_icon);
        holder.cycleTypes = (TextView) view.findViewById(R.id.view_cycle_restrictions_journey_type_of_cycles);
        holder.numberOfCyclesAllowed = (TextView) view.findViewById(R.id.view_cycle_restrictions_journey_number_of_cycles);
        holder.cycleReservationsLabel = (TextView) view.findViewById(R.id.view_cycle_restrictions_journey_reservation_label);
        holder.cycleReservationsValue = (TextView) view.findViewById(R.id.view_cycle_restrictions_journey_reservation_value);
        holder.cyclePolicyDescription = (TextView) view.findViewById(R.id.view_cycle_restrictions_journey_policy_description);
        holder.tocPolicyLink = (TextView) view.findViewById(R.id.view_cycle_restrictions_toc_policy_link);
    }

    /**
     * GONE removes the views from the layout, so a "Tfl" row takes no space for the hidden fields.
     */
    private void setTrainLegsFieldsVisibility(ViewHolder holder, boolean visible) {
        final int trainLegsVisibility = (visible) ? View.VISIBLE : View.GONE;
        holder.cycleAllowedLabel.setVisibility(trainLegsVisibility);
        holder.cycleAllowedValue.setVisibility(trainLegsVisibility);
        holder.cycleAllowedIcon.setVisibility(trainLegsVisibility);
        holder.cycleReservationsIcon.setVisibility(trainLegsVisibility);
        holder.cycleTypes.setVisibility(trainLegsVisibility);
        holder.numberOfCyclesAllowed.setVisibility(trainLegsVisibility);
        holder.cycleReservationsLabel.setVisibility(trainLegsVisibility);
        holder.cycleReservationsValue.setVisibility(trainLegsVisibility);
    }

    /**
     * Replaces the list and recomputes the cached count, using 0 for null, then asks attached
     * views to rebind.
     */
    public void setJourneyCyclePolicyInfoList(List<JourneyCyclePolicyInfo> journeyCyclePolicyInfoList) {
        this.journeyCyclePolicyInfoList = journeyCyclePolicyInfoList;
        if (journeyCyclePolicyInfoList != null) {
            itemSize = journeyCyclePolicyInfoList.size();
        } else {
            itemSize = 0;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Reads back the Integer position stored on the link in populateFields.
        final int position = (int) v.getTag();
        final int viewId = v.getId();

        // Only the policy link id is handled; clicks from any other view do nothing.
        switch (viewId) {
            case R.id.view_cycle_restrictions_toc_policy_link:
                // With no list or no listener the click is dropped.
                if (journeyCyclePolicyInfoList != null && tocCyclingPolicyClickListener != null) {
                    final JourneyCyclePolicyInfo journeyCyclePolicyInfo = journeyCyclePolicyInfoList.get(position);
                    tocCyclingPolicyClickListener.onTocCyclingPolicyClicked(journeyCyclePolicyInfo.getOperatorName(),
                            journeyCyclePolicyInfo.getOperatorCode());
                }
                break;
        }
    }

    /**
     * Holds the child views of one row so that binding does not repeat findViewById.
     */
    static class ViewHolder {
        TextView legTitle;
        TextView journeyStations;
        TextView cycleAllowedValue;
        TextView cycleAllowedLabel;
        ImageView cycleAllowedIcon;
        ImageView cycleReservationsIcon;
        TextView cycleTypes;
        TextView numberOfCyclesAllowed;
        TextView cycleReservationsValue;
        TextView cycleReservationsLabel;
        TextView cyclePolicyDescription;
        TextView tocPolicyLink;
    }
}

/*
 * Shows per-station cycle parking and cycle hire details as list rows, with yes/no texts, tick or
 * cross icons and free-text descriptions. The list starts null and grows only through
 * setStationsInformation, which puts a new entry at the front or the end. On each bind,
 * clearFields first resets a recycled row to "No", crosses and empty text, and then populateFields
 * fills in whatever the nested station, interchange and cycle hire data provide. Failures while
 * building the description texts are caught, so those fields keep their cleared values.
 */
package uk.co.welnovel.nre.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

import uk.co.welnovel.nre.model.Interchange;
import uk.co.welnovel.nre.model.StationInformation;
import uk.co.welnovel.nre.model.StationsInformation;
import uk.co.welnovel.nre.util.general.TextViewUtils;
import uk.co.dravovo.google.R;

public class PlusBikeListAdapter extends BaseAdapter {

    /**
     * Null until the first setStationsInformation call; until then getCount returns 0.
     */
    private List<StationsInformation> stationsInformations;
    private final LayoutInflater inflater;
    private final Context context;
    private final int tickIcon;
    private final int crossIcon;

    /**
     * Compared without regard to case against the cycle hire availability string.
     */
    public static final String TRUE = "TRUE";
    public static final String UNKNOWN = "-";

    public PlusBikeListAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        tickIcon = R.drawable.icon_tick;
        crossIcon = R.drawable.icon_cross;
    }

    @Override
    public int getCount() {
        if (stationsInformations != null) {
            return stationsInformations.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public StationsInformation getItem(int position) {
        if (stationsInformations != null) {
            return stationsInformations.get(position);
        }
        return null;
    }

    public View getView(int position, View view, ViewGroup parent) {
        StationsInformation stationsInformation = stationsInformations.get(position);
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.view_plusbike_list_item, null);
            holder = new ViewHolder();
            initializeViewHolder(view, holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (stationsInformation != null) {
            populateFields(holder, stationsInformation);
        }

        view.setTag(holder);
        return view;
    }

    private void populateFields(ViewHolder holder, StationsInformation stationsInformation) {
        StationInformation stationInformation = stationsInformation.getStationInformation();
        // Reset first so that a recycled row never shows the previous station's values when this
        // station lacks some data.
        clearFields(holder);
        if (stationInformation != null) {
            // HTML entities in the name are turned into characters, for example "&amp;" becomes
            // "&".
            final String stationName = StringEscapeUtils.unescapeHtml3(stationInformation.getStationName());
            holder.stationName.setText(stationName);
            Interchange interchange = stationInformation.getInterchange();
            if (interchange != null) {
                holder.cycleParkingValue.setText((interchange.isCycleStorageAvailable()) ? context.getString(R.string.yes)
                        : context.getString(R.string.no));
                holder.cycleParkingTick.setBackgroundResource((interchange.isCycleStorageAvailable()) ? tickIcon : crossIcon);
                // The setText call is inside the try, so any exception while building the text
                // leaves the description as the empty string set by clearFields.
                try {
                    // For example, spaces "12", a location and notes give "12 spaces", a blank
                    // line, "Cycle parking location - " plus the location, a blank line, then the
                    // first note.
                    final StringBuilder text = new StringBuilder();
                    if (!TextUtils.isEmpty(interchange.getCycleStorageSpaces())) {
                        text.append(interchange.getCycleStorageSpaces());
                        text.append(" spaces");
                        text.append("\n\n");
                    }
                    if (!TextUtils.isEmpty(interchange.getCycleStorageLocation())) {
                        text.append("Cycle parking location - ");
                        // The text is passed through TextViewUtils twice, with the inner result
                        // converted to a String before the outer call.
                        text.append(TextViewUtils.getSpannedFromSuppliedStringText
                                    (TextViewUtils.getSpannedFromSuppliedStringText(interchange.getCycleStorageLocation()).toString()));
                    }
                    // Only the first note is shown, and it is skipped when the notes list is null
                    // or empty.
                    if (interchange.getCycleStorageNotes() != null && !interchange.getCycleStorageNotes().isEmpty()) {
                        text.append("\n\n");
                        text.append(TextViewUtils.getSpannedFromSuppliedStringText
                                    (TextViewUtils.getSpannedFromSuppliedStringText(interchange.getCycleStorageNotes().get(0)).toString()));
                    }
                    holder.cycleParkingDescription.setText(text.toString());
                } catch (Exception ex) {
                    // Ignored
                }
                // Without cycle hire data or availability details, the hire fields keep the
                // cleared "No" and the cross.
                if (interchange.getCycleHire() != null && interchange.getCycleHire().getAvailabilityDetails() != null) {
                    // Any case of "true" counts as available; any other value, including null,
                    // gives "No".
                    holder.cycleHireAvailabilityValue.setText((TRUE
                                .equalsIgnoreCase(interchange.getCycleHire().getAvailabilityDetails().getAvailability())) ?
                                context.getString(R.string.yes)
                                : context.getString(R.string.no));
                    holder.cycleHireTick.setBackgroundResource((TRUE
                                .equalsIgnoreCase(interchange.getCycleHire().getAvailabilityDetails().getAvailability()))
                                ? tickIcon
                                : crossIcon);
                    // A null or empty annotations list throws here, and the catch leaves the
                    // description empty.
                    try {
                        holder.cycleHireAvailabilityDescription.setText(
                                    TextViewUtils.getSpannedFromSuppliedStringText
                                    (TextViewUtils.getSpannedFromSuppliedStringText
                                    (interchange.getCycleHire().getAvailabilityDetails().getAnnotations().get(0)).toString()));
                    } catch (Exception ex) {
                        // Ignored
                    }
                }
            }
        }
    }

    /**
     * Sets the defaults that populateFields overwrites only where data exists.
     */
    private void clearFields(ViewHolder holder) {
        holder.stationName.setText("");
        holder.cycleParkingValue.setText(context.getString(R.string.no));
        holder.cycleParkingDescription.setText("");
        holder.cycleHireAvailabilityDescription.setText("");
        holder.cycleHireAvailabilityValue.setText(context.getString(R.string.no));
        holder.cycleHireTick.setBackgroundResource(crossIcon);
        holder.cycleParkingTick.setBackgroundResource(crossIcon);
    }

    private void initializeViewHolder(View view, ViewHolder holder) {
        holder.stationName = (TextView) view.findViewById(R.id.view_plusbike_station_name);
        holder.cycleHireAvailabilityValue = (TextView) view.findViewById(R.id.view_plus_bike_cycle_hire_availability_value);
        holder.cycleParkingValue = (TextView) view.findViewById(R.id.view_plus_bike_cycle_parking_value);
        holder.cycleHireAvailabilityDescription = (TextView) view.findViewById(R.id.view_plus_bike_cycle_hire_availability_description);
        holder.cycleParkingDescription = (TextView) view.findViewById(R.id.view_plus_bike_cycle_parking_description);
        holder.cycleParkingTick = (ImageView) view.findViewById(R.id.view_plus_bike_cycle_parking_tick_icon);
        holder.cycleHireTick = (ImageView) view.findViewById(R.id.view_plus_bike_cycle_hire_availability_tick_icon);
    }

    /**
     * The first entry is always appended. After that, an entry not from a station info search goes
     * to the front and one from a search goes to the end: with [A], adding B with false gives [B,
     * A] and with true gives [A, B].
     */
    public void setStationsInformation(boolean isFromStationInfoSearch, StationsInformation stationsInformation) {
        if (stationsInformations == null) {
            stationsInformations = new ArrayList<>();
        }
        if (!stationsInformations.isEmpty() && !isFromStationInfoSearch) {
            stationsInformations.add(0, stationsInformation);
        } else {
            stationsInformations.add(stationsInformation);
        }
        notifyDataSetChanged();
    }


    /**
     * Holds the child views of one row so that binding does not repeat findViewById.
     */
    static class ViewHolder {
        TextView stationName;
        TextView cycleHireAvailabilityValue;
        TextView cycleParkingValue;
        TextView cycleHireAvailabilityDescription;
        TextView cycleParkingDescription;
        ImageView cycleHireTick;
        ImageView cycleParkingTick;
    }
}

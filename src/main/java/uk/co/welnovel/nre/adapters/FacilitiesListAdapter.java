/*
 * Shows station info items as rows that each hold one title TextView. Each row shows the item's
 * title with a left icon chosen by its enabled flag (tick or off icon) and a fixed right arrow. A
 * null list shows no rows, and recycled rows reuse the holder kept in their tag.
 */
package uk.co.welnovel.nre.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import uk.co.welnovel.nre.model.StationInfoItem;
import uk.co.dravovo.google.R;

public class FacilitiesListAdapter extends BaseAdapter {

    private List<StationInfoItem> stationInfoItems;
    private final LayoutInflater inflater;

    /**
     * Drawable ids passed to setCompoundDrawablesWithIntrinsicBounds, where 0 means no drawable at
     * that side.
     */
    private final int iconOff = R.drawable.icon_x_off;
    private final int iconOn = R.drawable.tick;
    private final int iconRightArrow = R.drawable.icon_arrow_right;

    public FacilitiesListAdapter(Context context, List<StationInfoItem> stationInfoItems) {
        this.stationInfoItems = stationInfoItems;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is not called for it.
        if (stationInfoItems != null) {
            return stationInfoItems.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public StationInfoItem getItem(int position) {
        if (stationInfoItems != null) {
            return stationInfoItems.get(position);
        }
        return null;
    }

    public View getView(int position, View view, ViewGroup parent) {
        StationInfoItem stationInfoItem = stationInfoItems.get(position);
        ViewHolder holder = null;

        // Only a new row is inflated and has its views looked up; a recycled row already carries
        // the holder as its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.view_facilities_list, null);
            holder = new ViewHolder();
            holder.rootView = (LinearLayout) view;
            holder.title = (TextView) view.findViewById(R.id.view_facilities_title);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (stationInfoItem != null) {
            holder.title.setText(stationInfoItem.getTitle());
            // The arguments are left, top, right and bottom, so the state icon goes on the left
            // and the arrow on the right.
            if (stationInfoItem.isEnabled()) {
                holder.title.setCompoundDrawablesWithIntrinsicBounds(iconOn, 0, iconRightArrow, 0);
            } else {
                holder.title.setCompoundDrawablesWithIntrinsicBounds(iconOff, 0, iconRightArrow, 0);
            }
        }
        view.setTag(holder);
        return view;
    }

    /**
     * Replaces the list reference with no copy; null makes the adapter empty until the next call.
     */
    public void setStationInfoItems(List<StationInfoItem> stationInfoItems) {
        this.stationInfoItems = stationInfoItems;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        LinearLayout rootView;
        TextView title;
    }

}

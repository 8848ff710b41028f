/*
 * Binds station rows from a Cursor into the same four first, last, alone and middle row layouts,
 * reusing rows through a ViewHolder tag. getView moves the cursor to the row's position and reads
 * six columns by index, then builds the label: a bracketed CRS for ordinary stations, or trailing
 * image spans marking LU and DLR stops. When the adapter was built for recent searches, each row
 * also loads its Station from NREApp's database to decide whether the favourite icon shows. The
 * last row's bottom padding follows StationPickerActivity.isKeyboardVisible().
 */
package uk.co.welnovel.nre.data;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.StationPickerActivity;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.views.AccessibleLinearLayout;
import uk.co.dravovo.google.R;

/**
 * <p/>
 * Custom cursor adapter for showing Station results
 * <p/>
 */
public class StationCursorAdapter extends SimpleCursorAdapter implements Filterable {

    private int layout;
    private Context context;
    /**
     * getView moves and reads this reference rather than the cursor held by the superclass.
     */
    private Cursor cursor;
    private LayoutInflater mInflater;
    /**
     * Set once by the constructor; it gates the per-row database lookup in
     * displayAdditionalStationIcons.
     */
    private boolean recentSearch = false;
    // Row types
    private final static int TYPE_FIRST = 0;
    private final static int TYPE_NORMAL = 1;
    private final static int TYPE_LAST = 2;
    private final static int TYPE_BOTH = 3;
    private final static int TYPE_MAX_COUNT = TYPE_BOTH + 1;
    /**
     * Row count taken from the cursor at construction; getItemViewType classifies first and last
     * rows against it.
     */
    private int listCount;

    public boolean isRecentSearch() {
        return recentSearch;
    }

    public StationCursorAdapter(final Context context, final int layout, final Cursor cursor, final String[] from,
                                final int[] to, final boolean recentSearch) {
        // The superclass receives the layout and column mapping, but getView is overridden and
        // inflates and fills its own rows.
        super(context, layout, cursor, from, to);
        this.layout = layout;
        this.listCount = cursor.getCount();
        this.context = context;
        this.cursor = cursor;
        this.mInflater = LayoutInflater.from(context);
        this.recentSearch = recentSearch;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(final int position) {
        // A one-row list gets TYPE_BOTH; with four rows, positions 0 to 3 give FIRST, NORMAL,
        // NORMAL and LAST.
        if (listCount == 1) {
            return TYPE_BOTH;
        } else if (position == 0) {
            return TYPE_FIRST;
        } else if (position == listCount - 1) {
            return TYPE_LAST;
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        final int type = getItemViewType(position);

        // A recycled row comes from its own type's pool, so its tag already holds a matching
        // ViewHolder.
        if (row == null) {
            holder = new ViewHolder();

            switch (type) {
                case TYPE_FIRST:
                    row = mInflater.inflate(R.layout.station_list_row_first, null);
                    break;
                case TYPE_NORMAL:
                    row = mInflater.inflate(R.layout.station_list_row, null);
                    break;
                case TYPE_LAST:
                    row = mInflater.inflate(R.layout.station_list_row_last, null);
                    break;
                case TYPE_BOTH:
                    row = mInflater.inflate(R.layout.station_list_row_both, null);
                    break;
            }
            // This holder has no distance view, and getView sets no distance for cursor rows.
            holder.iconFav = (ImageView) row.findViewById(R.id.iconFav);
            holder.nameTextView = (TextView) row.findViewById(R.id.name);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Padding is reapplied on every bind so a recycled last row reflects the current keyboard
        // visibility.
        if (type == TYPE_LAST) {
            Logger.v(StationCursorAdapter.class.getSimpleName(), "isKeyboardVisible="
                    + StationPickerActivity.isKeyboardVisible());
            final int side = context.getResources().getDimensionPixelOffset(R.dimen.listrow_padding);
            row.setPadding(side, 0, side, StationPickerActivity.isKeyboardVisible() ? context.getResources()
                    .getDimensionPixelOffset(R.dimen.keyboard_padding) : context.getResources()
                    .getDimensionPixelOffset(R.dimen.tabbar_padding));
        }

        // Columns: id, name, CRS, DLR flag, LU flag, group flag
        cursor.moveToPosition(position);
        // Reads are positional, so the query's projection must keep this column order; reordering
        // it would silently swap values.
        final int id = cursor.getInt(0);
        final String name = cursor.getString(1);
        final String crs = cursor.getString(2);
        // These flags count as set when positive, here and in the checks below.
        final int isDLR = cursor.getInt(3);
        final int isLU = cursor.getInt(4);
        final boolean isGroup = cursor.getInt(5) > 0;
        // Groups, DLR stops and LU stops show the bare name; others get the CRS, e.g. Name [ABC].
        final String fullName = isGroup || isDLR > 0 || isLU > 0 ? name : (name + " [" + crs + "]");

        if (isLU > 0 || isDLR > 0) {
            // Two spaces are appended and the image span covers the last one, so Name becomes a
            // string of length 6 and the icon replaces index 5.
            final StringBuilder strBuilder = new StringBuilder(fullName + "  ");
            final SpannableStringBuilder builder = new SpannableStringBuilder(strBuilder);
            if (isLU > 0 && isDLR <= 0) {
                builder.setSpan(new ImageSpan(NREApp.getAppContext(), R.drawable.icon_tubestation_from,
                                DynamicDrawableSpan.ALIGN_BASELINE),
                        builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (isDLR > 0 && isLU <= 0) {
                builder.setSpan(new ImageSpan(NREApp.getAppContext(), R.drawable.icon_dlr_from,
                                DynamicDrawableSpan.ALIGN_BASELINE),
                        builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else if (isDLR > 0 && isLU > 0) {
                builder.setSpan(new ImageSpan(NREApp.getAppContext(), R.drawable.icon_tubestation_from,
                                DynamicDrawableSpan.ALIGN_BASELINE),
                        builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // For a stop that is both LU and DLR, two more spaces are added and the DLR icon
                // covers the new last character, index 7 for Name.
                builder.append("  ");
                builder.setSpan(new ImageSpan(NREApp.getAppContext(), R.drawable.icon_dlr_from,
                                DynamicDrawableSpan.ALIGN_BASELINE),
                        builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            holder.nameTextView.setText(builder);
        } else {
            holder.nameTextView.setText(fullName);
        }

        // Display additional icons for recent search rows
        displayAdditionalStationIcons(holder, id);

        // set accessiblity data
        ((AccessibleLinearLayout) row).setAccessibilityText(name);

        return row;
    }

    public static class ViewHolder {
        public ImageView iconFav;
        public TextView nameTextView;
    }

    /**
     * Acts only for recent-search adapters and loads the Station from the database on every bind;
     * a distance of 0 shows the favourite icon and any other distance hides it.
     */
    private void displayAdditionalStationIcons(final ViewHolder holder, final int id) {
        if (isRecentSearch()) {
            // Display favorite icons if needed
            final Station station = NREApp.getDatabase().loadStation(id);
            if (station != null) {
                if (station.getDistance() == 0) {
                    holder.iconFav.setImageResource(station.getIconFavResource(true));
                    holder.iconFav.setVisibility(View.VISIBLE);
                } else {
                    holder.iconFav.setVisibility(View.GONE);
                }
            }
        }
    }
}

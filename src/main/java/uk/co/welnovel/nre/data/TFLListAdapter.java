/*
 * Shows each line status as a row with the line name and its status description. The name takes
 * background and text colours from TFLInformationReader when the line is known, and any
 * description other than Good service is drawn bold in TFL_DESCRIPTION_TEXT_COLOUR. Because rows
 * are recycled, the default styling of the first freshly inflated row is captured once. It is
 * restored whenever a row gets no custom styling, so styling from a previous binding does not
 * carry over.
 */
package uk.co.welnovel.nre.data;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.model.TFL.TFL_LineInformation;
import uk.co.welnovel.nre.util.TFL.TFLInformationReader;
import uk.co.dravovo.google.R;

/**
 * Array adapter for displaying TFL data in a listview
 */
public class TFLListAdapter extends ArrayAdapter<TFLLineStatus> {
    /**
     * ARGB colour applied to descriptions other than Good service.
     */
    public static final int TFL_DESCRIPTION_TEXT_COLOUR = 0xff20496f;
    private Context context;
    private SimpleDateFormat sdf;
    private ArrayList<TFLLineStatus> statuses;
    private int listCount;
    /**
     * Set once the defaults below are captured; until then nothing is restored.
     */
    private boolean defaultsCaptured;
    /**
     * Kept as a ConstantState so each restore calls newDrawable and gives the view its own
     * Drawable instead of sharing one instance across rows.
     */
    private Drawable.ConstantState defaultNameBackground;
    private ColorStateList defaultNameTextColors;
    private ColorStateList defaultDescriptionTextColors;
    private Typeface defaultDescriptionTypeface;

    public TFLListAdapter(Context ctx, ArrayList<TFLLineStatus> listOfTFLStatuses) {
        super(ctx, 0, listOfTFLStatuses);
        context = ctx;
        sdf = new SimpleDateFormat("HH:mm EEE MMM dd yyyy");
        sdf.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
        statuses = listOfTFLStatuses;

        if (listOfTFLStatuses != null) {
            listCount = listOfTFLStatuses.size();
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.tfl_listrow, null);
        }

        TextView name = (TextView) row.findViewById(R.id.tfl_main_name_tv);
        TextView description = (TextView) row.findViewById(R.id.tfl_description_tv);

        // Captured only from a freshly inflated row, before any styling here is applied, so the
        // values are the layout's own.
        if (convertView == null && !defaultsCaptured) {
            defaultNameBackground = name.getBackground() == null ? null : name.getBackground().getConstantState();
            defaultNameTextColors = name.getTextColors();
            defaultDescriptionTextColors = description.getTextColors();
            defaultDescriptionTypeface = description.getTypeface();
            defaultsCaptured = true;
        }

        String currName = statuses.get(position).getLineName();
        String currDescription = statuses.get(position).getStatusDescription();

        name.setText(currName);
        description.setText(currDescription);

        // Looked up by the displayed line name; the result is null when the reader has no match.
        TFL_LineInformation tfl = TFLInformationReader.getTflInformationForSuppliedTFLName(context, currName);
        if (tfl != null) {
            // Color.parseColor throws IllegalArgumentException for a colour string it cannot
            // parse.
            name.setBackgroundColor(Color.parseColor(tfl.getBgColour()));
            name.setTextColor(Color.parseColor(tfl.getFgColour()));
        } else if (defaultsCaptured) {
            name.setBackgroundDrawable(defaultNameBackground == null ? null : defaultNameBackground.newDrawable());
            name.setTextColor(defaultNameTextColors);
        }

        // The comparison is case-insensitive, so GOOD SERVICE also keeps the default styling.
        if (!currDescription.equalsIgnoreCase("Good service")) {
            description.setTypeface(null, Typeface.BOLD);
            description.setTextColor(TFL_DESCRIPTION_TEXT_COLOUR);
        } else if (defaultsCaptured) {
            description.setTypeface(defaultDescriptionTypeface);
            description.setTextColor(defaultDescriptionTextColors);
        }

        return row;
    }


}

/*
 * Spinner adapter that mixes ticket provider rows with splitter header rows that cannot be
 * selected. The row count is providers plus splitters, and each splitter's index names the
 * combined position it fills. For provider positions, VendorSelectionUtil.getActualIndex maps that
 * position back to an index in the provider list. Drop-down rows are built as either a splitter
 * row or a provider row. The closed spinner shows the provider at the position, moving down past
 * any splitter positions.
 */
package uk.co.welnovel.nre.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import uk.co.welnovel.nre.data.TicketProvider;
import uk.co.dravovo.google.R;

public class VendorListCustomAdapter extends ArrayAdapter<TicketProvider> {

    private List<TicketProvider> ticketProviderList = new ArrayList<TicketProvider>();
    /**
     * Each entry's index is a position in the combined row list, not an index into
     * ticketProviderList.
     */
    private List<SplitterValues> splitterValuesList = new ArrayList<SplitterValues>();
    private Context context;

    public VendorListCustomAdapter(Context context, int textViewResourceId,
                                   List<TicketProvider> objects, List<SplitterValues> splitterValues) {
        super(context, textViewResourceId, objects);
        this.context = context;
        // Null arguments keep the empty lists, so getCount and the splitter loops need no null
        // checks.
        if (objects != null) this.ticketProviderList = objects;
        if (splitterValues != null) this.splitterValuesList = splitterValues;
    }

    @Override
    public int getCount() {
        // Example: four providers and splitters at 0 and 3 give six rows.
        return ticketProviderList.size() + splitterValuesList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, parent);
    }

    // This view starts when we click the spinner.
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomDropDownView(position, parent);
    }

    private View getCustomDropDownView(int position, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        boolean isSplitter = false;
        View row = null;

        if (splitterValuesList != null) {
            for (SplitterValues s : splitterValuesList) {
                // The first splitter whose index equals the position wins, and the break stops the
                // scan there.
                if (s.getIndex() == position) {
                    isSplitter = true;
                    row = inflater.inflate(R.layout.simple_spinner_dropdown_splitter_item, parent, false);

                    TextView textView = (TextView) row.findViewById(R.id.text_splitter);
                    textView.setText(s.getValue());
                    // Consumes clicks so a splitter row cannot be selected
                    row.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                        }
                    });
                    break;
                }
            }
        }
        if (isSplitter) {
            return row;
        } else {
            row = inflater.inflate(R.layout.simple_spinner_dropdown_item, parent, false);
            final TextView main_text = (TextView) row.findViewById(R.id.text1);
            // Reached only for non-splitter positions, so the mapped index lands on a provider.
            main_text.setText(getTextValue(position));
            return row;
        }

    }

    private String getTextValue(int position) {
        // With splitters at 0 and 3, position 4 has two splitters at or before it and maps to
        // index 2, the third provider.
        return ticketProviderList.get(VendorSelectionUtil.getActualIndex(position, splitterValuesList)).toString();
    }

    private View getCustomView(int position, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.spinner_with_rightarrow, parent, false);
        final TextView main_text = (TextView) row.findViewById(R.id.spinnerTarget);
        // A splitter position shows the next provider below it; if only splitters remain to the
        // end, the text is left unset.
        int shown = position;
        while (isSplitterPosition(shown) && shown + 1 < getCount()) shown++;
        if (!isSplitterPosition(shown)) main_text.setText(getTextValue(shown));
        return row;
    }

    private boolean isSplitterPosition(int position) {
        for (SplitterValues s : splitterValuesList) {
            if (s.getIndex() == position) return true;
        }
        return false;
    }

}

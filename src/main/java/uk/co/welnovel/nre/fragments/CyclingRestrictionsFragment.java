/*
 * Shows the cycling restrictions for each leg of a journey, with a footer button that opens the
 * plus-bike screen. newInstance packs the policy result and both stations into the arguments.
 * onCreateView inflates the list, the error message and a detached footer. onActivityCreated reads
 * the arguments: it shows only the error when no leg succeeded, and otherwise stores both CRS
 * codes, attaches the footer and the adapter, and adds the station details link. The adapter
 * reports leg taps through onTocCyclingPolicyClicked, and the footer button passes the stored CRS
 * codes on to launchPlusBikeFragment.
 */
package uk.co.welnovel.nre.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import uk.co.welnovel.nre.adapters.CycleRestrictionsListAdapter;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.listeners.TocCyclingPolicyClickListener;
import uk.co.welnovel.nre.model.JourneyCyclePolicyInfo;
import uk.co.welnovel.nre.webservice.JourneyCyclePolicyResult;
import uk.co.dravovo.google.R;

public class CyclingRestrictionsFragment extends AtocFragment implements TocCyclingPolicyClickListener, View.OnClickListener {

    /**
     * Argument keys shared by newInstance, which writes them, and onActivityCreated, which reads
     * them.
     */
    private static final String	JOURNEY_CYCLING_POLICY_KEY	        = "Info";
    private static final String JOURNEY_CYCLING_POLICY_STATION_FROM_KEY  = "Station From";
    private static final String JOURNEY_CYCLING_POLICY_STATION_TO_KEY  = "Station To";

    private ListView journeyLegList;
    private TextView errorMessage;
    /**
     * Filled in onActivityCreated and read when the footer's plus-bike button is tapped; they stay
     * null when every leg failed.
     */
    private String boardStationCRS;
    private String destinationStationCRS;
    private View footer;


    public static CyclingRestrictionsFragment newInstance(JourneyCyclePolicyResult result, Station stationFrom, Station stationTo)
    {
        Bundle arguments = new Bundle();
        arguments.putParcelable(JOURNEY_CYCLING_POLICY_KEY, result);
        arguments.putSerializable(JOURNEY_CYCLING_POLICY_STATION_FROM_KEY, stationFrom);
        arguments.putSerializable(JOURNEY_CYCLING_POLICY_STATION_TO_KEY, stationTo);
        CyclingRestrictionsFragment fragment = new CyclingRestrictionsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null)
            return null;

        View view = inflater.inflate(R.layout.cycling_restrictions, container, false);

        this.journeyLegList = (ListView) view.findViewById(R.id.cycling_restrictions_journey_leg_list);
        this.errorMessage = (TextView) view.findViewById(R.id.cycling_restrictions_journey_error_msg);

        this.errorMessage.setVisibility(View.GONE);

        setHeaderTitle(R.string.cycling_restrictions_title);

        // Inflated with no parent, so the footer can later be handed to the list as a footer view.
        this.footer = inflater.inflate(R.layout.cycling_restrictions_footer, null);
        inflatePlusBikeView();
        return view;
    }

    private void inflatePlusBikeView(){
        this.footer.findViewById(R.id.travelling_with_bicycle_root_layout).setVisibility(View.VISIBLE);
        this.footer.findViewById(R.id.travelling_with_bicycle_header).setVisibility(View.VISIBLE);
        this.footer.findViewById(R.id.travelling_with_bicycle_header).setVisibility(View.VISIBLE);
        this.footer.findViewById(R.id.travelling_with_bicycle_plus_bike_btn).setVisibility(View.VISIBLE);
        this.footer.findViewById(R.id.travelling_with_bicycle_plus_bike_btn).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();

        // Without arguments there is nothing to show, so the fragment closes itself at once.
        if(arguments == null)
        {
            finish();
            return;
        }

        JourneyCyclePolicyResult result = arguments.getParcelable(JOURNEY_CYCLING_POLICY_KEY);

        // Starts as true, so a null result, a null list and an empty list all count as failed; one
        // leg that did not fail clears it. For example, legs [failed, ok] give false.
        boolean allLegsFailed = true;
        if(result != null && result.getJourneyCyclePolicyInfoList()!=null && result.getJourneyCyclePolicyInfoList().size()>0)
        {
            for(JourneyCyclePolicyInfo info:result.getJourneyCyclePolicyInfoList())
            {
                if(!info.isFailed())
                    allLegsFailed = false;
            }
        }

        if(allLegsFailed)
        {
            // Only the error message is shown. The stations are not read and the footer is never
            // attached, so the plus-bike button is unreachable.
            this.errorMessage.setVisibility(View.VISIBLE);
            this.journeyLegList.setVisibility(View.GONE);
            return;
        }
        else
        {
            this.errorMessage.setVisibility(View.GONE);
        }

        Station stationFrom = (Station) arguments.getSerializable(JOURNEY_CYCLING_POLICY_STATION_FROM_KEY);
        // Both station arguments are used without a null check.
        this.boardStationCRS = stationFrom.getCRS();
        Station stationTo = (Station) arguments.getSerializable(JOURNEY_CYCLING_POLICY_STATION_TO_KEY);
        this.destinationStationCRS = stationTo.getCRS();

        // The footer is added before the adapter is set, which is the order older Android ListView
        // versions require.
        this.addFooterToListViewAndSetAdapter(result);

        this.addStationDetailsLinkFragment(stationFrom, stationTo, R.id.cycling_restriction_station_details_container);
    }

    @Override
    public Map<String, String> getExtraValues() {
        Map<String,String> extras = new HashMap<String, String>();
        extras.put("kw", "cycle");
        return extras;
    }

    @Override
    public void onTocCyclingPolicyClicked(String tocCode, String policyInfo)
    {
        // Opens the policy screen when there is policy text, or when the operator code is "Tfl" in
        // any letter case even with empty text; any other tap is ignored.
        if(!TextUtils.isEmpty(policyInfo) || "Tfl".equalsIgnoreCase(tocCode)){
        	launchTocCyclingPolicyFragment(tocCode, policyInfo);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.travelling_with_bicycle_plus_bike_btn){
            // Passes on the CRS codes stored in onActivityCreated.
            launchPlusBikeFragment(this.boardStationCRS, this.destinationStationCRS);
        }
    }

    // Private methods ---------------------------------------------------------------------

    private void addFooterToListViewAndSetAdapter(JourneyCyclePolicyResult result) {
        this.journeyLegList.addFooterView(this.footer);

        /**
         * see result is not null
         */
        if (result != null) {
            CycleRestrictionsListAdapter adapter = new CycleRestrictionsListAdapter(this.getActivity(), result.getJourneyCyclePolicyInfoList(), this);
            this.journeyLegList.setAdapter(adapter);
        }
    }

    @Override
    public String getAdUnitId() {
        // Ad unit path used for this screen.
        return "/7369/nreandroid/station/results/details/info";
    }
}

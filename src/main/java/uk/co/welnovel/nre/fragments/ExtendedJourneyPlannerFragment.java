/*
 * Shows one extended journey plan as a list whose scrolling header holds the origin, destination,
 * fare, ticket type and a buy-now button, with one row per outward journey below. The plan travels
 * in the fragment arguments from newInstance to onActivityCreated. onCreateView must run first,
 * because it binds the header views that onActivityCreated fills. onActivityCreated then attaches
 * an empty adapter and starts a web service request, and its result listener passes the outward
 * journeys to the adapter. The tab bar is hidden in onStart and shown again in onBackPressed, and
 * buy-now closes the fragment and forwards the tap to the host activity.
 */
package uk.co.welnovel.nre.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import uk.co.welnovel.nre.JourneyPlannerUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.activities.JourneyPlannerActivity;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.listeners.BuyNowClickListener;
import uk.co.welnovel.nre.model.ExtendedJourneyPlanner;
import uk.co.welnovel.nre.model.ExtendedJourneyPlannerResponse;
import uk.co.welnovel.nre.webservice.ExtendedJourneyPlannerWebService;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.dravovo.google.R;

/**
 * Fragment class for Extended Journey Planner
 */
public class ExtendedJourneyPlannerFragment extends AtocFragment implements View.OnClickListener {

    public static final String FRAGMENT_NAME = "Extended Journey Planner Fragment";
    private ExtendedJourneyPlanner extendedJourneyPlanner;
    /**
     * Bundle key written by newInstance and read back in onActivityCreated, so both must use this
     * same constant.
     */
    private static final String EXTENDED_JOURNEY_PLANNER_KEY = "ExtendedJourneyPlanner";
    private ListView journeyList;
    private ProgressBar progressBar;
    private TextView journeyRoutesAvailability, origin, destination, ticketPrice, ticketType;
    private Button buyNow;
    /**
     * Kept from onAttach; it is the adapter's Context and is the object checked for
     * BuyNowClickListener on a buy-now tap.
     */
    private Activity activity;
    private ExtendedJourneyPlannerListAdapter extendedJourneyPlannerListAdapter;

    /**
     * Puts the plan in the arguments Bundle rather than in a field, because the framework restores
     * fragment arguments when it re-creates the fragment.
     */
    public static ExtendedJourneyPlannerFragment newInstance(ExtendedJourneyPlanner extendedJourneyPlanner) {
        ExtendedJourneyPlannerFragment extendedJourneyPlannerFragment = new ExtendedJourneyPlannerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTENDED_JOURNEY_PLANNER_KEY, extendedJourneyPlanner);
        extendedJourneyPlannerFragment.setArguments(bundle);
        return extendedJourneyPlannerFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getExtraValues() {
        return new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no container no view is built, and the list, progress bar and header fields stay
        // null.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_extended_journey, container, false);
        // The header is inflated without a parent and then added through addHeaderView, so it
        // scrolls with the journey rows.
        View listHeaderView = inflater.inflate(R.layout.extended_journey_list_header, null);

        // Buy-now clicks come back to onClick here, and initialize also stores the same button in
        // buyNow.
        listHeaderView.findViewById(R.id.fragment_extended_journey_buy_now).setOnClickListener(this);
        initialize(listHeaderView);
        journeyList = (ListView) view.findViewById(R.id.fragment_extended_journey_list);
        progressBar = (ProgressBar) view.findViewById(R.id.fragment_extended_journey_progress_bar);
        journeyRoutesAvailability = (TextView) view.findViewById(R.id.fragment_extended_journey_routes_availability);
        // The header is added here, before onActivityCreated sets the adapter.
        journeyList.addHeaderView(listHeaderView);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hides the home tab bar while this screen shows; onBackPressed makes it visible again.
        HomeActivity.getThisTabWidget().setVisibility(View.GONE);
    }

    /**
     * Initialize UI
     */
    private void initialize(View view) {
        origin = (TextView) view.findViewById(R.id.fragment_extended_journey_origin);
        destination = (TextView) view.findViewById(R.id.fragment_extended_journey_destination);
        ticketPrice = (TextView) view.findViewById(R.id.fragment_extended_journey_ticket_price);
        ticketType = (TextView) view.findViewById(R.id.fragment_extended_journey_ticket_type);
        buyNow = (Button) view.findViewById(R.id.fragment_extended_journey_buy_now);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null plan skips all header filling and the request, and only the progress bar is
        // hidden.
        extendedJourneyPlanner = getArguments().getParcelable(EXTENDED_JOURNEY_PLANNER_KEY);

        if (extendedJourneyPlanner != null) {
            // Header text is the name followed by the CRS code in brackets, for example "Leeds
            // [LDS]"; the adapter reuses this same text on every row.
            String originText = extendedJourneyPlanner.getOriginName() + " [" + extendedJourneyPlanner.getDepartureCRS() + "]";
            origin.setText(originText);
            String destinationText = extendedJourneyPlanner.getDestinationName() + " [" + extendedJourneyPlanner.getArrivalCrs() + "]";
            destination.setText(destinationText);

            // The total fare arrives as a String and must parse as an int, or parseInt throws. The
            // formatted price fills both the price label and the button text.
            String ticketPriceText = NREApp.formatPrice(Integer.parseInt(extendedJourneyPlanner.getTotalFare()));
            buyNow.setVisibility(View.VISIBLE);
            ticketPrice.setText(ticketPriceText);
            buyNow.setText(getString(R.string.extended_journey_buy_now_format, ticketPriceText));
            // The adapter starts with a null list, so it shows zero rows until the web service
            // result arrives.
            extendedJourneyPlannerListAdapter = new ExtendedJourneyPlannerListAdapter(activity, null, originText, destinationText);
            ticketType.setText(JourneyPlannerUtils.capitalizeFirstLetter(extendedJourneyPlanner.getRealTimeEnquiry()));
            journeyList.setAdapter(extendedJourneyPlannerListAdapter);
            ExtendedJourneyPlannerResultListener extendedJourneyPlannerResultListener = new ExtendedJourneyPlannerResultListener();
            // The request runs through execute, and its outcome reaches
            // ExtendedJourneyPlannerResultListener, which hides the progress bar shown on the next
            // line.
            new ExtendedJourneyPlannerWebService(new JniInterface()).getExtendedJourneyPlanner(extendedJourneyPlanner, extendedJourneyPlannerResultListener).execute("");
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The tap is acted on only when the host activity implements BuyNowClickListener. The
        // fragment finishes before the activity is told.
        if (id == R.id.fragment_extended_journey_buy_now && activity instanceof BuyNowClickListener) {
            finish();
            ((BuyNowClickListener) activity).onBuyNowClicked();
        }
    }

    @Override
    public void onBackPressed() {
        // Restores the tab bar hidden in onStart and shows the fares basket view before the
        // default back handling runs.
        HomeActivity.getThisTabWidget().setVisibility(View.VISIBLE);
        JourneyPlannerActivity.getFares().showBasketView();
        super.onBackPressed();
    }

    @Override
    public String getAdUnitId() {
        return null;
    }

    /**
     * Receives the async journey lookup result. Both success and failure hide the progress bar,
     * and a failure leaves the list empty.
     */
    private class ExtendedJourneyPlannerResultListener implements NREWebService.WebServiceResultListener {

        @Override
        public void onWebServiceResult(Object result) {
            progressBar.setVisibility(View.GONE);
            // A null result leaves the adapter's current rows as they are; any other result is
            // cast to ExtendedJourneyPlannerResponse.
            if (result != null) {
                ExtendedJourneyPlannerResponse extendedJourneyPlannerResponse = (ExtendedJourneyPlannerResponse) result;
                // setOutwardJourneys also calls notifyDataSetChanged, so the list redraws with the
                // new rows.
                extendedJourneyPlannerListAdapter.setOutwardJourneys(extendedJourneyPlannerResponse.getOutwardJourney());
            }
        }

        @Override
        public void onWebServiceException(Exception ex) {
            progressBar.setVisibility(View.GONE);
        }
    }
}

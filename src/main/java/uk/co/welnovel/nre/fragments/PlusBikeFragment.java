/*
 * Shows cycle ("plus bike") information for up to two stations. The boarding and destination
 * station codes are read from the arguments. Each non-empty code starts its own cached JSON
 * request. Each request has its own PlusBikeResponseListener, flagged for boarding or destination,
 * so the shared adapter can put each result in its slot. A progress bar shows until a response or
 * error arrives. The error text appears only if a request fails while the adapter still has no
 * rows.
 */
package uk.co.welnovel.nre.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import uk.co.welnovel.nre.adapters.PlusBikeListAdapter;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.model.BaseResponse;
import uk.co.welnovel.nre.model.StationsInformation;
import uk.co.welnovel.nre.net.JsonRequest;
import uk.co.dravovo.google.R;

public class PlusBikeFragment extends AtocFragment {
    private static final String DESTINATION_STATION_CODES = "dest station codes";
    private static final String BOARD_STATION_CODES = "board station codes";

    private JniInterface jniInterface;

    private TextView errorUserMsg;
    private ProgressBar progressBar;
    private ListView plusBikeList;
    private PlusBikeListAdapter  plusBikeListAdapter;

    private String boardStationCRS, destinationStationCRS;
    private StationDetailsLinksFragment stationLinks = null;

    /**
     * Puts both codes in the arguments under this class's private keys, which onActivityCreated
     * reads back. Either code may be empty, in which case no request is made for that station.
     */
    public static PlusBikeFragment newInstance(String boardStationCodes, String destStationCodes) {
        Bundle args = new Bundle();
        args.putString(BOARD_STATION_CODES, boardStationCodes);
        args.putString(DESTINATION_STATION_CODES, destStationCodes);
        PlusBikeFragment instance = new PlusBikeFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // With no parent container there is nowhere to attach the layout, so no view is built.
        if (container == null) {
            return null;
        }

        View v = inflater.inflate(R.layout.fragment_plus_bike, container, false);

        plusBikeList = v.findViewById(R.id.plus_bile_list);
        progressBar = v.findViewById(R.id.plus_bile_progress_bar);
        errorUserMsg = v.findViewById(R.id.errorMsg);

        setHeaderTitle(R.string.plus_bike_title);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        jniInterface = new JniInterface();
        errorUserMsg.setVisibility(View.GONE);

        // get the data passed from the parent activity
        Bundle bundle = getArguments();
        if (bundle == null) {
            finish();
        }
        boardStationCRS = bundle.getString(BOARD_STATION_CODES);
        destinationStationCRS = bundle.getString(DESTINATION_STATION_CODES);

        progressBar.setVisibility(View.VISIBLE);

        // The requests are queued before the adapter is created. Volley delivers responses later
        // on the main thread, so the adapter is already set by the time a listener uses it.
        submitPlusBikeRequest();

        // set list adapter
        plusBikeListAdapter = new PlusBikeListAdapter(getActivity());
        plusBikeList.setAdapter(plusBikeListAdapter);
    }

    @Override
    public Map<String, String> getExtraValues() {
        // Supplies the single extra pair kw=cycle to the base fragment.
        Map<String, String> extraValues = new HashMap<>();
        extraValues.put("kw", "cycle");
        return extraValues;
    }

    private void submitPlusBikeRequest() {

        // Each station gets its own listener instance. Its flag (false for boarding, true for
        // destination) is what onResponse passes to the adapter.
        if (!TextUtils.isEmpty(boardStationCRS)) {
            PlusBikeResponseListener plusBikeResponseListener = new PlusBikeResponseListener(false);

            // StationsInformation[] is cast through the raw Class type because JsonRequest's
            // parameter only accepts BaseResponse subclasses.
            Request plusBikeRequest = new JsonRequest<>(getPlusBikeInfoUrl(boardStationCRS),
                    (Class<? extends BaseResponse>) (Class) StationsInformation[].class,
                    plusBikeResponseListener,
                    plusBikeResponseListener);
            // Caching lets a repeated request for the same station URL be answered from Volley's
            // cache.
            plusBikeRequest.setShouldCache(true);
            getRequestQueue().add(plusBikeRequest);
        }
        if (!TextUtils.isEmpty(destinationStationCRS)) {
            PlusBikeResponseListener plusBikeResponseListener = new PlusBikeResponseListener(true);
            Request plusBikeRequest1 = new JsonRequest<>(getPlusBikeInfoUrl(destinationStationCRS),
                    (Class<? extends BaseResponse>) (Class) StationsInformation[].class,
                    plusBikeResponseListener,
                    plusBikeResponseListener);
            plusBikeRequest1.setShouldCache(true);
            getRequestQueue().add(plusBikeRequest1);
        }
    }

    private String getPlusBikeInfoUrl(String station) {
        // The URL template holds a "{station_code}" placeholder that is replaced with the CRS
        // code, for example "{station_code}" becomes "KGX".
        return jniInterface.getPlusBikeInformationURL().replace("{station_code}", station);
    }

    /**
     * One instance serves as both success and error callback for a single request, and
     * destinationResponse records which station that request was for.
     */
    private class PlusBikeResponseListener implements Response.Listener<StationsInformation[]>, Response.ErrorListener {

        private boolean destinationResponse;

        PlusBikeResponseListener(boolean destinationResponse) {
            this.destinationResponse = destinationResponse;
        }

        @Override
        public void onResponse(StationsInformation[] response) {
            progressBar.setVisibility(View.GONE);
            errorUserMsg.setVisibility(View.GONE);

            // Only the first array element is used, and only if its status reads "OK" in any
            // letter case. An empty array, a null array or any other status leaves the adapter
            // unchanged.
            if (response != null && response.length > 0 && "OK".equalsIgnoreCase(response[0].getStationInformation().getStationInfoStatus()) ) {
                plusBikeListAdapter.setStationsInformation(destinationResponse, response[0]);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // If the other station's data has already filled the adapter, a failure here stays
            // silent. The null check covers an error that arrives before the adapter is assigned.
            if (plusBikeListAdapter != null && plusBikeListAdapter.getCount() == 0) {
                errorUserMsg.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public String getAdUnitId() {
        return "/7369/nreandroid/station/results/details/info";
    }
}

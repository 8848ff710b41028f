package uk.co.welnovel.nre.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.JourneyPlannerActivity;
import uk.co.welnovel.nre.data.Journey;
import uk.co.welnovel.nre.data.JourneyLegInstants;
import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.JourneyPlanArrayAdapter;
import uk.co.welnovel.nre.data.JourneyPlanLegsArrayAdapter;
import uk.co.welnovel.nre.data.Leg;
import uk.co.welnovel.nre.data.NREDatabase;
import uk.co.welnovel.nre.data.Railcards;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.model.JourneyCyclePolicyInfo;
import uk.co.welnovel.nre.rtjn.FavouriteJourneyGeoFencingHelper;
import uk.co.welnovel.nre.util.JourneyPlannerFragmentHelper;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.PopupHelper;
import uk.co.welnovel.nre.util.Utils;
import uk.co.welnovel.nre.util.general.NullOrEmptyChecker;
import uk.co.welnovel.nre.webservice.CyclePolicyLeg;
import uk.co.welnovel.nre.webservice.CyclingWebService;
import uk.co.welnovel.nre.webservice.JourneyCyclePolicyRequest;
import uk.co.welnovel.nre.webservice.JourneyCyclePolicyResult;
import uk.co.welnovel.nre.webservice.JourneyPlannerWebService;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest;
import uk.co.welnovel.nre.webservice.RealtimeJourneyPlanRequest;
import uk.co.dravovo.google.R;

@SuppressLint("UseSparseArrays")
public class JourneyPlannerFragment  extends AtocFragment implements Observer, View.OnClickListener {
    

    private ListView resultsList;
    private ListView resultsInwardList;
    private TextView outwardTimeEditText;
    private TextView inwardTimeEditText;
    private ListView journeyPlanList;
    private JourneyPlan lastSelectedJP;

    private String returnedSearchTextFrom;
    private String returnedSearchTextTo;

    private Journey journey = new Journey();


    private Station stationFrom = null;
    private Station stationTo = null;

    private TextView stationFromEditText;
    private TextView stationToEditText;
    private TextView stationAdvancedEditText;

    private Date outwardTime = null;

    private Date inwardTime = null;

    private NREWebService currentWebServiceCall = null;
    private boolean isGoButtonClikced = false;

    private JourneyPlannerResultListener jprl = new JourneyPlannerResultListener();

    private int mode = 0;

    private boolean editButtonClicked = false;

    private void setFavourite(boolean checked)
    {
        Logger.v(JourneyPlannerFragment.class.getSimpleName(), "setFavourite()");

        NREDatabase db = NREApp.getDatabase();
        if (checked == true) {
            int counter = db.countFavouriteJourneys(this.journey != null && this.journey.getId() != null ? this.journey.getId().longValue() : 0L);
            // Favourites are capped at 5. When the cap is reached, the checkbox is unticked again
            // so the UI does not show a favourite that was never saved.
            if (counter >= 5) {
                CheckBox cb = (CheckBox) findViewById(R.id.isFavouriteCheckBoxJourney);
                cb.setChecked(false);
                getActivityFromParent().showDialog(2);
                ((JourneyPlannerActivity)getActivityFromParent()).showErrorDialog("Error", "Limit for favourites is 5. You can remove some in Settings -> Favourites -> Journeys");
            } else {
                // Returning here skips setFavourite at the end, so the journey is not flagged when
                // either station is missing.
                if(this.journey == null || NullOrEmptyChecker.hasAtleastOneNull(journey.getStationFrom(), journey.getStationTo())){
                    return;
                }
                db.saveJourney(journey, Journey.TYPE_FAVR, -1);
                FavouriteJourneyGeoFencingHelper.addFavJourneyToGeoFencing(journey, getActivity2());
            }
        } else {
            // Only rows saved with an NRE journey id of -1 are deleted, which matches the -1
            // passed when a favourite is saved below.
            if (this.journey != null && this.journey.getId() != null && this.journey.getNreJourneyId() == -1) {
                Journey j = db.loadJourney(this.journey.getId());
                db.deleteJourney(j);
                FavouriteJourneyGeoFencingHelper.removeFavJourneyFromGeoFencing(journey, getActivity2());
            }
        }

        this.journey.setFavourite(checked);
    }

    public Date getOutwardTime() {
        return outwardTime;
    }

    public void setOutwardTime(Date time) {
        this.outwardTime = time;
    }

    public Date getInwardTime() {
        return inwardTime;
    }

    public void setInwardTime(Date time) {
        this.inwardTime = time;
    }

    private void displayTimeEditText(boolean isOutward) {
        setSuppliedStringAccordingToBool(isOutward, getTimeText(isOutward));

        onFormDatesChange();
    }

    /**
     * When there is no time, the field is cleared here as well as by the caller.
     */
    private String getTimeText(boolean isOutward){
        String depText;
        Date time = getDateAccordingToBool(isOutward);
        if (time == null) {
            depText = "";
            setSuppliedStringAccordingToBool(isOutward, depText);
        } else {
            depText = JourneyPlannerFragmentHelper.getDateString(time, isFirstOrLast(isOutward));
        }
        return depText;
    }


    /**
     * True for first and last train modes. The date text is formatted with this flag.
     */
    private boolean isFirstOrLast(boolean isOutward) {
        PostcodeJourneyPlanRequest.TimeModeEnum mode = getJourneyTimeModeAccordingToBool(isOutward);
        return mode == PostcodeJourneyPlanRequest.TimeModeEnum.FIRST_TRAIN_OF_DAY || mode == PostcodeJourneyPlanRequest.TimeModeEnum.LAST_TRAIN_OF_DAY;
    }

    private PostcodeJourneyPlanRequest.TimeModeEnum getJourneyTimeModeAccordingToBool(boolean isOutward){
        return isOutward ? journey.getOutwardTimeMode() : journey.getInwardTimeMode();
    }

    private void setSuppliedStringAccordingToBool(boolean isOutward, String input){
        if(isOutward)
            outwardTimeEditText.setText(input);
        else
            inwardTimeEditText.setText(input);
    }

    private Date getDateAccordingToBool(boolean isOutward){
        return isOutward ? journey.getOutwardTime() : journey.getInwardTime();
    }


    /**
     * lastSelectedJP must be set before this is called.
     */
    protected void runCyclingWebService() {
        currentWebServiceCall = getJourneyCyclePolicy(lastSelectedJP).execute("");
    }

    protected NREWebService getJourneyCyclePolicy(JourneyPlan jp) {

        showProgressDialog();

        JourneyCyclePolicyRequest request = new
                JourneyCyclePolicyRequest();

        ArrayList<CyclePolicyLeg> legs = new ArrayList<CyclePolicyLeg>();

        // Only train legs are sent for cycle policy. Each one carries a single origin instant and
        // a single destination instant, taken from its board and alight stations and times.
        for (int i = 0; i < jp.getLegs().size(); i++) {
            Leg currentLeg = jp.getLegs().get(i);

            if (currentLeg.getMode() == JourneyPlan.TravelModeEnum.TRAIN) {

                CyclePolicyLeg cpl = new CyclePolicyLeg();
                // An operator code holding the text "null" in any case is treated as absent, and
                // opCode is then left unset.
                if (currentLeg.getTrainOperatorCode() != null && !"null".equalsIgnoreCase(currentLeg.getTrainOperatorCode())) {
                    cpl.opCode = currentLeg.getTrainOperatorCode();
                }
                cpl.boardCRS = currentLeg.getBoardStation().getCRS();
                cpl.boardTime = currentLeg.getDeparture();
                cpl.alightCRS = currentLeg.getAlightStation().getCRS();
                cpl.alightTime = currentLeg.getArrival();

                JourneyLegInstants originInstantsItem = new JourneyLegInstants();
                JourneyLegInstants destInstantsItem = new JourneyLegInstants();

                originInstantsItem.setInstantCRS(cpl.boardCRS);
                originInstantsItem.setInstantDate(cpl.boardTime);

                destInstantsItem.setInstantCRS(cpl.alightCRS);
                destInstantsItem.setInstantDate(cpl.alightTime);

                ArrayList<JourneyLegInstants> originInstantsList = new ArrayList<JourneyLegInstants>();
                ArrayList<JourneyLegInstants> destInstantsList = new ArrayList<JourneyLegInstants>();

                originInstantsList.add(originInstantsItem);
                destInstantsList.add(destInstantsItem);

                cpl.destInstantsList = destInstantsList;
                cpl.originInstantslist = originInstantsList;
                legs.add(cpl);
            }
        }

        request.legs = legs;

        CyclingWebService service = createNewCyclingWebService();
        return service.getJourneyCyclePolicy(request, new GetJourneyPolicyResultListener());
    }

    protected CyclingWebService createNewCyclingWebService() {
        return new CyclingWebService(new JniInterface());
    }

    /**
     * Builds the policy list in leg order. A train leg takes every result entry whose from and to
     * names match it, ignoring case, so a leg can yield none or several entries, and each matched
     * entry gets that leg's operator name. DLR and Underground legs get a new entry with operator
     * "Tfl". All other modes are dropped.
     */
    private List<JourneyCyclePolicyInfo> createCombinedJourneyCyclePolicyInfoList(JourneyCyclePolicyResult receivedResult) {
        List<JourneyCyclePolicyInfo> combinedList = new ArrayList<JourneyCyclePolicyInfo>();

        if (lastSelectedJP.getLegs() != null) {
            for (Leg leg : lastSelectedJP.getLegs()) {
                JourneyPlan.TravelModeEnum mode = leg.getMode();
                if (mode == JourneyPlan.TravelModeEnum.TRAIN) {

                    for (JourneyCyclePolicyInfo current : receivedResult.getJourneyCyclePolicyInfoList()) {
                        if (leg.getAlightStation().getName().equalsIgnoreCase(current.getStationsTo()) &&
                                leg.getBoardStation().getName().equalsIgnoreCase(current.getStationsFrom())) {
                            current.setOperatorName(leg.getOperator());
                            combinedList.add(current);
                        }
                    }
                } else if (isTravelModeDlrOrUnderground(mode)) {
                    JourneyCyclePolicyInfo newInfoItem = new JourneyCyclePolicyInfo();
                    newInfoItem.setStationsFrom(leg.getBoardStation().getName());
                    newInfoItem.setStationsTo(leg.getAlightStation().getName());
                    newInfoItem.setOperatorName("Tfl");
                    combinedList.add(newInfoItem);
                }
            }
        }
        return combinedList;
    }

    private boolean isTravelModeDlrOrUnderground(JourneyPlan.TravelModeEnum mode) {
        return mode == JourneyPlan.TravelModeEnum.DLR || mode == JourneyPlan.TravelModeEnum.UNDERGROUND || mode == JourneyPlan.TravelModeEnum.DLR_LU;
    }


    private NREWebService getRealtimeJourneyPlan(boolean includeFares) {
        RealtimeJourneyPlanRequest request = new RealtimeJourneyPlanRequest();
        request.setOriginStation(journey.getStationFrom());
        request.setDestinationStation(journey.getStationTo());
        request.setOutwardTime(getOutwardTime());
        request.setOutwardTimeMode(getOutwardMode());


        // The request takes the fragment's own time fields, not the journey's times shown in the
        // form. If an inward time is set and is at or before the outward one, it is moved to
        // outward plus 5 minutes (5 * 60 * 1000 = 300000 ms), so 10:00 out and 09:30 back becomes
        // 10:05 back. The outward time must be set whenever an inward time is.
        if (getInwardTime() != null && getInwardTime().compareTo(getOutwardTime()) <= 0) {
            setInwardTime(new Date(getOutwardTime().getTime() + (5 * 60 * 1000)));
        }

        request.setInwardTime(getInwardTime());
        request.setInwardTimeMode(getInwardMode());


        request.setRealtimeEnquiry(journey.getRealtimeEnquiry());

        // An advanced station is used only when both the mode and the station are set. The mode
        // decides which single-station request list it goes into.
        if (isAdvancedModeJourney(journey)) {
            ArrayList<Station> stationAdvancedList = new ArrayList<Station>();
            Station stationAdvanced = journey.getStationAdvanced();
            stationAdvancedList.add(stationAdvanced);
            switch (journey.getAdvancedMode()) {
                case VIA:
                    request.setViaStations(stationAdvancedList);
                    break;
                case NOT_VIA:
                    request.setNotViaStations(stationAdvancedList);
                    break;
                case INCLUDE_INTERCHARGE:
                    request.setInterchangeStations(stationAdvancedList);
                    break;
                case EXCLUDE_INTERCHARGE:
                    request.setExcludedInterchangeStations(stationAdvancedList);
                    break;
            }
        }

        // Fare class, passengers and railcards are sent only when fares were requested and a fare
        // class has been chosen.
        if (includeFares && journey.getFareClass() != null) {
            request.setFareClass(journey.getFareClass());
            request.setAdult(journey.getFareAdultsCount());
            request.setChild(journey.getFareChildrenCount());
            List<Railcards.Railcard> cards = journey.getRailcards();
            // Railcards are grouped by code. The first card of a code adds a new entry, and each
            // repeat of that code increments the existing entry's count. The list must be non-null
            // whenever a fare class is set.
            for (Railcards.Railcard card : cards) {
                if (request.getRailcard().size() == 0) {
                    request.getRailcard().add(request.new RailcardRequest(card.getCode()));
                } else {
                    int index = request.getRailcardIndexByCode(card.getCode());
                    if (index == -1) {
                        request.getRailcard().add(request.new RailcardRequest(card.getCode()));
                    } else {
                        request.getRailcard().get(index).count++;
                    }
                }
            }
        }


        showProgressDialog();

        JourneyPlannerWebService service = new JourneyPlannerWebService(new JniInterface());
        return service.getRealtimeJourneyPlan(request, jprl);
    }

    private boolean isAdvancedModeJourney(Journey journey) {
        return NullOrEmptyChecker.allNotNull(journey.getAdvancedMode(), journey.getStationAdvanced());
    }

    private ProgressDialog progressDialog;

    /**
     * Builds the short train-tracker text: an optional "arr "/"dep " prefix, the origin, a space,
     * the destination, then the time. For example, DEPART_BY at 09:05 gives "dep " + origin CRS +
     * " " + destination CRS + " 0905". The result is empty when the time mode, time or either
     * station is null.
     */
    public String getSMSTrainTrackerText() {
        if (journey == null || NullOrEmptyChecker.hasAtleastOneNull(
                journey.getOutwardTimeMode(),
                journey.getOutwardTime(),
                journey.getStationFrom(),
                journey.getStationTo()))
            return "";

        String text = "";

        // FIRST_TRAIN_OF_DAY gets no prefix. LAST_TRAIN_OF_DAY is sent with "arr ".
        switch (journey.getOutwardTimeMode()) {
            case ARRIVE_BY:
                text += "arr ";
                break;
            case DEPART_BY:
                text += "dep ";
                break;
            case LAST_TRAIN_OF_DAY:
                text += "arr ";
                break;


        }

        // Group stations are sent by name with " (All Stations)" removed, and single stations by
        // CRS code.
        if (journey.getStationFrom().isGroup()) {
            text += journey.getStationFrom().getName().replace(" (All Stations)", "");
        } else text += journey.getStationFrom().getCRS();

        text += " ";
        if (journey.getStationTo().isGroup()) {
            text += journey.getStationTo().getName().replace(" (All Stations)", "");
        } else text += journey.getStationTo().getCRS();

        if (journey.getOutwardTimeMode() == PostcodeJourneyPlanRequest.TimeModeEnum.ARRIVE_BY || journey.getOutwardTimeMode() == PostcodeJourneyPlanRequest.TimeModeEnum.DEPART_BY) {
            text += DateUtils.getSimpleDateFormat(" HHmm").format(journey.getOutwardTime());
        } else if (journey.getOutwardTimeMode() == PostcodeJourneyPlanRequest.TimeModeEnum.FIRST_TRAIN_OF_DAY) {
            text += " 0230";
        } else if (journey.getOutwardTimeMode() == PostcodeJourneyPlanRequest.TimeModeEnum.LAST_TRAIN_OF_DAY) {
            text += " 2230";
        }

        return text;
    }

    /**
     * A dialog that is already showing is reused, so repeated calls never stack spinners.
     */
    public void showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new ProgressDialog(getActivityFromParent());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading. Please wait...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (currentWebServiceCall != null) {
                    currentWebServiceCall.interrupt();
                    currentWebServiceCall = null;
                }

                if (isGoButtonClikced) {
                    onBackPressed();
                }
            }
        });
        progressDialog.show();
    }

    /**
     * Exceptions from dismiss are ignored, so hiding never throws.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
            }
        }
    }


    public void onSwapStationsButtonClick(View view) {
        // Swapping needs both stations. The search texts are swapped as well so each one stays
        // paired with its station.
        if (NullOrEmptyChecker.allNotNull(stationFrom, stationTo)) {
            Station temp = (Station) stationTo.clone();
            stationTo = stationFrom;
            stationFrom = temp;
            getJourney().setStationFrom(stationFrom);
            getJourney().setStationTo(stationTo);
            stationToEditText.setText(Utils.cutStationName(stationTo.getName()));
            stationFromEditText.setText(Utils.cutStationName(stationFrom.getName()));

            String ts = returnedSearchTextTo;
            returnedSearchTextTo = returnedSearchTextFrom;
            returnedSearchTextFrom = ts;
        }
    }


    public void onSetAlertsButtonClick(View view) {
        if (PopupHelper.popupIsShowing()) {
            PopupHelper.acknowledgePopup();
        }
        Logger.v(JourneyPlannerFragment.class.getSimpleName(), "onSetAlertsButtonClick();");

        if (StringUtils.isEmpty(NREApp.getGcmTokenId())) {
            Toast.makeText(getApplicationContext(), "Cannot create alerts. Device not registered to server.", Toast.LENGTH_SHORT).show();
            return;
        }
        getFares().hideFares();
        ArrayList<JourneyPlan> outward = null;
        ArrayList<JourneyPlan> inward = null;
        ArrayList<JourneyPlan> all = null;
        // Nothing happens unless outward results have an adapter.
        if (resultsList != null && resultsList.getAdapter() != null) {
            outward = ((JourneyPlanArrayAdapter) resultsList.getAdapter()).getPlans();
            // The outward list is cloned so that appending inward plans does not change the
            // adapter's list.
            all = (ArrayList<JourneyPlan>) outward.clone();
            if (resultsInwardList.getAdapter() != null) {
                inward = ((JourneyPlanArrayAdapter) resultsInwardList.getAdapter()).getPlans();
                // The inward plans are flagged in place in the adapter's list before they are
                // passed on.
                for (int i = 0; i < inward.size(); i++) {
                    inward.get(i).setIsInward(true);
                }
            }

            if (NullOrEmptyChecker.isNotEmpty(inward)) {
                all.addAll(inward);
            }

            Fragment fragment = new CreateAlertFragment(0);

            Bundle args = new Bundle();
            args.putSerializable("journeyOrigin", journey.getStationFrom());
            args.putSerializable("journeyDestination", journey.getStationTo());
            args.putSerializable("inputJourneyPlans", all);
            fragment.setArguments(args);

            getActivity2().navigateTo(this, fragment);
        }
    }

    public void onSetAlertButtonClick(View view) {
        Logger.v(JourneyPlannerFragment.class.getSimpleName(), "onSetAlertButtonClick();");

        if (StringUtils.isEmpty(NREApp.getGcmTokenId())) {
            Toast.makeText(getApplicationContext(), "Cannot create alerts. Device not registered to server.", Toast.LENGTH_SHORT).show();
            return;
        }

        getFares().hideFares();

        ArrayList<JourneyPlan> legsJourney = new ArrayList<JourneyPlan>();

        // An alert for the single journey plan currently shown in the legs list.
        JourneyPlan jp = ((JourneyPlanLegsArrayAdapter) journeyPlanList.getAdapter()).getJourneyPlan();
        legsJourney.add(jp);

        Fragment fragment = new CreateAlertFragment(0);

        Bundle args = new Bundle();

        args.putSerializable("inputJourneyPlans", legsJourney);

        fragment.setArguments(args);

        getActivity2().navigateTo(this, fragment);
    }

    private boolean isResultEmpty() {
        return NullOrEmptyChecker.isEmpty(getJourney().getPlans());
    }


    /**
     * The first visible panel decides the title. The tickets button is hidden on the form, shown
     * on results, and left as it is for the other panels.
     */
    public void setProperHeaderTitle() {
        if (findViewById(R.id.plannerForm).getVisibility() == View.VISIBLE) {
            setHeaderTitle(!editButtonClicked ? R.string.journey_planner : R.string.edit_favourite);
            getFares().hideTicketsButton();
        } else if (findViewById(R.id.plannerPostcodeResults).getVisibility() == View.VISIBLE) {
            setHeaderTitle(!editButtonClicked ? R.string.postcode_results : R.string.edit_favourite);
        } else if (findViewById(R.id.plannerResults).getVisibility() == View.VISIBLE) {
            setHeaderTitle(!editButtonClicked ? R.string.results : R.string.edit_favourite);
            getFares().showTicketsButton();
        } else if (findViewById(R.id.journeyPlan).getVisibility() == View.VISIBLE) {
            setHeaderTitle(!editButtonClicked ? R.string.journey : R.string.edit_favourite);
        }
    }

    public void onClearStationFromButtonClick(View v) {
        journey.setStationFrom(null);
        stationFromEditText.setText("");
        stationFrom = null;
        // Each clear button hides itself after clearing its field.
        v.setVisibility(View.GONE);
        onFormStationsChange();
    }

    public void onClearStationToButtonClick(View v) {
        journey.setStationTo(null);
        stationTo = null;
        stationToEditText.setText("");
        v.setVisibility(View.GONE);
        onFormStationsChange();
    }

    public void onClearStationAdvancedButtonClick(View v) {
        journey.setStationAdvanced(null);
        // The advanced field is reset to its placeholder text rather than to an empty string.
        stationAdvancedEditText.setText("Station name");
        v.setVisibility(View.GONE);
        onFormStationsChange();
    }
}

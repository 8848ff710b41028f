/*
 * Shows fixed cycling tips and lets the user pick a train operator, then downloads and shows that
 * operator's cycle policy. The operator button opens a drop-down. Its pick comes back in
 * onActivityResult, which shows the loading message, starts the request and puts the operator name
 * on the button. CyclePolicyResultListener then fills the policy view and the header, which is
 * built from the button text. A successful download is saved in shared preferences under a key
 * built from lastRetIdx, and that saved copy is shown when a later download for the same operator
 * fails. The fields currentWebServiceCall and cyclePolicyResultListener track the pending request,
 * so the reply to an older pick is ignored.
 */
package uk.co.welnovel.nre.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.activities.MyTravelActivity;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.listeners.SearchStationClickListener;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.general.TextViewUtils;
import uk.co.welnovel.nre.util.operator.TocUtil;
import uk.co.welnovel.nre.webservice.CyclingWebService;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.webservice.TOCCyclePolicyRequest;
import uk.co.welnovel.nre.webservice.TOCCyclePolicyResult;
import uk.co.dravovo.google.R;

public class CyclingFragment extends AtocFragment implements View.OnClickListener{

    /**
     * Shown by the exception callback when neither a download nor a saved copy gives any policy
     * text.
     */
    public static final String UNABLE_TO_DOWNLOAD_INFORMATION_PLEASE_TRY_AGAIN_LATER = "Unable to download information. Please try again later.";
    /**
     * The activity saved in onAttach; onClick checks it for SearchStationClickListener before
     * passing the station search on.
     */
    private Activity context;
    private TextView cyclingTips;
    private LinearLayout cyclingTipsLayout;
    private LinearLayout cyclingLoadingMsgLayout;
    /**
     * Non-null while a policy request is pending, and set back to null by both listener callbacks;
     * performTOCCyclePolicy reads it to decide whether a new listener is needed.
     */
    private NREWebService currentWebServiceCall = null;
    private Button buttonSelectOperator;
    private TextView tvHeader;

    /**
     * Appended to a policy key to make a second key, so the header text is saved beside the
     * policy.
     */
    private static final String HEADER = "_HEADER";

    /**
     * HTML for the fixed tips view; it is turned into spanned text in onCreateView, and its anchor
     * is made tappable there.
     */
    private String TIPS_TEXT = "<p><span style=\"font-size: small;\">Full size cycles may be excluded from trains at peak times, generally morning (0700-1000) and evening (1600-1900) commuter services to and from London, and some local services. </span></p>\n" +
            "<p><span style=\"font-size: small;\">Compact, fully folding cycles, carried as luggage, are carried without restriction (when folded down). However you may be required to cover the cycle and place it in luggage racks. You may also be required to fold the cycle before passing through the ticket barrier. Full size cycles may not be carried on replacement bus services during engineering work or service disruption, but it should be possible to carry folding cycles on replacement bus services provided they are folded and covered. </span></p>\n" +
            "<p><span style=\"font-size: small;\">A cycle reservation is only valid for one train. Journeys that involve multiple changes or operators will require multiple reservations for each part of the journey, and it may not be possible to reserve a space for your cycle on trains operating on all legs of such a journey. </span></p>\n" +
            "<p><span style=\"font-size: small;\">Online cycle reservations are offered by East Coast for all tickets purchased on their website. For all other cycle reservations contact the relevant train operator or visit a station ticket office. </span></p>\n" +
            "<p><span style=\"font-size: small;\">All cycles are carried subject to the National Rail Conditions of Carriage -&nbsp;<a href=\"http://www.dravovo.co.uk/nrcc\">www.dravovo.co.uk/nrcc</a>. </span></p>\n" +
            "<p><span style=\"font-size: small;\">Cycle storage and hire: a large number of National Rail stations have good quality cycle parking, and cycle hire is sometimes available.</span></p>\n" +
            "<p><span style=\"font-size: small;\"> For more information view cycling facilities by station.</span></p>";

    /**
     * The lastRetIdx holds the last operator index picked from the drop down.
     * It is used as the key for persisting the last selected Operator's cycling policy.
     */
    private int LAST_RET_IDX_DEFAULT_VALUE = -1;
    /**
     * Stays at -1 until the first drop-down pick returns OK; a cancelled drop-down leaves the
     * previous pick in place.
     */
    private int lastRetIdx = LAST_RET_IDX_DEFAULT_VALUE;

    /**
     * Listens for the response from the cycle policy web service.
     */
    private CyclePolicyResultListener cyclePolicyResultListener = new CyclePolicyResultListener();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container there is nowhere to attach the layout, so no view is inflated.
        if (container == null)
            return null;

        View view = inflater.inflate(R.layout.cycling, container, false);

        buttonSelectOperator = (Button) view.findViewById(R.id.cycling_select_train_operator_button);
        buttonSelectOperator.setOnClickListener(this);

        view.findViewById(R.id.cycling_search_stations).setOnClickListener(this);

        // The fixed tips view, which is separate from cyclingTips; cyclingTips receives the
        // downloaded or saved policy.
        TextView tv = (TextView) view.findViewById(R.id.cycling_tips_static_layout_textview);
        cyclingTips = (TextView) view.findViewById(R.id.cycling_tips_layout_textview);
        cyclingTipsLayout = (LinearLayout) view.findViewById(R.id.cycling_tips_layout);
        tvHeader = (TextView) view.findViewById(R.id.cycling_tips_layout_header_textview);
        cyclingLoadingMsgLayout = (LinearLayout) view.findViewById(R.id.cycling_loading_msg_layout);

        tv.setText(TextViewUtils.getSpannedFromSuppliedStringText(TIPS_TEXT));
        // Anchor spans only respond to taps when the TextView has a LinkMovementMethod.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setClickable(true);
        tv.setLinksClickable(true);

        setHeaderTitle(R.string.cycling);

        return view;
    }

    @Override
    public void onBackPressed() {
        Logger.v(CyclingFragment.class.getSimpleName(), "onBackPressed();");
        // Force to MyTravelFragment
        final HomeActivity homeActivity = HomeActivity.getInstance();
        if(homeActivity!=null)
        {
            homeActivity.clickMyTravelTab(getView());
        }
        else
        {
            startActivity(new Intent(getApplicationContext(), MyTravelActivity.class));
        }
    }

    @Override
    public Map<String, String> getExtraValues() {
        Map<String,String> extras = new HashMap<String, String>();
        extras.put("kw", "cycle");
        return extras;
    }

    private void showDropDownFragment(){
        // The drop-down is given the sorted operator names and request code 0. The index it
        // returns goes straight to TocUtil.getOperatorCode and getOperatorName, so those lookups
        // must follow the same sorted order.
        Bundle args = new Bundle();
        args.putInt("cycling_drop_down_created_from", 1);
        args.putStringArray("cycle_drop_down_strings", TocUtil.getSortedOperatorNames());
        getActivityInTab().startDropDownForResult(this, 0, args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result carrying the return flag changes this. For example, a cancelled
        // drop-down keeps it at -1, so no loading message is shown and no request is made.
        int buttonIdx = LAST_RET_IDX_DEFAULT_VALUE;
        if (resultCode == Activity.RESULT_OK) {
            if (data.getBooleanExtra("cycling_drop_down_return", false)){
                buttonIdx = data.getIntExtra("cycling_drop_down_picked_button_idx", -1);
                // Set before the request starts, because the listener builds both the save key and
                // the saved-copy key from this index.
                lastRetIdx = buttonIdx;
            }
        }

        /**
         * The {@code buttonIdx} stays at {@link #LAST_RET_IDX_DEFAULT_VALUE}, in case the dialog is dismissed accidentally - so that it wont be showing a
         * loading message in a un-triggered function call.
         */
        if(buttonIdx != LAST_RET_IDX_DEFAULT_VALUE){
            // The loading message replaces the policy area before the request starts, and the
            // listener reverses this when a reply arrives.
            showLoadingInfo();
            performTOCCyclePolicy(TocUtil.getOperatorCode(buttonIdx));
            buttonSelectOperator.setText(TocUtil.getOperatorName(buttonIdx));

            //Moving scroll bar
            scrollToView(R.id.cycling_loading_msg_layout, 0);
        }
    }

    private void showLoadingInfo(){
        // The policy area and the loading message are always shown one at a time; hideLoadingInfo
        // swaps them back.
        cyclingTipsLayout.setVisibility(View.GONE);
        cyclingLoadingMsgLayout.setVisibility(View.VISIBLE);
    }

    private void hideLoadingInfo(){
        cyclingTipsLayout.setVisibility(View.VISIBLE);
        cyclingLoadingMsgLayout.setVisibility(View.GONE);
    }

    /**
     * The service is tied to whatever listener the field holds at this moment, so a listener
     * swapped in by performTOCCyclePolicy just before the call receives only this request's reply.
     */
    private NREWebService getTOCCyclePolicy(String opCode) {
        TOCCyclePolicyRequest request = new TOCCyclePolicyRequest();
        request.setOperatorCode(opCode);
        return new CyclingWebService(new JniInterface()).getTOCCyclePolicy(request, cyclePolicyResultListener);
    }

    protected void performTOCCyclePolicy(String opCode) {
        if(opCode == null){
            Logger.d(CyclingFragment.class.getSimpleName(), "Could not preform TOCCyclePolicy. Cause: opCode is null;");
            return;
        }
        try {
            // A pick made while a request is pending sends a new request with a new listener, and
            // the older request's response is ignored. Both listener callbacks reset this field to
            // null.
            if(currentWebServiceCall != null){
                cyclePolicyResultListener = new CyclePolicyResultListener();
            }
            // Any exception while building or starting the request is printed and swallowed, and
            // currentWebServiceCall keeps its earlier value.
            currentWebServiceCall = getTOCCyclePolicy(opCode).execute("");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing was saved under the key; tryLoadingSavedCopy treats null and empty
     * text the same way.
     */
    private String loadSavedPolicy(String key) {
        SharedPreferences prefs = NREApp.getAppContext().getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    /**
     * Writes the policy under the key and the header under the key plus the header suffix, in one
     * synchronous commit. The header saved here is the plain button text, not the "'s cycling
     * policy" form.
     */
    private void savePolicy(String policy, String key, String header) {
        SharedPreferences prefs = NREApp.getAppContext().getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, policy);
        editor.putString(key + HEADER, header);
        editor.commit();
    }

    private void scrollToView(final int id, int delayTime) {
        // Posting the scroll lets it read the target's position after layout has run. Callers use
        // a delay of 0 for the loading message and 1000 ms once a policy is shown.
        final ScrollView scrollView = (ScrollView) findViewById(R.id.cycling_scrollview);
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // getTop is measured from the view's parent, and the scroll moves vertically to
                // that offset.
                int tableViewTop = findViewById(id).getTop();
                scrollView.smoothScrollTo(0, tableViewTop);
            }
        }, delayTime);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.cycling_select_train_operator_button:
               showDropDownFragment();
               break;
            case R.id.cycling_search_stations:
                // The station search is handed to the host activity only when it implements
                // SearchStationClickListener; otherwise the tap does nothing.
                if(context instanceof SearchStationClickListener){
                    ((SearchStationClickListener)context).onSearchStationClicked();
                }
        }
    }

    /**
     * Listener for the cycle policy web service
     */
    @SuppressWarnings("unchecked")
    private class CyclePolicyResultListener implements NREWebService.WebServiceResultListener {
        @Override
        public void onWebServiceResult(Object result) {
            // A listener that has been replaced by a newer pick returns here, without touching the
            // views or currentWebServiceCall.
            if (this != cyclePolicyResultListener) return;
            currentWebServiceCall = null;
            TOCCyclePolicyResult response = (TOCCyclePolicyResult) result;
            // For example, a button reading "Operator A" gives the header "Operator A's cycling
            // policy".
            String header = buttonSelectOperator.getText() + "'s cycling policy";
            tvHeader.setText(header);
            hideLoadingInfo();
            // A reply flagged as failed shows the server error message. It neither saves anything
            // nor falls back to the saved copy; only the exception path does that.
            if (response.isSuccess()) {
                cyclingTips.setText(response.getResult());
                //Save policy to be loaded in-case of failure in future.
                savePolicy(response.getResult(), TocUtil.getLocalSaveCyclePolicy(lastRetIdx), buttonSelectOperator.getText().toString());
            }
            else {
                cyclingTips.setText(getString(R.string.plus_bike_server_error_user_msg));
            }

            //Moving scroll bar
            scrollToView(R.id.cycling_tips_layout, 1000);
        }

        @Override
        public void onWebServiceException(Exception e) {
            if (this != cyclePolicyResultListener) return;
            // hideLoadingInfo is wrapped so that an error there cannot stop the fallback below
            // from running.
            try {hideLoadingInfo();} catch (Exception e2) {}
            try {
                // The saved-copy fallback runs in the catch, that is, when rethrow throws the
                // exception it was given.
                NREWebService.rethrow(e);
            }
            catch (Exception ex) {
                try {
                    // Shows the saved copy when one exists; otherwise, or if loading it throws,
                    // the fixed download-failed message is shown.
                    if (!tryLoadingSavedCopy()) {
                        cyclingTips.setText(UNABLE_TO_DOWNLOAD_INFORMATION_PLEASE_TRY_AGAIN_LATER);
                    }
                } catch (Exception eX) {
                    cyclingTips.setText(UNABLE_TO_DOWNLOAD_INFORMATION_PLEASE_TRY_AGAIN_LATER);
                }
            }

            // Cleared only after the fallback has run, so the request counts as pending until
            // then.
            currentWebServiceCall = null;
        }

        private boolean tryLoadingSavedCopy() {
            // Uses the same key as savePolicy. An operator that has never downloaded successfully
            // therefore has no saved copy.
            String savedPolicy = loadSavedPolicy(TocUtil.getLocalSaveCyclePolicy(lastRetIdx));
            if (!TextUtils.isEmpty(savedPolicy)) {
                cyclingTips.setText(savedPolicy);
                String header = buttonSelectOperator.getText() + "'s cycling policy";
                tvHeader.setText(header);

                //Moving scroll bar
                scrollToView(R.id.cycling_tips_layout, 1000);
                // Returns true only when non-empty saved text was found. The header is rebuilt
                // from the current button text rather than read from the saved header entry.
                return true;
            }
            return false;
        }
    }

    @Override
    public String getAdUnitId() {
        // Ad unit path used for this screen.
        return "/7369/nreandroid/cycle";
    }
}

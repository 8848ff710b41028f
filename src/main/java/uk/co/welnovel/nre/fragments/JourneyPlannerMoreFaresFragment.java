/*
 * Shows the "more fares" screen of the journey planner. Fares from the fare basket's outward and
 * inward journey plans are grouped by fare class and category, and the first fare of each group
 * forms a short list. A button per direction swaps in a full list of every fare for that
 * direction. Tapping a fare in any list writes it to the basket and to the matching journey plan's
 * chosen single or return fare, then asks the shared JourneyPlannerFares to redraw its basket
 * view. The ticket type decides which fares are kept and whether the inward section is shown at
 * all.
 */
package uk.co.welnovel.nre.fragments;

import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.activities.JourneyPlannerActivity;
import uk.co.welnovel.nre.data.AllFaresAdapter;
import uk.co.welnovel.nre.data.Fare;
import uk.co.welnovel.nre.data.Fare.FareCategory;
import uk.co.welnovel.nre.data.Fare.FareClass;
import uk.co.welnovel.nre.data.Fare.FareDirection;
import uk.co.welnovel.nre.data.FareAdapter;
import uk.co.welnovel.nre.data.FareBasket;
import uk.co.welnovel.nre.data.FareBasket.TicketType;
import uk.co.welnovel.nre.data.Journey;
import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.general.TextViewUtils;
import uk.co.dravovo.google.R;

public class JourneyPlannerMoreFaresFragment extends AtocFragment {
    /**
     * Fares grouped as fare class, then category, then the fares in that group sorted by
     * Fare.TotalPriceComparator. Each inner list gets its first element when it is created, so no
     * list is ever empty.
     */
    private Map<FareClass, EnumMap<FareCategory, ArrayList<Fare>>> outwardFares = null;
    private Map<FareClass, EnumMap<FareCategory, ArrayList<Fare>>> inwardFares = null;

    /**
     * One fare per (class, category) pair: the first of that group's sorted list. These fill the
     * short outward list.
     */
    private Map<Pair<FareClass, FareCategory>, Fare> userOutwardFares = null;
    private LinkedHashMap<Pair<FareClass, FareCategory>, Fare> userInwardFares = null;

    private ListView outwardFaresList = null;
    private FareAdapter outwardFaresAdapter = null;
    private View allOutwardFaresButton = null;

    private ListView inwardFaresList = null;
    private FareAdapter inwardFaresAdapter = null;
    private View allInwardFaresButton = null;

    /**
     * The fragment shows either moreFaresLayout or allFaresLayout; allFaresVisible records which
     * one, and onBackPressed reads it.
     */
    private View moreFaresLayout = null;
    private View allFaresLayout = null;
    private boolean allFaresVisible = false;
    private ListView allFaresList = null;
    /**
     * Rebuilt on each tap of an all-fares button. Its outward flag tells the shared item click
     * listener which side of the basket to update.
     */
    private AllFaresAdapter allFaresAdapter = null;

    private View headerInwardJourney = null;

    private SimpleDateFormat df = null;

    public JourneyPlannerMoreFaresFragment() {
        // The pattern gives day of month, full month name, then 24-hour time. It is used for both
        // departure headers.
        df = DateUtils.getSimpleDateFormat("dd MMMM HH:mm");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nowhere to attach the layout, so no view is created.
        if (container == null) {
            return null;
        }

        // Kept in the inherited myView field and not attached here, because the third argument is
        // false.
        myView = inflater.inflate(R.layout.journeyplanner_more_fares, container, false);
        return myView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.v(JourneyPlannerMoreFaresFragment.class.getSimpleName(), "onActivityCreated();");
        super.onActivityCreated(savedInstanceState);

        getActivityInTab().setHeaderTitle(R.string.more_fares);

        moreFaresLayout = findViewById(R.id.moreFaresLayout);
        allFaresLayout = findViewById(R.id.allFaresLayout);
        outwardFaresList = (ListView)findViewById(R.id.outwardFaresList);
        // Single choice mode lets setItemChecked mark the fare that is in the basket. Making items
        // unfocusable keeps row clicks reaching this listener.
        outwardFaresList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        outwardFaresList.setItemsCanFocus(false);
        outwardFaresList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Fare fare = outwardFaresAdapter.getItem(position);
                // The fare goes both to the basket and to the journey plan. The ticket type picks
                // which chosen-fare slot on the plan receives it.
                getFareBasket().setOutwardFare(fare);
                if (getFareBasket().getTicketType().equals(TicketType.RETURNFARE)) {
                    getFareBasket().getOutwardJourneyPlan().setChosenReturnFare(fare);
                }
                else {
                    getFareBasket().getOutwardJourneyPlan().setChosenSingleFare(fare);
                }
                getFares().invalidateBasketView();
                // The tapped fare is in the short list, so the all-fares button goes back to its
                // plain label.
                setupAllOutwardFaresButton(null);

                // Rebuild the content on API 24
                if (Build.VERSION.SDK_INT == 24) {
                    // Only on exactly SDK level 24 are all sections built again after an outward
                    // pick. The inward listener below does not do this.
                    initialiseContent();
                }
            }
        });

        inwardFaresList = (ListView)findViewById(R.id.inwardFaresList);
        inwardFaresList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        inwardFaresList.setItemsCanFocus(false);
        inwardFaresList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Fare fare = inwardFaresAdapter.getItem(position);
                getFareBasket().setInwardFare(fare);
                if (getFareBasket().getTicketType().equals(TicketType.RETURNFARE)) {
                    getFareBasket().getInwardJourneyPlan().setChosenReturnFare(fare);
                }
                else {
                    getFareBasket().getInwardJourneyPlan().setChosenSingleFare(fare);
                }
                getFares().invalidateBasketView();
                setupAllInwardFaresButton(null);
            }
        });

        allOutwardFaresButton = findViewById(R.id.allOutwardFaresButton);
        allOutwardFaresButton.setOnClickListener(aofbocl);
        allInwardFaresButton = findViewById(R.id.allInwardFaresButton);
        allInwardFaresButton.setOnClickListener(aifbocl);

        allFaresList = (ListView)findViewById(R.id.allFaresList);
        allFaresList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        allFaresList.setItemsCanFocus(false);
        // Used for both directions. The adapter's isOutward flag, fixed when the adapter was
        // built, decides which basket fare and journey plan are written. The all-fares buttons are
        // not refreshed here; hideAllFares does that when the user goes back.
        allFaresList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Fare fare = allFaresAdapter.getItem(position);
                if (allFaresAdapter.isOutward()) {
                    getFareBasket().setOutwardFare(fare);
                    if (getFareBasket().getTicketType().equals(TicketType.RETURNFARE)) {
                        getFareBasket().getOutwardJourneyPlan().setChosenReturnFare(fare);
                    }
                    else {
                        getFareBasket().getOutwardJourneyPlan().setChosenSingleFare(fare);
                    }
                }
                else {
                    getFareBasket().setInwardFare(fare);
                    if (getFareBasket().getTicketType().equals(TicketType.RETURNFARE)) {
                        getFareBasket().getInwardJourneyPlan().setChosenReturnFare(fare);
                    }
                    else {
                        getFareBasket().getInwardJourneyPlan().setChosenSingleFare(fare);
                    }
                }
                getFares().invalidateBasketView();
            }
        });

        headerInwardJourney = findViewById(R.id.headerInwardJourney);
    }

    @Override
    public void onBackPressed() {
        // Back has two levels. From the full list it returns to the short lists. From the short
        // lists it leaves the screen.
        if (allFaresVisible) {
            hideAllFares();
            getActivityInTab().setHeaderTitle(R.string.more_fares);
        }
        else {
            // reshow more fares button if back within modal
            View morefaresButton = HomeActivity.getThisTabHost().findViewById(R.id.moreFaresButton);
            // onResume hid this tab-host button, so it is shown again before the fragment
            // finishes.
            morefaresButton.setVisibility(View.VISIBLE);

            finish();
            // Called after finish() so the journey planner can redraw its plans once this screen
            // is gone.
            getFares().invalidateJourneyPlans();
        }
    }

    @Override
    public void onResume() {
        Logger.v(JourneyPlannerMoreFaresFragment.class.getSimpleName(), "onResume();");
        super.onResume();

        // Without a database the app is shut down, and none of the views below are filled in.
        if (NREApp.getDatabase() == null) {
            Logger.e(JourneyPlannerMoreFaresFragment.class.getSimpleName(), "Exiting application");
            killApp();
            return;
        }

        getFares().hideBasketContent(false);

        View morefaresButton = HomeActivity.getThisTabHost().findViewById(R.id.moreFaresButton);
        // Hidden while this screen is open and shown again in onBackPressed.
        morefaresButton.setVisibility(View.GONE);

        Bundle args = getArguments();
        // With no arguments the header and fare lists are left unfilled.
        if (args == null) {
            return;
        }

        showHeader();

        initialiseContent();
    }

    /**
     * Both directions are built and shown first. onTicketTypeChanged then hides the inward section
     * for single and return tickets, or rebuilds it for two singles, and rebuilds the outward side
     * again.
     */
    private void initialiseContent() {
        buildOutwardFares();
        buildUserOutwardFares();
        showOutwardFares();

        buildInwardFares();
        buildUserInwardFares();
        showInwardFares();

        onTicketTypeChanged();
    }

    private void showHeader() {
        JourneyPlan plan = getFareBasket().getOutwardJourneyPlan();

        TextView headerText = (TextView)findViewById(R.id.moreFaresHeaderText);
        // Station names are bold and joined by a coloured "to". The content description holds the
        // same text without markup for screen readers.
        headerText.setText(TextViewUtils.getSpannedFromSuppliedStringText("<b>" + plan.getFromStation().getName() + "</b> <font color='#76aad3'>to</font> <b>" + plan.getToStation().getName() + "</b>"));
        headerText.setContentDescription(plan.getFromStation().getName() + " to " + plan.getToStation().getName());
    }

    /**
     * The fares kept depend on the ticket type. RETURNFARE keeps only RETURN-direction fares.
     * SINGLEFARE takes the plan's list with no filter. Any other type, such as TWOSINGLES, drops
     * RETURN fares.
     */
    private void buildOutwardFares() {
        ArrayList<Fare> outwardFaresList;

        if (getFareBasket().getTicketType().equals(TicketType.RETURNFARE)) {
            outwardFaresList = new ArrayList<>();
            for (Fare fare :getFareBasket().getOutwardJourneyPlan().getFares()) {
                if (fare.getDirection().equals(FareDirection.RETURN)) {
                    outwardFaresList.add(fare);
                }
            }
        }
        else if (getFareBasket().getTicketType().equals(TicketType.SINGLEFARE)) {
            outwardFaresList = getFareBasket().getOutwardJourneyPlan().getFares();
        }
        else {
            outwardFaresList = new ArrayList<>();
            for (Fare fare :getFareBasket().getOutwardJourneyPlan().getFares()) {
                if (!fare.getDirection().equals(FareDirection.RETURN)) {
                    outwardFaresList.add(fare);
                }
            }
        }

        // An EnumMap is rebuilt on every call, so old groupings never carry over. For example, two
        // fares of class X and category Y plus one of class X and category Z give one class entry
        // holding two lists, of sizes 2 and 1.
        outwardFares = new EnumMap<>(FareClass.class);
        for (Fare fare : outwardFaresList) {
            if (outwardFares.get(fare.getFareClass()) == null) {
                outwardFares.put(fare.getFareClass(), new EnumMap<FareCategory, ArrayList<Fare>>(FareCategory.class));
            }
            if (outwardFares.get(fare.getFareClass()).get(fare.getFareCategory()) == null) {
                outwardFares.get(fare.getFareClass()).put(fare.getFareCategory(), new ArrayList<Fare>());
            }
            outwardFares.get(fare.getFareClass()).get(fare.getFareCategory()).add(fare);
        }

        // Each group is sorted once here, so element 0 of every list is the first fare in
        // comparator order. buildUserOutwardFares relies on this.
        for (FareClass fareClass : outwardFares.keySet()) {
            for (FareCategory fareCategory : outwardFares.get(fareClass).keySet()) {
                Collections.sort(outwardFares.get(fareClass).get(fareCategory), new Fare.TotalPriceComparator());
            }
        }
    }

    /**
     * Unlike the outward side, no direction filter is applied. The map is reset before the null
     * check, so with no inward plan it stays empty and the inward list shows no rows.
     */
    private void buildInwardFares() {
        inwardFares = new EnumMap<>(FareClass.class);

        if (getFareBasket().getInwardJourneyPlan() == null) {
            return;
        }

        for (Fare fare : getFareBasket().getInwardJourneyPlan().getFares()) {
            if (inwardFares.get(fare.getFareClass()) == null) {
                inwardFares.put(fare.getFareClass(), new EnumMap<FareCategory, ArrayList<Fare>>(FareCategory.class));
            }
            if (inwardFares.get(fare.getFareClass()).get(fare.getFareCategory()) == null) {
                inwardFares.get(fare.getFareClass()).put(fare.getFareCategory(), new ArrayList<Fare>());
            }
            inwardFares.get(fare.getFareClass()).get(fare.getFareCategory()).add(fare);
        }

        for (FareClass fareClass : inwardFares.keySet()) {
            for (FareCategory fareCategory : inwardFares.get(fareClass).keySet()) {
                Collections.sort(inwardFares.get(fareClass).get(fareCategory), new Fare.TotalPriceComparator());
            }
        }
    }

    /**
     * Must run after buildOutwardFares. It takes element 0 of each group, which always exists.
     * With the example above, this gives two entries: one for (X, Y) and one for (X, Z).
     */
    private void buildUserOutwardFares() {
        userOutwardFares = new LinkedHashMap<>();
        for (FareClass fareClass : outwardFares.keySet()) {
            for (FareCategory fareCategory : outwardFares.get(fareClass).keySet()) {
                Fare fare = outwardFares.get(fareClass).get(fareCategory).get(0);
                userOutwardFares.put(new Pair<>(fare.getFareClass(), fare.getFareCategory()), fare);
            }
        }
    }

    /**
     * Same as buildUserOutwardFares, for the inward groups. With no inward plan the result is
     * empty.
     */
    private void buildUserInwardFares() {
        userInwardFares = new LinkedHashMap<>();
        for (FareClass fareClass : inwardFares.keySet()) {
            for (FareCategory fareCategory : inwardFares.get(fareClass).keySet()) {
                Fare fare = inwardFares.get(fareClass).get(fareCategory).get(0);
                userInwardFares.put(new Pair<>(fare.getFareClass(), fare.getFareCategory()), fare);
            }
        }
    }

    private void showOutwardFares() {
        // The representatives are re-sorted by total price, so the EnumMap's enum-order grouping
        // does not decide the row order.
        ArrayList<Fare> fares = new ArrayList<>(userOutwardFares.values());
        Collections.sort(fares, new Fare.TotalPriceComparator());
        outwardFaresAdapter = new FareAdapter(getApplicationContext(), 0, fares);
        outwardFaresList.setAdapter(outwardFaresAdapter);
        outwardFaresList.setVisibility(View.VISIBLE);
        allOutwardFaresButton.setVisibility(View.VISIBLE);
        // Sets the list's height from its rows, so all short-list rows are laid out at full height
        // inside the page.
        NREApp.setListViewHeightBasedOnChildren(outwardFaresList);
        // indexOf finds the basket fare only if it is one of the group representatives. A fare
        // picked from the full list that is not a representative gives INVALID_POSITION.
        int selected = fares.indexOf(getFareBasket().getOutwardFare());
        outwardFaresList.setItemChecked(selected, true);
        if (selected != ListView.INVALID_POSITION) {
            setupAllOutwardFaresButton(null);
        }
        else {
            // The basket fare is not in the short list, so the all-fares button itself shows that
            // fare, its price and a check mark, so the choice stays visible.
            setupAllOutwardFaresButton(getFareBasket().getOutwardFare());
        }

        JourneyPlan outwardJourneyPlan = getFareBasket().getOutwardJourneyPlan();
        TextView headerText = (TextView)findViewById(R.id.headerOutwardJourneyText);
        headerText.setText(TextViewUtils.getSpannedFromSuppliedStringText("<b>Outward</b> " + df.format(outwardJourneyPlan.getDeparture())));
        headerText = (TextView)findViewById(R.id.headerOutwardDurationText);
        // Shows the formatted duration in bold followed by the change count, so a plan with two
        // changes ends in "2 chg".
        headerText.setText(TextViewUtils.getSpannedFromSuppliedStringText("<b>" + NREApp.formatDuration(outwardJourneyPlan.getDuration()) + "</b> " + Integer.toString(outwardJourneyPlan.getChanges()) + " chg"));
    }

    private void showInwardFares() {
        ArrayList<Fare> fares = new ArrayList<>(userInwardFares.values());
        Collections.sort(fares, new Fare.TotalPriceComparator());
        inwardFaresAdapter = new FareAdapter(getApplicationContext(), 0, fares);
        inwardFaresList.setAdapter(inwardFaresAdapter);
        NREApp.setListViewHeightBasedOnChildren(inwardFaresList);
        inwardFaresList.setVisibility(View.VISIBLE);
        allInwardFaresButton.setVisibility(View.VISIBLE);
        // Unlike the outward side, setItemChecked is only called when the basket fare is found
        // among the inward representatives.
        int selected = fares.indexOf(getFareBasket().getInwardFare());
        if (selected != ListView.INVALID_POSITION) {
            inwardFaresList.setItemChecked(selected, true);
            setupAllInwardFaresButton(null);
        }
        else {
            setupAllInwardFaresButton(getFareBasket().getInwardFare());
        }

        JourneyPlan inwardJourneyPlan = getFareBasket().getInwardJourneyPlan();
        // With no inward plan the header text views keep whatever they held before, but the header
        // block is still made visible below.
        if (inwardJourneyPlan != null) {
            TextView headerText = (TextView)findViewById(R.id.headerInwardJourneyText);
            headerText.setText(TextViewUtils.getSpannedFromSuppliedStringText("<b>Return</b> " + df.format(inwardJourneyPlan.getDeparture())));
            headerText = (TextView)findViewById(R.id.headerInwardDurationText);
            headerText.setText(TextViewUtils.getSpannedFromSuppliedStringText("<b>" + NREApp.formatDuration(inwardJourneyPlan.getDuration()) + "</b> " + Integer.toString(inwardJourneyPlan.getChanges()) + " chg"));
        }
        headerInwardJourney.setVisibility(View.VISIBLE);
    }

    private void hideInwardFares() {
        inwardFaresList.setVisibility(View.GONE);
        headerInwardJourney.setVisibility(View.GONE);
        allInwardFaresButton.setVisibility(View.GONE);
    }

    /**
     * Returns from the full list. The checked row and the all-fares buttons are refreshed, because
     * a fare may have been picked in the full list while it was shown.
     */
    private void hideAllFares() {
        allFaresLayout.setVisibility(View.GONE);
        allFaresVisible = false;
        moreFaresLayout.setVisibility(View.VISIBLE);

        int selected = outwardFaresAdapter.getFares().indexOf(getFareBasket().getOutwardFare());
        outwardFaresList.setItemChecked(selected, true);
        if (selected != ListView.INVALID_POSITION) {
            setupAllOutwardFaresButton(null);
        }
        else {
            setupAllOutwardFaresButton(getFareBasket().getOutwardFare());
        }

        // The inward short list is only shown for two singles, so only then is its selection
        // refreshed.
        if (getFareBasket().getTicketType().equals(TicketType.TWOSINGLES)) {
            selected = inwardFaresAdapter.getFares().indexOf(getFareBasket().getInwardFare());
            inwardFaresList.setItemChecked(selected, true);
            if (selected != ListView.INVALID_POSITION) {
                setupAllInwardFaresButton(null);
            }
            else {
                setupAllInwardFaresButton(getFareBasket().getInwardFare());
            }
        }
    }

    private FareBasket getFareBasket() {
        return getFares().getFareBasket();
    }

    /**
     * Casts the activity in this tab to JourneyPlannerActivity. Hosting this fragment in any other
     * activity fails with a ClassCastException. The returned JourneyPlannerFares holds the fare
     * basket shared with the rest of the planner.
     */
    private JourneyPlannerFares getFares() {
        JourneyPlannerActivity state = (JourneyPlannerActivity)getActivityInTab();
        return state.getFares();
    }

    /**
     * Click listener for the all-outward-fares button. It uses the same ticket-type filter as
     * buildOutwardFares but keeps every fare rather than one per group, sorted by
     * Fare.AllFaresComparator instead of by total price.
     */
    private View.OnClickListener aofbocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<Fare> allFares;

            if (getFareBasket().getTicketType().equals(TicketType.RETURNFARE)) {
                allFares = new ArrayList<>();
                for (Fare fare :getFareBasket().getOutwardJourneyPlan().getFares()) {
                    if (fare.getDirection().equals(FareDirection.RETURN)) {
                        allFares.add(fare);
                    }
                }
            }
            else if (getFareBasket().getTicketType().equals(TicketType.SINGLEFARE)) {
                allFares = getFareBasket().getOutwardJourneyPlan().getFares();
            }
            else {
                allFares = new ArrayList<>();
                for (Fare fare :getFareBasket().getOutwardJourneyPlan().getFares()) {
                    if (!fare.getDirection().equals(FareDirection.RETURN)) {
                        allFares.add(fare);
                    }
                }
            }

            Collections.sort(allFares, new Fare.AllFaresComparator());
            // The last argument is the outward flag that the allFaresList click listener reads
            // back through isOutward().
            allFaresAdapter = new AllFaresAdapter(getApplicationContext(), 0, allFares, true);
            allFaresList.setAdapter(allFaresAdapter);
            NREApp.setListViewHeightBasedOnChildren(allFaresList);
            int selected = allFares.indexOf(getFareBasket().getOutwardFare());
            Logger.v(getClass().getSimpleName(), "position=" + selected);
            allFaresList.setItemChecked(selected, true);
            // Swaps the short lists for the full list. Setting allFaresVisible makes the next back
            // press return here instead of closing the screen.
            moreFaresLayout.setVisibility(View.GONE);
            allFaresLayout.setVisibility(View.VISIBLE);
            allFaresVisible = true;

            getActivityInTab().setHeaderTitle(R.string.all_fares);
        }
    };

    /**
     * Click listener for the all-inward-fares button. It filters the inward plan by the same
     * ticket-type rules as the outward button, although buildInwardFares applies no filter at all.
     */
    private View.OnClickListener aifbocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<Fare> allFares;

            if (getFareBasket().getTicketType().equals(TicketType.RETURNFARE)) {
                allFares = new ArrayList<>();
                for (Fare fare :getFareBasket().getInwardJourneyPlan().getFares()) {
                    if (fare.getDirection().equals(FareDirection.RETURN)) {
                        allFares.add(fare);
                    }
                }
            }
            else if (getFareBasket().getTicketType().equals(TicketType.SINGLEFARE)) {
                allFares = getFareBasket().getInwardJourneyPlan().getFares();
            }
            else {
                allFares = new ArrayList<>();
                for (Fare fare :getFareBasket().getInwardJourneyPlan().getFares()) {
                    if (!fare.getDirection().equals(FareDirection.RETURN)) {
                        allFares.add(fare);
                    }
                }
            }

            Collections.sort(allFares, new Fare.AllFaresComparator());
            allFaresAdapter = new AllFaresAdapter(getApplicationContext(), 0, allFares, false);
            allFaresList.setAdapter(allFaresAdapter);
            NREApp.setListViewHeightBasedOnChildren(allFaresList);
            int selected = allFares.indexOf(getFareBasket().getInwardFare());
            allFaresList.setItemChecked(selected, true);
            moreFaresLayout.setVisibility(View.GONE);
            allFaresLayout.setVisibility(View.VISIBLE);
            allFaresVisible = true;

            getActivityInTab().setHeaderTitle(R.string.all_fares);
        }
    };

    public void onTicketTypeChanged() {
        // This can be called when the fragment is not attached to an activity, and
        // getActivityInTab would then not give the planner activity, so it returns early.
        if (!this.isAdded()) {
            Logger.v(JourneyPlannerMoreFaresFragment.class.getSimpleName(), "onTicketTypeChanged(); fragment not added;");
            return;
        }

        TicketType ticketType = getFareBasket().getTicketType();
        // Single and return tickets cover the whole trip with the outward choice, so the inward
        // section is hidden. Only two singles rebuilds and shows the inward fares.
        if (ticketType.equals(TicketType.RETURNFARE) || ticketType.equals(TicketType.SINGLEFARE)) {
            hideInwardFares();
        }
        else if (ticketType.equals(TicketType.TWOSINGLES)) {
            buildInwardFares();
            buildUserInwardFares();
            showInwardFares();
        }

        // The outward side is always rebuilt, because the ticket type changes which outward fares
        // pass the direction filter.
        buildOutwardFares();
        buildUserOutwardFares();
        showOutwardFares();
    }

    /**
     * A null fare resets the button to a plain label whose wording depends on whether the ticket
     * is a return. A non-null fare turns the button into a checked row showing that fare's
     * formatted total price and description.
     */
    private void setupAllOutwardFaresButton(Fare outwardFare) {
        CheckedTextView ctv = (CheckedTextView)allOutwardFaresButton.findViewById(R.id.allOutwardFaresCheck);
        TextView farePriceText = (TextView)allOutwardFaresButton.findViewById(R.id.farePrice);
        TextView fareDescrText = (TextView)allOutwardFaresButton.findViewById(R.id.fareDescription);
        if (outwardFare == null) {
            ctv.setVisibility(View.GONE);
            ctv.setChecked(false);
            farePriceText.setVisibility(View.GONE);
            if (getFares().getFareBasket().getTicketType().equals(TicketType.RETURNFARE)) {
                fareDescrText.setText("All return fares");
            }
            else {
                fareDescrText.setText("All outward fares");
            }
        }
        else {
            ctv.setVisibility(View.VISIBLE);
            ctv.setChecked(true);
            farePriceText.setVisibility(View.VISIBLE);
            farePriceText.setText(NREApp.formatPrice(outwardFare.getTotalPrice()));
            fareDescrText.setText(outwardFare.getDescription());
        }
    }

    private void setupAllInwardFaresButton(Fare inwardFare) {
        CheckedTextView ctv = (CheckedTextView)allInwardFaresButton.findViewById(R.id.allInwardFaresCheck);
        TextView farePriceText = (TextView)allInwardFaresButton.findViewById(R.id.farePrice);
        TextView fareDescrText = (TextView)allInwardFaresButton.findViewById(R.id.fareDescription);
        // For null, the label is always "All return fares", whatever the ticket type.
        if (inwardFare == null) {
            ctv.setVisibility(View.GONE);
            ctv.setChecked(false);
            farePriceText.setVisibility(View.GONE);
            fareDescrText.setText("All return fares");
        }
        else {
            ctv.setVisibility(View.VISIBLE);
            ctv.setChecked(true);
            farePriceText.setVisibility(View.VISIBLE);
            farePriceText.setText(NREApp.formatPrice(inwardFare.getTotalPrice()));
            fareDescrText.setText(inwardFare.getDescription());
        }
    }

    @Override
    public Map<String, String> getExtraValues() {
        Map<String, String> params = new HashMap<>();

        Journey journey = getFares().getJourneyPlannerFragment().getJourney();
        JourneyPlan outwardJourneyPlan = getFareBasket().getOutwardJourneyPlan();
        JourneyPlan inwardJourneyPlan = getFareBasket().getInwardJourneyPlan();

        // origin station
        if (outwardJourneyPlan.getFromStation() != null) {
            params.put("locst", outwardJourneyPlan.getFromStation().getCRS());
            if (outwardJourneyPlan.getFromStation().getGroupCRS() != null) {
                params.put("loccity", outwardJourneyPlan.getFromStation().getGroupCRS());
            }
        }
        // destination station
        if (outwardJourneyPlan.getToStation() != null) {
            params.put("destst", outwardJourneyPlan.getToStation().getCRS());
            if (outwardJourneyPlan.getToStation().getGroupCRS() != null) {
                params.put("destcity", outwardJourneyPlan.getToStation().getGroupCRS());
            }
        }

        // train operator codes of the selected journey
        params.put("toc", outwardJourneyPlan.getAdExtraTrainOperatorCodes());
        // train status codes of the selected journey
        params.put("status", outwardJourneyPlan.getAdExtraTrainStatusCodes());
        // overnight filter
        params.put("ovngt", outwardJourneyPlan.getAdExtraOvernight());

        // day selected
        params.put("dd", outwardJourneyPlan.getAdExtraDD());
        // month selected
        params.put("mm", outwardJourneyPlan.getAdExtraMM());
        // year selected
        params.put("yyyy", outwardJourneyPlan.getAdExtraYYYY());
        // time selected
        params.put("ti", outwardJourneyPlan.getAdExtraHHMM());

        // day selected for return journey
        if (inwardJourneyPlan != null) {
            params.put("rtndd", inwardJourneyPlan.getAdExtraDD());
            // month selected for return journey
            params.put("rtnmm", inwardJourneyPlan.getAdExtraMM());
            // year selected for return journey
            params.put("rtnyyyy", inwardJourneyPlan.getAdExtraYYYY());
            // time selected for return journey
            params.put("rtnti", inwardJourneyPlan.getAdExtraHHMM());
        }

        // time modes selected
        params.put("svc", journey.getAdExtraTimeModes());
        // first/secondclass fare requested
        params.put("class", (journey.getFareClass().equals(FareClass.FIRST) ? "1" : "2"));

        // no of adult fares selected
        params.put("adult", String.valueOf(journey.getFareAdultsCount()));
        // no of child fares selected
        params.put("child", String.valueOf(journey.getFareChildrenCount()));

        // railcard codes
        params.put("rc", journey.getAdExtraRailcardCodes());

        return params;
    }

    @Override
    public String getAdUnitId() {
        return "/7369/nreandroid/jp/fares";
    }
}

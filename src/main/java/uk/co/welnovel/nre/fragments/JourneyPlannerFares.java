/*
 * Runs the fares mode of a journey planner screen. It keeps a FareBasket in step with the checked
 * rows of the outward and inward results lists. setJourneyPlannerFragment must be called first: it
 * looks up views in the tab host and the planner's activity and wires their listeners, and every
 * later call reads views and the journey through jpf. showFares and hideFares go through
 * toggleTicketMode, which picks the cheapest plans, chooses between a return and two singles by
 * price, checks the rows and refreshes the basket through invalidateBasketItems and
 * invalidateBasketView. Whenever the basket has an outward plan, a debounced hand-off call fills
 * the vendor spinner. Buy now then records an analytics transaction, requests the chosen vendor's
 * hand-off, and opens it in the embedded WebView according to the vendor's mechanism.
 */
package uk.co.welnovel.nre.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.apps.analytics.Item;
import com.google.android.apps.analytics.Transaction;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.HelperMessageActivity;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.custom.SplitterValues;
import uk.co.welnovel.nre.custom.VendorListCustomAdapter;
import uk.co.welnovel.nre.custom.VendorSelectionUtil;
import uk.co.welnovel.nre.data.Fare;
import uk.co.welnovel.nre.data.FareBasket;
import uk.co.welnovel.nre.data.FareBasketItem;
import uk.co.welnovel.nre.data.FareBasketItemArrayAdapter;
import uk.co.welnovel.nre.data.FareOptionRailcardArrayAdapter;
import uk.co.welnovel.nre.data.Journey;
import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.JourneyPlanArrayAdapter;
import uk.co.welnovel.nre.data.RailcardFare;
import uk.co.welnovel.nre.data.Railcards;
import uk.co.welnovel.nre.data.TicketProvider;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.model.json.handoff.HandOffStatus;
import uk.co.welnovel.nre.model.json.handoff.LogHandoffRequest;
import uk.co.welnovel.nre.util.JourneyPlannerFaresHelper;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.Utils;
import uk.co.welnovel.nre.util.handoff.HandoffRequestHelper;
import uk.co.welnovel.nre.webservice.HandOffRequest;
import uk.co.welnovel.nre.webservice.HandOffResult;
import uk.co.welnovel.nre.webservice.HandOffWebService;
import uk.co.welnovel.nre.webservice.Handoff.HandshakeHelper;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.webservice.NREWebServiceFaultException;
import uk.co.welnovel.nre.webservice.NoInternetException;
import uk.co.welnovel.nre.webservice.PurchaseTicketRequest;
import uk.co.welnovel.nre.webservice.PurchaseTicketResult;
import uk.co.dravovo.google.R;

public final class JourneyPlannerFares {
		
	/**
	 * Collapsed height in pixels of the basket content, read from a dimension resource in onStart.
	 * The content animations grow from it and shrink back to it, and hideBasketView adds it to the
	 * slide-down distance.
	 */
	private int faresBasketContentH = 0;
	/**
	 * Single basket shared by every listener and getter here: ticket type, outward and inward plan
	 * and fare, the provider list and the chosen provider.
	 */
	private FareBasket fareBasket = new FareBasket();
	/**
	 * Set only through setJourneyPlannerFragment; the source of the journey, both results lists,
	 * the hosting activity and the progress dialog.
	 */
	private JourneyPlannerFragment jpf = null;
	/**
	 * One instance is created per object and reused each time it is opened: the More fares button
	 * navigates to it, and the web view buttons finish it when it is visible.
	 */
	private JourneyPlannerMoreFaresFragment journeyPlannerMoreFaresFragment = new JourneyPlannerMoreFaresFragment();
	private JourneyPlannerHandOffFragment journeyPlannerHandOffFragment = new JourneyPlannerHandOffFragment();
	
	//THIS BUTTON IS IN JOURNEYPLANNERFRAGMENT
	private Button ticketsButton = null;
	/**
	 * Shown in place of ticketsButton while fares are visible; showFares, hideFares and
	 * showTicketsButton swap the two.
	 */
	private Button cancelTicketsButton = null;
	
	private TextView faresBasketTicketType = null;
	private TextView faresBasketTicketTypeInward = null;
	private TextView faresBasketTicketDetailsText = null;
	private View faresBasket = null;
	private View faresBasketHeader = null;
	private View faresBasketContent = null;
	
	private ListView faresBasketOutwardItemsList = null;
	private ListView faresBasketInwardItemsList = null;	
	private View ticketTypeBar = null;
	private RadioButton ticketReturnRadioButton = null;
	private RadioButton ticketTwoSinglesRadioButton = null;
	private TextView faresBasketTotalPrice = null;
	private Spinner faresBasketTicketProvider = null;
	
	private Button moreFaresButton = null;
	private Button buyNowButton = null;	
	private View faresBasketTicketProviderProgressBar = null;
	private View faresBasketTicketProviderError = null;
	private Button refreshTicketProvidersButton = null;
	private View webViewTicketsLayout = null;
	private WebView webViewTickets = null;	
	/**
	 * True between showFares and hideFares. Both methods check it, so repeated calls do nothing.
	 */
	private boolean faresVisible = false;
	private PurchaseTicketResultListener purchaseTicketListener = new PurchaseTicketResultListener();
	/**
	 * One log request reused for every hand-off. Its status and response id are overwritten before
	 * each logHandoff call.
	 */
	private LogHandoffRequest logHandoffRequest = new LogHandoffRequest();
	/**
	 * showFares clears this so the next toggleTicketMode recomputes the cheapest plans and the
	 * ticket type; the visible branch sets it again afterwards.
	 */
	private boolean faresInitialized = false;
	/**
	 * Tracks whether the basket content is expanded. The header click and invalidateBasketView
	 * both read it.
	 */
	private boolean basketContentVisible = false;
	/**
	 * Posts the deferred results-list click handling onto the thread that created this object.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Non-null while a HANDSHAKE purchase request is in flight. A second purchase is not started
	 * until PurchaseTicketResultListener clears it.
	 */
	private NREWebService currentWebServiceCall = null;	
	private Spinner fareOptionClassSpinner;
	private Spinner fareOptionAdultCountSpinner;
	private Spinner fareOptionChildrenCountSpinner;
	private LinearLayout fareOptionsBox;
	/**
	 * Maps spinner positions to indexes in the provider list. It is replaced on each hand-off
	 * result or failure and read by TicketProviderSelectedListener.
	 */
	private List<SplitterValues> splitterValues = new ArrayList<SplitterValues>();
	
	public void updateFareOptionsButtonVisibility(int visibilityState){
		fareOptionsButton.setVisibility(visibilityState);
	}
	
	public LinearLayout getFareOptionsBox(){
		return fareOptionsBox;
	}
	
	public void updateFareOptionsBoxVisibility(int visibilityState){
		fareOptionsBox.setVisibility(visibilityState);
	}
	
	public Spinner getFareOptionClassSpinner(){
		return fareOptionClassSpinner;
	}
	
	/**
	 * Position must be within the class array resource. Changing the selection leads the spinner
	 * to call focoisl, which writes the fare class into the journey.
	 */
	public void setSelectionFareOptionClassSpinner(int position){
		fareOptionClassSpinner.setSelection(position);
	}
	
	public Spinner getFareOptionAdultCountSpinner(){
		return fareOptionAdultCountSpinner;
	}
	
	public void setSelectionFareOptionAdultCountSpinner(int position){
		fareOptionAdultCountSpinner.setSelection(position);
	}
	
	public Spinner getFareOptionChildrenCountSpinner(){
		return fareOptionChildrenCountSpinner;
	}
	
	public void setSelectionFareOptionChildrenCountSpinner(int position){
		fareOptionChildrenCountSpinner.setSelection(position);
	}
	
	/**
	 * Results-list positions remembered for each ticket type, so that switching the radio buttons
	 * re-checks the rows last picked for that type. ListView.INVALID_POSITION (-1) means none;
	 * these three start at 0 by default.
	 */
	private int outwardPlanId;
	private int inwardPlanId;
	private int returnPlanId;
	
	/**
	 * Inward row that goes with the chosen return fare; starts as -1, so nothing is re-checked
	 * until one is known.
	 */
	private int returnInwardPlanId = -1;
	
	private Button fareOptionsButton;
	private Button removeFareOptionsButton;	
	
	/**
	 * Entry point: the fragment is stored before onStart runs, because onStart reads views and the
	 * journey through it. Calling this again looks up the views and registers the listeners again.
	 */
	public void setJourneyPlannerFragment(JourneyPlannerFragment journeyPlannerFragment) {
		jpf = journeyPlannerFragment;
		
		onStart();
	}	
	
	/**
	 * Order matters: views are looked up before listeners and adapters are attached. The spinner
	 * selections set by initializeArrayAdapters feed refreshRailcardsList. Buy now starts disabled
	 * until a provider is selected.
	 */
	private void onStart()
	{	
		Logger.v(JourneyPlannerFares.class.getSimpleName(), "onStart();");
		
		initializeControlsAndUIElements();	
		initializeListeners();	
		initializeArrayAdapters();
		
		invalidateBuyNowButton(false);
		refreshRailcardsList();
				
		//This is to prevent the ticket panel from doing anything when it is being expanded
		HomeActivity.getThisTabHost().findViewById(R.id.faresBasketButtonsLayout).setOnTouchListener(
    		new View.OnTouchListener() {
	            // Returning true consumes every touch on this layout, so none of them is
	            // dispatched further.
	            public boolean onTouch(View view, MotionEvent event) {
	            	return true;
	            }
	        }
        );
		
		// The content starts at the collapsed height, giving the expand and collapse animations a
		// fixed base.
		faresBasketContentH = jpf.getResources().getDimensionPixelOffset(R.dimen.fares_basket_content_h);
		
		ViewGroup.LayoutParams faresBasketContentParams = faresBasketContent.getLayoutParams();
		faresBasketContentParams.height = faresBasketContentH;
		faresBasketContent.setLayoutParams(faresBasketContentParams);
		
		HomeActivity.getThisTabHost().findViewById(R.id.fare_basket_other_services_you_can_travel).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				jpf.onOtherServicesClicked();				
			}
		});		
	}
	
	/**
	 * Basket, provider and web view widgets come from the tab host; the fare option controls,
	 * ticket type bar and tickets buttons come from the planner's activity. An id missing from a
	 * layout leaves a null field, which fails as soon as initializeListeners uses it.
	 */
	private void initializeControlsAndUIElements()
	{
		faresBasket = HomeActivity.getThisTabHost().findViewById(R.id.faresBasket);
		faresBasketContent = HomeActivity.getThisTabHost().findViewById(R.id.faresBasketContent);
		faresBasketHeader = HomeActivity.getThisTabHost().findViewById(R.id.faresBasketHeader);	
		faresBasketTicketProviderProgressBar = HomeActivity.getThisTabHost().findViewById(R.id.faresBasketTicketProviderProgressBar);
		faresBasketTicketProviderError = HomeActivity.getThisTabHost().findViewById(R.id.faresBasketTicketProviderError);
		webViewTicketsLayout = HomeActivity.getThisTabHost().findViewById(R.id.webViewTicketsLayout);
		
		ticketTypeBar = jpf.getActivityInTab().findViewById(R.id.ticketTypeBar);	
		
		faresBasketTicketType = (TextView)HomeActivity.getThisTabHost().findViewById(R.id.faresBasketTicketType);
		faresBasketTicketTypeInward = (TextView)HomeActivity.getThisTabHost().findViewById(R.id.faresBasketTicketTypeInward);
		faresBasketTotalPrice = (TextView)HomeActivity.getThisTabHost().findViewById(R.id.faresBasketTotalPrice);
		faresBasketTicketDetailsText = (TextView)HomeActivity.getThisTabHost().findViewById(R.id.faresBasketTicketDetailsText);
		faresBasketOutwardItemsList = (ListView)HomeActivity.getThisTabHost().findViewById(R.id.faresBasketOutwardItemsList);
		faresBasketInwardItemsList = (ListView)HomeActivity.getThisTabHost().findViewById(R.id.faresBasketInwardItemsList);
		fareOptionRailcardList = (ListView)jpf.getActivityInTab().findViewById(R.id.fareOptionRailcardList);
		webViewTickets = (WebView)HomeActivity.getThisTabHost().findViewById(R.id.webViewTickets);
		fareOptionClassSpinner = (Spinner)jpf.getActivityInTab().findViewById(R.id.fareOptionClass);
		fareOptionAdultCountSpinner = (Spinner)jpf.getActivityInTab().findViewById(R.id.fareOptionAdultCount);
		fareOptionChildrenCountSpinner = (Spinner)jpf.getActivityInTab().findViewById(R.id.fareOptionChildrenCount);
		faresBasketTicketProvider = (Spinner)HomeActivity.getThisTabHost().findViewById(R.id.faresBasketTicketProvider);
		fareOptionsBox = (LinearLayout) jpf.getActivityInTab().findViewById(R.id.fareOptionsBox);			

		ticketReturnRadioButton = (RadioButton) ticketTypeBar.findViewById(R.id.ticketReturnRadioButton);
		ticketTwoSinglesRadioButton = (RadioButton) ticketTypeBar.findViewById(R.id.ticketTwoSinglesRadioButton);
		ticketTypeRadioGroup = (RadioGroup) ticketTypeBar.findViewById(R.id.ticketTypeGroup);
		
		ticketsButton = (Button)jpf.getActivityInTab().findViewById(R.id.ticketsButton);
		cancelTicketsButton = (Button)jpf.getActivityInTab().findViewById(R.id.cancelTicketsButton);
		moreFaresButton = (Button)HomeActivity.getThisTabHost().findViewById(R.id.moreFaresButton);
		buyNowButton = (Button)HomeActivity.getThisTabHost().findViewById(R.id.buyNowButton);
		refreshTicketProvidersButton = (Button)HomeActivity.getThisTabHost().findViewById(R.id.refreshTicketProvidersButton);
		closeWebViewButton = (Button)HomeActivity.getThisTabHost().findViewById(R.id.closeWebViewButton);
		backToResultsFromWebViewButton = (Button)HomeActivity.getThisTabHost().findViewById(R.id.backToResultsFromWebViewButton);
		
		addRailcardButton = (Button)jpf.getActivityInTab().findViewById(R.id.addRailcardButton);	
		fareOptionsButton = (Button)jpf.getActivityInTab().findViewById(R.id.fareOptionsButton);
		removeFareOptionsButton = (Button)jpf.getActivityInTab().findViewById(R.id.removeFareOptionsButton);
		
		//Used in refreshRailcardsList()
		LayoutInflater inflater = (LayoutInflater)jpf.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
        // Inflated once. refreshRailcardsList adds and removes this same instance as the warning
        // row of the railcard list.
        headerViewRailcardList = inflater.inflate(R.layout.fareoptions_railcard_error, null, false);
	}
	
	private void initializeListeners()
	{	
	    // Both buttons share one listener, which decides by faresVisible rather than by which
	    // button was pressed.
	    ticketsButton.setOnClickListener(tbocl);	    
	    cancelTicketsButton.setOnClickListener(tbocl);
		moreFaresButton.setOnClickListener(moreFaresButtonOnClickListener);
		buyNowButton.setOnClickListener(buyNowButtonOnClickListener);	
		faresBasketHeader.setOnClickListener(fbhocl);
		refreshTicketProvidersButton.setOnClickListener(refreshTicketProvidersButtonOnClickListener);
		closeWebViewButton.setOnClickListener(closeWebViewButtonOnClickListener);
		backToResultsFromWebViewButton.setOnClickListener(backToResultsFromWebViewButtonOnClickListener);
		ticketTypeRadioGroup.setOnCheckedChangeListener(ttoccl);	
		
		fareOptionsButton.setOnClickListener(foocl);	
		removeFareOptionsButton.setOnClickListener(rfoocl);	
		faresBasketTicketProvider.setOnItemSelectedListener(new TicketProviderSelectedListener());
		fareOptionClassSpinner.setOnItemSelectedListener(focoisl);	
		fareOptionAdultCountSpinner.setOnItemSelectedListener(foacoisl);
		fareOptionChildrenCountSpinner.setOnItemSelectedListener(foccoisl);
		addRailcardButton.setOnClickListener(arocl);
	}		
	
	/**
	 * Spinner selections are restored from the journey. The class spinner uses the FareClass
	 * ordinal, and focoisl maps back with values()[position], so the class array resource must
	 * follow the enum order. Adult and child counts are used directly as positions, so position 0
	 * means zero passengers.
	 */
	private void initializeArrayAdapters()
	{
		// Create an ArrayAdapter for the Basket Outward Items
    	FareBasketItemArrayAdapter adapter = new FareBasketItemArrayAdapter(jpf.getApplicationContext(), 0, fareBasket.getOutwardFareBasketItems());		
		faresBasketOutwardItemsList.setAdapter(adapter);	
		
		// Create an ArrayAdapter for the Basket Inward Items (only for Singles)
    	adapter = new FareBasketItemArrayAdapter(jpf.getApplicationContext(), 0, fareBasket.getInwardFareBasketItems());		
		faresBasketInwardItemsList.setAdapter(adapter);
		
		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(jpf.getActivity(), R.array.fare_option_class, R.layout.spinner_via);
		spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
	    fareOptionClassSpinner.setAdapter(spinnerAdapter);
	    fareOptionClassSpinner.setSelection(jpf.getJourney().getFareClass().ordinal());
	    
	    spinnerAdapter = ArrayAdapter.createFromResource(jpf.getActivity(), R.array.fare_option_adult_count, R.layout.spinner_via);
	    spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
	    fareOptionAdultCountSpinner.setAdapter(spinnerAdapter);	    
	    fareOptionAdultCountSpinner.setSelection(jpf.getJourney().getFareAdultsCount());
	    
	    spinnerAdapter = ArrayAdapter.createFromResource(jpf.getActivity(), R.array.fare_option_children_count, R.layout.spinner_via);
	    spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
	    fareOptionChildrenCountSpinner.setAdapter(spinnerAdapter);	    
	    fareOptionChildrenCountSpinner.setSelection(jpf.getJourney().getFareChildrenCount());
	}
	
	private ListView fareOptionRailcardList;
	private View headerViewRailcardList;
	/**
	 * Compares the railcard count with the passenger total. For example, 2 adults and 1 child give
	 * 3: with 2 railcards the add button shows, with 3 it hides, and with 4 it hides and the
	 * warning header is added. Any existing header is removed first, so each call starts without
	 * one.
	 */
	public void refreshRailcardsList()
	{
		if (fareOptionRailcardList.getAdapter() != null){
			fareOptionRailcardList.removeHeaderView(headerViewRailcardList);
		}
		int totalPassengersSelected = totalPassengersSelected();
		
		int rcount = jpf.getJourney().getRailcards().size();
		
		if (rcount >= totalPassengersSelected){
			addRailcardButton.setVisibility(View.GONE);
			
			if (rcount > totalPassengersSelected){
				// The adapter is cleared before adding the header because ListView on older
				// platform versions throws if a header is added after an adapter is set.
				fareOptionRailcardList.setAdapter(null);
				fareOptionRailcardList.addHeaderView(headerViewRailcardList, null, true);
			}
		}
		else if (rcount < totalPassengersSelected){					
			addRailcardButton.setVisibility(View.VISIBLE);
		}		
		
		// The adapter is told whether the warning header is present, so it can render the rows
		// accordingly.
		boolean hasWarning = fareOptionRailcardList.getHeaderViewsCount() > 0 ? true : false;
		FareOptionRailcardArrayAdapter adapter = new FareOptionRailcardArrayAdapter(jpf.getActivity(), 0, jpf.getJourney().getRailcards(), hasWarning);
		adapter.setRemoveRailcardOnClickListener(removeRailcardOnClickListener);		
		
		fareOptionRailcardList.setAdapter(adapter);
		
		// An empty list is hidden. Otherwise its height is fixed to the total of its rows by
		// NREApp.setListViewHeightBasedOnChildren.
		if (rcount == 0){
			fareOptionRailcardList.setVisibility(View.GONE);
		}
		else{
			fareOptionRailcardList.setVisibility(View.VISIBLE);
			NREApp.setListViewHeightBasedOnChildren(fareOptionRailcardList);
		}
	}
	
	/**
	 * Spinner positions equal counts, so positions 1 and 2 give 3 passengers.
	 */
	public int totalPassengersSelected(){
		return fareOptionAdultCountSpinner.getSelectedItemPosition() + fareOptionChildrenCountSpinner.getSelectedItemPosition();
	}
	
	/**
	 * Returns at once if fares are already shown. Clearing faresInitialized before
	 * toggleTicketMode makes each opening recompute the default plans and ticket type. An expanded
	 * tab widget is collapsed afterwards.
	 */
	public void showFares(){
		if (faresVisible) return;
		
		faresVisible = true;
		
		faresBasket.setVisibility(View.VISIBLE);
		showBasketView();
		
		cancelTicketsButton.setVisibility(View.VISIBLE);
		ticketsButton.setVisibility(View.GONE);			
		
		setFaresInitialized(false);			
		toggleTicketMode();
		
		if (HomeActivity.getThisTabWidget().isExpanded()) {
			HomeActivity.getThisTabWidget().showLess();
		}
	}
	
	/**
	 * Does nothing when fares are already hidden. faresVisible is cleared before toggleTicketMode,
	 * so that call takes its hide branch.
	 */
	public void hideFares(){				
		if (faresVisible){
			faresVisible = false;
			hideBasketView();
			cancelTicketsButton.setVisibility(View.GONE);
			ticketsButton.setVisibility(View.VISIBLE);
			
			toggleTicketMode();
		}
	}		
	
	/**
	 * Measures the basket with UNSPECIFIED specs to get its natural height, then animates the
	 * bottom margin from minus that height to 0 so the basket slides up. With a height of 300, the
	 * margin is -150 halfway through.
	 */
	public void showBasketView(){
		//Views are initialised again on Samsung devices running SDK 19 and above
		if(Utils.isDeviceSamsungWithSDK19AndAbove()){
			// When the Utils device check is true, onStart runs again so every view reference and
			// listener is fetched anew before measuring.
			onStart();
		}
		
		faresBasket.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int slideHeight = faresBasket.getMeasuredHeight();		
		
		Animation slideUpAnim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				super.applyTransformation(interpolatedTime, t);			
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)faresBasket.getLayoutParams();
	            params.bottomMargin = ((int)(slideHeight*(1.0-interpolatedTime)))*-1;
	            faresBasket.setLayoutParams(params);	            
			}
		};
		
		slideUpAnim.setDuration(JourneyPlannerFares.DURATION_MILLIS);
		faresBasket.setVisibility(View.VISIBLE);
		faresBasket.startAnimation(slideUpAnim);
	}	
	
	/**
	 * clearAnimation stops any slide-up still running. The slide distance adds the collapsed
	 * content height to the measured basket height. When the animation ends, the content is
	 * collapsed at once, so the next show starts collapsed.
	 */
	public void hideBasketView(){
		faresBasket.clearAnimation();
		
		faresBasket.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int slideHeight = faresBasket.getMeasuredHeight() + faresBasketContentH;		
		
		Animation slideDownAnim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				super.applyTransformation(interpolatedTime, t);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)faresBasket.getLayoutParams();
				params.bottomMargin = ((int)(slideHeight*interpolatedTime))*-1;
				faresBasket.setLayoutParams(params);
			}
		};
		
		slideDownAnim.setDuration(JourneyPlannerFares.DURATION_MILLIS);
		slideDownAnim.setAnimationListener(
			new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					hideBasketContent(true);					
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationStart(Animation animation) {				
				}
			}
		);
		faresBasket.startAnimation(slideDownAnim);
	}	
	
	/**
	 * Grows the content from the collapsed height to its measured height. With a collapsed height
	 * of 120 and a measured height of 400, slideHeight is 280 and the height is 260 halfway
	 * through. The down arrow marks the expanded state.
	 */
	public void showBasketContent(){
		faresBasketContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));				
		final int slideHeight = faresBasketContent.getMeasuredHeight() - faresBasketContentH;		
				
		Animation slideUpContentAnim = new Animation() {			
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				super.applyTransformation(interpolatedTime, t);			
				ViewGroup.LayoutParams faresBasketContentParams = faresBasketContent.getLayoutParams();
	            faresBasketContentParams.height = faresBasketContentH + (int)(slideHeight*interpolatedTime);
	            faresBasketContent.setLayoutParams(faresBasketContentParams);
			}
		};
		slideUpContentAnim.setDuration(JourneyPlannerFares.DURATION_MILLIS);
		faresBasketContent.startAnimation(slideUpContentAnim);
		
		faresBasketTicketDetailsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_arrow_down, 0, 0, 0);
		basketContentVisible = true;
	}
	
	/**
	 * With immediate false, the content animates back down using the height measured by the last
	 * showBasketContent or invalidateBasketView. With true, it snaps to the collapsed height. Both
	 * paths set the up arrow and clear the expanded flag.
	 */
	public void hideBasketContent(boolean immediate){	
		if (!immediate){
			final int slideHeight = faresBasketContent.getMeasuredHeight() - faresBasketContentH;	
			
			Animation slideDownContentAnim = new Animation() {			
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					super.applyTransformation(interpolatedTime, t);			
					ViewGroup.LayoutParams faresBasketContentParams = faresBasketContent.getLayoutParams();
		            faresBasketContentParams.height = faresBasketContentH + ((int)(slideHeight*(1.0-interpolatedTime)));
		            faresBasketContent.setLayoutParams(faresBasketContentParams);
				}
			};
			slideDownContentAnim.setDuration(JourneyPlannerFares.DURATION_MILLIS);		
			faresBasketContent.startAnimation(slideDownContentAnim);
		}
		else{
			ViewGroup.LayoutParams faresBasketContentParams = faresBasketContent.getLayoutParams();
			faresBasketContentParams.height = faresBasketContentH;
			faresBasketContent.setLayoutParams(faresBasketContentParams);
		}
		
		faresBasketTicketDetailsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_arrow_up, 0, 0, 0);
		basketContentVisible = false;
	}
	
    /**
     * Makes the bar visible, then animates its height from 0 to its natural measured height. Any
     * exception is logged and swallowed.
     */
    public void showTicketTypeBar(){
    	try{
			ticketTypeBar.setVisibility(View.VISIBLE);
		    
		    ticketTypeBar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	    	final int slideHeight = ticketTypeBar.getMeasuredHeight();	
			
			Animation animation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					super.applyTransformation(interpolatedTime, t);
					ViewGroup.LayoutParams params = ticketTypeBar.getLayoutParams();
			        params.height = (int)(slideHeight*interpolatedTime);
			        ticketTypeBar.setLayoutParams(params);
				}
			};			
			animation.setDuration(JourneyPlannerFares.DURATION_MILLIS);
			ticketTypeBar.startAnimation(animation);	
    	}
    	catch(Exception ex){
    		Logger.e(JourneyPlannerFares.class.getSimpleName(), Log.getStackTraceString(ex));  
    	}
	}
	
	/**
	 * Animates the bar's height from its measured height down to 0. Nothing is animated when the
	 * measured height is zero.
	 */
	public void hideTicketTypeBar(){
		ticketTypeBar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    	final int slideHeight = ticketTypeBar.getMeasuredHeight();	
    	
    	if (slideHeight == 0) return;
		
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				super.applyTransformation(interpolatedTime, t);
				ViewGroup.LayoutParams params = ticketTypeBar.getLayoutParams();
		        params.height = (int)(slideHeight*(1.0-interpolatedTime));
		        ticketTypeBar.setLayoutParams(params);
			}
		};			
		animation.setDuration(JourneyPlannerFares.DURATION_MILLIS);
		ticketTypeBar.startAnimation(animation);	
	}
	
	//Updates the items displayed in the Basket from the checked journey plans
	private void invalidateBasketItems(){
		try
		{
			fareBasket.setOutwardFare(null);
			fareBasket.setOutwardJourneyPlan(null);
			fareBasket.setInwardFare(null);
			fareBasket.setInwardJourneyPlan(null);	
			
			int i = jpf.getResultsList().getCheckedItemPosition();		
			
			if (i != ListView.INVALID_POSITION && jpf.getJourney().getPlans() != null && jpf.getJourney().getPlans().size() > i)
			{				
				fareBasket.setOutwardJourneyPlan(jpf.getJourney().getPlans().get(i));
				
				if (jpf.getJourney().getPlans().get(i).getFares().size() > 0)
				{
					if (fareBasket.getTicketType() == FareBasket.TicketType.RETURNFARE){
						fareBasket.setOutwardFare(jpf.getJourney().getPlans().get(i).getChosenReturnFare(jpf.getJourney().getFareClass()));
					}
					else{
						fareBasket.setOutwardFare(jpf.getJourney().getPlans().get(i).getChosenSingleFare(jpf.getJourney().getFareClass()));
					}	
					
					fareBasket.setOutwardJourneyPlan(jpf.getJourney().getPlans().get(i));
				}
			}
			
			// The inward side is filled only when the journey has inward plans and a valid inward
			// row is checked.
			if (jpf.getJourney().getInwardPlans() != null && jpf.getJourney().getInwardPlans().size() > 0)
			{				
				i = jpf.getResultsInwardList().getCheckedItemPosition();
				
				if (i != ListView.INVALID_POSITION && jpf.getJourney().getInwardPlans() != null && jpf.getJourney().getInwardPlans().size() > i)
				{
					fareBasket.setInwardJourneyPlan(jpf.getJourney().getInwardPlans().get(i));
					
					if (jpf.getJourney().getInwardPlans().get(i).getFares().size() > 0)
					{
						if (fareBasket.getTicketType() == FareBasket.TicketType.RETURNFARE){
							fareBasket.setInwardFare(null);			
						}
						else{
							fareBasket.setInwardFare(jpf.getJourney().getInwardPlans().get(i).getChosenSingleFare(jpf.getJourney().getFareClass()));
						}
						
						fareBasket.setInwardJourneyPlan(jpf.getJourney().getInwardPlans().get(i));
					}
				}
			}
			
			// Runs only if nothing above threw; any exception is logged and the view is left as it
			// was.
			invalidateBasketView();
		}		
		catch(Exception ex){
			Logger.e(JourneyPlannerFares.class.getSimpleName(), Log.getStackTraceString(ex));  
		}
	}
	
	/**
	 * Branches on faresVisible. The visible branch switches the results lists to single choice
	 * with the fare click listeners, sets defaults on first run, shows the type bar and fills the
	 * basket. The hidden branch restores the fragment's own click listeners, turns choice mode off
	 * and hides the fare columns. Exceptions are logged.
	 */
	public void toggleTicketMode(){	
		try
		{
			if (isFaresVisible()){							
				HomeActivity.getThisTabHost().findViewById(R.id.moreFaresButton).setVisibility(View.VISIBLE);
				jpf.getResultsList().setOnItemClickListener(new ResultsListOnItemClickListener2());
				jpf.getResultsInwardList().setOnItemClickListener(new ResultsListInwardOnItemClickListener2());			
				jpf.getResultsList().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				jpf.getResultsInwardList().setChoiceMode(ListView.CHOICE_MODE_SINGLE);					
				
				if (!isFaresInitialized()){	
					if (jpf.getJourney().getInwardPlans() != null && jpf.getJourney().getInwardPlans().size() > 0)
					{	
						outwardPlanId = jpf.getJourney().getCheapestOutwardPlanId(true);
						inwardPlanId = jpf.getJourney().getCheapestInwardPlanId(true);
						returnPlanId = jpf.getJourney().getCheapestOutwardPlanId(false);
							
						Fare outwardFare;
						Fare inwardFare;
						
						int singlePrice = 0;
						// singlePrice stays 0 unless both a cheapest outward single and a cheapest
						// inward single exist; 0 then labels two singles as not available and
						// disables that radio button.
						if (outwardPlanId >= 0 && inwardPlanId >= 0)
						{
							outwardFare = jpf.getJourney().getPlans().get(outwardPlanId).getChosenSingleFare(jpf.getJourney().getFareClass());
							inwardFare = jpf.getJourney().getInwardPlans().get(inwardPlanId).getChosenSingleFare(jpf.getJourney().getFareClass());
							singlePrice = outwardFare.getTotalPrice() + inwardFare.getTotalPrice();
						}
						
						int returnPrice = 0;
						if (returnPlanId >= 0)
						{
							returnFare = jpf.getJourney().getPlans().get(returnPlanId).getChosenReturnFare(jpf.getJourney().getFareClass());
							returnPrice = returnFare.getTotalPrice();
							// The inward row matching this return fare is remembered so the return
							// radio button can re-check it.
							returnInwardPlanId = jpf.getJourney().getFirstInwardPlanId(returnFare);
						}
						
						if (singlePrice > 0){
							ticketTwoSinglesRadioButton.setText("2 singles from " + NREApp.formatPrice(singlePrice));
							ticketTwoSinglesRadioButton.setEnabled(true);
						}
						else{				
							ticketTwoSinglesRadioButton.setText("2 singles not available");
							ticketTwoSinglesRadioButton.setEnabled(false);
						}
						
						if (returnPrice > 0){
							ticketReturnRadioButton.setText("Return from " + NREApp.formatPrice(returnPrice));
							ticketReturnRadioButton.setEnabled(true);
						}
						else{				
							ticketReturnRadioButton.setText("Return not available");
							ticketReturnRadioButton.setEnabled(false);
						}				

						// Return wins ties and any case where it is not dearer. For example,
						// singles of 2500 + 3000 = 5500 against a return of 6000 choose two
						// singles, and a return of 5500 chooses return. A return price of 0 means
						// no return, so two singles are chosen.
						if (returnPrice == 0 || (singlePrice > 0 && returnPrice > singlePrice)){
							setTicketType(FareBasket.TicketType.TWOSINGLES);
							
							// setChecked on an already checked button does not fire ttoccl, so the
							// adapters are refreshed directly in that case. Otherwise ttoccl sets
							// the type, checks the rows and refreshes.
							if (!ticketTwoSinglesRadioButton.isChecked()){
								ticketTwoSinglesRadioButton.setChecked(true);
							}
							else{								
								invalidateJourneyPlans();
							}	
							
							if (outwardPlanId >= 0){
								jpf.getResultsList().setItemChecked(outwardPlanId, true);
							}

							if (inwardPlanId >= 0){
								jpf.getResultsInwardList().setItemChecked(inwardPlanId, true);
							}	
						}
						else{										
							setTicketType(FareBasket.TicketType.RETURNFARE);
							
							if (!ticketReturnRadioButton.isChecked()){
								ticketReturnRadioButton.setChecked(true);
							}	
							else{								
								invalidateJourneyPlans();
							}
							
							if (returnPlanId >= 0){
								jpf.getResultsList().setItemChecked(returnPlanId, true);
							}
						}
					}
					else
					{
						// Without inward plans only single fares apply, and the cheapest outward
						// plan is checked.
						setTicketType(FareBasket.TicketType.SINGLEFARE);
						
						outwardPlanId = jpf.getJourney().getCheapestOutwardPlanId(true);
						
						if (outwardPlanId >= 0)
						{							
							jpf.getResultsList().setItemChecked(outwardPlanId, true);
						}
						invalidateJourneyPlans();
					}
					setFaresInitialized(true);
				}
				else{							
					invalidateJourneyPlans();
				}		
				
				// isFaresAvailable may itself call hideFares and return false, in which case the
				// basket is not filled and the fare animations are skipped.
				if (isFaresAvailable()){
					// Display ticket type bar - selector between Singles and Returns for each plan
					if (jpf.getJourney().getInwardPlans() != null && jpf.getJourney().getInwardPlans().size() > 0){
						showTicketTypeBar();
					}		
					
					invalidateBasketItems();
					
					((JourneyPlanArrayAdapter)jpf.getResultsList().getAdapter()).startShowFaresAnim();
					if (jpf.getResultsInwardList().getAdapter() != null){
						((JourneyPlanArrayAdapter)jpf.getResultsInwardList().getAdapter()).startShowFaresAnim();
					}
					
				}
			}
			else{					
				// Called only for its effect on the tickets button; the returned value is not used
				// here.
				isFaresAvailable();
				jpf.getResultsList().setChoiceMode(ListView.CHOICE_MODE_NONE);
				jpf.getResultsInwardList().setChoiceMode(ListView.CHOICE_MODE_NONE);					
				
				jpf.getResultsList().setOnItemClickListener(jpf.getResultsListOnItemClickListener());	
				jpf.getResultsInwardList().setOnItemClickListener(jpf.getResultsListInwardOnItemClickListener());	
				
				// The same price rule as the visible branch sets a ticket type for the adapters,
				// without touching the radio buttons or checked rows.
				if (!isFaresInitialized()){	
					if (jpf.getJourney().getInwardPlans() != null && jpf.getJourney().getInwardPlans().size() > 0){
						outwardPlanId = jpf.getJourney().getCheapestOutwardPlanId(true);
						inwardPlanId = jpf.getJourney().getCheapestInwardPlanId(true);
						returnPlanId = jpf.getJourney().getCheapestOutwardPlanId(false);
							
						Fare oj;
						Fare ij;
						
						int pricePerTicket = 0;
						if (outwardPlanId >= 0 && inwardPlanId >= 0){
							oj = jpf.getJourney().getPlans().get(outwardPlanId).getChosenSingleFare(jpf.getJourney().getFareClass());
							ij = jpf.getJourney().getInwardPlans().get(inwardPlanId).getChosenSingleFare(jpf.getJourney().getFareClass());
							pricePerTicket = oj.getTotalPrice() + ij.getTotalPrice();
						}
						
						int returnPrice = 0;
						if (returnPlanId >= 0){
							returnPrice = jpf.getJourney().getPlans().get(returnPlanId).getChosenReturnFare(jpf.getJourney().getFareClass()).getTotalPrice();
						}				
						
						if (returnPrice == 0 || (pricePerTicket > 0 && returnPrice > pricePerTicket)){
							setTicketType(FareBasket.TicketType.TWOSINGLES);
						}
						else{
							setTicketType(FareBasket.TicketType.RETURNFARE);
						}
					}
					else{
						setTicketType(FareBasket.TicketType.SINGLEFARE);
					}
					invalidateJourneyPlans();
				}
				
				if (jpf.getJourney().getInwardPlans() != null && jpf.getJourney().getInwardPlans().size() > 0){
					hideTicketTypeBar();
				}
				
				invalidateJourneyPlans();
				
				((JourneyPlanArrayAdapter)jpf.getResultsList().getAdapter()).startHideFaresAnim();
				if (jpf.getResultsInwardList().getAdapter() != null){
					((JourneyPlanArrayAdapter)jpf.getResultsInwardList().getAdapter()).startHideFaresAnim();
				}	
			}
		}
		
		catch(Exception ex){
			Logger.e(JourneyPlannerFares.class.getSimpleName(), Log.getStackTraceString(ex));  
		}
	}
	
	/**
	 * Return fare of the cheapest return plan, computed in toggleTicketMode. It stays null until
	 * then and is the source of getRailCardFares.
	 */
	private Fare returnFare;
	/**
	 * Pushes fare visibility, ticket type, an outward flag and the outward fare to each results
	 * adapter. In fares mode, when no inward row is checked, a default is chosen: the cheapest
	 * inward single for two singles, or for a return the first inward plan matching the basket's
	 * outward fare, falling back to returnFare. In hidden mode a null fare is passed.
	 */
	public void invalidateJourneyPlans()
	{
		if (isFaresVisible()){
			
			if (jpf.getResultsList().getAdapter() != null)
			{
				((JourneyPlanArrayAdapter)jpf.getResultsList().getAdapter()).setFaresVisible(true, fareBasket.getTicketType(), true, fareBasket.getOutwardFare());
				((JourneyPlanArrayAdapter)jpf.getResultsList().getAdapter()).notifyDataSetChanged();
			}
			
			if (jpf.getResultsInwardList().getCheckedItemPosition() == ListView.INVALID_POSITION && fareBasket.getTicketType() == FareBasket.TicketType.TWOSINGLES){
				int i = jpf.getJourney().getCheapestInwardPlanId(true);
				if (i >= 0){
					jpf.getResultsInwardList().setItemChecked(i, true);
				}
			}
			if (jpf.getResultsInwardList().getCheckedItemPosition() == ListView.INVALID_POSITION && fareBasket.getTicketType() == FareBasket.TicketType.RETURNFARE){					
				int i;
				if (fareBasket.getOutwardFare() != null){
					i = jpf.getJourney().getFirstInwardPlanId(fareBasket.getOutwardFare());
				}
				else{
					i = jpf.getJourney().getFirstInwardPlanId(returnFare);
				}
				
				if (i >= 0){
					jpf.getResultsInwardList().setItemChecked(i, true);
				}
			}
			
			if (jpf.getResultsInwardList().getAdapter() != null){
				((JourneyPlanArrayAdapter)jpf.getResultsInwardList().getAdapter()).setFaresVisible(true, fareBasket.getTicketType(), false, fareBasket.getOutwardFare());
				((JourneyPlanArrayAdapter)jpf.getResultsInwardList().getAdapter()).notifyDataSetChanged();
			}
		}
		else{				
			if (jpf.getResultsList().getAdapter() != null){
				((JourneyPlanArrayAdapter)jpf.getResultsList().getAdapter()).setFaresVisible(false, fareBasket.getTicketType(), true, null);
				((JourneyPlanArrayAdapter)jpf.getResultsList().getAdapter()).notifyDataSetChanged();
			}
			
			if (jpf.getResultsInwardList().getAdapter() != null){
				((JourneyPlanArrayAdapter)jpf.getResultsInwardList().getAdapter()).setFaresVisible(false, fareBasket.getTicketType(), false, null);
				((JourneyPlanArrayAdapter)jpf.getResultsInwardList().getAdapter()).notifyDataSetChanged();
			}
		}
	}		
	
	/**
	 * Shows whichever of the two buttons matches faresVisible. isFaresAvailable may then hide both
	 * when the journey has no usable fares.
	 */
	public void showTicketsButton(){
		if (isFaresVisible()){
			cancelTicketsButton.setVisibility(View.VISIBLE);
			ticketsButton.setVisibility(View.GONE);	
		}
		else{
			cancelTicketsButton.setVisibility(View.GONE);
			ticketsButton.setVisibility(View.VISIBLE);	
		}
		
		isFaresAvailable();
	}
	
	public void hideTicketsButton(){
		ticketsButton.setVisibility(View.GONE);
		cancelTicketsButton.setVisibility(View.GONE);
	}
	
	/**
	 * Stores the type and updates the basket labels. The inward list and its label are shown only
	 * for two singles.
	 */
	public void setTicketType(FareBasket.TicketType ticketType){
		fareBasket.setTicketType(ticketType);	
		switch(fareBasket.getTicketType()){
		case SINGLEFARE:
			faresBasketTicketType.setVisibility(View.VISIBLE);
			faresBasketTicketType.setText("Single Fare");
			faresBasketInwardItemsList.setVisibility(View.GONE);
			faresBasketTicketTypeInward.setVisibility(View.GONE);
			break;
		case TWOSINGLES:
			faresBasketTicketType.setVisibility(View.VISIBLE);
			faresBasketTicketType.setText("Single Fare - Outward Journey");
			faresBasketInwardItemsList.setVisibility(View.VISIBLE);
			faresBasketTicketTypeInward.setVisibility(View.VISIBLE);
			break;
		case RETURNFARE:		
			faresBasketTicketType.setVisibility(View.VISIBLE);
			faresBasketTicketType.setText("Return Fare");
			faresBasketInwardItemsList.setVisibility(View.GONE);
			faresBasketTicketTypeInward.setVisibility(View.GONE);
			break;
		}
	}	
	
	/**
	 * Rebuilds both basket adapters from the basket's item lists on every call; an empty list
	 * hides the list and its label. The total uses the discounted price. While the content is
	 * expanded, it is re-measured so its height follows the new rows. Providers are fetched again
	 * only when an outward plan is set.
	 */
	public void invalidateBasketView(){
		ArrayList<FareBasketItem> ol = fareBasket.getOutwardFareBasketItems();
		if (ol.size() > 0)
		{			
			FareBasketItemArrayAdapter adapter = new FareBasketItemArrayAdapter(jpf.getApplicationContext(), 0, ol);			
			faresBasketOutwardItemsList.setAdapter(adapter);
			faresBasketOutwardItemsList.setVisibility(View.VISIBLE);
			faresBasketTicketType.setVisibility(View.VISIBLE);
		}
		else{
			faresBasketOutwardItemsList.setAdapter(null);
			faresBasketOutwardItemsList.setVisibility(View.GONE);
			faresBasketTicketType.setVisibility(View.GONE);
		}
		NREApp.setListViewHeightBasedOnChildren(faresBasketOutwardItemsList);
		
		ArrayList<FareBasketItem> il = fareBasket.getInwardFareBasketItems();
		if (il.size() > 0)
		{
			FareBasketItemArrayAdapter adapter = new FareBasketItemArrayAdapter(jpf.getApplicationContext(), 0, il);
			faresBasketInwardItemsList.setAdapter(adapter);
			faresBasketInwardItemsList.setVisibility(View.VISIBLE);
			faresBasketTicketTypeInward.setVisibility(View.VISIBLE);
		}
		else{
			faresBasketInwardItemsList.setAdapter(null);
			faresBasketInwardItemsList.setVisibility(View.GONE);
			faresBasketTicketTypeInward.setVisibility(View.GONE);
		}
		NREApp.setListViewHeightBasedOnChildren(faresBasketInwardItemsList);
		
		faresBasketTotalPrice.setText(NREApp.formatPrice(fareBasket.getTotalDiscountPrice()));
				
		if (basketContentVisible){
			faresBasketContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			ViewGroup.LayoutParams faresBasketContentParams = faresBasketContent.getLayoutParams();
			faresBasketContentParams.height = faresBasketContent.getMeasuredHeight();
			faresBasketContent.setLayoutParams(faresBasketContentParams);
		}
		if (fareBasket.getOutwardJourneyPlan() != null){			
			updateBasketTicketProviders();
		}			
	}		
	
	/**
	 * data must be non-null with extras. Only a BUTTON_SAVE result adds the picked railcard to the
	 * journey before the list is refreshed.
	 */
	public void onAddRailcardResult(int requestCode, int resultCode, Intent data){
		int button = data.getExtras().getInt("buttonClicked");
		if (button == AddRailcardFragment.BUTTON_SAVE){
    		Railcards.Railcard railcard = (Railcards.Railcard)data.getSerializableExtra("pickedRailcard");
    		jpf.getJourney().getRailcards().add(railcard);
    		refreshRailcardsList();
    	}
	}
	
	public boolean isFaresVisible(){
		return faresVisible;
	}	
	
	public boolean isFaresInitialized(){
		return faresInitialized;
	}
	
	public void setFaresInitialized(boolean faresInitialized){
		this.faresInitialized = faresInitialized;
	}
	
	/**
	 * The basket header toggles the content between expanded and collapsed.
	 */
	private View.OnClickListener fbhocl = new View.OnClickListener()
	{			
		public void onClick(View v) {
			if (basketContentVisible){
				hideBasketContent(false);
			}
			else{
				showBasketContent();
			}
		}
	};
	
	/**
	 * Shared by the tickets and cancel buttons; the current fares state picks the action.
	 */
	private View.OnClickListener tbocl = new View.OnClickListener()
	{			
		public void onClick(View v) {
			if (faresVisible){
				hideFares();
			}
			else{							
				showFares();
			}
		}
	};
	
	/**
	 * Shows the fare options box and hides the button that opened it; rfoocl does the reverse.
	 */
	View.OnClickListener foocl = new View.OnClickListener() {				
		public void onClick(View v) {			
			fareOptionsBox.setVisibility(View.VISIBLE);
			fareOptionsButton.setVisibility(View.GONE);
		}
	};
	
	View.OnClickListener rfoocl = new View.OnClickListener() {				
		public void onClick(View v) {			
			fareOptionsBox.setVisibility(View.GONE);
			fareOptionsButton.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Maps the spinner position to FareClass.values()[position], so a position past the enum's
	 * length would throw. The basket view is then refreshed and the fragment's state saved.
	 */
	AdapterView.OnItemSelectedListener focoisl = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {				
			jpf.getJourney().setFareClass(Fare.FareClass.values()[position]);
			invalidateBasketView();
			jpf.customSaveState();
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};	
	
	/**
	 * The passenger count changes the railcard limit, so the railcard list is refreshed as well as
	 * the basket.
	 */
	AdapterView.OnItemSelectedListener foacoisl = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {				
			jpf.getJourney().setFareAdultsCount(position);
			invalidateBasketView();
			refreshRailcardsList();
			jpf.customSaveState();
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	AdapterView.OnItemSelectedListener foccoisl = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {					
			jpf.getJourney().setFareChildrenCount(position);
			invalidateBasketView();
			refreshRailcardsList();
			jpf.customSaveState();
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};	
	
	/**
	 * Opens AddRailcardFragment with empty arguments, marking the planner fragment as the calling
	 * fragment before navigating.
	 */
	private View.OnClickListener arocl = new View.OnClickListener()
	{
		public void onClick(View v) {
			Fragment f = new AddRailcardFragment();
			
			Bundle args = new Bundle();								
			f.setArguments(args);
			
			jpf.getActivityInTab().setCallingFragment(jpf);
			jpf.getActivityInTab().navigateTo(jpf, f);		
		}
	};
	
	private Button addRailcardButton;
	private Button closeWebViewButton;
	private Button backToResultsFromWebViewButton;
	private RadioGroup ticketTypeRadioGroup;	
	/**
	 * Sets the ticket type and re-checks the rows remembered for it, skipping -1, then refreshes
	 * the basket, the results adapters and the more fares fragment. Positions still at their
	 * default of 0 are re-checked as row 0.
	 */
	RadioGroup.OnCheckedChangeListener ttoccl = new RadioGroup.OnCheckedChangeListener() {					
        public void onCheckedChanged(RadioGroup group, int checkedId) {
        	switch(checkedId){
	    		case R.id.ticketReturnRadioButton:
	    			setTicketType(FareBasket.TicketType.RETURNFARE);
	    			
	    			if (returnPlanId != ListView.INVALID_POSITION){
	    				jpf.getResultsList().setItemChecked(returnPlanId, true);
	    			}	    			
	    			if (returnInwardPlanId != ListView.INVALID_POSITION){
	    				jpf.getResultsInwardList().setItemChecked(returnInwardPlanId, true);
	    			}
	    			break;
	    		case R.id.ticketTwoSinglesRadioButton:
	    			setTicketType(FareBasket.TicketType.TWOSINGLES);
	    			if (outwardPlanId != ListView.INVALID_POSITION){
	    				jpf.getResultsList().setItemChecked(outwardPlanId, true);
	    			}
	    			if (inwardPlanId != ListView.INVALID_POSITION){
	    				jpf.getResultsInwardList().setItemChecked(inwardPlanId, true);
	    			}	    			
	    			break;
	    		}
    			
    			invalidateBasketItems();
    			invalidateJourneyPlans();	
    			journeyPlannerMoreFaresFragment.onTicketTypeChanged();
        }
	};
	
	/**
	 * The clicked view's tag must hold the railcard index as text; Integer.valueOf throws
	 * NumberFormatException otherwise. An index past the list size removes nothing, but the list
	 * is still refreshed.
	 */
	public View.OnClickListener removeRailcardOnClickListener = new View.OnClickListener() {			
		public void onClick(View v) {
			int index = Integer.valueOf(v.getTag().toString());
			
			if (jpf.getJourney().getRailcards().size() > index){
				jpf.getJourney().getRailcards().remove(index);
			}
			
			refreshRailcardsList();
		}		
	};
	
	/**
	 * A fresh empty Bundle is set on the reused fragment before each navigation.
	 */
	public View.OnClickListener moreFaresButtonOnClickListener = new View.OnClickListener() {		
		public void onClick(View v) {
			journeyPlannerMoreFaresFragment.setArguments(new Bundle());
			jpf.getActivityInTab().navigateTo(jpf, journeyPlannerMoreFaresFragment);
		}
	};	
	
	public View.OnClickListener buyNowButtonOnClickListener = new View.OnClickListener() {		
		public void onClick(View v) {	
			Context context = v.getContext();
			handleBuyNowButton(context);
		}
	};	
	
	/**
	 * Latest hand-off result, shared by both hand-off listeners; each result overwrites it.
	 */
	private HandOffResult handOffResult = null;
	private HandOffResultListener handOffResultListener = new HandOffResultListener();
	private ActualHandOffResultListener actualHandOffResultListener = new ActualHandOffResultListener();
	/**
	 * Starts non-null, so the first updateBasketTicketProviders call waits HANDOFF_DELAY rather
	 * than 0.
	 */
	private Timer handOffTimer = new Timer();
	private NREWebService handOffWebServiceCall = null;
	private final Handler handOffHandler = new Handler();	
	/**
	 * Request codes are passed to startActivityForResult. DELAY_MILLIS defers list clicks,
	 * DURATION_MILLIS sets every slide animation, HANDOFF_DELAY debounces provider requests, and
	 * DIV_DOUBLE turns integer prices into decimals for analytics, so 4550 becomes 45.5.
	 */
	public static final int REQUEST_CODE_ADD_RAILCARD = 20;
	public static final int REQUEST_CODE_NO_RESULTS = 6;
	public static final int REQUEST_CODE_NO_CONNECTION = 7;
	public static final int DELAY_MILLIS = 10;
	public static final int DURATION_MILLIS = 500;
	public static final int HANDOFF_DELAY = 1000;
	public static final double DIV_DOUBLE = 100.0;		
	
	/**
	 * Leaves the purchase page for the hand-off fragment. Loading about:blank clears the page, and
	 * NREWebViewClient ignores that URL, so no progress dialog appears.
	 */
	public View.OnClickListener closeWebViewButtonOnClickListener = new View.OnClickListener() {		
		public void onClick(View v) {
			if (journeyPlannerMoreFaresFragment.isVisible())
			{
				journeyPlannerMoreFaresFragment.finish();
			}	
			
			journeyPlannerHandOffFragment.setArguments(new Bundle());
			jpf.getActivityInTab().navigateTo(jpf, journeyPlannerHandOffFragment);
			
			getWebViewTicketsLayout().setVisibility(View.GONE);
			getWebViewTickets().loadUrl("about:blank");	
		}
	};	
	
	/**
	 * Same cleanup as closing the web view, but returns to the results and leaves fares mode
	 * instead.
	 */
	public View.OnClickListener backToResultsFromWebViewButtonOnClickListener = new View.OnClickListener() {		
		public void onClick(View v) {
			if (journeyPlannerMoreFaresFragment.isVisible())
			{
				journeyPlannerMoreFaresFragment.finish();			
			}	
			
			hideFares();			
			
			getWebViewTicketsLayout().setVisibility(View.GONE);
			getWebViewTickets().loadUrl("about:blank");	
		}
	};
	
	public View.OnClickListener refreshTicketProvidersButtonOnClickListener = new View.OnClickListener() {		
		public void onClick(View v) {
			updateBasketTicketProviders();
		}
	};	
	
	/**
	 * Handles the provider-list hand-off. The call reference is cleared first, so a later update
	 * can run without delay once the timer is also gone. A null result leaves the spinner visible
	 * but unchanged.
	 */
	private class HandOffResultListener implements NREWebService.WebServiceResultListener {		
		public void onWebServiceResult(Object result) {
			Logger.d(HandOffResultListener.class.getSimpleName(), "onWebServiceResult");			
			handOffWebServiceCall = null;
			
			faresBasketTicketProviderProgressBar.setVisibility(View.GONE);
    		faresBasketTicketProvider.setVisibility(View.VISIBLE);
    		
    		handOffResult = (HandOffResult)result;			
    		if (handOffResult == null) return;
    		
    		if(handOffResult.getVendors() != null)
    		{
    			Logger.d(HandOffResultListener.class.getSimpleName(), "handOffResult.alternativeVendors.size=" + handOffResult.getVendors().size());
    		}
    		
    		fareBasket.setTicketProviders(handOffResult.getVendors());    		
    			
    		faresBasketTicketProvider.setEnabled(true);    		
    		
    		// Providers are sorted by name in place before the splitter values are built, and the
    		// adapter wraps the same list, so positions and splitter values agree.
    		Collections.sort(fareBasket.getTicketProviders(), new TicketProvider.TicketProviderNameComparator());    		
    		
    		splitterValues = JourneyPlannerFaresHelper.reStructureTicketProviderList(fareBasket);
    		VendorListCustomAdapter adapter = new VendorListCustomAdapter(jpf.getApplicationContext(), R.layout.spinner_with_rightarrow, fareBasket.getTicketProviders(), splitterValues);
    		faresBasketTicketProvider.setAdapter(adapter);
    		
    		// Preselect the preferred vendor, if there are any vendors
    		if (fareBasket.getTicketProviders().size() > 0){
    			// The preferred vendor's list index is mapped through the splitter values to a
    			// spinner position.
    			faresBasketTicketProvider.setSelection(JourneyPlannerFaresHelper.getSelectionIndex(handOffResult.getPreferredVendor(), fareBasket.getTicketProviders(), splitterValues));
    		}
		}
		/**
		 * On failure all provider state is cleared, the error view with its refresh button is
		 * shown, and the spinner gets an empty adapter and is hidden and disabled.
		 */
		public void onWebServiceException(Exception ex) {
			Logger.e(HandOffResultListener.class.getSimpleName(), "onWebServiceException", ex);
			
			handOffWebServiceCall = null;
			
			handOffResult = null;
			fareBasket.setTicketProvider(null);
			fareBasket.setTicketProviders(null);			
			
			faresBasketTicketProviderProgressBar.setVisibility(View.GONE);
    		faresBasketTicketProviderError.setVisibility(View.VISIBLE);    		
    		
    		splitterValues = new ArrayList<SplitterValues>();
    		ArrayAdapter<TicketProvider> showPleaseWaitAdapter = new VendorListCustomAdapter(jpf.getApplicationContext(), R.layout.spinner_with_rightarrow, new ArrayList<TicketProvider>(), splitterValues);    		
    		faresBasketTicketProvider.setAdapter(showPleaseWaitAdapter);
    		showPleaseWaitAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
    		faresBasketTicketProvider.setVisibility(View.GONE);
    		faresBasketTicketProvider.setEnabled(false);
		}
	}
	
	/**
	 * Handles the hand-off for the chosen vendor. The log is marked successful with the response
	 * id and the WebView is set up. HANDSHAKE then posts a purchase request and waits for
	 * PurchaseTicketResultListener; HOMEPAGE loads the vendor URL; XML_POST posts the response
	 * into the page. HOMEPAGE and XML_POST log the hand-off at once.
	 */
	private class ActualHandOffResultListener implements NREWebService.WebServiceResultListener {		
		public void onWebServiceResult(Object result) {						
			handOffResult = (HandOffResult)result;
						
			logHandoffRequest.setStatus(HandOffStatus.SUCCESSFUL);
			logHandoffRequest.setHandOffRequestId(handOffResult.getResponseId());
			
			String url = getFareBasket().getTicketProvider().getUrl();
					
			setupWebView();
			
			switch (getFareBasket().getTicketProvider().getMechanism()) {
     			case HANDSHAKE:
     				Logger.d(ActualHandOffResultListener.class.getSimpleName(), "HANDSHAKE mechanism");
     				
     				try{
     					// A purchase already in flight makes this HANDSHAKE result do nothing. A
     					// failure to build or start the request logs a failed hand-off.
     					if (currentWebServiceCall == null){
     						PurchaseTicketRequest request = HandshakeHelper.getPurchaseTicketRequest(url,handOffResult.getResponse()); 
     						currentWebServiceCall = new HandOffWebService(new JniInterface()).purchaseTicket(request, purchaseTicketListener).execute("");	
     					}
     				}
     				catch(Exception ex){
     					logFailureHandoff();
     					ex.printStackTrace();						
     				}
     				break;
     			case HOMEPAGE:
     				Logger.d(ActualHandOffResultListener.class.getSimpleName(), "HOMEPAGE mechanism");
     				webViewTickets.loadUrl(url);				
     				webViewTicketsLayout.setVisibility(View.VISIBLE);
     				new HandOffWebService(new JniInterface()).logHandoff(logHandoffRequest, null).execute("Log me");     				
     				break;
     			case XML_POST:	
     				Logger.d(ActualHandOffResultListener.class.getSimpleName(), "XML_POST mechanism");
     				// For vendor URLs containing that page name, an empty page is loaded first
     				// with a fixed base URL.
     				if(getFareBasket().getTicketProvider().getUrl().contains("datapassedin.aspx"))
     					webViewTickets.loadDataWithBaseURL("http://ojp.example/service/timesandfares/purchase", "", "text/html", "UTF-8", ""); 
     				try{     							
	 					String params = "journey=";							
	 					// The response is URL-encoded twice, so a space becomes "+" and then
	 					// "%2B", and "a b" is posted as "a%2Bb".
	 					params += URLEncoder.encode(URLEncoder.encode(handOffResult.getResponse(), "UTF-8"), "UTF-8");	 						
	 					webViewTickets.postUrl(url, EncodingUtils.getBytes(params, "BASE64"));
     				}
     				catch(Exception ex)
     				{
     					Log.e("Exception", "Exception while handing off to vendor = " + ex.getMessage());
     				}
     				webViewTicketsLayout.setVisibility(View.VISIBLE);
     				new HandOffWebService(new JniInterface()).logHandoff(logHandoffRequest, null).execute("Log me");     	
     				break;
			}
		}
		/**
		 * Hides the progress dialog shown by goToTicketProvider and reports the failure in a short
		 * toast.
		 */
		public void onWebServiceException(Exception ex) {
			Logger.e(ActualHandOffResultListener.class.getSimpleName(), "onWebServiceException", ex);
			jpf.hideProgressDialog();
			Toast.makeText(NREApp.getAppContext(), "Ticket provider not available", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Swaps between the yellow enabled and the grey disabled look.
	 */
	private void invalidateBuyNowButton(boolean providerChosen) {
		if (isBuyNowButtonVisible(providerChosen)){
			buyNowButton.setBackgroundResource(R.drawable.button_yellow_small);
			buyNowButton.setEnabled(true);
		}
		else{
			buyNowButton.setBackgroundResource(R.drawable.button_grey_small);
			buyNowButton.setEnabled(false);						
		}
	}	
	
	/**
	 * providerChosen acts as an enable flag. Buy now is enabled only when it is
	 * true and the basket has an outward plan, an outward fare and a provider.
	 */
	private boolean isBuyNowButtonVisible(boolean providerChosen) {
		return providerChosen && 
				getFareBasket().getOutwardJourneyPlan() != null && 
				getFareBasket().getOutwardFare() != null && 
				getFareBasket().getTicketProvider() != null;
	}
	
	/**
	 * Uses local plan ids, not the fields. Fares count as unavailable when there is neither a
	 * cheapest outward single nor a cheapest return, or when an outward single exists without an
	 * inward single or a return. Unavailable hides fares and the tickets button. Available shows
	 * the tickets button unless the cancel button is visible. A missing fragment or journey
	 * returns false without touching any view.
	 */
	private boolean isFaresAvailable(){
		if (jpf != null && jpf.getJourney() != null){
			int outwardPlanId = jpf.getJourney().getCheapestOutwardPlanId(true);
			int inwardPlanId = jpf.getJourney().getCheapestInwardPlanId(true);
			int returnPlanId = jpf.getJourney().getCheapestOutwardPlanId(false);
			
			if((outwardPlanId == ListView.INVALID_POSITION && returnPlanId == ListView.INVALID_POSITION) ||
			(outwardPlanId != ListView.INVALID_POSITION && inwardPlanId == ListView.INVALID_POSITION && returnPlanId == ListView.INVALID_POSITION)){
				hideFares();
				ticketsButton.setVisibility(View.GONE);
				return false;
			}
			else{		
				if (cancelTicketsButton.getVisibility() != View.VISIBLE){
					ticketsButton.setVisibility(View.VISIBLE);
				}
				return true;
			}
		}
		return false;
	}
	
	public View getWebViewTicketsLayout()
	{
		return webViewTicketsLayout;
	}
	
	public WebView getWebViewTickets()
	{
		return webViewTickets;
	}
	
	/**
	 * Does nothing without a chosen provider, or when getHandOff returns null. Otherwise the call
	 * is kept in handOffWebServiceCall and a progress dialog stays up until the page finishes or
	 * the call fails.
	 */
	private void goToTicketProvider()
	{
		if (getFareBasket().getTicketProvider() != null){
			NREWebService s = getHandOff(true);
			if (s != null){
				handOffWebServiceCall = s.execute("go stats!");
				jpf.showProgressDialog();
			}
		}
	}	
	
	/**
	 * Clears the in-flight reference so a later HANDSHAKE can start. A non-empty redirect URL is
	 * loaded and logged with the status set earlier to successful; a null or empty one logs a
	 * failure.
	 */
	private class PurchaseTicketResultListener implements NREWebService.WebServiceResultListener {
		public void onWebServiceResult(Object result) {
			Logger.d(PurchaseTicketResultListener.class.getSimpleName(), "onWebServiceResult");			
			currentWebServiceCall = null;
			PurchaseTicketResult purchaseTicketResult = (PurchaseTicketResult)result;
			if (purchaseTicketResult.redirectUrl != null && !purchaseTicketResult.redirectUrl.equals(""))
			{			
				webViewTickets.loadUrl(purchaseTicketResult.redirectUrl);
				webViewTicketsLayout.setVisibility(View.VISIBLE);
				new HandOffWebService(new JniInterface()).logHandoff(logHandoffRequest, null).execute("Log me");	
			}
			else
			{
				logFailureHandoff();
			}
		}
		/**
		 * rethrow re-raises ex so the catch clauses can branch on its type. No connection and most
		 * IO errors open the no-connection helper, and service faults show their fault string. The
		 * empty handshake response only hides the dialog and shows a toast, and anything else
		 * opens the no-results helper.
		 */
		public void onWebServiceException(Exception ex) {
			try{
				NREWebService.rethrow(ex);
			}
			catch (NoInternetException e) {
				Logger.d(PurchaseTicketResultListener.class.getName(), "Cannot get PurchaseTicket " + e.getMessage());
				Intent intent = new Intent(NREApp.getAppContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_noconnection);					
				jpf.startActivityForResult(intent, REQUEST_CODE_NO_CONNECTION);
			}			
			catch(NREWebServiceFaultException e){
				Logger.d(PurchaseTicketResultListener.class.getName(),  "Cannot get PurchaseTicket " + e.getMessage());
				Intent intent = new Intent(NREApp.getAppContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_noresults);
				intent.putExtra("message", e.faultstring);					
				jpf.startActivityForResult(intent, REQUEST_CODE_NO_RESULTS);
			}			
			catch (IOException e) {
				if("Empty response from handshake service".equals(e.getMessage())){
					jpf.hideProgressDialog();
					Toast.makeText(NREApp.getAppContext(), "Empty response from ticket provider", Toast.LENGTH_SHORT).show();
				}
				else{
					Logger.d(PurchaseTicketResultListener.class.getName(),  "Cannot get PurchaseTicket " + e.getMessage());
					Intent intent = new Intent(NREApp.getAppContext(), HelperMessageActivity.class);
					intent.putExtra("layoutId", R.layout.helpermessage_noconnection);					
					jpf.startActivityForResult(intent, REQUEST_CODE_NO_CONNECTION);
				}
			}
			catch (Exception e)
			{
				Logger.d(PurchaseTicketResultListener.class.getName(),  "Cannot get PurchaseTicket " + e.getMessage());
				Intent intent = new Intent(NREApp.getAppContext(), HelperMessageActivity.class);
				intent.putExtra("layoutId", R.layout.helpermessage_noresults);					
				jpf.startActivityForResult(intent, REQUEST_CODE_NO_RESULTS);
			}
			currentWebServiceCall = null;
		}
	}	
	
	/**
	 * The spinner index is mapped through the splitter values to an index in the provider list;
	 * that provider is stored and Buy now is enabled.
	 */
	public class TicketProviderSelectedListener implements AdapterView.OnItemSelectedListener{
		public void onItemSelected(AdapterView<?> parent, View view, int selectedIndex, long id) {
			// Use splitter values
			int actualIndex = VendorSelectionUtil.getActualIndex(selectedIndex, splitterValues);
			TicketProvider tp = getFareBasket().getTicketProviders().get(actualIndex);
			
			getFareBasket().setTicketProvider(tp);
			invalidateBuyNowButton(true);
		}
		public void onNothingSelected(AdapterView<?> parent) {
			invalidateBuyNowButton(false);
		}
	}	
	
	/**
	 * The inward row is read from the list's checked position after a DELAY_MILLIS post, and
	 * stored under the current ticket type before the basket is refreshed.
	 */
	private class ResultsListInwardOnItemClickListener2 implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) 
		{					
			Runnable deferredAction = new Runnable() { 			
				public void run() { 
					if (fareBasket.getTicketType().equals(FareBasket.TicketType.TWOSINGLES)){
						inwardPlanId = jpf.getResultsInwardList().getCheckedItemPosition();
					}
					else if (fareBasket.getTicketType().equals(FareBasket.TicketType.RETURNFARE)){
						returnInwardPlanId = jpf.getResultsInwardList().getCheckedItemPosition();
					}
					invalidateBasketItems();
				} 
			}; 						
			mHandler.postDelayed(deferredAction, DELAY_MILLIS);	
		}
	}
	
	/**
	 * Same as the inward listener. For returns, the adapters are also refreshed so they receive
	 * the new outward fare.
	 */
	private class ResultsListOnItemClickListener2 implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) 
		{					
			Runnable deferredAction = new Runnable() { 				
				public void run() { 
					if (fareBasket.getTicketType().equals(FareBasket.TicketType.TWOSINGLES)){
						outwardPlanId = jpf.getResultsList().getCheckedItemPosition();
					}
					else if (fareBasket.getTicketType().equals(FareBasket.TicketType.RETURNFARE)){
						returnPlanId = jpf.getResultsList().getCheckedItemPosition();
					}
					invalidateBasketItems();			
					if (fareBasket.getTicketType() == FareBasket.TicketType.RETURNFARE){
						invalidateJourneyPlans();
					}
					
				} 				
			};
			
			mHandler.postDelayed(deferredAction, DELAY_MILLIS);	
		}
	}
	
	/**
	 * Returns a service not yet executed; callers call execute. With true, it asks for the XML
	 * hand-off of the selected vendor and reports to actualHandOffResultListener. With false,
	 * HandoffRequestHelper fills the request from the basket and the result goes to
	 * handOffResultListener. Any exception returns null.
	 */
	private NREWebService getHandOff(boolean getXMLRequest){
		try
		{
			HandOffRequest request = new HandOffRequest();
			
			if(getXMLRequest) {							
				request.setGetXMLRequest(true);
				if (getFareBasket() != null && getFareBasket().getTicketProvider() != null){
					request.setSelectedVendor(getFareBasket().getTicketProvider());
				}
				HandOffWebService handOffService = new HandOffWebService(new JniInterface());
				return handOffService.getHandOff(request, actualHandOffResultListener);				
			}
			else{					
				HandoffRequestHelper.setJSONHandoffRequest(fareBasket);
				HandOffWebService handOffService = new HandOffWebService(new JniInterface());					
				return handOffService.getHandOff(request, handOffResultListener);
			}
		}
		catch(Exception e){
			return null;
		}			
	}	
	
	private void setupWebView()
	{
		// CookieSyncManager.createInstance must run before getInstance; cookies are then accepted
		// for the vendor pages.
		CookieSyncManager.createInstance(NREApp.getAppContext());    		
		CookieSyncManager.getInstance().startSync();    
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		
		webViewTickets.setWebViewClient(new NREWebViewClient());   
		webViewTickets.getSettings().setBuiltInZoomControls(true);
		webViewTickets.getSettings().setJavaScriptEnabled(true);
		webViewTickets.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webViewTickets.getSettings().setUseWideViewPort(true);
		webViewTickets.getSettings().setDomStorageEnabled(true);
		webViewTickets.getSettings().setDatabaseEnabled(true);
		
		webViewTickets.requestFocus(View.FOCUS_DOWN);
		// Requests focus on press and release so the page can take input. Returning false lets the
		// WebView still handle the touch.
		webViewTickets.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN:
	                case MotionEvent.ACTION_UP:
	                    if (!v.hasFocus()) {
	                        v.requestFocus();
	                    }
	                    break;
	            }
	            return false;
	        }
	    });
	}	
	
	/**
	 * Marks the shared log request as failed and sends it.
	 */
	private void logFailureHandoff()
	{
		logHandoffRequest.setStatus(HandOffStatus.FAILED);
		new HandOffWebService(new JniInterface()).logHandoff(logHandoffRequest, null).execute("Log failure");
	}	
	
	/**
	 * Decides when to hide the progress dialog across redirects. Each navigation is loaded in the
	 * same view, and one that starts before the previous load finished counts as a redirect.
	 * Example: while A loads, a jump to B sets redirect, so A's finish clears redirect without
	 * hiding the dialog, and B's finish hides it. about:blank is ignored.
	 */
	private class NREWebViewClient extends WebViewClient {
		boolean loadingFinished = true;
		boolean redirect = false;
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
		        if (!loadingFinished) {
		            redirect = true;
		        }
		        
		        loadingFinished = false;
		        view.loadUrl(urlNewString);
		        return true;
	    }	 
	    @Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
	    {		
	    	super.onPageStarted(view, url, favicon);
	    	
	    	if(url.equals("about:blank")) return;
	    	
	        jpf.showProgressDialog();
	    }	 
	    @Override
		public void onPageFinished(WebView view, String url) {
			if(url.equals("about:blank")) return;
			
			if(!redirect){
	                loadingFinished = true;
	        }
	 
	        if(loadingFinished && !redirect){
	            //HIDE LOADING IT HAS FINISHED
	        	jpf.hideProgressDialog();
	        } else{
	            redirect = false;
	        }			
		}	
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The base WebViewClient handling applies, which cancels the load.
			super.onReceivedSslError(view, handler, error);		
		}		
	}

	
	/**
	 * Railcard fares of the return fare found by toggleTicketMode; null before that.
	 */
	public List<RailcardFare> getRailCardFares() {	
		return returnFare != null?returnFare.getRailcardFare():null;
	}
	
	public FareBasket getFareBasket(){
		return fareBasket;
	}
	
	public JourneyPlannerFragment getJourneyPlannerFragment(){
		return jpf;
	}
	
	/**
	 * Debounces provider requests: any call in flight and any pending timer are cancelled, then a
	 * new single-use timer runs once after the delay. Several changes within 1000 ms therefore
	 * send one request.
	 */
	private void updateBasketTicketProviders() {
		faresBasketTicketProviderError.setVisibility(View.GONE);
		
		// The delay is 0 only when neither a timer nor a call exists, which happens after an
		// earlier run has finished and its result has arrived.
		int delay = handOffTimer == null && handOffWebServiceCall == null ? 0 : HANDOFF_DELAY;			
		
		if (handOffWebServiceCall != null){
			handOffWebServiceCall.cancel(true);
			handOffWebServiceCall = null;
		}
		if (handOffTimer != null){
			try{
				handOffTimer.cancel();
				handOffTimer = null;
			}
			catch(Exception e){
				Logger.e(JourneyPlannerFares.class.getSimpleName(), Log.getStackTraceString(e));
			}
		}
		final Timer timer = new Timer();
		handOffTimer = timer;
		handOffTimer.schedule(new TimerTask() {
		    
			public void run() {				
				// Cancelling inside the task ends this timer's thread after its one run.
				timer.cancel();
				// Work is posted to handOffHandler so the view changes run on the thread that
				// created it. The provider is cleared and Buy now disabled before the request
				// starts.
				handOffHandler.post(new Runnable() {						
					public void run() {
						
						getFareBasket().setTicketProvider(null);
						
						faresBasketTicketProvider.setVisibility(View.GONE);
						faresBasketTicketProviderProgressBar.setVisibility(View.VISIBLE);
						invalidateBuyNowButton(false);
						
						try{	
							NREWebService s = getHandOff(false);
							if (s != null){
								handOffWebServiceCall = s.execute("go baby!");
							}
						}
						catch(Exception ex){
							handOffTimer = null;
							return;
						}
						handOffTimer = null;						
					}
				});
			}
		}, delay);
	}
	
	/**
	 * Checks the plan and fare first, then the provider, showing a toast for the first one
	 * missing. Analytics are recorded before the hand-off request starts.
	 */
	public void handleBuyNowButton(Context context){ 		
		if (getFareBasket().getOutwardJourneyPlan() == null || getFareBasket().getOutwardFare() == null){
			Toast.makeText(NREApp.getAppContext(), "Empty basket", Toast.LENGTH_SHORT).show();
		}
		else if (getFareBasket().getTicketProvider() == null){
			Toast.makeText(NREApp.getAppContext(), "Ticket provider not chosen or not available", Toast.LENGTH_SHORT).show();
		}
		else{
			captureTransactionHandoff(context);
			goToTicketProvider();
		}
	}
	
	/**
	 * Sends one transaction with one item to Google Analytics. The price is divided by 100.0, so
	 * 4550 becomes 45.5. The item id joins operator codes, fare category, class and both station
	 * codes with the resource delimiter. The name holds times, passenger counts and the first
	 * railcard name, and the category is the passenger total, e.g. "3".
	 */
	public void captureTransactionHandoff(Context context){ 				
		/*
		 *	Transaction details
		 */
		String ntransId = context.getResources().getString(R.string.nre_google_transaction_id);
		String ntransName = context.getResources().getString(R.string.nre_google_transaction_name);
		Transaction.Builder transBuilder = new Transaction.Builder(ntransId, getFareBasket().getTotalDiscountPrice()/DIV_DOUBLE);
		transBuilder.setStoreName(ntransName);
		transBuilder.setTotalTax(0);
		transBuilder.setShippingCost(0);		
		
		Transaction nreTrans = transBuilder.build(); 
		
		/*
		 *	Item details
		 *
		 */
		
		JourneyPlan outwardJourneyPlan = getFareBasket().getOutwardJourneyPlan();
		Journey journey = jpf.getJourney();
		
		Fare outwardFare;
		// The outward fare is taken from the plan by ticket type, matching the choice made in
		// invalidateBasketItems.
		if(getFareBasket().getTicketType() == FareBasket.TicketType.RETURNFARE)	
			outwardFare = outwardJourneyPlan.getChosenReturnFare(journey.getFareClass());
		else
			outwardFare = outwardJourneyPlan.getChosenSingleFare(journey.getFareClass());

		String delim = context.getResources().getString(R.string.nre_google_transaction_delimiter);
		
		//RJY*RETURNFARE*ANY*BLT*BRI
		String nitemId = outwardJourneyPlan.getAdExtraTrainOperatorCodes();
		nitemId +=delim + outwardFare.getFareCategory().name() + delim + journey.getFareClass().name();
		nitemId +=delim + journey.getStationFrom().getCRS() + delim + journey.getStationTo().getCRS();
		
		//outward time * inward time (empty if outward only) * adults * children * RC Name
		String nitemName = journey.getOutwardTime().toGMTString();
		
		//Outward & Inward
		if(journey.getInwardTime() != null)
			nitemName += delim + journey.getInwardTime().toGMTString();
		else
			nitemName += delim;
		
		nitemName +=delim +  journey.getFareAdultsCount();
		nitemName +=delim + journey.getFareChildrenCount();
							
		// Only the first railcard's name is recorded; with none, an empty field keeps the
		// delimiter count the same.
		if (journey.getRailcards().size() != 0 && journey.getRailcards().get(0) != null ){
			Railcards.Railcard r = journey.getRailcards().get(0);
			nitemName += delim +  r.getName();
			
		}
		else
			nitemName += delim;
			
		String nitemCategory = String.valueOf(journey.getFareAdultsCount() + journey.getFareChildrenCount());
		Item.Builder nreItemBuilder = new Item.Builder(nitemId, nitemName, getFareBasket().getTotalDiscountPrice()/DIV_DOUBLE, 1);
		nreItemBuilder.setItemCategory(nitemCategory);
		nreItemBuilder.setItemName(nitemName);
		
		Item nreItem =  nreItemBuilder.build(); 
		
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		// Without a tracker instance nothing is sent.
		if (tracker != null){
			 //"adds a transaction to the payload of the next hit
			tracker.addTransaction(nreTrans);
			tracker.addItem(nreItem); 
			//packages the current transaction info for sending in the next tracking info transmission."
			tracker.trackTransactions(); 
			//dispatches any stored events and transactions to Google Analytics immediately
			tracker.dispatch();
		}
	}
	
	/**
	 * Selects one adult (position 1), no children and the ANY class. The spinner listeners then
	 * write these into the journey. performClick runs rfoocl to close the options box.
	 */
	public void resetFareOptions(){
		fareOptionAdultCountSpinner.setSelection(1);
		fareOptionChildrenCountSpinner.setSelection(0);		
		fareOptionClassSpinner.setSelection(Fare.FareClass.ANY.ordinal());	
		
		removeFareOptionsButton.performClick();
		
		refreshRailcardsList();
	}
}

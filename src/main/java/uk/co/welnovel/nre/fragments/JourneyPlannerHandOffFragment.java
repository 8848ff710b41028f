/*
 * Shows the confirmation screen after tickets are booked. On each resume it reads the outward and
 * inward journey plans from the fare basket of the hosting JourneyPlannerActivity, then fills the
 * header, the booked ticket lists and the leg-by-leg journey lists. The four buttons all work from
 * those same two plan fields: edit steps back into the planner, alert hands the plans to an alert
 * screen, email builds an HTML summary for a send intent, and calendar inserts events through the
 * calendar content provider. Views are bound in onActivityCreated and the plans are read in
 * onResume, so the listeners and getExtraValues see whatever the last resume stored.
 */
package uk.co.welnovel.nre.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.activities.JourneyPlannerActivity;
import uk.co.welnovel.nre.data.Fare;
import uk.co.welnovel.nre.data.FareBasket;
import uk.co.welnovel.nre.data.FareBasketItem;
import uk.co.welnovel.nre.data.FareBasketItemArrayAdapter;
import uk.co.welnovel.nre.data.Journey;
import uk.co.welnovel.nre.data.JourneyPlan;
import uk.co.welnovel.nre.data.JourneyPlanLegsArrayAdapter;
import uk.co.welnovel.nre.data.Leg;
import uk.co.welnovel.nre.data.NREDatabase;
import uk.co.welnovel.nre.util.general.TextViewUtils;
import uk.co.welnovel.nre.util.permissions.PermissionManager;
import uk.co.dravovo.google.R;

/***
 * This class handles the thank you page shown to the user after all the tickets are booked.
 *
 */
public class JourneyPlannerHandOffFragment extends AtocFragment
{
	public static final String FRAGMENT_NAME = "JourneyPlannerHandOffFragment";
	/**
	 * Re-read from the fare basket on every resume. inwardPlan is null when the basket has none,
	 * and then the return section is hidden and the return alert, email block and calendar event
	 * are all skipped.
	 */
	private JourneyPlan outwardPlan = null;
	private JourneyPlan inwardPlan = null;
	
	private ListView outwardPlanList = null;
	private ListView inwardPlanList = null;
		
	/**
	 * Header row for the return section, shown or hidden together with inwardPlanList.
	 */
	private View headerInwardJourney = null;
	
	private TextView handOffTicketType = null;
	private TextView handOffTicketTypeInward = null;
	
	/**
	 * Booked fare basket items per direction; each list is hidden when its direction has no items.
	 */
	private ListView handOffOutwardItemsList = null;
	private ListView handOffInwardItemsList = null;

	private Button editJourneyButton;
	private Button setAlertButton;
	private Button emailButton;
	private Button addToCalendarButton;


	public JourneyPlannerHandOffFragment()
	{
	}

	/**
	 * No arguments Bundle is set here, and onResume draws nothing without one, so whoever shows
	 * this fragment must supply it.
	 */
	public static JourneyPlannerHandOffFragment newInstance()
	{
		JourneyPlannerHandOffFragment fragment = new JourneyPlannerHandOffFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// With no parent container there is nothing to attach to, so no view is created.
		if (container == null)
		{
			return null;
		}

		myView = inflater.inflate(R.layout.journeyplanner_hand_off, container, false);
		return myView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);

		// Listener fields are instance initializers, so they already exist when they are attached
		// below.
		outwardPlanList = (ListView) findViewById(R.id.outwardPlanList);
		inwardPlanList = (ListView) findViewById(R.id.inwardPlanList);

		headerInwardJourney = findViewById(R.id.headerInwardJourney);

		handOffTicketType = (TextView) findViewById(R.id.handOffTicketType);
		handOffTicketTypeInward = (TextView) findViewById(R.id.handOffTicketTypeInward);

		handOffOutwardItemsList = (ListView) findViewById(R.id.handOffOutwardItemsList);
		handOffInwardItemsList = (ListView) findViewById(R.id.handOffInwardItemsList);

		editJourneyButton = (Button) findViewById(R.id.handOffEditJourneyButton);
		editJourneyButton.setOnClickListener(editJourneyButtonOnClickListener);

		setAlertButton = (Button) findViewById(R.id.handOffSetAlertButton);
		setAlertButton.setOnClickListener(setAlertButtonOnClickListener);

		emailButton = (Button) findViewById(R.id.handOffEmailButton);
		emailButton.setOnClickListener(emailButtonOnClickListener);

		addToCalendarButton = (Button) findViewById(R.id.handOffCalendarButton);
		addToCalendarButton.setOnClickListener(addToCalendarButtonOnClickListener);

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The station lookups in showHeader and showJourneyPlans need the database, so without it
		// the app is shut down and the rest of the method is skipped.
		if (NREApp.getDatabase() == null)
		{	
			killApp();
			return;
		}

        setHeaderTitle(R.string.thank_you);

        // Reading the plans on every resume means a return from the alert screen redraws from the
        // basket's current state.
        outwardPlan = getFareBasket().getOutwardJourneyPlan();
		inwardPlan = getFareBasket().getInwardJourneyPlan();

		getFares().hideBasketContent(true);

		// The plans are already stored at this point, so the buttons and ad extras still have data
		// even when nothing is drawn.
		if (getArguments() == null)
		{
			return;
		}
		showHeader();
		showTickets();
		showJourneyPlans();
	}

	/**
	 * Fills the summary header from the outward plan only; nothing is touched when there is no
	 * outward plan.
	 */
	private void showHeader() 
	{
		if (outwardPlan != null)
		{
			NREDatabase db = NREApp.getDatabase();
			// Station names are read only after these loads, so the from and to stations are
			// filled in before getName is called.
			db.loadStationByCRS(outwardPlan.getFromStation());
			db.loadStationByCRS(outwardPlan.getToStation());

			TextView journeyPlanFrom = (TextView) findViewById(R.id.planStationFrom);
			TextView fromView = (TextView) findViewById(R.id.planStationFrom);
			fromView.setText(outwardPlan.getFromStation().getName());
			TextView toView = (TextView) findViewById(R.id.planStationTo);
			toView.setText(outwardPlan.getToStation().getName());

			// Update the details of the JourneyPlan.
			TextView departureView = (TextView) findViewById(R.id.planDeparture);
			// sdf prints just the time, so a 14:05 departure shows as 14:05; df below adds the day
			// and month name.
			departureView.setText(sdf.format(outwardPlan.getDeparture()));
			TextView arrivalView = (TextView) findViewById(R.id.planArrival) ;
			arrivalView.setText(sdf.format(outwardPlan.getArrival()));
			// Spoken description puts route and departure time in one phrase and is set on the
			// from-station view.
			journeyPlanFrom.setContentDescription(outwardPlan.getFromStation().getName() + " to " + outwardPlan.getToStation().getName() + " " + NREApp.formatTimeAccessibility(sdf.format(outwardPlan.getDeparture())));

			TextView durationView = (TextView) findViewById(R.id.journeyDuration);
			durationView.setText(NREApp.formatDuration(outwardPlan.getDuration()));

			TextView changesView = (TextView) findViewById(R.id.journeyChanges) ;
			// A plan with 2 changes shows as "2 chg".
			changesView.setText(Integer.toString(outwardPlan.getChanges()) + " chg");

			TextView journeyDate = (TextView) findViewById(R.id.journeyDate) ;
			journeyDate.setText(df.format(outwardPlan.getDeparture()));

		}
	}
	
	@Override
	public void onBackPressed()
	{
		// While the ticket web view overlay is open, back navigates inside it instead of leaving
		// the screen.
		if (getFares().getWebViewTicketsLayout().getVisibility() == View.VISIBLE)
		{
			if (getFares().getWebViewTickets().canGoBack())
			{
				getFares().getWebViewTickets().goBack();
			}
			// Checked after goBack, so a press that reaches the first page also closes the
			// overlay. With two pages of history, one press goes back to the first page, canGoBack
			// turns false, and the overlay is hidden at once.
			if (getFares().getWebViewTickets().getUrl().equals("about:blank") || getFares().getWebViewTickets().getUrl().equals("") || (!getFares().getWebViewTickets().canGoBack()))
			{
				getFares().getWebViewTicketsLayout().setVisibility(View.GONE);
				// Resetting to about:blank means the overlay starts empty the next time it is
				// shown.
				getFares().getWebViewTickets().loadUrl("about:blank");
			}
		}
		else
		{
			// Restores the title and the more-fares button for the screen below before this
			// fragment finishes.
			getActivityInTab().setHeaderTitle(R.string.thank_you);
			HomeActivity.getThisTabHost().findViewById(R.id.moreFaresButton).setVisibility(View.VISIBLE);
			finish();
		}
	}

	private FareBasket getFareBasket()
	{
		JourneyPlannerFares jpF = getFares();

		return jpF.getFareBasket();
	}

	/**
	 * Every basket and journey lookup goes through this cast, so the fragment only works while
	 * hosted by a JourneyPlannerActivity.
	 */
	private JourneyPlannerFares getFares()
	{
		JourneyPlannerActivity jpA = (JourneyPlannerActivity) getActivityInTab();

		JourneyPlannerFares jpF = jpA.getFares();

		return jpF;
	}

	/**
	 * Walks activity, fares and planner fragment on every call; the email listener calls it
	 * several times.
	 */
	private Journey getJourney()
	{
		JourneyPlannerActivity jpA = (JourneyPlannerActivity) getActivityInTab();

		JourneyPlannerFares jpF = jpA.getFares();

		JourneyPlannerFragment jpFrag = jpF.getJourneyPlannerFragment();

		return jpFrag.getJourney();
	}

	/**
	 * Draws nothing at all when the basket has no ticket provider.
	 */
	private void showTickets()
	{
		if (getFareBasket().getTicketProvider() != null)
		{
			TextView handOffTicketProvider = (TextView) findViewById(R.id.handOffTicketProvider);
			handOffTicketProvider.setText(getFareBasket().getTicketProvider().getName());

			ArrayList<FareBasketItem> outwardcfb = getFareBasket().getOutwardFareBasketItems();
			if (outwardcfb.size() > 0)
			{	
				FareBasketItemArrayAdapter cfba = new FareBasketItemArrayAdapter(getApplicationContext(), R.layout.fares_basket_items_listrow_handoff, outwardcfb);
				handOffOutwardItemsList.setAdapter(cfba);
				handOffOutwardItemsList.setVisibility(View.VISIBLE);
				handOffTicketType.setVisibility(View.VISIBLE);
			}
			else
			{
				handOffOutwardItemsList.setAdapter(null);
				handOffOutwardItemsList.setVisibility(View.GONE);
				handOffTicketType.setVisibility(View.GONE);
			}
			// Runs after the adapter change in both branches, so the list height matches its rows,
			// or an empty list, after each redraw.
			NREApp.setListViewHeightBasedOnChildren(handOffOutwardItemsList);

			ArrayList<FareBasketItem> inwardcfb = getFareBasket().getInwardFareBasketItems();
			if (inwardcfb.size() > 0)
			{
				FareBasketItemArrayAdapter cfba = new FareBasketItemArrayAdapter(getApplicationContext(), R.layout.fares_basket_items_listrow_handoff, inwardcfb);
				handOffInwardItemsList.setAdapter(cfba);
				handOffInwardItemsList.setVisibility(View.VISIBLE);
				handOffTicketTypeInward.setVisibility(View.VISIBLE);
			}
			else
			{
				handOffInwardItemsList.setAdapter(null);
				handOffInwardItemsList.setVisibility(View.GONE);
				handOffTicketTypeInward.setVisibility(View.GONE);
			}

			NREApp.setListViewHeightBasedOnChildren(handOffInwardItemsList);

			// Only the outward label's text is set here; the inward label keeps its layout text
			// and only its visibility changes.
			if (getFareBasket().getTicketType() ==  FareBasket.TicketType.RETURNFARE)
			{
				handOffTicketType.setText("Return Fare");
			}
			else
			{
				handOffTicketType.setText("Single Fare - Outward Journey");
			}

			// Get the total discounted price of the fare basket.
			TextView handOffTotalPrice = (TextView) findViewById(R.id.handOffTotalPrice);
			// Shows the basket's discounted total, the same value used in the email.
			handOffTotalPrice.setText(NREApp.formatPrice(getFareBasket().getTotalDiscountPrice()));
		}
	}

	private void showJourneyPlans()
	{
		// Fare results and the tickets button are hidden first, so they do not show on the
		// confirmation screen.
		getFares().hideFares();
		getFares().hideTicketsButton();
		if ((outwardPlan != null) && (outwardPlan.getLegs() != null))
		{
			// Board and alight stations of each leg are loaded before the legs adapter reads them.
			NREDatabase db = NREApp.getDatabase();
			for (Leg leg : outwardPlan.getLegs() )
			{
				db.loadStationByCRS(leg.getAlightStation());
				db.loadStationByCRS(leg.getBoardStation());
			}

			// replace rather than add, so each resume leaves one station links fragment in the
			// container; commit runs the change later, not immediately.
			StationDetailsLinksFragment myFragment = new StationDetailsLinksFragment(outwardPlan.getFromStation(), outwardPlan.getToStation(), this);
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.station_details_links_fragment3, myFragment).commit();

			JourneyPlanLegsArrayAdapter jpAD = new JourneyPlanLegsArrayAdapter(getApplicationContext(), 0, outwardPlan);
			jpAD.setOnHandoffPage(true);
			outwardPlanList.setAdapter(jpAD);
			NREApp.setListViewHeightBasedOnChildren(outwardPlanList);

		}
		// The inward plan also needs legs; if it lacks them the else branch hides the return
		// header and list so an earlier return section does not stay on screen.
		if ((inwardPlan != null) && (inwardPlan.getLegs() != null))
		{
			NREDatabase db = NREApp.getDatabase();
			for (Leg leg : inwardPlan.getLegs() )
			{
				db.loadStationByCRS(leg.getAlightStation());
				db.loadStationByCRS(leg.getBoardStation());
			}
			// The inward from-station is loaded separately from the legs because the header text
			// below does not use it directly but the leg adapter may.
			db.loadStationByCRS(inwardPlan.getFromStation());

			headerInwardJourney.setVisibility(View.VISIBLE);
			inwardPlanList.setVisibility(View.VISIBLE);

			((TextView)this.findViewById(R.id.headerInwardJourneyText)).setText(TextViewUtils.getSpannedFromSuppliedStringText("<b>Return</b> " + df.format(inwardPlan.getDeparture())));
			((TextView)this.findViewById(R.id.headerInwardDurationText)).setText(TextViewUtils.getSpannedFromSuppliedStringText("<b>" + NREApp.formatDuration(inwardPlan.getDuration()) + "</b> " + Integer.toString(inwardPlan.getChanges()) + " chg"));

			JourneyPlanLegsArrayAdapter jpAD = new JourneyPlanLegsArrayAdapter(getApplicationContext(), 0, inwardPlan);
			jpAD.setOnHandoffPage(true);
			inwardPlanList.setAdapter(jpAD);
			NREApp.setListViewHeightBasedOnChildren(inwardPlanList);
		}
		else
		{
			headerInwardJourney.setVisibility(View.GONE);
			inwardPlanList.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Finishes this fragment and then passes a back press to the planner fragment, stepping one
	 * more screen back to the journey search.
	 */
	public View.OnClickListener editJourneyButtonOnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			finish();
			JourneyPlannerActivity jpA = (JourneyPlannerActivity) getActivityInTab();
			
			JourneyPlannerFares jpF = getFares();
			JourneyPlannerFragment jpFrag = jpF.getJourneyPlannerFragment();
			jpFrag.onBackPressed();
		}
	};
	
	
	public View.OnClickListener setAlertButtonOnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// Alerts need a push token; StringUtils.isEmpty treats a null token the same as an
			// empty one and shows the toast.
			if  (StringUtils.isEmpty(NREApp.getGcmTokenId()) == true)
			{
				Toast.makeText(getApplicationContext(), "Cannot create alerts. Device not registered to server.", Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Outward plan first, inward second only when present, passed to the alert screen
				// under the "inputJourneyPlans" key.
				ArrayList<JourneyPlan> jps = new ArrayList<>();
				jps.add(outwardPlan);
				if (inwardPlan != null)
				{
					jps.add(inwardPlan);
				}
				
				CreateAlertFragment caf = new CreateAlertFragment(0);
				Bundle b = new Bundle();
				b.putSerializable("inputJourneyPlans", jps);
				caf.setArguments(b);	
				getActivityInTab().navigateTo(JourneyPlannerHandOffFragment.this, caf);
			}
		}
	};
	
	public View.OnClickListener emailButtonOnClickListener = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			// The message/rfc822 type limits the chooser to apps that handle email.
			Intent mailto = new Intent(Intent.ACTION_SEND);
			mailto.setType("message/rfc822");

			// Built as HTML and turned into styled text at the end, so the underlines and breaks
			// render in the mail app; maildf prints times as hour, minute and full date.
			String JourneyString = "Your journey details are as follows:<br/><br/>"
					+ "<u>Outbound</u>"
					+ "<br/>" + outwardPlan.getFromStation().getName() + " to " + outwardPlan.getToStation().getName()
					+ "<br/>" + "Departs at " + maildf.format(outwardPlan.getDeparture())
					+ "<br/>" + "Arrives at " + maildf.format(outwardPlan.getArrival())
					+ "<br/>" + "Duration: " + NREApp.formatDuration(outwardPlan.getDuration())
					+ "<br/>" + "Changes: " + outwardPlan.getChanges()
					+ "<br/><br/>";

			if (inwardPlan != null)
			{
				JourneyString += "<u>Return</u>"
						+ "<br/>" + inwardPlan.getFromStation().getName() + " to " + inwardPlan.getToStation().getName()
						+ "<br/>" + "Departs at " + maildf.format(inwardPlan.getDeparture())
						+ "<br/>" + "Arrives at " + maildf.format(inwardPlan.getArrival())
						+ "<br/>" + "Duration: " + NREApp.formatDuration(inwardPlan.getDuration())
						+ "<br/>" + "Changes: " + inwardPlan.getChanges()
						+ "<br/><br/>";
			}

			// A passenger line appears only for a count above zero; with both counts zero the
			// Passengers heading stands alone.
			JourneyString += "<u>Passengers</u>" + "<br/>";
			if (getJourney().getFareAdultsCount() > 0)
			{
				JourneyString += getJourney().getFareAdultsCount() + " x Adult <br/>";
			}
			
			if (getJourney().getFareChildrenCount() > 0)
			{
				JourneyString += getJourney().getFareChildrenCount() + " x Children <br/>";
			}
			
			// The ticket provider block is added only when the basket has a provider, as in
			// showTickets.
			JourneyString += "<br/><u>Total</u>" + "<br/>" + NREApp.formatPrice(getFareBasket().getTotalDiscountPrice())

					+ ((getFareBasket().getTicketProvider() != null) ? "<br/><br/><u>Ticket provider</u>"
					+ "<br/>" + getFareBasket().getTicketProvider().getName() : "")
					+ "<br/><br/>" + "Thank you for using National Rail Enquiries!";

			mailto.putExtra(Intent.EXTRA_SUBJECT, "Journey Details");

			mailto.putExtra(Intent.EXTRA_TEXT, TextViewUtils.getSpannedFromSuppliedStringText(JourneyString));

			startActivity(Intent.createChooser(mailto, "Select email application."));
		}
	};
	
	
	/**
	 * These formatters are instance fields declared after the listeners, but all field
	 * initializers run before the constructor body and the listeners use them only at click time.
	 */
	private SimpleDateFormat sdf = DateUtils.getSimpleDateFormat_HH_mm();
	private SimpleDateFormat df = DateUtils.getSimpleDateFormat("dd MMMM HH:mm");
	private SimpleDateFormat maildf = DateUtils.getSimpleDateFormat("HH:mm, EEE dd MMM yyyy");
	
	
	public View.OnClickListener addToCalendarButtonOnClickListener = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			// Without calendar permission the request is made and nothing is added on this tap;
			// the user has to tap again once it is granted.
			if (PermissionManager.isCalendarPermissionGranted(getActivityInTab()) == true)
			{
				addToCalender(v);
			}
			else
			{
				PermissionManager.requestCalendarPermission(getActivity().getParent());
			}
		}
	};
	/**
	 * Adds the outward event and then the inward event, which is skipped when inwardPlan is null.
	 */
	private void addToCalender(View v)
	{
		String ticketProviderNameString = getTicketProvider();
		
		addJourneyPlanToCalendar(outwardPlan, ticketProviderNameString);
		addJourneyPlanToCalendar(inwardPlan, ticketProviderNameString);
	
		Toast.makeText(NREApp.getAppContext(), "Added to calendar", Toast.LENGTH_SHORT).show();
		// Disabling the tapped button stops the same events being inserted a second time from this
		// screen.
		v.setEnabled(false);
	}

	/**
	 * The leading newline lets the result be appended straight after the changes line; an empty
	 * string adds nothing.
	 */
	private String getTicketProvider()
	{
		if (canGetTicketProviderName() == true)
		{
			return "\n" + "Ticket provider: " + getFareBasket().getTicketProvider().getName();
		}
		return "";
	}

	/**
	 * Each link in the chain is checked, so a missing basket, provider or name gives false rather
	 * than an exception.
	 */
	private boolean canGetTicketProviderName()
	{
		return ((getFareBasket() != null) && (getFareBasket().getTicketProvider() != null) && (getFareBasket().getTicketProvider().getName() != null));
	}

	private void addJourneyPlanToCalendar(JourneyPlan journeyPlan, String ticketProviderNameString)
	{
		if (journeyPlan != null)
		{
			// Title names the destination, location is the departure station, status 1 marks the
			// event confirmed, and start and end are epoch milliseconds; no reminder and no
			// attendees are requested.
			addToCalendar(getActivityInTab(), "Train departure to " + journeyPlan.getToStation().getName(), 
					"Duration: " + NREApp.formatDuration(journeyPlan.getDuration()) + "\n" +
							"Changes: " + Integer.toString(journeyPlan.getChanges()) + ticketProviderNameString,
							journeyPlan.getFromStation().getName(), 1, journeyPlan.getDeparture().getTime(), journeyPlan.getArrival().getTime(), false, false);
		}
	}
	
	/**
	 * Inserts one event row and optionally a reminder and an attendee row, returning the new event
	 * id, or -1 when the provider returns no URI. The only caller passes false for both flags and
	 * ignores the result.
	 */
	private long addToCalendar(Activity activity, String title,
			String description, String location, int status, long startDate,
			long endDate, boolean needReminder, boolean needMailService) 
	{

		/***************** Event: note ********************/

		String eventUriString = "content://com.android.calendar/events";
		ContentValues eventValues = new ContentValues();

		// The event always goes into the calendar with id 1.
		eventValues.put("calendar_id", 1); // id, We need to choose from
		// our mobile for primary its 1
		eventValues.put("title", title);
		eventValues.put("description", description);
		eventValues.put("eventLocation", location);

		long endDate1 = endDate;
		// event starts at
		eventValues.put("dtstart", startDate);
		// event ends at
		eventValues.put("dtend", endDate1);
		eventValues.put("eventStatus", status);

		// status: 0~ tentative; 1~ confirmed; 2~ canceled

		eventValues.put("hasAlarm", 1); // 0 for false, 1 for true
		// Times are stored as epoch milliseconds, and the event's time zone is recorded as
		// Europe/London.
		eventValues.put("eventTimezone", "Europe/London");

		Uri eventUri = activity.getApplicationContext().getContentResolver().insert(Uri.parse(eventUriString), eventValues);
		if (eventUri == null)
		{
			return -1;
		}
		// The id of the new event is the last path segment of the URI the provider returns; the
		// reminder and attendee rows refer to it.
		long eventID = Long.parseLong(eventUri.getLastPathSegment());

		if (needReminder) 
		{
			/***************** Event: Reminder(with alert) Adding reminder to event *******************/
			String reminderUriString = "content://com.android.calendar/reminders";

			ContentValues reminderValues = new ContentValues();

			reminderValues.put("event_id", eventID);
			// Reminder fires 5 minutes before the start as an alert.
			reminderValues.put("minutes", 5); // Minutes is a integer
			reminderValues.put("method", 1); // Alert Methods: Default(0), Alert(1), Email(2), SMS(3)

			activity.getApplicationContext().getContentResolver().insert(Uri.parse(reminderUriString), reminderValues);
		}
		if (needMailService) 
		{
			/*************** Event: Meeting Adding Attendees to the meeting *******************/
			String attendeuesesUriString = "content://com.android.calendar/attendees";

			/********
			 * To add multiple attendees need to insert ContentValues multiple
			 * times
			 ***********/
			ContentValues attendeesValues = new ContentValues();

			// Attendee rows point at the event through its id; one row is inserted per attendee.
			attendeesValues.put("event_id", eventID);
			attendeesValues.put("attendeeName", "xxxxx"); // Attendees name
			attendeesValues.put("attendeeEmail", "yyyy@mail.example");// Attendee E mail id
			attendeesValues.put("attendeeRelationship", 0); // Relationship_Attendee(1), Relationship_None(0), Organizer(2), Performer(3), Speaker(4)
			attendeesValues.put("attendeeType", 0); // None(0), Optional(1), Required(2), Resource(3)
			attendeesValues.put("attendeeStatus", 0); // NOne(0), Accepted(1), Decline(2), Invited(3), Tentative(4)
			activity.getApplicationContext().getContentResolver().insert(Uri.parse(attendeuesesUriString), attendeesValues);
		}
		return eventID;
	}

	@Override
	protected boolean canCallAdsInCreateView()
	{
		// Ads are not requested while the view is created.
		return false;
	}

	@Override
	public String getAdUnitId() 
	{
		return "YOUR_AD_UNIT_ID";
	}
	
	/**
	 * Builds the key-value targeting map for ads from the outward plan, the optional return plan
	 * and the planner's journey; it returns null before a resume has stored an outward plan.
	 */
	@Override
	public Map<String, String> getExtraValues() 
	{
		if (outwardPlan == null)
		{
			return null;
		}

		final Map<String, String> extras = new HashMap<String, String>();

		final JourneyPlan jp1 = outwardPlan;
		final JourneyPlan jp2 = inwardPlan;
		
		Journey journey = getFares().getJourneyPlannerFragment().getJourney();

		// Station codes go in only when the station exists, and group codes only when that station
		// has one.
		if (jp1.getFromStation() != null)
		{
			extras.put("locst", jp1.getFromStation().getCRS());
			if (jp1.getFromStation().getGroupCRS() != null)
			{
				extras.put("loccity", jp1.getFromStation().getGroupCRS());
			}
		}
		
		if (jp1.getToStation() != null)
		{
			extras.put("destst", jp1.getToStation().getCRS());
			if (jp1.getToStation().getGroupCRS() != null)
			{
				extras.put("destcity", jp1.getToStation().getGroupCRS());
			}
		}

		extras.put("toc", jp1.getAdExtraTrainOperatorCodes());
		extras.put("status", jp1.getAdExtraTrainStatusCodes());
		extras.put("ovngt", journey.getAdExtraOvernight());

		extras.put("dd", jp1.getAdExtraDD());
		extras.put("mm", jp1.getAdExtraMM());
		extras.put("yyyy", jp1.getAdExtraYYYY());
		extras.put("ti", jp1.getAdExtraHHMM());

		// Return date and time keys carry an rtn prefix and appear only for a return journey.
		if (jp2 != null)
		{
			extras.put("rtndd", jp2.getAdExtraDD());
			extras.put("rtnmm", jp2.getAdExtraMM());
			extras.put("rtnyyyy", jp2.getAdExtraYYYY());
			extras.put("rtnti", jp2.getAdExtraHHMM());
		}

		extras.put("svc", journey.getAdExtraTimeModes());
		// First class maps to "1" and every other class to "2"; counts are sent as strings, so 2
		// adults and 1 child give adult "2" and child "1".
		extras.put("class", (journey.getFareClass().equals(Fare.FareClass.FIRST)) ? "1" : "2");
		extras.put("adult", String.valueOf(journey.getFareAdultsCount()));
		extras.put("child", String.valueOf(journey.getFareChildrenCount()));
		extras.put("rc", journey.getAdExtraRailcardCodes());

		return extras;
	}
}

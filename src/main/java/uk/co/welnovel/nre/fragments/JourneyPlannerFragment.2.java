package uk.co.welnovel.nre.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observer;
import java.util.Optional;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.DateTimePickerActivity;
import uk.co.welnovel.nre.activities.StationPickerActivity;
import uk.co.welnovel.nre.data.Journey;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.PopupHelper;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest;
import uk.co.dravovo.google.R;

@SuppressLint("UseSparseArrays")
public class JourneyPlannerFragment extends AtocFragment implements View.OnClickListener, Observer
{
  /**
   * This is the journey model edited by every control in this fragment. It is created with the
   * fragment and observed once the activity is created.
   */
  private Journey           journey         = new Journey();
  private Button editButton;
  private String  returnedSearchTextFrom;
  private String  returnedSearchTextTo;
  private String  returnedSearchTextVia;
  private boolean           isFavouriteChecked;
  /**
   * Railway stations
   */
  private Station           stationFrom     = null, stationTo = null;
  private Date              outwardTime     = null, inwardTime = null;

  private RadioGroup        outwardTimeModeRadioGroup, inwardTimeModeRadioGroup;
  private Button            setAlertsButton, setAlertButton2, moreStationsButton;
  private ListView resultsList, resultsInwardList, journeyPlanList, nfaResultsList, nearestStationsList;
  private ScrollView scrollableResults;
  private TextView          inwardTimeEditText, stationFromEditText, stationToEditText, stationAdvancedEditText,
      outwardTimeEditText;
  private List<Date>        startDates, startDatesInward;

  private View.OnClickListener refreshButtonOnClickListenerOutward = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // Any open popup is acknowledged first, so it does not stay on screen over refreshed
      // results.
      if (PopupHelper.popupIsShowing())
      {
        PopupHelper.acknowledgePopup();
      }

      onResultsRefreshButtonClick(v);
    }
  };
  private View.OnClickListener refreshButtonOnClickListenerInward  = new View.OnClickListener()
                                                           {
                                                             @Override
                                                             public void onClick(View v)
                                                             {
                                                               if (PopupHelper.popupIsShowing())
                                                               {
                                                                 PopupHelper.acknowledgePopup();
                                                               }
                                                               onResultsRefreshButtonClick(v);
                                                             }
                                                           };

  private View.OnClickListener     moreStationsButtonOnClickListener = new View.OnClickListener()
                                                        {
                                                          @Override
                                                          public void onClick(View v)
                                                          {
                                                            // This is a one-way reveal. The button is hidden and
                                                            // the full nearest-stations list is shown in its
                                                            // place.
                                                            moreStationsButton.setVisibility(View.GONE);
                                                            nearestStationsList.setVisibility(View.VISIBLE);
                                                          }
                                                        };





  private class AdvancedModeOnItemSelectedListener implements AdapterView.OnItemSelectedListener
  {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
      // The spinner position is passed through unchanged, so it must stay aligned with the order
      // of the resource array.
      JourneyPlannerFragment.this.setAdvanceModeOnJourney(position);
      customSaveState();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
      // This clears the advanced mode but does not save state, unlike a selection.
      journey.setAdvancedMode(null);
    }
  }






  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    Logger.v(JourneyPlannerFragment.class.getSimpleName(), "onActivityCreated();");
    super.onActivityCreated(savedInstanceState);

    // The fragment registers as an observer of the journey before any views are looked up.
    journey.addObserver(this);

    startDates = new ArrayList<Date>();
    startDatesInward = new ArrayList<Date>();

    resultsList = (ListView) findViewById(R.id.resultsList);
    resultsList.setItemsCanFocus(false);
    resultsInwardList = (ListView) findViewById(R.id.resultsInwardList);
    scrollableResults = (ScrollView) findViewById(R.id.journeyPlannerScrollView);

    View isFavouriteCheckBoxView = findViewById(R.id.isFavouriteCheckBoxJourney);
    // The popup is tied to the favourites checkbox inside the scroll view, so it tracks that
    // checkbox as the results scroll.
    PopupHelper.makePopupFollowFavouritesButton(scrollableResults, isFavouriteCheckBoxView);

    // View.OnClickListener buttons onclick initialise
    Button addReturnJourneyButton = (Button) findViewById(R.id.addReturnJourneyButton);
    addReturnJourneyButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onAddReturnJourneyButtonClick(v);
      }
    });

    Button removeReturnJourneyButton = (Button) findViewById(R.id.removeReturnJourneyButton);
    removeReturnJourneyButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onRemoveReturnJourneyButtonClick(v);
      }
    });

    Button goButton = (Button) findViewById(R.id.goButton);
    goButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        JourneyPlannerFragment.this.onGoButtonClick(v);
      }
    });

    Button textAdvancedOptionsButton = (Button) findViewById(R.id.textAdvancedOptions);

    textAdvancedOptionsButton.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        JourneyPlannerFragment.this.onAdvancedOptionsButtonClick(v);
      }
    });

    Button seeEarlierTrainsInwardButton = (Button) findViewById(R.id.seeEarlierTrainsInwardButton);
    seeEarlierTrainsInwardButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        JourneyPlannerFragment.this.onSeeEarlierTrainsInwardButtonClick(v);
      }
    });

    Button seeLaterTrainsInwardButton = (Button) findViewById(R.id.seeLaterTrainsInwardButton);
    seeLaterTrainsInwardButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (PopupHelper.popupIsShowing())
        {
          PopupHelper.acknowledgePopup();
        }
        JourneyPlannerFragment.this.onSeeLaterTrainsInwardButtonClick(v);
      }
    });

    setAlertsButton = (Button) findViewById(R.id.setAlertsButton);
    setAlertsButton.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        onSetAlertsButtonClick(v);

      }
    });

    ImageView swapStationsButton = (ImageView) findViewById(R.id.jp_buttonSwapStations);
    swapStationsButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onSwapStationsButtonClick(v);
      }
    });

    // The span covers only index 0 to 1, so the first space is drawn as the alert icon and the two
    // spaces after it pad the icon from the text. If the leading spaces were removed, the icon
    // would replace the "S".
    SpannableString setAlertButtonText = new SpannableString("   Set alerts for these journeys");
    setAlertButtonText.setSpan(new ImageSpan(getApplicationContext(), R.drawable.icon_but_setalert,
        ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    setAlertsButton.setText(setAlertButtonText);

    setAlertButton2 = (Button) findViewById(R.id.setAlertButton2);
    setAlertButton2.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        onSetAlertButtonClick(v);
      }
    });
    // The same layout applies here: the first space becomes the icon and two spaces of padding
    // remain before the label.
    SpannableString setAlertString2 = new SpannableString("   Set alert for this journey");
    setAlertString2.setSpan(new ImageSpan(getApplicationContext(), R.drawable.icon_but_setalert,
        ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    setAlertButton2.setText(setAlertString2);

    View resultsLayouts = (View) findViewById(R.id.plannerResults);

    // Only the first refresh button is forced visible. The other three keep the visibility set in
    // the layout.
    Button refreshJourneyButton = (Button) resultsLayouts.findViewById(R.id.refreshJourneyButton);
    refreshJourneyButton.setVisibility(View.VISIBLE);
    refreshJourneyButton.setOnClickListener(refreshButtonOnClickListenerOutward);

    Button refreshJourneyButton2 = (Button) resultsLayouts.findViewById(R.id.refreshJourneyButton2);
    // Both outward refresh buttons share one listener, and the two inward buttons below share
    // another.
    refreshJourneyButton2.setOnClickListener(refreshButtonOnClickListenerOutward);

    Button refreshJourneyButton3 = (Button) resultsLayouts.findViewById(R.id.refreshJourneyButton3);

    refreshJourneyButton3.setOnClickListener(refreshButtonOnClickListenerInward);
    
    Button refreshJourneyButton4 = (Button) resultsLayouts.findViewById(R.id.refreshJourneyButton4);
    refreshJourneyButton4.setOnClickListener(refreshButtonOnClickListenerInward);

    Button seeEarlierTrainsButton = (Button) findViewById(R.id.seeEarlierTrainsButton);
    seeEarlierTrainsButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        JourneyPlannerFragment.this.onSeeEarlierTrainsButtonClick(v);
      }
    });

    Button seeLaterTrainsButton = (Button) findViewById(R.id.seeLaterTrainsButton);
    seeLaterTrainsButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        JourneyPlannerFragment.this.onSeeLaterTrainsButtonClick(v);
      }
    });

    stationFromEditText = (TextView) findViewById(R.id.stationFrom);
    // TYPE_NULL stops the soft keyboard from opening, because these fields only launch pickers on
    // tap and are never typed into.
    stationFromEditText.setInputType(InputType.TYPE_NULL);
    stationFromEditText.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent stationPickerIntent = new Intent(getApplicationContext(), StationPickerActivity.class);
        // Each picker uses its own request code (12 from, 13 to, 3 via, 4 outward time, 5 inward
        // time), so a returned result can be matched to the field that launched it.
        stationPickerIntent.putExtra("requestCode", 12);
        // Mode 3 is used when the opposite end is in postcode mode, and mode 2 otherwise. The
        // opposite end is also passed as filterStation.
        if (journey.getStationTo() != null && journey.getStationTo().isPostcodeMode())
        {
          stationPickerIntent.putExtra("mode", 3);
        }
        else
        {
          stationPickerIntent.putExtra("mode", 2);
        }

        stationPickerIntent.putExtra("filterStation", journey.getStationTo());
        stationPickerIntent.putExtra("searchText", returnedSearchTextFrom);
        startActivityForResult(stationPickerIntent, 12);

        // Opening any station picker hides the tickets button. The time pickers leave it alone.
        getFares().hideTicketsButton();
      }
    });

    stationToEditText = (TextView) findViewById(R.id.stationTo);
    stationToEditText.setInputType(InputType.TYPE_NULL);
    stationToEditText.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent stationPickerIntent2 = new Intent(getApplicationContext(), StationPickerActivity.class);

        // This mirrors the "from" picker, but reads the "from" station as the opposite end.
        if (journey.getStationFrom() != null && journey.getStationFrom().isPostcodeMode())
        {
          stationPickerIntent2.putExtra("mode", 3);
        }
        else
        {
          stationPickerIntent2.putExtra("mode", 2);
        }

        stationPickerIntent2.putExtra("filterStation", journey.getStationFrom());
        stationPickerIntent2.putExtra("searchText", returnedSearchTextTo);
        startActivityForResult(stationPickerIntent2, 13);

        getFares().hideTicketsButton();
      }
    });

    stationAdvancedEditText = (TextView) findViewById(R.id.stationAdvancedEditText);
    stationAdvancedEditText.setInputType(InputType.TYPE_NULL);
    stationAdvancedEditText.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent stationPickerIntentVia = new Intent(getApplicationContext(), StationPickerActivity.class);
        stationPickerIntentVia.putExtra("mode", 4);
        stationPickerIntentVia.putExtra("searchText", returnedSearchTextVia);
        startActivityForResult(stationPickerIntentVia, 3);
        getFares().hideTicketsButton();
      }
    });

    outwardTimeEditText = (TextView) findViewById(R.id.outwardTime);
    outwardTimeEditText.setInputType(InputType.TYPE_NULL);
    outwardTimeEditText.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent dateTimePickerIntent = new Intent(getApplicationContext(), DateTimePickerActivity.class);
        // Zero is sent as currentDate when no outward time has been set yet.
        long date = 0;

        if (journey.getOutwardTime() != null)
        {
          date = journey.getOutwardTime().getTime();
        }
        dateTimePickerIntent.putExtra("currentDate", date);
        RadioGroup rg = (RadioGroup) findViewById(R.id.outwardTimeModeRadioGroup);
        // isFullDate=false is sent only for first and last train of day, where the picked day
        // matters more than a time. Other modes leave the extra unset.
        if (rg.getCheckedRadioButtonId() == R.id.firstRadioButton || rg.getCheckedRadioButtonId() == R.id.lastRadioButton)
        {
          dateTimePickerIntent.putExtra("isFullDate", false);
        }
        startActivityForResult(dateTimePickerIntent, 4);
      }
    });

    inwardTimeEditText = (TextView) findViewById(R.id.inwardTime);
    inwardTimeEditText.setInputType(InputType.TYPE_NULL);
    inwardTimeEditText.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Intent dateTimePickerIntentInward = new Intent(getApplicationContext(), DateTimePickerActivity.class);
        long date = 0;
        if (journey.getInwardTime() != null)
        {
          date = journey.getInwardTime().getTime();
        }

        dateTimePickerIntentInward.putExtra("currentDate", date);
        RadioGroup rg = (RadioGroup) findViewById(R.id.inwardTimeModeRadioGroup);
        // This follows the same rule as the outward picker, using the inward first and last radio
        // ids.
        if (rg.getCheckedRadioButtonId() == R.id.inwardFirstRadioButton
            || rg.getCheckedRadioButtonId() == R.id.inwardLastRadioButton)
        {
          dateTimePickerIntentInward.putExtra("isFullDate", false);
        }
        startActivityForResult(dateTimePickerIntentInward, 5);

      }
    });

    outwardTimeModeRadioGroup = (RadioGroup) findViewById(R.id.outwardTimeModeRadioGroup);
    outwardTimeModeRadioGroup.setOnCheckedChangeListener(outwardTimeModeOnCheckedChangedListener());

    Button nowButton = (Button) findViewById(R.id.nowButton);

    nowButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        JourneyPlannerFragment.this.setOutwardTimeModeNow();
        JourneyPlannerFragment.this.displayTimeEditText(true);
      }
    });
    inwardTimeModeRadioGroup = (RadioGroup) findViewById(R.id.inwardTimeModeRadioGroup);

    inwardTimeModeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(RadioGroup arg0, int id)
      {
        onCheckedChangedForInwardTimeModeRadioGroup(id);
      }
    });

    CheckBox isFavouriteCheckBox = (CheckBox) findViewById(R.id.isFavouriteCheckBoxJourney);

    isFavouriteCheckBox.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        CheckBox cb = (CheckBox) findViewById(R.id.isFavouriteCheckBoxJourney);
        // The favourite flag, the journey's favourite state, the edit button and the Go text are
        // all updated from the box's new checked state. Any open popup is acknowledged afterwards.
        boolean isChecked = cb.isChecked();
        cb.setChecked(isChecked);
        isFavouriteChecked = isChecked;
        setFavourite(isChecked);
        updateEditButtonVisibility();
        updateGoButtonText();

        if (PopupHelper.popupIsShowing())
        {
          PopupHelper.acknowledgePopup();
        }
      }
    });

    // Populate Advanced mode spinner
    Spinner advancedModeSpinner = (Spinner) findViewById(R.id.advancedModeSpinner);

    // The spinner entries come from journeyplanner_advanced_mode, and the selected position is
    // handed to setAdvanceModeOnJourney.
    ArrayAdapter<CharSequence> advancedModeSpinnerAdapter = ArrayAdapter.createFromResource(
        getActivityFromParent(), R.array.journeyplanner_advanced_mode, R.layout.spinner_via);
    advancedModeSpinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
    advancedModeSpinner.setAdapter(advancedModeSpinnerAdapter);
    advancedModeSpinner.setOnItemSelectedListener(new AdvancedModeOnItemSelectedListener());

    journeyPlanList = (ListView) findViewById(R.id.journeyPlanList);

    journeyPlanList.setOnItemClickListener(new JourneyPlanListOnItemClickListener());

    // The outward time starts at "now" before any saved state is loaded.
    setOutwardTimeModeNow();
    displayTimeEditText(true);

    // The outward radio listener is registered above, so checking "departing" here also sets
    // DEPART_BY on the journey, enables Now, refreshes the time text and saves state. This default
    // applies only when no button is checked yet.
    if (outwardTimeModeRadioGroup.getCheckedRadioButtonId() == -1)
    {
      RadioButton outwardDepartingRadioButton = (RadioButton) findViewById(R.id.outwardDepartingRadioButton);
      outwardDepartingRadioButton.setChecked(true);
    }

    /* Clear field buttons */

    ImageView clearStationFromButton = (ImageView) findViewById(R.id.clearStationFromButton);
    clearStationFromButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        onClearStationFromButtonClick(v);
      }
    });

    ImageView clearStationToButton = (ImageView) findViewById(R.id.clearStationToButton);
    clearStationToButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        onClearStationToButtonClick(v);
      }
    });

    editButton = (Button) findViewById(R.id.journeyPlan_button_edit);
    editButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        onEditButtonClick(v);
      }
    });

    // The Go text is set from the state before loading, and the favourite click handler updates it
    // again later.
    updateGoButtonText();

    nfaResultsList = (ListView) findViewById(R.id.nfaResultsList);
    nfaResultsList.setOnItemClickListener(nfarloicl);
    nearestStationsList = (ListView) findViewById(R.id.nearestStationsList);
    nearestStationsList.setOnItemClickListener(nsloicl);
    moreStationsButton = (Button) findViewById(R.id.moreStationsButton);
    moreStationsButton.setOnClickListener(moreStationsButtonOnClickListener);

    // The fares component is given this fragment before state is loaded, because station clicks
    // above call getFares().
    this.getFares().setJourneyPlannerFragment(this);
    // State is loaded last, after every listener and the default time mode are in place. Values
    // restored here therefore override the "now" and departing defaults set above.
    customLoadState();

    // Mark Journey planner save state protection
    NREApp.markJourneyPlannerSaveProtection(true);
    // Google Firebase event for Journey planner OJP results
    Optional.of(this.journey).ifPresent(FirebaseHelper.getInstance()::sendOjpResultsEvent);
  }

  private RadioGroup.OnCheckedChangeListener outwardTimeModeOnCheckedChangedListener()
  {
    return new RadioGroup.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId)
      {
        onCheckedChangeForOutwardTimeModeRadioGroup(checkedId);
      }
    };
  }

  private void onCheckedChangedForInwardTimeModeRadioGroup(int checkedId)
  {
    switch (checkedId)
    {
      case R.id.inwardArrivingRadioButton:
        journey.setInwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.ARRIVE_BY);
        break;
      case R.id.inwardDepartingRadioButton:
        journey.setInwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.DEPART_BY);
        break;
      case R.id.inwardFirstRadioButton:
        journey.setInwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.FIRST_TRAIN_OF_DAY);
        break;
      case R.id.inwardLastRadioButton:
        journey.setInwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.LAST_TRAIN_OF_DAY);
        break;
      // An unknown id keeps the current inward mode, but the display is still refreshed and state
      // is still saved.
      default:
        break;
    }
    displayTimeEditText(false);
    customSaveState();
  }

  private void onCheckedChangeForOutwardTimeModeRadioGroup(int checkedId)
  {
    Button nowButton = (Button) findViewById(R.id.nowButton);
    // "Now" only makes sense for arrive-by / depart-by modes
    switch (checkedId)
    {
      // First and last train of day pick their own time, so Now is disabled for them. It is
      // re-enabled for arrive-by and depart-by.
      case R.id.firstRadioButton:
        journey.setOutwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.FIRST_TRAIN_OF_DAY);
        nowButton.setEnabled(false);
        break;
      case R.id.lastRadioButton:
        journey.setOutwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.LAST_TRAIN_OF_DAY);
        nowButton.setEnabled(false);
        break;
      case R.id.outwardArrivingRadioButton:
        journey.setOutwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.ARRIVE_BY);
        nowButton.setEnabled(true);
        break;
      case R.id.outwardDepartingRadioButton:
        journey.setOutwardTimeMode(PostcodeJourneyPlanRequest.TimeModeEnum.DEPART_BY);
        nowButton.setEnabled(true);
        break;
      // An unknown id leaves the outward mode unchanged, but the display is still refreshed and
      // state is still saved.
      default:
        break;
    }
    // The outward handler passes true to displayTimeEditText and the inward handler passes false.
    displayTimeEditText(true);
    customSaveState();
  }
}

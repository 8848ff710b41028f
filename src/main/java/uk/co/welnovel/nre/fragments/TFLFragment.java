/*
 * Shows live line statuses in a list fetched from a web service, and swaps in a WebView for
 * date-filtered status pages chosen with a radio group. onResume calls performTFL, which starts a
 * TFLWebService request. TFLResultListener fills the list and starts the "minutes ago" counter,
 * and it clears currentWebServiceCall on success or error so the next refresh can run. The radio
 * listener writes lastURL, which returnToRainbow reads to decide between the list and the chosen
 * page. Two Timers post label updates to the UI thread once a minute; onStart creates the clock
 * timer, and onStop cancels both timers.
 */
package uk.co.welnovel.nre.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.activities.MyTravelActivity;
import uk.co.welnovel.nre.data.TFLLineStatus;
import uk.co.welnovel.nre.data.TFLListAdapter;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.general.NREStringUtils;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.webservice.NREWebServiceFaultException;
import uk.co.welnovel.nre.webservice.NoInternetException;
import uk.co.welnovel.nre.webservice.TFLRequest;
import uk.co.welnovel.nre.webservice.TFLResult;
import uk.co.welnovel.nre.webservice.TFLWebService;
import uk.co.dravovo.google.R;

/**
 * T.F.L. (Transport For London)
 */
public class TFLFragment extends AtocFragment {

    /**
     * Tag used by performTFL when it logs a failed request start.
     */
    private static final String TAG = "TFLFragment";

    /**
     * Opened outside the app by the "more buses" button through goToWeb, as are the road and river
     * pages below.
     */
    private static final String URL_BUSES="http://m.tfl.gov.uk/mt/www.tfl.gov.uk/tfl/livetravelnews/realtime/buses/default.html";
            
    private static final String URL_ROAD="http://m.tfl.gov.uk/mt/www.tfl.gov.uk/tfl/livetravelnews/realtime/road/";
    
    private static final String URL_RIVER="http://m.tfl.gov.uk/mt/www.tfl.gov.uk/tfl/livetravelnews/realtime/river/default.html";
    
    /**
     * One listener serves every request this fragment starts, so its callbacks always write to
     * this fragment's list and fields.
     */
    private TFLResultListener tflrl = new TFLResultListener();
    
    /**
     * Non-null while a request is outstanding. performTFL starts a call only when this is null, so
     * repeated refreshes do not stack requests.
     */
    private NREWebService currentWebServiceCall = null;

    /**
     * Replaced on each successful result by updateLastUpdated. onStop cancels it, but onStart does
     * not recreate it.
     */
    private Timer minutesUpdater;
    /**
     * Refreshes the clock label from onStart until onStop.
     */
    private Timer londonUndergroundUpdater;
    private ListView tflList;
    /**
     * Time of the last successful result. The minutesUpdater task reads it to work out the elapsed
     * minutes.
     */
    private DateTime initialDate;
    private TextView lastUpdated, underground;
    private LinearLayout downloadingLayout, listEmptyLayout;
    
    private WebView webView;

    /**
     * Page chosen by the radio group; empty means "Now". returnToRainbow uses it to choose between
     * the list and reloading that page.
     */
    private String lastURL = "";

    /**
     * The three %s are filled in order with the encoded start, the encoded end and one of the
     * PARAM_DATE_TYPE values.
     */
    private static final String TFL_URL = "http://tfl.gov.uk/tube-dlr-overground/status/?startDate=%s&endDate=%s&dateTypeSelect=%s";

    /**
     * These values are already percent-encoded and go into the URL as they are, unlike the dates,
     * which pass through encodeURL.
     */
    private static final String PARAM_DATE_TYPE_THIS_WEEKEND = "This%20weekend";
    private static final String PARAM_DATE_TYPE_LATER_DATE = "Future%20date";

    /**
     * Appended to a yyyy-MM-dd date before encoding to make a full start or end timestamp covering
     * the whole day.
     */
    private static final String TIME_START_OF_DAY = "T00:00:00";
    private static final String TIME_END_OF_DAY = "T23:59:59";
    
    private static final long MILLISECOND = 1000L;
    private static final long SECONDS_IN_MINUTES=60L;
    /**
     * 1000 × 60 = 60000 ms. This is the period of both timers and the divisor that turns elapsed
     * milliseconds into minutes.
     */
    private static final long ONE_MINUTE = MILLISECOND * SECONDS_IN_MINUTES;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so nothing is inflated and webView
        // stays unset.
        if (container == null) {
            return null;
        }
        // Only the WebView is captured here, because showWebView and executeHtmlFilterTask use the
        // field; the other views are looked up in onActivityCreated.
        final View v = inflater.inflate(R.layout.tfl, container, false);
        this.webView = (WebView) v.findViewById(R.id.tfl_webView);
        setHeaderTitle(R.string.tfl);
        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        this.lastUpdated = (TextView) this.findViewById(R.id.tfl_last_updated_tv);
        this.tflList = (ListView) this.findViewById(R.id.tfl_list);
        // The ListView shows this layout whenever its adapter has no items, including the null
        // adapter set on errors.
        this.tflList.setEmptyView(this.findViewById(R.id.tfl_list_empty));
        this.downloadingLayout = (LinearLayout) this.findViewById(R.id.tfl_downloading_layout);
        this.listEmptyLayout = (LinearLayout) this.findViewById(R.id.tfl_list_empty);
        
        final Button refresh = (Button) this.findViewById(R.id.tfl_refresh_button);
        refresh.setOnClickListener(new View.OnClickListener() {
    
            @Override
            public void onClick(final View v) {
                performTFL();
            }
        });

                
        final Button gotoBuses = (Button) this.findViewById(R.id.tfl_more_buses);
        gotoBuses.setOnClickListener(new View.OnClickListener() {
    
            @Override
            public void onClick(final View v) {
                goToWeb(URL_BUSES);
            }
        });

        final Button gotoRoad = (Button) this.findViewById(R.id.tfl_more_road);
        gotoRoad.setOnClickListener(new View.OnClickListener() {
    
            @Override
            public void onClick(final View v) {
                goToWeb(URL_ROAD);
            }
        });
        
        final Button gotoRiver = (Button) this.findViewById(R.id.tfl_more_river);
        gotoRiver.setOnClickListener(new View.OnClickListener() {
    
            @Override
            public void onClick(final View v) {
               goToWeb(URL_RIVER);
            }
        });
        
        // Checking the Now button programmatically, after the listener is attached, runs the Now
        // branch, so the list is visible at start and lastURL is empty.
        final RadioGroup TFLRadioGroup =
                (RadioGroup) findViewById(R.id.TFLRadioGroup);

        TFLRadioGroup
             .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                 public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                     final String encodedStartDate;
                     final String encodedEndDate;
                     switch (checkedId) {
                     // Clearing lastURL makes a later returnToRainbow go back to the list, not to
                     // a page.
                     case R.id.TFLRadioButtonNow:
                         lastURL = "";
                         hideWebView();
                         break;

                     case R.id.TFLRadioButtonThisWeekend:
                         // The window runs from 00:00:00 on the Saturday that
                         // DateUtils.nextSaturdayDate picks to 23:59:59 on the Sunday that
                         // nextSundayDate picks, both from the current time.
                         final SimpleDateFormat weekendSDF =
                                 DateUtils.getSimpleDateFormat("yyyy-MM-dd");
                         encodedStartDate =
                                 NREStringUtils.encodeURL(weekendSDF.format(
                                         DateUtils.nextSaturdayDate(DateUtils.now()))
                                         + TIME_START_OF_DAY);
                         encodedEndDate =
                                 NREStringUtils.encodeURL(weekendSDF.format(
                                         DateUtils.nextSundayDate(DateUtils.now())) + TIME_END_OF_DAY);

                         lastURL =
                                 String.format(TFL_URL, encodedStartDate,
                                         encodedEndDate,
                                         PARAM_DATE_TYPE_THIS_WEEKEND);
                         showWebView(lastURL);
                         break;
                     // Start is the current time to the second and end is the end of today. For
                     // example, at 14:30:05 the window runs from 14:30:05 to 23:59:59 on the same
                     // day.
                     case R.id.TFLRadioButtonLater:
                         encodedStartDate =
                                 NREStringUtils.encodeURL(DateUtils
                                         .getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                         .format(DateUtils.now()));
                         encodedEndDate =
                                 NREStringUtils.encodeURL(DateUtils
                                         .getSimpleDateFormat("yyyy-MM-dd")
                                         .format(DateUtils.now())
                                         + TIME_END_OF_DAY);
                         lastURL =
                                 String.format(TFL_URL, encodedStartDate,
                                         encodedEndDate,
                                         PARAM_DATE_TYPE_LATER_DATE);
                         showWebView(lastURL);
                     }
                 }
             });
        ((RadioButton) this.findViewById(R.id.TFLRadioButtonNow))
             .setChecked(true);
        // Looked up here for the timers. updateLondonUndergroundAtTime repeats the lookup if this
        // is still null.
        underground = (TextView) this.findViewById(R.id.txtUndergroundTime);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Started here, as onStop cancels it. Update every minute.
        this.londonUndergroundUpdater = new Timer();
        // The zero delay sets the clock label at once. TimerTask runs on the Timer's own thread,
        // so the view update is posted with runOnUiThread.
        this.londonUndergroundUpdater.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateLondonUndergroundAtTime();

                    }
                });
            }
        }, 0, ONE_MINUTE);
    }

    @Override
    public void onStop() {
        super.onStop();

        // A cancelled Timer cannot be scheduled again, so onStart creates a new one.
        if (this.londonUndergroundUpdater != null) {
            this.londonUndergroundUpdater.cancel();
        }
        // The counter is cancelled here too. Only a new result, through updateLastUpdated, starts
        // it again.
        if (this.minutesUpdater != null) {
            this.minutesUpdater.cancel();
        }
    }

    /**
     * Hides the main layout, turns on cookies and JavaScript, and loads the page. It installs a
     * client that hands the first link tapped on the page to replaceURL.
     */
    public void showWebView(final String url) {
        ((LinearLayout) this.findViewById(R.id.tfl_webview_layout)).setVisibility(View.VISIBLE);
            ((LinearLayout) this.findViewById(R.id.tfl_main_layout)).setVisibility(View.GONE);
            CookieSyncManager.createInstance(NREApp.getAppContext());
            CookieSyncManager.getInstance().startSync();
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Clears any previous page before the settings change and before the new URL is
            // loaded.
            webView.loadUrl("about:blank");
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.requestFocus(View.FOCUS_DOWN);
            webView.setInitialScale(1);
            // Returning false lets the WebView still handle the touch after focus is requested.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    final int action = event.getAction();
                    requestFocusForView(v, action);
                    return false;
                }
            });

            final TFLFragment instance = this;
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                    // replaceURL swaps in a client that returns on the next link. Returning false
                    // here lets the WebView also load the tapped link.
                    instance.replaceURL(url);
                    return false;
                }

            });
                executeHtmlFilterTask(url);
        }

    /**
     * Repeats the showWebView setup for a page reached from the chosen page. Its client routes any
     * further link tap to returnToRainbow, so browsing goes at most one link deep.
     */
    public void replaceURL(final String url) {
        final WebView view = (WebView) findViewById(R.id.tfl_webView);
        CookieSyncManager.createInstance(NREApp.getAppContext());
        CookieSyncManager.getInstance().startSync();
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        view.loadUrl("about:blank");
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        view.getSettings().setUseWideViewPort(true);
        view.requestFocus(View.FOCUS_DOWN);
        view.setInitialScale(1);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                final int action = event.getAction();
                requestFocusForView(v, action);
                return false;
            }
        });

        final TFLFragment instance = this;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                instance.returnToRainbow();
                // True, so the WebView does not load the link over what returnToRainbow shows.
                return true;
            }

        });
        executeHtmlFilterTask(url);

    }

    /**
     * If no page is chosen, the list is shown. Otherwise showWebView reloads the chosen page and
     * reinstalls the first-level client.
     */
    public void returnToRainbow() {
        if (NREStringUtils.isNullOrEmpty(lastURL)) {
            hideWebView();
        } else {
            showWebView(lastURL);
        }
    }

    /**
     * Only toggles the two layouts. The WebView keeps its page, and lastURL is left as it is.
     */
    public void hideWebView() {

        ((LinearLayout) findViewById(R.id.tfl_webview_layout)).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.tfl_main_layout)).setVisibility(View.VISIBLE);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume. performTFL skips the request while an earlier one is still
        // pending.
        performTFL();
    }

    @Override
    public void onBackPressed() {
        Logger.v(TFLFragment.class.getSimpleName(), "onBackPressed();");

        // HomeActivity.getInstance may return null. If so, MyTravelActivity is started instead of
        // switching the tab.
        final HomeActivity home = HomeActivity.getInstance();
        if (home != null) {
            home.clickMyTravelTab(this.getView());
        } else {
            final Intent intent = new Intent(this.getApplicationContext(), MyTravelActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void coldStart() {
        super.coldStart();
    }

    @Override
    public Map<String, String> getExtraValues() {
        // A new one-entry map is built on each call.
        final Map<String, String> returnValue = new HashMap<String, String>();
        returnValue.put("kw", "tfl");
        return returnValue;
    }
    
    private void requestFocusForView(final View v, final int action) {
        // Focus is requested only on press and release, and only when the view lacks it; move
        // events are ignored.
        if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_UP)) {
            if (!v.hasFocus()) {
                v.requestFocus();
            }
        }
    }

    /**
     * Shows only the spinner. hideLoading later brings back the list, while hideLoadingOnly, used
     * on errors, removes just the spinner.
     */
    private void showLoading() {
        downloadingLayout.setVisibility(View.VISIBLE);
        tflList.setVisibility(View.GONE);
        listEmptyLayout.setVisibility(View.GONE);
    }
    
    private void goToWeb(final String Url) {
        final Intent goToBuses = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
        startActivity(goToBuses);
    }
 
    /**
     * Fills the string resource with the current time as HH:mm, for example "09:05".
     */
    private void updateLondonUndergroundAtTime() {
        if (underground == null) {
            underground = (TextView) findViewById(R.id.txtUndergroundTime);
        }

        final DateTimeFormatter fmt = DateTimeFormat.forPattern("HH:mm");
        final DateTime now = new DateTime();

        underground.setText(String.format(getText(R.string.tfl_london_underground2).toString(),
                fmt.print(now)));
    }

    private void hideLoading() {
        downloadingLayout.setVisibility(View.GONE);
        tflList.setVisibility(View.VISIBLE);
    }
    
    private void hideLoadingOnly() {
        downloadingLayout.setVisibility(View.GONE);
    }
    
    /**
     * Stores the result time and replaces any running counter, so only one counter updates the
     * label.
     */
    private void updateLastUpdated() {
        initialDate = new DateTime();
        // Update every minute.
        if (minutesUpdater != null) {
            minutesUpdater.cancel();
        }
        minutesUpdater = new Timer();
        minutesUpdater.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final DateTime now = new DateTime();
                        // For example, 150000 ms elapsed divided by 60000 gives 2 whole minutes.
                        final long diffMillis = now.getMillis() - initialDate.getMillis();
                        int minutes = (int) ((diffMillis/ONE_MINUTE) % SECONDS_IN_MINUTES);
                        // A clock moved back makes the difference negative, so it is shown as 0.
                        if (minutes < 0) {
                            minutes = 0;
                        }
                        // The second argument is the plural suffix: empty for 1 minute, "s"
                        // otherwise, including 0.
                        lastUpdated.setText(String.format(
                                getString(R.string.tfl_minutes_ago), minutes, (minutes == 1 ? "" : "s")));
                    }

                });
            }

        }, 0, ONE_MINUTE);

    }

    /**
     * The spinner is shown even when a request is already pending, and that request's callback
     * hides it. If execute throws, the field stays null, so the next call tries again.
     */
    protected void performTFL() {
        try {
            showLoading();
            if (currentWebServiceCall == null) {
                currentWebServiceCall= getTFL().execute("");
                }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
    
    /**
     * Loads the URL straight into the WebView field.
     */
    private void executeHtmlFilterTask(final String url) {
        webView.loadUrl(url);
    }

    private NREWebService getTFL() {
        final TFLRequest r = new TFLRequest();
        // A new request and service are built on each call, and results go to the shared tflrl
        // listener.
        final NREWebService w = new TFLWebService(new JniInterface()).getTFL(r, tflrl);
        return w;
    }

    @Override
    public String getAdUnitId() {
        return "AD_UNIT_ID_PLACEHOLDER";
    }
    
    /**
     * Receives the service callbacks and updates the list and labels. performTFL needs the
     * callbacks on the UI thread, because they touch views directly.
     */
    private class TFLResultListener implements NREWebService.WebServiceResultListener {

        @Override
        public void onWebServiceResult(final Object result) {
            Logger.e(TFLResultListener.class.getSimpleName(), "onWebServiceResult");
            // Cleared first so that a refresh can start a new request.
            currentWebServiceCall = null;
            final TFLResult r = (TFLResult) result;

            // The cast requires getStatuses to return an ArrayList; any other List type throws
            // ClassCastException here.
            final ArrayList<TFLLineStatus> statuses = (ArrayList<TFLLineStatus>) r.getStatuses();

            final TFLListAdapter adapter = new TFLListAdapter(NREApp.getAppContext(), statuses);
            tflList.setAdapter(adapter);
            
            // Called after each adapter change, including the null adapter on errors.
            NREApp.setListViewHeightBasedOnChildren(tflList);
            
            hideLoading();
            // After onStop nothing would cancel a new counter, and onResume asks again.
            if (isResumed()) {
                updateLastUpdated();
                updateLondonUndergroundAtTime();
            }
        }

        @Override
        public void onWebServiceException(final Exception e) {
            try {
            // rethrow lets the catch clauses sort the error by type. The three known types clear
            // the list and hide the spinner, while any other exception is only logged.
            NREWebService.rethrow(e);
            } catch (final NoInternetException ex) {
                Logger.e(TFLResultListener.class.getName(), "TFL WebService error 1 ", ex);
                // The inner try keeps an error while resetting the views from escaping the
                // callback.
                try {
                tflList.setAdapter(null);
                NREApp.setListViewHeightBasedOnChildren(tflList);
                hideLoadingOnly();
                } catch (final Exception exc) {
                    Logger.e(TFLResultListener.class.getSimpleName(), Log.getStackTraceString(exc));
                }
            } catch (final NREWebServiceFaultException ex) {
                Logger.e(TFLResultListener.class.getName(), "TFL WebService error 2 ", ex);
                try {
                tflList.setAdapter(null);
                NREApp.setListViewHeightBasedOnChildren(tflList);
                hideLoadingOnly();
                } catch (final Exception exc) {
                    Logger.e(TFLResultListener.class.getSimpleName(), Log.getStackTraceString(exc));
                }
            } catch (final IOException ex) {
                Logger.e(TFLResultListener.class.getName(), "TFL WebService error 3 ", ex);
                try {
                tflList.setAdapter(null);
                NREApp.setListViewHeightBasedOnChildren(tflList);
                hideLoadingOnly();
                } catch (final Exception exc) {
                    Logger.e(TFLResultListener.class.getSimpleName(), Log.getStackTraceString(exc));
                }
            } catch (final Exception ex) {
                Logger.e(TFLResultListener.class.getSimpleName(), Log.getStackTraceString(ex));
            }

            // Cleared after every kind of error, so the next performTFL can start a request.
            currentWebServiceCall = null;
        }

        
        
    }

}

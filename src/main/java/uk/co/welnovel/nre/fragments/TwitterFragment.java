/*
 * Shows the tweets of one chosen rail operator account in a list, with a footer button to pick the
 * operator and a refresh button. onActivityCreated reads the saved operator index from preferences
 * and maps it through TocUtil to a screen-name code and a button label, then starts a load.
 * updateTwitter shows the spinner and starts the feed web service. Its listener parses the JSON
 * reply, keeps only the block whose ScreenName matches currentCode, and fills the list. A choice
 * made in the drop-down comes back through onActivityResult, which saves the new index and
 * reloads. While currentWebServiceCall is set, a new request is not started.
 */
package uk.co.welnovel.nre.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.activities.MyTravelActivity;
import uk.co.welnovel.nre.data.Tweet;
import uk.co.welnovel.nre.data.TwitterListAdapter;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.operator.TocUtil;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.webservice.NREWebServiceFaultException;
import uk.co.welnovel.nre.webservice.NoInternetException;
import uk.co.welnovel.nre.webservice.TwitterFeedRequest;
import uk.co.welnovel.nre.webservice.TwitterFeedResult;
import uk.co.welnovel.nre.webservice.TwitterWebService;
import uk.co.dravovo.google.R;

public class TwitterFragment extends AtocFragment {
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container nothing is inflated and null is returned.
        if (container == null) {
            return null;
        }

        View view = inflater.inflate(R.layout.twitter, container, false);

        setHeaderTitle(R.string.twitter);

        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Kept so the web service listener can build the list adapter later.
        context = getActivity();

        lastUpdated = (TextView) findViewById(R.id.twitter_last_updated_tv);

        final Button buttonSelectOperator = (Button) findViewById(R.id.twitter_footer_select_operator);
        buttonSelectOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireDropDownFragment();
            }
        });

        Button buttonRefresh = (Button) findViewById(R.id.twitter_refresh_button);
        buttonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTwitter();
            }
        });

        twittsList = (ListView) findViewById(R.id.twitter_twitts_list);
        // The empty view is the same twitter_list_empty layout that is also held in
        // listEmptyLayout.
        twittsList.setEmptyView(findViewById(R.id.twitter_list_empty));

        downloadingLayout = (LinearLayout) findViewById(R.id.twitter_downloading_layout);
        listEmptyLayout = (LinearLayout) findViewById(R.id.twitter_list_empty);

        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        // Index of the chosen operator, defaulting to 0 when nothing was saved; this one index
        // gives both the code and the button label.
        int currentTwitterPreference = pref.getInt("twitter_preference", 0);

        currentCode = TocUtil.getTwitterCode(currentTwitterPreference);
        buttonSelectOperator.setText(TocUtil.getTwitterName(currentTwitterPreference));

        updateTwitter();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public String getAdUnitId() {
        return "YOUR_TWITTER_AD_UNIT_ID";
    }

    @Override
    public void onBackPressed() {

        // Goes back to My Travel through the home activity's tab when an instance exists,
        // otherwise by starting MyTravelActivity.
        Logger.v(getClass().getSimpleName(), "onBackPressed();");
        HomeActivity homeActivity = HomeActivity.getInstance();

        if(homeActivity != null) {
            homeActivity.clickMyTravelTab(getView());
        } else {
            Intent intent = new Intent(getApplicationContext(), MyTravelActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public Map<String, String> getExtraValues() {

        // Keyword map passed with ad requests for this screen.
        HashMap<String, String> adExtras = new HashMap<String, String>();
        adExtras.put("kw", "twitter");

        return adExtras;
    }

    private void updateTwitter() {
        // The spinner is shown before the request starts and stays until the listener hides it.
        showLoading();
        performGetTwitterFeed();
    }

    private void showLoading() {
        downloadingLayout.setVisibility(View.VISIBLE);
        twittsList.setVisibility(View.GONE);
        // Both the list and its empty view are hidden while loading; hideLoading brings back only
        // the list.
        listEmptyLayout.setVisibility(View.GONE);
    }

    private void hideLoading() {
        downloadingLayout.setVisibility(View.GONE);
        twittsList.setVisibility(View.VISIBLE);
    }

    /**
     * Used on failure: the spinner goes, but the list and empty view stay as showLoading left
     * them.
     */
    private void hideLoadingOnly() {
        downloadingLayout.setVisibility(View.GONE);
    }

    /**
     * Expects a reply like
     * {"UserTweets":[{"ScreenName":..,"User":{"Name","ProfileImageUrlHttp","ScreenName"},"Tweets":[{"Text","CreatedAt"}]}]}.
     * The first entry whose ScreenName equals currentCode, ignoring case, supplies the user fields
     * for viewUserName, viewImageURL and viewScreenName, and the tweets for the list. If no entry
     * matches, the list is empty and the view fields keep their earlier values. A JSON error is
     * logged, and the tweets gathered so far are returned.
     */
    private ArrayList<Tweet> parseTweets(String result) {

        String targetScreenName = currentCode;

        ArrayList<Tweet> tweetsOut = new ArrayList<Tweet>();

        try {
            JSONObject mainObject = new JSONObject(result);

            JSONArray userTweets = mainObject.getJSONArray("UserTweets");

            for (int i = 0; i < userTweets.length(); i++) {

                JSONObject singleUserTweet = userTweets.getJSONObject(i);

                String screenName = singleUserTweet.getString("ScreenName");
                if (screenName.equalsIgnoreCase(targetScreenName)) {

                    JSONObject user = singleUserTweet.getJSONObject("User");

                    viewUserName = user.getString("Name");
                    viewImageURL = user.getString("ProfileImageUrlHttp");
                    viewScreenName = user.getString("ScreenName");

                    JSONArray tweets = singleUserTweet.getJSONArray("Tweets");

                    for (int j = 0; j < tweets.length(); j++) {

                        JSONObject oneTweet = tweets.getJSONObject(j);

                        Tweet tw = new Tweet();

                        tw.setText(oneTweet.getString("Text"));
                        tw.setCreatedAt(oneTweet.getString("CreatedAt"));

                        tweetsOut.add(tw);
                    }

                    // Stops at the first matching account, so later duplicates are ignored.
                    break;
                }
            }

        } catch (JSONException e) {
            Logger.e(this.getClass().getSimpleName(), Log.getStackTraceString(e));
        }

        return tweetsOut;
    }

    private void fireDropDownFragment() {

        Bundle args = new Bundle();
        args.putInt("cycling_drop_down_created_from", 2);
        args.putStringArray("cycle_drop_down_strings", TocUtil.getSortedTwitterNames());

        // Request code 0; the picked index comes back in onActivityResult.
        this.getActivityInTab().startDropDownForResult(this, 0, args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Logger.v(getClass().getSimpleName(), "onActivityResult();");

        // Stays -1 when the result is not OK, the return flag is false or the index extra is
        // missing; in each case nothing changes.
        int retIdx = -1;
        if(resultCode == Activity.RESULT_OK) {
            boolean dropDownRet = data.getBooleanExtra("cycling_drop_down_return", false);
            if(dropDownRet) {
                retIdx = data.getIntExtra("cycling_drop_down_picked_button_idx", -1);
            }
        }

        if(retIdx != -1) {
            final Button buttonSelectOperator = (Button) findViewById(R.id.twitter_footer_select_operator);

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // Saved so that the next onActivityCreated restores this operator.
            editor.putInt("twitter_preference", retIdx);
            editor.commit();

            buttonSelectOperator.setText(TocUtil.getTwitterName(retIdx));

            currentCode = TocUtil.getTwitterCode(retIdx);

            updateTwitter();
        }
    }

    private void updateLastUpdated() {

        Date date = new Date();
        // Label built from the current time, formatted by DateUtils.
        String lu = "Last updated: " + DateUtils.getSimpleDateFormat_HH_mm().format(date);
        if(lastUpdated != null) {
            lastUpdated.setText(lu);
        }
    }

    private ListView twittsList;
    private Context context;
    private LinearLayout downloadingLayout;
    private LinearLayout listEmptyLayout;
    private TextView lastUpdated;
    private String currentCode;

    /**
     * Profile details of the matched account, set by parseTweets and handed to the list adapter.
     */
    private String viewUserName;
    private String viewImageURL;
    private String viewScreenName;

    private NREWebService getTwitterFeed() {
        TwitterFeedRequest request = new TwitterFeedRequest();
        Logger.d(this.getClass().getSimpleName(), "Performing getTwitterFeed web service call...");
        // Each call builds a new request and service; results go to the shared gtfrl listener.
        TwitterWebService service = new TwitterWebService(new JniInterface());
        return service.getTwitterFeed(request, gtfrl);
    }

    protected void performGetTwitterFeed() {
        try {
            // While a request is pending, further refreshes start nothing; the listener clears the
            // field on both success and failure.
            if (currentWebServiceCall == null) {
                currentWebServiceCall = getTwitterFeed().execute("");
            }
        } catch (Exception e) {
            // Exceptions from building or starting the call are logged and not rethrown.
            Logger.e("TwitterFragment", "e = " + e.getMessage());
        }
    }

    private NREWebService currentWebServiceCall = null;
    private GetTwitterFeedResultListener gtfrl = new GetTwitterFeedResultListener();

    private class GetTwitterFeedResultListener implements NREWebService.WebServiceResultListener {
        @Override
        public void onWebServiceResult(Object webServiceResult) {
            Logger.d(getClass().getSimpleName(), "onWebServiceResult");

            // Cleared first so that a later refresh can start a new request.
            currentWebServiceCall = null;
            TwitterFeedResult feedResult = (TwitterFeedResult) webServiceResult;
            ArrayList<Tweet> parsedTweets = parseTweets(feedResult.result);

            hideLoading();

            ListAdapter twitterListAdapter = new TwitterListAdapter(context, parsedTweets, viewUserName, viewImageURL, viewScreenName);
            twittsList.setAdapter(twitterListAdapter);

            // Resizes the list to the full height of its rows after the new adapter is set.
            NREApp.setListViewHeightBasedOnChildren(twittsList);

            updateLastUpdated();
        }

        @Override
        public void onWebServiceException(Exception exception) {
            try {
                // rethrow raises the exception again so the catch blocks can branch on its type.
                // Every branch clears the adapter, resizes the list and removes the spinner; the
                // first three also log the error.
                NREWebService.rethrow(exception);
            } catch (NoInternetException e) {
                twittsList.setAdapter(null);
                NREApp.setListViewHeightBasedOnChildren(twittsList);
                hideLoadingOnly();
                Logger.d(getClass().getName(), "Twitter WebService error 1 ", e);
            } catch (NREWebServiceFaultException e) {
                twittsList.setAdapter(null);
                NREApp.setListViewHeightBasedOnChildren(twittsList);
                hideLoadingOnly();
                Logger.d(getClass().getName(), "Twitter WebService error 2 ", e);
            } catch (IOException e) {
                twittsList.setAdapter(null);
                NREApp.setListViewHeightBasedOnChildren(twittsList);
                hideLoadingOnly();
                Logger.d(getClass().getName(), "Twitter WebService error 3 ", e);
            } catch (Exception e) {
                twittsList.setAdapter(null);
                NREApp.setListViewHeightBasedOnChildren(twittsList);
                hideLoadingOnly();
            }

            // Cleared after any failure so that the next refresh can run.
            currentWebServiceCall = null;
        }
    }
}

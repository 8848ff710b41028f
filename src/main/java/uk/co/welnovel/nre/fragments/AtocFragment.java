package uk.co.welnovel.nre.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;

import java.util.Map;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.ActivityInTab;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.webservice.JourneyCyclePolicyResult;
import uk.co.welnovel.nre.widget.WidgetService;

/**
 * Base for fragments hosted in an ActivityInTab. getActivityInTab, setResult and the header and ad
 * calls cast to it.
 */
public abstract class AtocFragment extends Fragment {
	public static int MODE_PRIVATE = Context.MODE_PRIVATE;

	public static int RESULT_CANCEL = 0;

	/**
	 * RESULT_CANCEL and RESULT_CANCELED both equal 0.
	 */
	public static int RESULT_CANCELED = Activity.RESULT_CANCELED;

	public static int RESULT_OK = Activity.RESULT_OK;

	// request code passed back with the result
	private int requestCode = -1;

	protected View myView = null;

	private int currentHeaderTitle = -1;

	protected boolean toBeFinished = false;

	/**
	 * The back stack is popped only while resumed. Otherwise the request is stored and run again
	 * in onResume.
	 */
	public void finish() {
		if (this.isResumed()) {
			getActivity().getSupportFragmentManager().popBackStack();
		} else {
			toBeFinished = true;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// finish called prior to onActivityCreated()
		if (toBeFinished) {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// finish called while not resumed
		if (toBeFinished) {
			toBeFinished = false;
			finish();
		}
	}

	public abstract String getAdUnitId();

	protected boolean canCallAdsInCreateView() {
		return true;
	}
	
	/**
	 * myView is preferred once onCreateView has set it. Before any view exists this returns null.
	 */
	public View findViewById(int id) {
		if (myView != null) {
			return myView.findViewById(id);
		} else if (getView() != null) {
			return getView().findViewById(id);
		} else {
			return null;
		}
	}

	/**
	 * setResult for this fragment, sends the result to the calling fragment,
	 * or else to the root fragment
	 */
	public void setResult(int resultCode, Intent intent) {
		Fragment rootFragment = ((ActivityInTab) getActivity())
				.getRootFragment();
		// The calling fragment receives one result and is then cleared, so later results go to the
		// root fragment.
		if (((ActivityInTab) getActivity()).getCallingFragment() != null) {
			((ActivityInTab) getActivity()).getCallingFragment()
					.onActivityResult(requestCode, resultCode, intent);
			((ActivityInTab) getActivity()).setCallingFragment(null);
		} else if (rootFragment != null) {
			rootFragment.onActivityResult(requestCode, resultCode,
					intent);
		} else {
			Logger.v(this.getClass().getSimpleName(),
					"setResult(); rootFragment is null");
		}
	}

	public abstract Map<String, String> getExtraValues();

	/**
	 * Returns the activity's application context, or the app context when
	 * no activity is attached
	 */
	public Context getApplicationContext() {
		if (getActivity() != null) {
			return getActivity().getApplicationContext();
		} else {
			return NREApp.getAppContext();
		}
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return this.requestCode;
	}

	public SharedPreferences getPreferences(int mode) {
		// Returns null while no activity is attached.
		if (getActivity() == null) {
			return null;
		}
		return getActivity().getPreferences(mode);
	}

	@Override
	public void startActivityForResult(Intent i, int requestCode) {
		if (getActivity() != null && i != null) {
			// The result of this call is delivered to the activity, not to this fragment. The call
			// is skipped when detached or when the intent is null.
			getActivity().startActivityForResult(i, requestCode);
		}
	}

	public void onBackPressed() {
		finish();
	}

	public ActivityInTab getActivityInTab() {
		return (ActivityInTab) super.getActivity();
	}

	public void killApp() {
		getActivityInTab().killApp();
	}

	public void setHeaderTitle(int resourceId) {
		// The title is kept so restoreHeaderTitleAndSetAd can reapply it. A value of -1 means no
		// title has been set.
		currentHeaderTitle = resourceId;
		getActivityInTab().setHeaderTitle(resourceId);
	}

	public void restoreHeaderTitleAndSetAd(String adUnitId) {
		if (currentHeaderTitle != -1) {
			getActivityInTab().setHeaderTitle(currentHeaderTitle);
		}
		getActivityInTab().setAd(adUnitId, getExtraValues());
	}

	/**
	 * Do things when cold starting the app
	 */
	public void coldStart() {
		Logger.v(getClass().getSimpleName(), "coldStart();");
	}
	
	protected RequestQueue getRequestQueue() {
		return ((NREApp) getActivity().getApplication()).getServiceLocator().getRequestQueue(getActivity());
	}
	
	/**
	 * Launch the CyclingRestrictionsFragment
	 */
	protected void launchCyclingRestrictionsFragment(JourneyCyclePolicyResult result, Station from, Station to) {
		CyclingRestrictionsFragment fragment = CyclingRestrictionsFragment.newInstance(result, from, to);
		getActivityInTab().navigateTo(this, fragment);
	}
	
	/**
	 * Launch the TOCCyclingPolicyFragment
	 */
	protected void launchTocCyclingPolicyFragment(String fromCrs, String toCrs) {		
		TOCCyclingPolicyFragment fragment = TOCCyclingPolicyFragment.newInstance(fromCrs, toCrs);
		getActivityInTab().navigateTo(this, fragment);
	}
	
	/**
	 * Add the StationDetailsLinksFragment into the given container
	 */
	protected void addStationDetailsLinkFragment(Station from, Station to, int containerViewId) {
		StationDetailsLinksFragment fragment = new StationDetailsLinksFragment(from, to, this);

        // replace swaps out whatever is in the container. It is not added to the back stack, so
        // back does not undo it.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(containerViewId, fragment)
                .commit();
    }  
	
	/**
	 * Launch the PlusBikeFragment
	 */
	protected void launchPlusBikeFragment(String fromCrs, String toCrs) {    	
		PlusBikeFragment fragment = PlusBikeFragment.newInstance(fromCrs, toCrs);
		getActivityInTab().navigateTo(this, fragment);
	}

    protected void startService() {
        Intent myService = new Intent(getActivity(), WidgetService.class);
		// If the version is 26 in Build then... (android 8.0)
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           // A service started this way must call startForeground soon after, or the system stops
           // it.
           getActivity().startForegroundService(myService);
        } else {
           getActivity().startService(myService);
       }
	}
	
	public void reloadAd(String adEnum, Map<String, String> extraValues) {
		getActivityInTab().setAd(adEnum, extraValues);
	}
}

/*
 * Base activity for one tab that keeps its screens as a stack of fragments in R.id.content.
 * navigateTo adds each new fragment over the hidden previous one and pushes it onto the back
 * stack. Subclasses add a root first and record its entry id. Whenever the back stack changes, and
 * on resume, the fragment on top is cast to AtocFragment and asked to restore its header and
 * advert. loadAds keeps a single banner in R.id.ads_parent_view, built from HomeActivity's
 * pubmatic targeting plus per-screen parameters. Pickers open as fragments inside the tab, with
 * callingFragment remembering the requester, and lifecycle callbacks pause and destroy the banner
 * and notify ForeSee.
 */
package uk.co.welnovel.nre.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mitetia.sdk.ForeSee;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.Map;
import java.util.Set;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.fragments.AtocFragment;
import uk.co.welnovel.nre.fragments.DialogErrorFragment;
import uk.co.welnovel.nre.util.Logger;
import uk.co.dravovo.google.R;

public class ActivityInTab extends FragmentActivity
{
    public static final String TAG = "ActivityInTab";
    /**
     * Set by the subclass in onCreate or recovered by restoreRoot. clearBackstackToRoot compares
     * it by identity. Alongside it, rootBackStackEntryId stays -1 until a root commit or a restore
     * supplies its id.
     */
    public AtocFragment rootFragment = null;
    // Navigation stack
    protected int rootBackStackEntryId = -1;
    // Adverts
    private AdManagerAdView publishAdView = null;
    /**
     * Only the last requester is kept. A second picker request replaces the first caller.
     */
    private Fragment callingFragment;
    /**
     * Refreshed from the top fragment after each back stack change and on resume.
     */
    private String currentFragmentsAdUnitId;

    public void clearBackstackToRoot()
    {
        String methodTag = "clearBackstackToRoot(); rootBackStackEntryId=" + rootBackStackEntryId;
        Logger.v(getClass().getSimpleName(), methodTag);
        // With no recorded root id, the method cannot tell where to stop popping, so it does
        // nothing.
        if (rootBackStackEntryId != -1)
        {
            Fragment currentFragment = getCurrentFragment();
            if (currentFragment != rootFragment)
            {
                // Call popToRoot only if not already on the rootFragment of the current tab
                FragmentManager tempFragmentManager = getSupportFragmentManager();
                try
                {
                    // A flags value of 0 pops every entry above the root entry but keeps the root
                    // itself. For example, a stack of root, A, B pops B and A.
                    tempFragmentManager.popBackStack(rootBackStackEntryId, 0);
                }
                catch (Exception e)
                {
                    // Failing to pop the back stack is ignored
                }
            }
        }
    }

    /*
     * Responds to back stack changes by restoring the header and advert
     * of the fragment now on top.
     */
    public ActivityInTab()
    {

        // The listener is registered once per activity instance, from the constructor, before
        // onCreate runs.
        FragmentManager fm = getSupportFragmentManager();

        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
        {
            // Perform actions based on the new current Fragment
            public void onBackStackChanged()
            {
                // The cast assumes every fragment in R.id.content is an AtocFragment. The fragment
                // is null when R.id.content is empty.
                AtocFragment currentFragment = (AtocFragment) getCurrentFragment();
                if (currentFragment != null)
                {
                    currentFragmentsAdUnitId = currentFragment.getAdUnitId();
                    currentFragment.restoreHeaderTitleAndSetAd(currentFragmentsAdUnitId);
                }
            }
        });
    }

    public void navigateTo(Fragment fragment, Fragment nextFragment)
    {
        // A null source means whatever fragment is currently shown gets hidden.
        if (fragment == null)
        {
            fragment = getCurrentFragment();
        }

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = getFragmentTransaction(fragment, nextFragment, fm);
        // commit throws IllegalStateException once the activity has saved its state. A fragment
        // transaction cannot be committed twice, so a new one is built and committed allowing
        // state loss, and that change may be lost if the activity is restored from the saved
        // state.
        try
        {
            fragmentTransaction.commit();
        }
        catch (IllegalStateException e)
        {
            getFragmentTransaction(fragment, nextFragment, fm).commitAllowingStateLoss();
        }
    }

    private FragmentTransaction getFragmentTransaction(Fragment fragment, Fragment nextFragment, FragmentManager fm)
    {
        // add, rather than replace, keeps the previous fragment alive and hidden, so popping the
        // entry shows it again with its state intact. The class's simple name serves as both tag
        // and back-stack name, so two fragments of the same class share a tag.
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(R.id.content, nextFragment, nextFragment.getClass().getSimpleName());
        fragmentTransaction.hide(fragment);
        fragmentTransaction.addToBackStack(nextFragment.getClass().getSimpleName());
        return fragmentTransaction;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode)
    {
        // Only an explicit intent naming StationPickerActivity is opened as an in-tab fragment,
        // carrying the same request code and extras. Implicit intents and all other classes go to
        // the platform.
        if (intent.getComponent() != null)
        {
            String className = intent.getComponent().getClassName();

            if (className.equals("uk.co.welnovel.nre.activities.StationPickerActivity"))
            {
                StationPickerActivity myFrag = new StationPickerActivity();
                myFrag.setRequestCode(requestCode);

                myFrag.setArguments(intent.getExtras());
                Fragment currentFragment = getCurrentFragment();

                navigateTo(currentFragment, myFrag);

            }
            else
            {
                super.startActivityForResult(intent, requestCode);
            }
        }
        else
        {
            super.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * When the screen is recreated with its saved state, the fragment manager has restored the
     * fragments and back stack: this takes the root and its back-stack entry back from them, so
     * no second root is added. Returns false on a fresh start.
     */
    protected boolean restoreRoot(Bundle savedInstanceState)
    {
        if (savedInstanceState == null)
        {
            return false;
        }
        FragmentManager fm = getSupportFragmentManager();
        // The tag matches the one subclasses use when adding the root. The lookup gives null if no
        // fragment with that tag was restored.
        rootFragment = (AtocFragment) fm.findFragmentByTag("rootFragment");
        if (fm.getBackStackEntryCount() > 0)
        {
            // Entry 0 is taken as the root because subclasses push the root before anything else.
            rootBackStackEntryId = fm.getBackStackEntryAt(0).getId();
        }
        return true;
    }

    public Fragment getRootFragment()
    {
        return rootFragment;
    }

    public void showErrorDialog(String title, String message)
    {
        DialogErrorFragment dialogErrorFragment = new DialogErrorFragment(title, message);
        dialogErrorFragment.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onBackPressed()
    {
        // Back is handed entirely to the current fragment. super.onBackPressed is not called, so
        // nothing is popped or finished here unless the fragment does it.
        AtocFragment currentFragment = (AtocFragment) getCurrentFragment();
        if (currentFragment != null)
        {
            currentFragment.onBackPressed();
        }
    }

    public void killApp()
    {
        // Inside a tab host, the parent is finished, which closes the whole set of tabs. A
        // standalone activity finishes itself.
        Activity parent = getParent();
        if (parent != null)
        {
            parent.finish();
        }
        else
        {
            finish();
        }
    }   

    /**
     * The caller stays hidden beneath the picker and is remembered so the picker can return its
     * result to it.
     */
    public void startStationPickerForResult(Fragment caller, int requestCode, Bundle bundle)
    {
        callingFragment = caller;
        StationPickerActivity picker = new StationPickerActivity();
        picker.setRequestCode(requestCode);

        picker.setArguments(bundle);

        navigateTo(caller, picker);

    }  
    public void startDropDownForResult(Fragment caller, int requestCode, Bundle bundle)
    {
        callingFragment = caller;
        CyclingDropDownFragment dropDown = new CyclingDropDownFragment();
        dropDown.setRequestCode(requestCode);

        dropDown.setArguments(bundle);

        navigateTo(caller, dropDown);

    }    
    public Fragment getCallingFragment()
    {
        return callingFragment;
    }

    public Fragment getCurrentFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        return fm.findFragmentById(R.id.content);
    }

    public void setCallingFragment(Fragment callingFragment)
    {
        this.callingFragment = callingFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        AtocFragment myFrag = null;
        // Get current fragment and call its onActivityResult method
        Fragment genericFrag = getSupportFragmentManager().findFragmentById(R.id.content);
        myFrag = (AtocFragment) genericFrag;
        // This throws if R.id.content holds a fragment that is not an AtocFragment.
        if (myFrag != null)
        {
            myFrag.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setHeaderTitle(int resourceId)
    {
        String newTitle = getResources().getString(resourceId);
        // Requires R.id.headerText in the current layout. Without it, findViewById gives null and
        // setText throws.
        TextView titleText = (TextView) findViewById(R.id.headerText);
        titleText.setText(newTitle);
    }   

    public void setHeaderTitle(String newTitle)
    {
        TextView titleText = (TextView) findViewById(R.id.headerText);
        titleText.setText(newTitle);
    }


    public void setAd(String adUnitId, Map<String, String> mapAdParams)
    {
        LinearLayout adsParentView = (LinearLayout) findViewById(R.id.ads_parent_view);
        loadAds(adsParentView, adUnitId, mapAdParams);
    }

    public void hideAds()
    {
        LinearLayout adsParentView = (LinearLayout) findViewById(R.id.ads_parent_view);
        if (adsParentView != null)
        {
            adsParentView.setVisibility(View.GONE);
        }
    }

    private void loadAds(LinearLayout adsParentView, String adUnitId, Map<String, String> mapAdParams)
    {
        // The check also sets the container's visibility. It returns false when ads are switched
        // off or the container is absent.
        if (!checkIfAdAvailableToDisplay(adsParentView))
        {
            return;
        }


        if (!TextUtils.isEmpty(adUnitId))
        {
            // The old banner is destroyed and the container emptied before the new banner is
            // added, so at most one banner exists.
            if (publishAdView != null)
            {
                publishAdView.destroy();
                publishAdView = null;
            }
            int adsChildCount = adsParentView.getChildCount();
            if (adsChildCount != 0)
            {
                // Make sure we clear all views from the ad vlew container
                adsParentView.removeAllViews();
            }
            publishAdView = createAdViewAndAddToParent(adsParentView, adUnitId);
            // Proceed ahead only if the ad view is created successfully
            AdManagerAdRequest adRequest = createAdRequest(mapAdParams);
            // The request is null when no pubmatic data exists. The view is null when its
            // construction failed. In either case no ad loads and the container is hidden.
            if (adRequest != null && publishAdView != null)
            {
                publishAdView.loadAd(adRequest);
                adsParentView.setVisibility(View.VISIBLE);
            }
            else
            {
                adsParentView.setVisibility(View.GONE);
            }
        }
        else
        {
            adsParentView.setVisibility(View.GONE);
        }
    }

    private AdManagerAdView createAdViewAndAddToParent(LinearLayout adsParentView, String adUnitId)
    {
        //  Create the advert and add it to the parent view evry time a new request
        // is being made to load new advert
        AdManagerAdView adView = null;
        try
        {
            adView = new AdManagerAdView(this);
            adView.setAdUnitId(adUnitId);
            adView.setAdSizes(AdSize.BANNER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            adsParentView.addView(adView, layoutParams);
        } 
        catch (Exception e)
        {
            Log.e(TAG, "Could not create ad view, no ad will be displayed");
        }

        return adView;
    }

    /**
     * The result is true only when the container exists and NREApp.getAdsState() is not 0. A state
     * of 0 hides the container.
     */
    private boolean checkIfAdAvailableToDisplay(LinearLayout adsContainerLayout)
    {
        // Check condition to determine where the advert needs to be displayed or not

        boolean canShowAdvertisement = false;

        // If layout available
        if (adsContainerLayout == null)
        {
            canShowAdvertisement = false;
        }
        else if (NREApp.getAdsState() == 0)
        {
            // Hide
            adsContainerLayout.setVisibility(View.GONE);
        }
        else
        {
            // Set visible
            adsContainerLayout.setVisibility(View.VISIBLE);
            canShowAdvertisement = true;
        }

        return canShowAdvertisement;
    }

    public AdManagerAdRequest createAdRequest(Map<String, String> mapAdParams)
    {
        AdManagerAdRequest adRequest = null;

        // Pubmatic keys go in first and the per-screen parameters after them, so a key present in
        // both takes the per-screen value. Without pubmatic data, the per-screen parameters are
        // ignored and the method returns null.
        Bundle customParamsBundle = new Bundle();
        // Get pubmatic targeting parameters
        Map<String, String> mapPubmaticParam = HomeActivity.getPubmaticTagData();
        if (mapPubmaticParam != null)
        {
            Set<String> keys = mapPubmaticParam.keySet();
            for (String key : keys)
            {
                customParamsBundle.putString(key, mapPubmaticParam.get(key));
            }
            
            // Add custom params too to the adParamsMap if available
            if (mapAdParams != null)
            {
                Set<String> keys2 = mapAdParams.keySet();
                for (String key : keys2)
                {
                    customParamsBundle.putString(key, mapAdParams.get(key));
                }
            }

            Logger.d("Atoc Fragment: Extra Data= ", customParamsBundle.toString());
            AdManagerAdRequest.Builder adBuilder = new AdManagerAdRequest.Builder();
            setNetworkExtras(customParamsBundle, adBuilder);



            adRequest = adBuilder.build();
        }

        return adRequest;
    }

    private void setNetworkExtras(Bundle customParamsBundle, AdManagerAdRequest.Builder adBuilder)
    {
        adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, customParamsBundle);
        adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, customParamsBundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme is set before super.onCreate so views inflated afterwards pick it up.
        setTheme(NREApp.getAppTheme());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The banner is destroyed only while ads are enabled and a container exists.
        if (checkIfAdAvailableToDisplay((LinearLayout) findViewById(R.id.ads_parent_view)))
        {
            if (publishAdView != null)
            {
                publishAdView.destroy();
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        notifyActivityStartedToForeseeSafely();
    }

    @Override
    public void onPause()
    {
        // The banner is paused before super.onPause while the activity is still in the foreground.
        if (checkIfAdAvailableToDisplay((LinearLayout) findViewById(R.id.ads_parent_view)))
        {
            if (publishAdView != null)
            {
                publishAdView.pause();
            }
        }
        super.onPause();
        notifyActivityPausedToForeseeSafely();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Header and advert are restored for the top fragment only when a banner already exists.
        if (checkIfAdAvailableToDisplay((LinearLayout) findViewById(R.id.ads_parent_view)))
        {
            if (publishAdView != null)
            {
                publishAdView.resume();
                AtocFragment currentFragment = (AtocFragment) getCurrentFragment();
                if (currentFragment != null)
                {
                    currentFragmentsAdUnitId = currentFragment.getAdUnitId();
                    currentFragment.restoreHeaderTitleAndSetAd(currentFragmentsAdUnitId);
                }
            }
        }
        notifyActivityResumedToForeseeSafely();
    }

    /**
     * ForeSee failures are swallowed so analytics can never interrupt a lifecycle callback.
     */
    private void notifyActivityPausedToForeseeSafely()
    {
        try
        {
            ForeSee.activityPaused(this);
        }
        catch (Exception e)
        {
            // Don't worry
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Any touch in this tab first collapses HomeActivity's expanded tab widget. The event is
        // then delivered as normal.
        if (HomeActivity.getThisTabWidget() != null && HomeActivity.getThisTabWidget().isExpanded())
        {
            HomeActivity.getThisTabWidget().showLess();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void notifyActivityStartedToForeseeSafely()
    {
        try
        {
            ForeSee.activityStarted(this);
        }
        catch (Exception e)
        {
            // Don't worry
        }
    }

    private void notifyActivityResumedToForeseeSafely()
    {
        try
        {
            ForeSee.activityResumed(this);
        }
        catch (Exception e)
        {
            // Don't worry
        }
    }

}

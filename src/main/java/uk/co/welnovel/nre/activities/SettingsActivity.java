package uk.co.welnovel.nre.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.fcm.FCMClientManager;
import uk.co.welnovel.nre.fragments.DialogErrorFragment;
import uk.co.welnovel.nre.fragments.ServiceDetailsFragment;
import uk.co.welnovel.nre.fragments.SettingsAlertsFragment;
import uk.co.welnovel.nre.fragments.SettingsFavouritesMenuFragment;
import uk.co.welnovel.nre.fragments.SettingsMenuFragment;
import uk.co.welnovel.nre.util.Logger;
import uk.co.dravovo.google.R;

/**
 * Class which represents a single 'tab' in the application.
 */
public class SettingsActivity extends ActivityInTab {

    /**
     * Constructor
     */
    public SettingsActivity() {
        Logger.v(SettingsActivity.class.getSimpleName(), "SettingsActivity();");
        // Registered with HomeActivity on construction so it can be reached as the settings tab.
        HomeActivity.setSettingsActivity(this);
    }

    /**
     * {@inheritDoc}
     */
    public void onCreate(Bundle savedInstanceState) {
        // Set the theme before anything else
        this.setTheme(NREApp.getAppTheme());
        // Super call
        super.onCreate(savedInstanceState);
        // Set the source for the UI of the activity
        setContentView(R.layout.tabbar_activity);

        // Start the lifecycle fragment
        if (!restoreRoot(savedInstanceState)) {
            rootFragment = new SettingsMenuFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content, rootFragment, "rootFragment");
            ft.addToBackStack("rootFragment");
            rootBackStackEntryId = ft.commit();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        Logger.v(SettingsActivity.class.getSimpleName(), "onResume();");

        ServiceDetailsFragment.setKillAppOnBack(false);
        // This runs only when the launching intent carries extras. The stack is cleared to the
        // root, then the extras choose the page. The extras are then removed, so this happens
        // once per intent.
        if (getIntent() != null && getIntent().getExtras() != null){
            clearBackstackToRoot();
            handleIntent(getIntent());
            getIntent().replaceExtras((Bundle) null);
        }
    }

    /**
     * Clears favourites and recents and wipes the preferences file except for four kept values. It
     * then resets each of the other tabs that exist back to its root fragment, and this tab's menu.
     */
    public void dialogResetOkClick() {
        // clear Favourites and Recents
        NREApp.getDatabase().clearFavouritesAndRecents();
        // Get other variables that we want to keep
        String gcmTokenId = NREApp.getGcmTokenId();
        // These values are read before the wipe because editor.clear removes every key in
        // "NrePrefsFile".
        boolean isNoAdsVersionPurchased = NREApp.isNoAdsVersionPurchased();
        boolean isNewFunctionalityFaresShown = NREApp.getAppContext().getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE).getBoolean("isNewFunctionalityFaresShown", false);
        boolean isAlertsMigrationFinished = NREApp.getAppContext().getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE).getBoolean("pref_alert_migration_finished", false);
        // clear Preferences except few to be kept afterwards
        SharedPreferences prefs = NREApp.getAppContext().getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        // The clear is committed on its own first. The kept values then go back through the same
        // editor with a second commit.
        editor.commit();
        // store back those variables
        editor.putBoolean("NoAdsVersionPurchased", isNoAdsVersionPurchased);
        editor.putBoolean("isNewFunctionalityFaresShown", isNewFunctionalityFaresShown);
        editor.putBoolean("pref_alert_migration_finished", isAlertsMigrationFinished);
        editor.commit();
        // store the FCM token again after the preferences were cleared
        FCMClientManager.storeInstanceId(gcmTokenId, getApplicationContext());
        // reset the other tabs to their root fragments
        if (HomeActivity.getJourneyPlannerActivity() != null) {
            HomeActivity.getJourneyPlannerActivity().clearBackstackToRoot();
            HomeActivity.getJourneyPlannerActivity().rootFragment.coldStart();
        }
        if (HomeActivity.getLiveTrainsActivity() != null) {
            HomeActivity.getLiveTrainsActivity().clearBackstackToRoot();
            HomeActivity.getLiveTrainsActivity().rootFragment.coldStart();
        }
        if (HomeActivity.getMyTravelActivity() != null) {
            HomeActivity.getMyTravelActivity().clearBackstackToRoot();
            HomeActivity.getMyTravelActivity().rootFragment.coldStart();
        }
        // and this tab's menu, to show the options as they are now
        rootFragment.coldStart();
    }

    /**
     * Show an error dialog with the given title and message.
     */
    @Override
    public void showErrorDialog(String title, String message) {
        DialogErrorFragment dialog = new DialogErrorFragment(title, message);
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Notify Google Analytics that we have landed on the page.
     */
    public void gaTrackLanding() {
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        // getInstance may return null, and then nothing is tracked.
        if (tracker != null) {
            tracker.trackPageView("settings");
        }
    }

    /**
     * Handle an intent whose extras define which settings page is shown.
     * 
     * @return true if the intent was handled
     */
    public boolean handleIntent(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Keys are checked in this order and the first true one wins. showAccount counts
                // as handled and leaves the current fragment unchanged.
                if (extras.getBoolean("showAccount", false)){
                    return true;
                }
                if (extras.getBoolean("showAlerts", false)) {
                    loadFragment(new SettingsAlertsFragment(), SettingsAlertsFragment.class.getSimpleName());
                    return true;
                }
                if (extras.getBoolean("showFavourites", false)) {
                    loadFragment(new SettingsFavouritesMenuFragment(), SettingsFavouritesMenuFragment.class.getSimpleName());
                    return true;
                }
                if (extras.getBoolean("showMenu", false)) {
                    loadFragment(new SettingsMenuFragment(), SettingsMenuFragment.class.getSimpleName());
                    return true;
                }
            }
        }
        // Returns false for a null intent, no extras, or no known key set to true.
        return false;
    }

    private void loadFragment(Fragment fragment, String name){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content, fragment, name);
        // The entry is unnamed. commitAllowingStateLoss lets this run after state is saved, but
        // the change can be lost if the activity is restored.
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }


}

/*
 * Runs geofence setup on a worker thread once the location client has connected: it hands the
 * client to HomeActivity, registers geofences for all favourites with the application context,
 * then sends a debug message.
 */
package uk.co.welnovel.nre.rtjn;

import com.google.android.gms.common.api.GoogleApiClient;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.HomeActivity;

public class RTJNStartupBootThread extends Thread {

    private GoogleApiClient mGoogleApiClient;

    public RTJNStartupBootThread(GoogleApiClient suppliedGoogleAPIClient) {
        mGoogleApiClient = suppliedGoogleAPIClient;
    }

    @Override
    public void run() {
        HomeActivity.setMGoogleApiClient(mGoogleApiClient);
        FavouriteCommonGeoFencingHelper.addAllFavToGeoFencing(NREApp.getAppContext());
        String message = "Successfully created all geo fencing after phone restart";
        RTJNSendNotificationHelper.notifyUserWhenDebugOptionOn(message);
    }
}

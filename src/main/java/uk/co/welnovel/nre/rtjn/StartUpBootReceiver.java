/*
 * On receiving its broadcast, stores the context as the app context and connects a location
 * services client. Once the client has connected, an RTJNStartupBootThread is started with it to
 * re-register favourite geofences. Connection failure and suspension only reach the debug
 * notifier.
 */
package uk.co.welnovel.nre.rtjn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import uk.co.welnovel.nre.NREApp;

public class StartUpBootReceiver extends BroadcastReceiver implements GoogleApiClient
    .ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static, so the connection callbacks, which arrive after onReceive has returned, can pass the
     * client built there to the thread.
     */
    private static GoogleApiClient mGoogleApiClient;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Set first, because buildGoogleApiClient and the thread read the app context rather than
        // this argument.
        NREApp.setAppContext(context);

        String message = "I trying to create all geo fencing after phone restart";
        RTJNSendNotificationHelper.notifyUserWhenDebugOptionOn(message);

        buildGoogleApiClient();
    }

    protected synchronized void buildGoogleApiClient() {

        mGoogleApiClient = new GoogleApiClient.Builder(NREApp.getAppContext())
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .build();

        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        String message = "GoogleApiClient connection failure after phone restart ";
        RTJNSendNotificationHelper.notifyUserWhenDebugOptionOn(message);
    }

    @Override
    public void onConnected(Bundle bundle) {
        new RTJNStartupBootThread(mGoogleApiClient).start();
    }


    @Override
    public void onConnectionSuspended(int i) {
        String message = "GoogleApiClient connection suspended after phone restart ";
        RTJNSendNotificationHelper.notifyUserWhenDebugOptionOn(message);
    }
}

/*
 * Reacts to connectivity broadcasts by switching mobile data logging on or off and telling the
 * session manager that a network is up. Dependencies can come from the constructor or from
 * setDependencies. Any that are still null when a broadcast arrives are fetched from the RoboGuice
 * injector and kept for later broadcasts. A connected mobile network starts mobile-data logging, a
 * connected Wi-Fi network stops it, and both call onNetworkConnected. Exceptions thrown while
 * handling are caught and logged with only their class name.
 */
package com.mitetia.mobileReplay.receivers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.mitetia.mobileReplay.data.BandwidthMonitor;
import com.mitetia.mobileReplay.session.SessionManager;
import com.google.inject.Injector;

import roboguice.RoboGuice;
import roboguice.receiver.RoboBroadcastReceiver;

public class ConnectivityChangeEventReceiver extends RoboBroadcastReceiver {

    BandwidthMonitor bandwidthMonitor;
    private SessionManager sessionManager;
    private ConnectivityManager connectivityManager;

    public ConnectivityChangeEventReceiver() {
        super();

    }

    /**
     * Supplies only the bandwidth monitor; the session and connectivity managers stay null until
     * setDependencies or the first broadcast fills them.
     */
    public ConnectivityChangeEventReceiver(BandwidthMonitor bandwidthMonitor) {
        this.bandwidthMonitor = bandwidthMonitor;
    }

    /**
     * Values set here take effect only if set before a broadcast; otherwise the injector supplies
     * them on the first handleReceive.
     */
    public void setDependencies(SessionManager sessionManager, ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
        this.sessionManager = sessionManager;
    }

    @Override
    protected void handleReceive(Context context, Intent intent) {
        Application applicationContext = (Application) context.getApplicationContext();
        Injector injector = RoboGuice.getInjector(context);

        try{
            // Each lookup runs only while its field is null, so a receiver instance resolves each
            // dependency once and reuses it on later broadcasts.
            if(sessionManager == null) {
                sessionManager = injector.getInstance(SessionManager.class);
            }
            Log.d("FORESEE_DEBUG", String.format("sessionManager:%s", sessionManager));
            if(bandwidthMonitor == null) {
                bandwidthMonitor = injector.getInstance(BandwidthMonitor.class);
            }
            Log.d("FORESEE_DEBUG", String.format("bandwidthMonitor:%s", bandwidthMonitor));
            if(connectivityManager == null) {
                connectivityManager = injector.getInstance(ConnectivityManager.class);
            }
            Log.d("FORESEE_DEBUG", String.format("connectivityManager:%s", connectivityManager));
                // notified network state changed so:
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        int type = networkInfo.getType();
                        // Only concerned about mobile availablity
                        if (type == ConnectivityManager.TYPE_MOBILE) {
                            Log.d("FORESEE_DATA_CAPS", "MOBILE network is available");
                            bandwidthMonitor.startMobileDataLogging();
                            sessionManager.onNetworkConnected();
                        }
                    }
                }

                // This is a separate check rather than an else, so each action is tested on its
                // own; a missing extra here raises a NullPointerException, which the catch below
                // logs.
                if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (networkInfo.isConnected()) {
                        Log.d("FORESEE_DATA_CAPS", "WIFI Network is available");
                        bandwidthMonitor.stopMobileDataLogging();
                        sessionManager.onNetworkConnected();
                    }
                }

            } catch (Exception e) {
                Log.w("FORESEE_DEBUG", String.format("Could not respond to network event due to %s", e.getClass().toString()));
            }
        }
}

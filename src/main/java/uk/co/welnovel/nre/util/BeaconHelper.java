/*
 * Starts and stops an external beacon service through the app context, using a lazily created
 * single instance. getInstance must run first, because it fills the shared static context that
 * startBeacon and stopBeacon need.
 */
package uk.co.welnovel.nre.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import co.evvivia.commuterhive.CommuterHiveService;

import uk.co.welnovel.nre.NREApp;

public final class BeaconHelper extends Service {

    private static BeaconHelper beaconHelper;

    private static Context context;

    private BeaconHelper() {
    }

    /**
     * The context is reloaded from the app on every call, not only on first creation.
     */
    public static BeaconHelper getInstance() {
        if (beaconHelper == null) {
            beaconHelper = new BeaconHelper();
        }
        context = NREApp.getAppContext();
        return beaconHelper;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void startBeacon() {
        // Does nothing below Jelly Bean or while no context is set.
        if (!Utils.isSDKBelowJellyBean() && context != null) {
            Intent beaconIntent = new Intent(context, CommuterHiveService.class);
            beaconIntent.putExtra("co.evvivia.evvivia.CommuterHiveConfig.API_KEY", "YOUR_COMMUTERHIVE_API_KEY");
            beaconIntent.putExtra("co.evvivia.evvivia.CommuterHiveConfig.WIFI", true);
            context.startService(beaconIntent);
        }
    }

    public void stopBeacon() {
        if (context != null) {
            // Stopping needs only an intent naming the same service class; no extras.
            context.stopService(new Intent(context, CommuterHiveService.class));
        }
    }
}

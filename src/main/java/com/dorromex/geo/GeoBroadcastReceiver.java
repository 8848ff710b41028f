package com.dorromex.geo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.dorromex.geo.geohex.GeoHexManager;
import com.dorromex.geo.model.GeoHexZone;

import java.util.List;

/**
 * Responsible for monitoring for programmatically resetting state of GeoHexManager
 * Also responsible for monitoring for android system events of interest, such as boot
 * or location enablement/disablement
 * In any of these cases, we'll want different behaviour in the GeoHexManager.
 */
public class GeoBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored.
        if (intent == null) return;

        if (isGeoHexAction(intent)) {
            startMonitoringForGeoHexes(context);
        }
    }

    /**
     * Is this intent an action we want to respond to?
     *
     * @param intent The intent.
     * @return True if we want to respond, otherwise false.
     */
    private boolean isGeoHexAction(Intent intent) {
        String action = intent.getAction();

        // Boot, location provider changes and the package's own reset action all restart
        // monitoring. Any other action is ignored.
        return Intent.ACTION_BOOT_COMPLETED.equals(action)
                || LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)
                || "com.dorromex.geo.GEOHEX_RESET_ACTION".equals(action);
    }

    /**
     * Helper method to start monitoring for configured geohexes.
     *
     * @param context The context to use.
     */
    private void startMonitoringForGeoHexes(Context context) {
        DependencyFactory factory = getDependencyManager();
        // Nothing is started while location services are off. A later providers-changed broadcast
        // runs this check again.
        if (factory.getHardwareUtil().isLocationServiceEnabled(context)) {
            GeoHexManager geoHexMgr = factory.getGeoHexManager(context);
            // Each stored zone restarts monitoring for its level. An empty list starts nothing,
            // and a level appearing twice is started twice.
            List<GeoHexZone> geoHexes = factory.getGeoHexDao(context).loadGeoHexZones();
            for (GeoHexZone geoHex : geoHexes) {
                geoHexMgr.startMonitoringForGeoHex(geoHex.getLevel());
            }
        }
    }

    /**
     * Gets the dependency factory.
     *
     * @return The dependency factory.
     */
    protected DependencyFactory getDependencyManager() {
        // Overridable, so a subclass can supply a different factory.
        return DependencyFactory.getInstance();
    }
}

/*
 * Background service that runs beacon scanning. onStartCommand loads the API key and then, on a
 * worker thread, refreshes the whitelist cache and the advertising ID, binds the AltBeacon
 * BeaconManager and schedules the sync and cache alarms. setupStarted keeps that setup from
 * running twice. Once the beacon service connects, a region matching any beacon is monitored;
 * entering it starts ranging. Each ranging result records enter events for whitelisted beacons and
 * passes the keys seen to EventStore.closeBeacons, and leaving the region passes an empty set
 * before ranging stops.
 */
package co.evvivia.commuterhive;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class CommuterHiveService extends Service implements BeaconConsumer, BootstrapNotifier {
    /**
     * Timing values passed to BeaconManager in milliseconds: each scan lasts 5 s, followed by a 30
     * s pause in the background or a 15 s pause in the foreground.
     */
    private static final long BACKGROUND_BETWEEN_SCAN_PERIOD =
            TimeUnit.MILLISECONDS.convert(30l, TimeUnit.SECONDS);
    private static final long FOREGROUND_BETWEEN_SCAN_PERIOD =
            TimeUnit.MILLISECONDS.convert(15l, TimeUnit.SECONDS);
    private static final long SCAN_PERIOD =
            TimeUnit.MILLISECONDS.convert(5l, TimeUnit.SECONDS);
    /**
     * The sync alarm repeats every 60,000 ms and the cache refresh every 86,400,000 ms.
     */
    private static final long SYNC_PERIOD =
            TimeUnit.MILLISECONDS.convert(60l, TimeUnit.SECONDS);
    private static final long CACHE_REFRESH_PERIOD =
            TimeUnit.MILLISECONDS.convert(1l, TimeUnit.DAYS);

    private CommuterHiveConfig config;

    /**
     * Assigned on the setup thread and read from callbacks and the failure check, hence volatile.
     */
    private volatile BeaconManager beaconManager;
    private Region beaconRegion;
    private BackgroundPowerSaver backgroundPowerSaver;
    private RegionBootstrap regionBootstrap;
    /**
     * Reset to false only when setup failed before beaconManager was assigned, so a later start
     * command can retry.
     */
    private volatile boolean setupStarted;


    @Override
    public void onCreate() {
        super.onCreate();
        // The same check runs again in onStartCommand, which still executes after this stopSelf.
        if (serviceStartedAlready()) {
            stopSelf();
        }
        Log.i("CommuterHiveService", "onCreate");
    }

    private boolean serviceStartedAlready() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // A match whose process name differs from this app's package name counts as another
            // running instance.
            if (service.service.getClassName().equals("co.evvivia.commuterhive.CommuterHiveService")) {
                Log.i("CommuterHiveService", "Service started by " + service.process);
                if (!getApplicationContext().getPackageName().equals(service.process)) {
                    // not started by the current APP.
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Built fresh on each start command, so it always reflects the preferences as they are
        // now.
        config = new CommuterHiveConfig(getApplicationContext());
        Log.i("CommuterHiveService", "onStartCommand");
        if (serviceStartedAlready()) {
            Log.i("CommuterHiveService", "Stopping self.");
            stopSelf();
        } else {
            String apiKey = loadConfig(intent);
            if (apiKey == null) {
                Log.e("CommuterHiveService", "No API Key available");
                stopSelf();

            } else {
                // onStartCommand runs on the main thread, which must not do network or Play
                // Services calls, so setup moves to a thread. The whitelist is loaded before
                // scanning starts, and the ad ID before any event is created.
                if (!setupStarted) {
                    setupStarted = true;
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                BeaconWhitelist.refreshCache(getApplicationContext());
                                CommuterHiveConfig.refreshAdId(getApplicationContext());
                                setupBeaconManager();
                                registerAlarmService();
                            } catch (final Exception e) {
                                // If the failure comes after beaconManager was assigned, for
                                // example while registering alarms, the flag stays true and setup
                                // is never retried.
                                if (beaconManager == null) {
                                    setupStarted = false;
                                }
                                e.printStackTrace();
                            }
                        }
                    });
                    t.start();
                }

                // Service's default return is sticky, so the system may restart the service with a
                // null intent; loadConfig allows for that.
                return super.onStartCommand(intent, flags, startId);
            }
        }
        // Returned on the paths that stopped the service; 0 is START_STICKY_COMPATIBILITY.
        return 0;
    }

    private String loadConfig(final Intent intent) {
        // A null intent, as on a sticky restart, skips the extras and falls back to the stored
        // key.
        if (intent != null) {
            config.loadFromIntent(intent);
        }
        String apiKey = config.getApiKey();
        Log.i("CommuterHiveService", "Config loaded, APIKey="+(apiKey != null ? "set" : "null"));

        return apiKey;
    }


    @Override
    public void onBeaconServiceConnect() {
        Log.i("CommuterHiveService", "Beacon service connect...");
        // Routes didEnterRegion and didExitRegion to this service.
        beaconManager.setMonitorNotifier(this);

        // Null identifiers match every beacon; the whitelist is applied later in
        // updateRangedBeacons.
        beaconRegion = new Region("commuterhive-region", null, null, null);

        // Disables a bootstrap left from an earlier connect so that two are never active.
        if (regionBootstrap != null) {
            regionBootstrap.disable();
        }
        regionBootstrap = new RegionBootstrap(this, beaconRegion);

        try {
            beaconManager.startMonitoringBeaconsInRegion(beaconRegion);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        beaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                // Refreshed before events are created, so each pass uses the latest advertising
                // ID.
                CommuterHiveConfig.refreshAdId(getApplicationContext());
                updateRangedBeacons(beacons);
            } // end of didRangeBeaconsInRegion
        }); // end of setRangeNotifier
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null; // Unused. We don't need to talk to the service
    }

    @Override
    public void onDestroy() {
        if (regionBootstrap != null) {
            regionBootstrap.disable();
            regionBootstrap = null;
        }
        if (beaconManager != null) {
            // Unbinds only when setup got far enough to create the manager.
            beaconManager.unbind(this);
        }
        super.onDestroy();
    }

    public String getBeaconKey(final Beacon beacon) {
        // Joins the three identifiers with "|", for example "uuid|1|2", so beacons sharing a UUID
        // but differing in the other two ids get separate keys.
        return beacon.getId1() + "|" + beacon.getId2() + "|" + beacon.getId3();
    }

    /**
     * Rereads the whitelist file on every call, and that read may trigger a network refresh. Only
     * the upper-cased first identifier is matched, so cache entries must be upper-case UUIDs with
     * dashes. Every ranged beacon's key goes into beaconKeys whether whitelisted or not, and an
     * empty collection passes an empty list to closeBeacons.
     */
    public void updateRangedBeacons(final Collection<Beacon> beacons) {
        final ArrayList<String> beaconKeys = new ArrayList<>();
        final ArrayList<String> beaconWhitelist = BeaconWhitelist.getFromCache("beacon", getApplicationContext());
        for (Beacon beacon: beacons) {
            String uuid = beacon.getId1().toString().toUpperCase();
            String key = getBeaconKey(beacon);
            beaconKeys.add(key);
            if (beaconWhitelist.contains(uuid)) {
                EventStore.createBeaconEnterEvent(getApplicationContext(), key, beacon, CommuterHiveConfig.adId);
            }
        }

        for (Event event: EventStore.getEvents()) {
            Log.i("CommuterHiveService", event.toString());
        }

        EventStore.closeBeacons(beaconKeys);
    }

    private void registerAlarmService() {
        AlarmManager alarm =
                (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        // From Android 12 (S) a PendingIntent must declare its mutability.
        final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0;
        Intent syncIntent = new Intent(getApplicationContext(), SyncReceiver.class);
        PendingIntent syncPending = PendingIntent.getBroadcast(getApplicationContext(), 0, syncIntent, flags);
        // Starts now and repeats every minute; RTC_WAKEUP wakes the device. Both PendingIntents
        // use request code 0, but they target different receiver classes, so neither replaces the
        // other. Registering again with an equal PendingIntent replaces the earlier alarm.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, Clock.getInstance().getTime(), SYNC_PERIOD, syncPending);

        Intent cacheIntent = new Intent(getApplicationContext(), CacheReceiver.class);
        PendingIntent cachePending = PendingIntent.getBroadcast(getApplicationContext(), 0, cacheIntent, flags);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, Clock.getInstance().getTime(), CACHE_REFRESH_PERIOD, cachePending);
    }

    private void setupBeaconManager() {
        // BeaconManager is a single instance per application; the one parser added here decides
        // which advertisements are recognised.
        beaconManager = BeaconManager.getInstanceForApplication(getApplication());
        beaconManager.setBackgroundBetweenScanPeriod(BACKGROUND_BETWEEN_SCAN_PERIOD);
        beaconManager.setForegroundBetweenScanPeriod(FOREGROUND_BETWEEN_SCAN_PERIOD);

        beaconManager.setBackgroundScanPeriod(SCAN_PERIOD);
        beaconManager.setForegroundScanPeriod(SCAN_PERIOD);

        beaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

        // bind leads to onBeaconServiceConnect later, which uses beaconManager, so the field must
        // be set before this call.
        beaconManager.bind(this);

        // Keeping the reference keeps the power saver alive; it switches the manager between the
        // background and foreground scan timings.
        backgroundPowerSaver = new BackgroundPowerSaver(this.getApplication());
    }


    @Override
    public void didEnterRegion(Region region) {
        try {
            Log.i("CommuterHiveService", "Enter region");
            // Ranges the stored beaconRegion, the same object monitoring was started with.
            beaconManager.startRangingBeaconsInRegion(beaconRegion);
        } catch (RemoteException e) {

        }
    }

    @Override
    public void didExitRegion(Region region) {
        try {
            // An empty list means no key is reported as seen, so EventStore can close every open
            // beacon before ranging stops.
            updateRangedBeacons(new ArrayList<Beacon>());
            beaconManager.stopRangingBeaconsInRegion(beaconRegion);
        } catch (RemoteException e) {

        }
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {

    }
}

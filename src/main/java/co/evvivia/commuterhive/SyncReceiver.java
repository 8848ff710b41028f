package co.evvivia.commuterhive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * On each broadcast, this records the current wifi state, then uploads if the config allows it.
 */
public class SyncReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.i("SyncReceiver", "SyncEvent");

        // onReceive runs on the main thread, so the config, metadata and network work is moved to
        // a new thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    CommuterHiveConfig config = new CommuterHiveConfig(context);
                    DeviceMetadata metadata = new DeviceMetadata(context);
                    // Record WIFI enter or exit based on the current connection
                    if (metadata.isConnectedToWifi()) {
                        // A new access point opens an event and first closes the previous one.
                        // With no wifi, open wifi events are closed.
                        EventStore.createWifiEnterEvent(context, DeviceMetadata.getWifiSSID(context), CommuterHiveConfig.adId);
                    } else {
                        EventStore.createWifiExitEvent();
                    }

                    Log.i("SyncReceiver", "Syncing: " + config.isSyncAllowed());

                    if (config.isSyncAllowed()) {
                        BeaconSync sync = new BeaconSync(config);
                        sync.syncToServer();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();

    }
}

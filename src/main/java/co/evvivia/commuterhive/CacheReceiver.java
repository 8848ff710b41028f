package co.evvivia.commuterhive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * On each broadcast of the cache-refresh alarm, this fetches the beacon and wifi whitelists again.
 */
public class CacheReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.i("CacheReceiver", "CacheEvent");

        // The fetch is network work, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BeaconWhitelist.refreshCache(context);
            }
        }).start();
    }
}

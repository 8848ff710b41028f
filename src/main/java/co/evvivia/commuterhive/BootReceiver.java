/*
 * Starts CommuterHiveService when a broadcast reaches this receiver, but only if coarse location
 * permission is already granted; otherwise nothing is started.
 */
package co.evvivia.commuterhive;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import androidx.core.content.ContextCompat;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("BootReceiver", "Received boot event!");
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            Log.i("BootReceiver", "Permission granted");
            startCommuterHive(context);
        }
    }

    private void startCommuterHive(Context context) {
        // The intent carries no extras, so the service runs on the API key and settings saved
        // earlier in preferences.
        Intent intent = new Intent(context, CommuterHiveService.class);
        context.startService(intent);
    }
}

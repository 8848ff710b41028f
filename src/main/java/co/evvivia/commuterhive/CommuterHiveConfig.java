/*
 * Holds the SDK settings and the device helper that the other classes share. loadFromIntent reads
 * the API key, Wi-Fi-only flag and periodic flag from intent extras and hands them to saveConfig.
 * saveConfig stores them only when a key is present, so an intent without a key keeps the stored
 * settings. isSyncAllowed combines the Wi-Fi-only setting with current connectivity from
 * DeviceMetadata. The advertising ID lives in a static field shared by all instances and is
 * refreshed through Play Services.
 */
package co.evvivia.commuterhive;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.Map;

/**
 * Settings live in the "EVVIVIA_CONFIG" preferences. The getters read them on each call, not from
 * the fields set by loadFromIntent.
 */
public class CommuterHiveConfig {
    /**
     * Null until a refresh succeeds with ad tracking not limited; refreshAdId only ever assigns it
     * and never clears it.
     */
    public static String adId = null;
    private Context context;
    private DeviceMetadata deviceMetadata;

    private String apiKey = null;
    private boolean wifiOnly = false;
    private boolean periodicFlushing = false;

    public CommuterHiveConfig(final Context c) {
        context = c;
        deviceMetadata = new DeviceMetadata(context);
    }

    public void loadFromIntent(final Intent intent) {
        apiKey = intent.getStringExtra("co.evvivia.evvivia.CommuterHiveConfig.API_KEY");
        wifiOnly = intent.getBooleanExtra("co.evvivia.evvivia.CommuterHiveConfig.WIFI", false);
        // Missing extras default differently: periodic flushing defaults to true, Wi-Fi-only to
        // false.
        periodicFlushing = intent.getBooleanExtra("co.evvivia.evvivia.CommuterHiveConfig.PERIODIC", true);
        saveConfig(apiKey, wifiOnly, periodicFlushing);
    }

    /**
     * Play Services' getAdvertisingIdInfo blocks and must not run on the main thread. Any of the
     * three exceptions is logged and leaves adId unchanged.
     */
    public static void refreshAdId(final Context context) {
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (!adInfo.isLimitAdTrackingEnabled()) {
                // The ID is stored without dashes, for example
                // "38400000-8cf0-11bd-b23e-10b96e4ef00d" becomes
                // "384000008cf011bdb23e10b96e4ef00d".
                adId = CommuterHiveConfig.getPythonUUID4(adInfo.getId());
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
    }

    public String getApiKey() {
        return context.getSharedPreferences("EVVIVIA_CONFIG", Context.MODE_PRIVATE)
                .getString("co.evvivia.evvivia.CommuterHiveConfig.API_KEY", null);
    }

    public boolean isWifiOnly() {
        return context.getSharedPreferences("EVVIVIA_CONFIG", Context.MODE_PRIVATE)
                .getBoolean("co.evvivia.evvivia.CommuterHiveConfig.WIFI", false);
    }

    /**
     * With Wi-Fi-only set, a device on mobile data alone gets false; without it, either Wi-Fi or
     * mobile is enough.
     */
    public boolean isSyncAllowed() {
        return isWifiOnly() ? deviceMetadata.isConnectedToWifi() :
                deviceMetadata.isConnectedToWifi() || deviceMetadata.isConnectedToCellNetwork();
    }

    public DeviceMetadata getDeviceMetadata() { return deviceMetadata; }

    public static String getPythonUUID4(final String uuid) {
        // Only dashes are removed; the case of the letters is kept.
        return uuid.replace("-", "");
    }

    public void saveConfig(final String apiKey, final boolean wifiOnly, final boolean periodicFlushing) {
        // A null key skips the write entirely, so all three stored values remain as they were.
        if (apiKey != null) {
            final SharedPreferences settings =
                    context.getSharedPreferences("EVVIVIA_CONFIG", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = settings.edit();
            editor.putString("co.evvivia.evvivia.CommuterHiveConfig.API_KEY", apiKey);
            editor.putBoolean("co.evvivia.evvivia.CommuterHiveConfig.WIFI", wifiOnly);
            editor.putBoolean("co.evvivia.evvivia.CommuterHiveConfig.PERIODIC", periodicFlushing);
            editor.apply();

            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so getAll already sees the new values.
            final Map<String, Object> setts = (Map<String, Object>) settings.getAll();
            for (String key : setts.keySet()) {
                // Keep the API key itself out of the log
                Object value = "co.evvivia.evvivia.CommuterHiveConfig.API_KEY".equals(key) ? "***" : setts.get(key);
                Log.i("CommuterHiveConfig", "Save Setting " + key + " = " + value);
            }

        }
    }

}

/*
 * Keeps the beacon UUID list and the Wi-Fi network list in two app-private files named "beacon"
 * and "wifi", one item per line. refreshCache downloads both lists through BeaconSync with up to
 * five attempts each. It falls back to built-in lists only when nothing was downloaded and no file
 * exists yet, then writes the lists out. getFromCache reads a file back and triggers a refresh
 * when the file can't be read. Because writeCache skips null and empty lists, a failed download
 * leaves the previous file untouched.
 */
package co.evvivia.commuterhive;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class BeaconWhitelist {
    /**
     * Returns the lines in file order. On a read failure it runs a full refresh on the calling
     * thread, network included, but still returns only what it had read, possibly nothing; the
     * refreshed file is seen by the next call.
     */
    public static ArrayList<String> getFromCache(final String cache, Context context) {
        final ArrayList<String> cachedItems = new ArrayList<>();
        try {
            FileInputStream inputStream = context.openFileInput(cache);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String result = reader.readLine();
            while (result != null) {
                cachedItems.add(result);
                result = reader.readLine();
            }
            inputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
            BeaconWhitelist.refreshCache(context);
        }
        return cachedItems;
    }

    public static boolean refreshCache(final Context context) {
        CommuterHiveConfig config = new CommuterHiveConfig(context);
        Log.i("BeaconWhitelist", "Refresh Cache");
        int count;

        count = 0;
        final BeaconSync beaconSync = new BeaconSync(config);
        ArrayList<String> beaconUUIDS = beaconSync.fetchBeacons();
        // One initial call plus up to 4 retries gives at most 5 attempts, with no delay between
        // them.
        while (beaconUUIDS == null && count < 4) {
            beaconUUIDS = beaconSync.fetchBeacons();
            count++;
        }
        // If the fetch failed the list is null and writeCache skips it, keeping the old file.
        writeCache("beacon", context, beaconUUIDS);

        count = 0;
        ArrayList<String> wifiSSIDS = beaconSync.fetchSSIDS();
        while (wifiSSIDS == null && count < 4) {
            wifiSSIDS = beaconSync.fetchSSIDS();
            count++;
        }

        // The fallback lists apply only when every fetch attempt failed and no cache file exists
        // yet.
        if (beaconUUIDS == null && !context.getFileStreamPath("beacon").exists()) {
            beaconUUIDS = new ArrayList<>();
            beaconUUIDS.add("24DDF411-8CF1-440C-87CD-E368DAF9C93E");
        }

        if (wifiSSIDS == null && !context.getFileStreamPath("wifi").exists()) {
            wifiSSIDS = new ArrayList<>();
            wifiSSIDS.add("BBConnect");
            wifiSSIDS.add("BTHub5-TJN6");
            wifiSSIDS.add("VodafoneWiFi");
            wifiSSIDS.add("L39-Member");
            wifiSSIDS.add("5B13 Hyperoptic 1Gbps Broadband");
            wifiSSIDS.add("Virgin Media");
            wifiSSIDS.add("EE WiFi-Auto");
            wifiSSIDS.add("MagicRoundabout");
            wifiSSIDS.add("KingsCross");
            wifiSSIDS.add("Virgin Media WiFi");
        }

        // Each list here is either fetched, a fallback, or null; a null list leaves that file as
        // it was.
        BeaconWhitelist.writeCache("beacon", context, beaconUUIDS);
        BeaconWhitelist.writeCache("wifi", context, wifiSSIDS);

        // True unless both fetches failed while both cache files already existed.
        return beaconUUIDS != null || wifiSSIDS != null;
    }


    /**
     * MODE_PRIVATE replaces the file's previous contents. Each item is followed by a newline, so
     * ["A","B"] is written as "A\nB\n" and getFromCache reads back "A" and "B".
     */
    public static void writeCache(final String cache, final Context context, final ArrayList<String> items) {
        if (items == null || items.size() == 0) {
            return;
        }

        try {
            FileOutputStream outputStream = context.openFileOutput(cache, Context.MODE_PRIVATE);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream));
            String buffer = "";
            for (final String item: items) {
                buffer += item+"\n";
            }
            Log.i("BeaconWhitelist", "Writing Cache "+cache+": "+buffer);
            writer.write(buffer);
            writer.flush();
            outputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

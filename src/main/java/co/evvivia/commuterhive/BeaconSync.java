/*
 * Uploads stored beacon events to the interaction endpoint and downloads the beacon and network
 * lists from the same host. syncToServer takes unsynced events from EventStore and splits them
 * into an enter batch and an exit batch. Both batches go into one JSON body under "interactions",
 * which is sent with PUT, and only an HTTP 200 marks them synced; synced events are pruned
 * afterwards either way. fetchBeacons and fetchSSIDS share loadJSONList, which returns null on any
 * I/O or parse failure so callers can retry. Each request sends the API key from
 * CommuterHiveConfig in the apikey header.
 */
package co.evvivia.commuterhive;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconSync {
    /**
     * Supplies the API key for request headers and the DeviceMetadata passed to each event's JSON.
     */
    private CommuterHiveConfig config;

    public BeaconSync(final CommuterHiveConfig config) {
        this.config = config;
    }

    /**
     * The server: the system property nre.standin.url, else the environment variable
     * NRE_STANDIN_URL, points it at a stand-in.
     */
    private static String host() {
        // The system property wins; the environment value is only the default handed to
        // getProperty, so it is used just when the property is unset.
        final String url = System.getProperty("nre.standin.url", System.getenv("NRE_STANDIN_URL"));
        return url != null ? url : "https://secure.transit-api.example";
    }

    public void syncToServer() {
        // The host is resolved on every sync, so a property set at runtime takes effect on the
        // next call.
        final String interactionUrl = host() + "/resource/api/interaction";
        final ArrayList<Event> events = EventStore.getUnsyncedEvents();

        // The two selections never overlap: an event not yet enter-synced cannot be an exit. An
        // event that opens and closes between syncs therefore needs two successful syncs, enter
        // first and exit on the next run.
        final ArrayList<Event> enterEvents = getEnterEvents(events);
        final ArrayList<Event> exitEvents = getExitEvents(events);


        Log.i("BeaconSync", "syncToServer: " + enterEvents.size() + " enter events");
        Log.i("BeaconSync", "syncToServer: " + exitEvents.size() + " exit events");

        // With both batches empty no request is made, but the pruning at the end still runs.
        if (enterEvents.size() > 0 || exitEvents.size() > 0) {
            final JSONObject json = getJSONEvents(enterEvents, exitEvents);

            try {
                // Pretty-printed with an indent of 4 for the debug log only; a JSONException here
                // is logged and the send still goes ahead.
                Log.d("BeaconSync", json.toString(4));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // A connection failure comes back as 500, so it takes the same path as a server error
            // and the events stay unsynced.
            final int result = sendInteractions(interactionUrl, json);

            // Only exactly 200 counts; a 201 or 204 leaves both batches unsynced, so they are sent
            // again next time.
            if (result == 200) {
                Log.i("BeaconSync", "Events sync'd");
                EventStore.setEnterSynced(enterEvents);
                EventStore.setExitSynced(exitEvents);
            }
        }
        // One day expressed in milliseconds, 86,400,000, is passed whether or not the upload
        // succeeded.
        EventStore.clearSynced(TimeUnit.MILLISECONDS.convert(1l, TimeUnit.DAYS));
    }

    /**
     * Picks events whose enter has been uploaded, whose exit has not, and which are no longer
     * open.
     */
    public ArrayList<Event> getExitEvents(final ArrayList<Event> events) {
        final ArrayList<Event> results = new ArrayList<>();
        for (Event event : events) {
            if (event.isEnterSync() && !event.isExitSync() && !event.isOpen()) {
                Log.i("BeaconSync", "Exit: " + event);
                results.add(event);
            }
        }
        return results;
    }

    /**
     * Picks every event whose enter has not been uploaded, open or closed.
     */
    public ArrayList<Event> getEnterEvents(final ArrayList<Event> events) {
        final ArrayList<Event> results = new ArrayList<>();
        for (Event event: events) {
            if (!event.isEnterSync()) {
                Log.i("BeaconSync", "Enter: " + event);
                results.add(event);
            }
        }
        return results;
    }

    /**
     * Enter events come first, then exit events, all in one array, and each is serialized with the
     * same metadata object. If the put fails, the returned object has no "interactions" key.
     */
    public JSONObject getJSONEvents(final ArrayList<Event> enterEvents, final ArrayList<Event> exitEvents) {
        final JSONObject json = new JSONObject();
        final JSONArray interactions = new JSONArray();
        final DeviceMetadata metadata = config.getDeviceMetadata();

        for (final Event event: enterEvents) {
            interactions.put(event.getJSON(metadata));
        }

        for (final Event event: exitEvents) {
            interactions.put(event.getJSON(metadata));
        }

        try {
            json.put("interactions", interactions);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    private int sendInteractions(final String requestUrl, final JSONObject json) {
        // Stays 500 when no response code could be read.
        int result = 500;
        HttpURLConnection urlConnection = null;
        try {
            urlConnection =
                    getURLConnection(requestUrl, "PUT", json);
            // Reading the status completes the exchange; the response body is never read.
            result = urlConnection.getResponseCode();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                // Runs on success and on failure, so the connection is released either way.
                urlConnection.disconnect();
            }
        }
        return result;
    }

    public ArrayList<String> fetchSSIDS() {
        final String requestUrl = host() + "/resource/api/interaction/network";
        return loadJSONList(requestUrl);
    }

    public ArrayList<String> fetchBeacons() {
        final String requestUrl = host() + "/resource/api/interaction/beacon";
        return loadJSONList(requestUrl);
    }

    /**
     * Performs a GET, since no method is set, and joins the whole body into one string. That
     * string is parsed as a JSON array and each element is stored as its toString form, so ["A",7]
     * becomes "A" and "7". An empty array gives an empty list, not null.
     */
    private ArrayList<String> loadJSONList(final String requestUrl) {
        ArrayList<String> uuids = new ArrayList<String>();
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        try {
            URL url = new URL(requestUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("apikey", config.getApiKey());
            urlConnection.setRequestProperty("Content-Type", "application/json");

            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            String buffer = "";
            // readLine drops line breaks, which is harmless for JSON because they are only
            // whitespace between tokens.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                buffer += line;
            }

            JSONArray json = new JSONArray(buffer);
            for (int i=0; i<json.length(); i++) {
                uuids.add(json.get(i).toString());
            }

        } catch (final IOException e) {
            e.printStackTrace();
            // Null rather than an empty list tells refreshCache that the fetch failed and should
            // be retried.
            uuids = null;

        } catch (JSONException e) {
            e.printStackTrace();
            uuids = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return uuids;
    }


    /**
     * Builds a request with the apikey and JSON content type headers, enables output and writes
     * the body before returning. Writing happens here, so the caller only has to read the response
     * code.
     */
    private HttpURLConnection getURLConnection(final String requestUrl, final String method, final JSONObject json) throws IOException {
        URL url = new URL(requestUrl);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestProperty("apikey", config.getApiKey());
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestMethod(method);

        // Send data
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        // A chunk length of 0 asks HttpURLConnection for its default chunk size, so no
        // Content-Length has to be known up front.
        urlConnection.setChunkedStreamingMode(0);

        Log.i("BeaconSync", "sendRequest [" + method + "] " + requestUrl);
        if (json != null) {
            Log.i("BeaconSync", json.toString());
            // Send the request
            try {
                OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
                out.write(json.toString());
                out.flush();
                out.close();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return urlConnection;
    }
}

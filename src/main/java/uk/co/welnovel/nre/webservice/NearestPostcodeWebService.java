/*
 * Looks up the postcode nearest to a latitude and longitude through a JSON service on a background
 * thread. The public getNearestPostcode stores the request and listener through setCall, and
 * execute then starts the thread. run calls the private getNearestPostcode, which fills the URL
 * template, fetches the response and parses its Postcode field. The result or any exception is
 * posted to the listener unless the thread was interrupted, and any parse failure reaches the
 * listener as an IOException.
 */
package uk.co.welnovel.nre.webservice;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.jni.JsonServiceType;
import uk.co.welnovel.nre.util.Logger;

public class NearestPostcodeWebService extends NREWebService {

    public NearestPostcodeWebService(JniInterface jniInterface) {
        super(jniInterface);
    }

    /**
     * Web service call
     *
     * @param request NearestPostcodeRequest object
     * @return NearestPostcodeResult object
     * @throws IOException
     * @throws IllegalArgumentException
     */
    private NearestPostcodeResult getNearestPostcode(NearestPostcodeRequest request) throws IOException, IllegalArgumentException {
        // validate arguments
        if (request.getLatitude() == null || request.getLongitude() == null)
            throw new IllegalArgumentException("Latitude/longitude cannot be null");

        // The service URL is a format template: latitude fills the first placeholder and longitude
        // the second, each as its toString text.
        String jsonString = String.format(jniInterface.getJsonServiceUrl(JsonServiceType.NearestPostcode), request.getLatitude().toString(), request.getLongitude().toString());

        Logger.v(NearestPostcodeWebService.class.getSimpleName(), "NearestPostcode request:\n" + jsonString);

        // The filled URL goes to the explicit-URL overload with no Basic auth, so the raw template
        // itself is never requested.
        final String result = callWebServiceJSON(JsonServiceType.NearestPostcode, jsonString, false);

        if (result == null) {
            return null;
        } else {
            // Any parse failure, such as a missing Postcode key or a value that is not a string,
            // is logged with the raw response and rethrown as an IOException with the fixed
            // message Cannot parse response.
            try {
                // extract values from json response String
                NearestPostcodeResult nearestPostcodeResult = parseNearestPostcode(result);
                return nearestPostcodeResult;
            } catch (Exception e) {
                Logger.d(NearestPostcodeWebService.class.getSimpleName(), "Cannot parse response:\n" + result + e.getMessage());
                throw new IOException("Cannot parse response");
            }
        }
    }

    /**
     * Parses API JSON string response data
     *
     * @param jsonString
     * @return NearestPostcodeResult object
     * @throws IOException
     */
    private NearestPostcodeResult parseNearestPostcode(String jsonString) throws IOException, JSONException {
        // For {"Postcode":"X1 1XX"} the result holds X1 1XX. get throws JSONException when the key
        // is absent, and the cast throws ClassCastException for a value that is not a string; the
        // caller catches both.
        JSONObject json = new JSONObject(jsonString);
        String nearestPostcode = (String) json.get("Postcode");
        NearestPostcodeResult nearestPostcodeResult = new NearestPostcodeResult();
        nearestPostcodeResult.postcode = nearestPostcode;
        return nearestPostcodeResult;
    }

    /**
     * Executes web service in a new thread and returns immediately
     *
     * @param request        NearestPostcodeRequest object
     * @param resultListener WebServiceResultListener object
     */
    public NREWebService getNearestPostcode(NearestPostcodeRequest request, WebServiceResultListener resultListener) {
        // Only sets up the call; the thread starts when execute is called on the returned object.
        setCall(request, resultListener);
        return this;
    }

    /**
     * Thread body
     */
    public void run() {

        try {
            // A null request throws NullPointerException here, and the catch below delivers it to
            // the listener like any other failure.
            Class<?> requestClass = request.getClass();

            // Matches the exact class, so a subclass of NearestPostcodeRequest would take the
            // IllegalArgumentException branch.
            if (requestClass.equals(NearestPostcodeRequest.class)) {
                // execute web service
                NearestPostcodeResult result = getNearestPostcode((NearestPostcodeRequest) request);
                // set result (sets data in listener before running it)
                if (!Thread.interrupted()) {
                    // Thread.interrupted() also clears the flag. After a cancel nothing is posted
                    // here or in the catch, so the listener is never called.
                    resultListenerRunnable.setResult(result);
                    handler.post(resultListenerRunnable);
                }
            } else {
                throw new IllegalArgumentException("request class not found: " + requestClass.getSimpleName());
            }
        } catch (Exception e) {
            if (!Thread.interrupted()) {
                resultListenerRunnable.setException(e);
                handler.post(resultListenerRunnable);
            }
        }
    }

}

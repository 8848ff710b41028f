package uk.co.welnovel.nre.webservice;

import java.io.IOException;

import org.json.JSONException;

import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.jni.JsonServiceType;
import uk.co.welnovel.nre.util.Logger;

/**
 * Fetches station information for one CRS code and hands the raw response text to the listener.
 */
public class StationInfoWebService extends NREWebService
{

    public StationInfoWebService(JniInterface ji)
    {
        super(ji);
    }

    /**
     * Gets the station info.
     *
     * @param stationInfoRequest
     *            the station info request
     * @return the station info
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws IllegalArgumentException
     *             the illegal argument exception
     */
    private StationInfoResult getStationInfo(StationInfoRequest stationInfoRequest) throws IOException, IllegalArgumentException
    {
        // Validate inputs
        if (stationInfoRequest.getCRS() == null)
        {
            // A null CRS is rejected before any network call, but an empty string passes.
            throw new IllegalArgumentException("CRS cannot be null");
        }

        // The service URL is a format template and the CRS fills its placeholder. For example, a
        // template ending "/%s" with CRS "ABC" gives ".../ABC".
        String requestURL = String.format(jniInterface.getJsonServiceUrl(JsonServiceType.StationInfo), stationInfoRequest.getCRS());

        Logger.d(StationInfoWebService.class.getSimpleName(), "StationInfo request:\n" + requestURL);

        String resultString = callWebServiceJSON(JsonServiceType.StationInfo, requestURL, false);
        // A null response becomes a null result. run() then delivers it as a result, not as an
        // exception.
        if (resultString == null)
        {
            return null;
        }
        try
        {
            return parseStationInfo(resultString);
        }
        catch (Exception e)
        {
            // Any parse failure becomes an IOException with a fixed message. The cause's message
            // is only logged, not chained.
            Logger.d(StationInfoWebService.class.getSimpleName(), "Cannot parse response:\n" + resultString + e.getMessage());
            throw new IOException("Cannot parse response");
        }
    }

    /**
     * Parses the station info.
     *
     * @param stationInfoResultString
     *            the station info result string
     * @return the station info result
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws JSONException
     *             the jSON exception
     */
    private StationInfoResult parseStationInfo(String stationInfoResultString) throws IOException, JSONException
    {
        // No JSON parsing happens here; the whole response text becomes result.
        StationInfoResult stationInfoResult = new StationInfoResult();

        stationInfoResult.result = stationInfoResultString;

        return stationInfoResult;
    }

    /**
     * Execute station info request through the API.
     *
     * @param stationInfoRequest
     *            Details of the station info request
     * @param resultListener
     *            A method which should be invoked when the result is ready
     * @return This WebService for method chaining
     */
    public NREWebService getStationInfo(StationInfoRequest stationInfoRequest, WebServiceResultListener resultListener)
    {
        // Only records the request and listener; run() does the fetch.
        super.setCall(stationInfoRequest, resultListener);
        return this;
    }

    @Override
    public void run()
    {
        try
        {
            Class c = request.getClass();
            StationInfoResult r;

            // The check uses exact class equality, so a subclass of StationInfoRequest is
            // rejected.
            if (c.equals(StationInfoRequest.class))
            {
                r = getStationInfo((StationInfoRequest) request);
            }
            else
            {
                throw new IllegalArgumentException("request class not found: " + c.getSimpleName());
            }

            // Thread.interrupted() also clears the flag. An interrupted run posts nothing, so the
            // listener is never called.
            if (Thread.interrupted())
                return;
            resultListenerRunnable.setResult(r);
            handler.post(resultListenerRunnable);
        }
        catch (Exception e)
        {
            // The same interruption rule applies on failure: no exception is posted.
            if (Thread.interrupted())
                return;
            // Return exception
            resultListenerRunnable.setException(e);
            handler.post(resultListenerRunnable);
        }
    }
}

package uk.co.welnovel.nre.webservice;

import java.io.IOException;

import uk.co.welnovel.nre.data.SAXXMLParserTFL;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.jni.JsonServiceType;
import uk.co.welnovel.nre.util.Logger;

/**
 * Fetches TfL line status and parses it into a list with SAXXMLParserTFL.
 */
public class TFLWebService extends NREWebService
{
    public TFLWebService(JniInterface ji)
    {
        super(ji);
    }


    /**
     * @param tflRequest the TFL request
     * @return the TFL result
     * @throws IOException              Signals that an I/O exception has occurred.
     * @throws IllegalArgumentException the illegal argument exception
     */
    private TFLResult getTFL(TFLRequest tflRequest) throws IOException, IllegalArgumentException
    {
        String requestURL = jniInterface.getJsonServiceUrl(JsonServiceType.TFL);

        Logger.d(TFLWebService.class.getSimpleName(), "TFL request:\n" + requestURL);

        String resultString = callWebServiceJSON(JsonServiceType.TFL, false);
        // A null response becomes a null result, which run() delivers as a result.
        if (resultString == null)
        {
            return null;
        }
        try
        {
            return parseTFL(resultString);
        }
        catch (Exception e)
        {
            // Any parse failure becomes an IOException with a fixed message. The cause's message
            // is only logged.
            Logger.d(TFLWebService.class.getSimpleName(), "Cannot parse response:\n" + resultString + e.getMessage());
            throw new IOException("Cannot parse response");
        }
    }

    /**
     * Parses the TFL line status response.
     *
     * @param trainStatusResultString the raw response
     * @return the TFL result
     * @throws IOException
     * @throws Exception
     */
    private TFLResult parseTFL(String trainStatusResultString) throws IOException, Exception
    {
        TFLResult tflResult = new TFLResult();

        Logger.e("TFLWebService", "ParseTFL...start");
        // Parsing runs before the raw text is stored; if it throws, no result is returned.
        tflResult.setStatuses(SAXXMLParserTFL.parse(trainStatusResultString));
        Logger.e("TFLWebService", "ParseTFL...end");

        // The raw text is kept next to the parsed statuses.
        tflResult.result = trainStatusResultString;

        return tflResult;
    }




    /**
     * Execute TFL request through the API.
     *
     * @param tflRequest     Details of the TFL
     * @param resultListener A method which should be invoked when the result is ready
     * @return This WebService for method chaining
     */
    public NREWebService getTFL(TFLRequest tflRequest, WebServiceResultListener resultListener)
    {
        // Only records the request and listener; run() does the fetch.
        super.setCall(tflRequest, resultListener);
        return this;
    }

    @Override
    public void run()
    {
        try
        {
            Class c = request.getClass();
            TFLResult r;

            // The check uses exact class equality, so subclasses of TFLRequest are rejected.
            if (c.equals(TFLRequest.class))
            {
                r = getTFL((TFLRequest) request);
            }
            else
            {
                throw new IllegalArgumentException("request class not found: " + c.getSimpleName());
            }

            // Thread.interrupted() clears the flag. An interrupted run posts nothing to the
            // listener, whether it succeeded or failed.
            if (Thread.interrupted())
                return;
            resultListenerRunnable.setResult(r);
            handler.post(resultListenerRunnable);
        }
        catch (Exception e)
        {
            if (Thread.interrupted())
                return;
            // Return exception
            resultListenerRunnable.setException(e);
            handler.post(resultListenerRunnable);
        }
    }
}

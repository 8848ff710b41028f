/*
 * Fetches the Twitter feed on a worker thread and delivers it to a listener. The caller passes a
 * request and listener to getTwitterFeed, which stores them via setCall and returns this service
 * so it can be run. The worker's run method then checks the request class, fetches the raw
 * response and wraps it in a TwitterFeedResult. It posts either the result or the exception
 * through the handler unless the thread was interrupted.
 */
package uk.co.welnovel.nre.webservice;

import java.io.IOException;

import org.json.JSONException;

import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.jni.JsonServiceType;
import uk.co.welnovel.nre.util.Logger;

public class TwitterWebService extends NREWebService
{
	public TwitterWebService(JniInterface jniInterface)
	{
		super(jniInterface);
	}

	/******************************
	 * Worker data functions
	 *******************************/

	private TwitterFeedResult getTwitterFeed(TwitterFeedRequest request) throws
			IOException,
			IllegalArgumentException
	{
		String response = callWebServiceJSON(
                JsonServiceType.Twitter,
                false);

		// A null response gives a null result, which run still posts to the listener.
		if ( response == null )
		{
			return null;
		}

		TwitterFeedResult feedResult = null;

		try
		{
            feedResult = parseTwitterFeed(response);
		}
		catch ( Exception e )
		{
			Logger.d(TwitterWebService.class.getSimpleName(), "Cannot parse response:\n" + response + e.getMessage());
			// Any parse failure becomes an IOException, which run reports through setException.
			throw new IOException("Cannot parse response");
		}

        return feedResult;
	}

	/******************************
	 * Response parsing functions
	 *******************************/

    private TwitterFeedResult parseTwitterFeed( String result )
            throws IOException, JSONException
    {
        TwitterFeedResult twitterFeed = new TwitterFeedResult();
        twitterFeed.result = result;
        return twitterFeed;
    }

	/******************************
	 * NRE library interface function
	 *******************************/

	public NREWebService getTwitterFeed(TwitterFeedRequest request, WebServiceResultListener listener)
	{
        super.setCall(request, listener);
        return this;
	}

	/******************************
	 * Worker thread
	 *******************************/

	@Override
	public void run()
	{
		try
		{
			Class<?> requestClass = request.getClass();

			/*
			 * Call the web service
			 */
			if ( requestClass.equals(TwitterFeedRequest.class) )
			{
                TwitterFeedResult result = getTwitterFeed((TwitterFeedRequest)request);
				// Thread.interrupted() also clears the flag; if it was set, nothing is posted and
				// the listener gets no callback.
				if ( !Thread.interrupted() )
				{
					resultListenerRunnable.setResult(result);
					handler.post(resultListenerRunnable);
				}
			}
			else
			{
				// Any other request type is reported to the listener as an exception by the catch
				// below.
				throw new IllegalArgumentException("request class not found: " + requestClass.getSimpleName());
			}
		}
		catch (Exception e)
		{
			if ( !Thread.interrupted() )
			{
				resultListenerRunnable.setException(e);
				handler.post(resultListenerRunnable);
			}
		}
	}
}

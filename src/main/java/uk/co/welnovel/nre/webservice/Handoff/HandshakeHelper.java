package uk.co.welnovel.nre.webservice.Handoff;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import uk.co.welnovel.nre.webservice.PurchaseTicketRequest;
import uk.co.welnovel.nre.webservice.PurchaseTicketResult;

/**
 * Helper class to parse the handshake server response
 */
public final class HandshakeHelper
{
	/**
	 * Static methods only. This class is never instantiated.
	 */
	private HandshakeHelper()
	{
	}

	/******************************
	 * XML parsing functions
	 *******************************/

	/*
	 * XML format:
	 *
	<HandshakeResponse>
		<RequestId>...</RequestId>
		<StatusCode>iFrame</StatusCode>
		<PurchaseUrl></PurchaseUrl>
		<RedirectUrl>...</RedirectUrl>
		<Json>...</Json>
	</HandshakeResponse>
	 */
	public static PurchaseTicketResult parsePurchaseTicket(String xml)
			throws XmlPullParserException,
			IOException,
			BadResponseException
	{
		PurchaseTicketResult result = new PurchaseTicketResult();

		// Only the exact empty string is rejected here. Whitespace passes through to the parser,
		// and null throws NullPointerException.
		if (xml.equals(""))
		{
			throw new BadResponseException("Empty response from handshake service");
		}

		StringReader xmlReader = new StringReader(xml);
		XmlPullParser xmlParser = Xml.newPullParser();
		xmlParser.setInput( xmlReader );

		/*
		 * Traverse the XML node tree looking for the elements we want
		 */
		for (int e = xmlParser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xmlParser.next())
		{
			if (e == XmlPullParser.START_TAG )
			{
				String nodeName = xmlParser.getName();

				// Names match case-insensitively at any depth. A repeated tag overwrites the
				// earlier value, so the last one wins. PurchaseUrl and Json are ignored.
				if ( nodeName.equalsIgnoreCase("requestid") )
				{
					// nextText leaves the parser on the end tag, so the loop's next() carries on
					// after it.
					result.requestId = xmlParser.nextText();
				}
				else if ( nodeName.equalsIgnoreCase("statuscode") )
				{
					result.statusCode = xmlParser.nextText();
				}
				else if ( nodeName.equalsIgnoreCase("redirecturl") )
				{
					result.redirectUrl = xmlParser.nextText();
				}
			}
		}

		// Fields whose tags were absent keep the PurchaseTicketResult defaults.
		return result;
	}

	/******************************
	 * NRE library interface functions
	 *******************************/

	public static PurchaseTicketRequest getPurchaseTicketRequest(
			String handshakeUrl,
			String xml)
	{
		PurchaseTicketRequest request = new PurchaseTicketRequest();

		/*
		 * Pass the parameters
		 */
		request.handshakeUrl = handshakeUrl;
		
		/*
		 * Swap double quotes for single quotes in the request XML
		 */
		if ( xml != null )
		{
	        // For example, <a b="1"/> becomes <a b='1'/>. A null xml leaves requestXml at its
	        // default.
	        request.requestXml = xml.replace("\"", "'");
		}
		
		return request;
	}
}

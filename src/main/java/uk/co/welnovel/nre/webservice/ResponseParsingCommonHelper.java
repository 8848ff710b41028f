package uk.co.welnovel.nre.webservice;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The Class ResponseParsingCommonHelper.
 */
public final class ResponseParsingCommonHelper
{
    /**
     * Private, so this holder of static helpers cannot be instantiated.
     */
    private ResponseParsingCommonHelper()
    {
        // The empty constructor
    }

    /**
     * Gets the soap object from string xml.
     *
     * @param str
     *            the str
     * @return the soap object from string xml
     * @throws XmlPullParserException
     *             the xml pull parser exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public static SoapObject getSoapObjectFromStringXML(String str) throws XmlPullParserException, IOException
    {
        // Parses SOAP envelope text held in a string and returns its body.
        StringReader in = new StringReader(str);
        XmlPullParser pullparser = Xml.newPullParser();
        pullparser.setInput(in);

        // Parsed as SOAP 1.1, so the incoming text must use that envelope version.
        SoapEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        env.parse(pullparser);
        // If the parsed body is not a SoapObject, this cast throws ClassCastException.
        return (SoapObject) env.bodyIn;
    }
}

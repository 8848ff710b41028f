/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (org.ksoap2.serialization), which no registry here
 * serves. Written from the app's callers: it reads the reply body into a tree of SoapObject and
 * SoapPrimitive; the app never writes requests with it.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the body of a reply: an element holding text becomes a SoapPrimitive, an element holding
 * elements or nothing becomes a SoapObject, a Fault becomes a SoapFault.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	/** The type name ksoap2 gives an element read without a declared type. */
	private static final String ANY_TYPE = "anyType";

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/**
	 * Reads every element in Body; the first one is {@link #bodyIn}.
	 */
	@Override
	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		bodyIn = null;
		parser.nextTag();
		while (parser.getEventType() == XmlPullParser.START_TAG) {
			String name = localName(parser);
			Object element = read(parser, name);
			if ("Fault".equals(name) && element instanceof SoapObject) {
				SoapObject faultObject = (SoapObject) element;
				SoapFault fault = new SoapFault();
				fault.faultcode = faultObject.getPropertySafelyAsString("faultcode");
				fault.faultstring = faultObject.getPropertySafelyAsString("faultstring");
				element = fault;
			}
			if (bodyIn == null) {
				bodyIn = element;
			}
			parser.nextTag();
		}
	}

	/**
	 * Reads the element whose start tag the parser is on, up to its end tag. Whitespace between
	 * child elements is ignored; whitespace alone is text.
	 */
	private Object read(XmlPullParser parser, String typeName) throws IOException, XmlPullParserException {
		Object result = null;
		String text = null;
		parser.next();
		if (parser.getEventType() == XmlPullParser.TEXT) {
			text = parser.getText();
			result = new SoapPrimitive(text);
			parser.next();
		} else if (parser.getEventType() == XmlPullParser.END_TAG) {
			result = new SoapObject(typeName);
		}
		if (parser.getEventType() == XmlPullParser.START_TAG) {
			if (text != null && text.trim().length() != 0) {
				throw new XmlPullParserException("Malformed input: Mixed content", parser, null);
			}
			SoapObject object = new SoapObject(typeName);
			while (parser.getEventType() != XmlPullParser.END_TAG) {
				object.addProperty(localName(parser), read(parser, ANY_TYPE));
				parser.nextTag();
			}
			result = object;
		}
		if (parser.getEventType() != XmlPullParser.END_TAG) {
			throw new XmlPullParserException("expected an end tag", parser, null);
		}
		return result;
	}
}

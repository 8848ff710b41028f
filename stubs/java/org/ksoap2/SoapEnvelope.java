/*
 * Stand-in for ksoap2's SoapEnvelope (org.ksoap2), which no registry here serves. Written from the
 * app's callers: it only reads SOAP 1.1 replies (Envelope, optional Header, Body) from a pull
 * parser; the body itself is read by SoapSerializationEnvelope.
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A SOAP envelope as read from a reply. Elements are matched by local name, so the parser may run
 * with or without namespace processing.
 */
public abstract class SoapEnvelope {

	/** SOAP 1.1. */
	public static final int VER11 = 110;

	/** The first element inside Body, as read by {@link #parseBody}. */
	public Object bodyIn;

	/** Only SOAP 1.1 is read, so the version is not kept. */
	public SoapEnvelope(int version) {
	}

	/**
	 * Reads Envelope, skips Header, reads Body through {@link #parseBody} and stops at the
	 * Envelope's end tag.
	 */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		require(parser, XmlPullParser.START_TAG, "Envelope");
		parser.nextTag();
		if (parser.getEventType() == XmlPullParser.START_TAG && "Header".equals(localName(parser))) {
			skipElement(parser);
			parser.nextTag();
		}
		require(parser, XmlPullParser.START_TAG, "Body");
		parseBody(parser);
		require(parser, XmlPullParser.END_TAG, "Body");
		parser.nextTag();
		require(parser, XmlPullParser.END_TAG, "Envelope");
	}

	/** Reads the content of Body, starting on its start tag and ending on its end tag. */
	protected abstract void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;

	/** The element name without any prefix. */
	protected static String localName(XmlPullParser parser) {
		String name = parser.getName();
		return name == null ? null : name.substring(name.indexOf(':') + 1);
	}

	protected static void require(XmlPullParser parser, int type, String name) throws XmlPullParserException {
		if (parser.getEventType() != type || !name.equals(localName(parser))) {
			throw new XmlPullParserException("expected " + XmlPullParser.TYPES[type] + " " + name, parser, null);
		}
	}

	private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int type = parser.next();
			if (type == XmlPullParser.START_TAG) {
				depth++;
			} else if (type == XmlPullParser.END_TAG) {
				depth--;
			} else if (type == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document", parser, null);
			}
		}
	}
}

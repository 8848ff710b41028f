/*
 * Builds a list of TfL line statuses while a SAX parser walks the document. startElement opens a
 * record on each LineStatus and fills it from the attributes of its Line and Status children.
 * endElement adds the record to the list. getTFLLineStatus gives the list once parsing is done.
 */
package uk.co.welnovel.nre.data;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the TfL line status document, one TFLLineStatus per LineStatus element:
 * <pre>
 * &lt;LineStatusList&gt;
 *   &lt;LineStatus ID="0"&gt;
 *     &lt;Line ID="1" Name="Bakerloo"/&gt;
 *     &lt;Status ID="GS" CssClass="GoodService" Description="Good Service" IsActive="true"/&gt;
 *   &lt;/LineStatus&gt;
 * &lt;/LineStatusList&gt;
 * </pre>
 */
public class SAXXMLHandlerTFL extends DefaultHandler
{
	/**
	 * Grows in document order and is handed out as is, not copied.
	 */
	private final ArrayList<TFLLineStatus> tflLineStatuses = new ArrayList<TFLLineStatus>();
	/**
	 * The LineStatus element now open, or null between them.
	 */
	private TFLLineStatus current;

	public ArrayList<TFLLineStatus> getTFLLineStatus()
	{
		return tflLineStatuses;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		// Parsers that are not namespace-aware may pass an empty localName, so the qualified name
		// is used instead.
		String name = (localName == null || localName.length() == 0) ? qName : localName;

		if (name.equals("LineStatus")) {
			current = new TFLLineStatus();
		} else if (current != null && name.equals("Line")) {
			// A missing or non-numeric ID makes parseInt throw NumberFormatException, which ends
			// the parse.
			current.setLineId(Integer.parseInt(attributes.getValue("ID")));
			current.setLineName(attributes.getValue("Name"));
		} else if (current != null && name.equals("Status")) {
			current.setStatusId(attributes.getValue("ID"));
			current.setStatusCssClass(attributes.getValue("CssClass"));
			current.setStatusDescription(attributes.getValue("Description"));
			// Any value but "true" in any case, including a missing attribute, gives false.
			current.setStatusIsActive(Boolean.parseBoolean(attributes.getValue("IsActive")));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		String name = (localName == null || localName.length() == 0) ? qName : localName;

		if (name.equals("LineStatus") && current != null) {
			tflLineStatuses.add(current);
			// Reset so that stray Line or Status elements after this point are not written into a
			// record already in the list.
			current = null;
		}
	}
}

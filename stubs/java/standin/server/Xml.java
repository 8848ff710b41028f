package standin.server;

import java.io.ByteArrayInputStream;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in server part: reads SOAP requests by local name and writes SOAP 1.1 replies.
 */
final class Xml {

	static final ZoneId LONDON = ZoneId.of("Europe/London");
	static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
	static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");

	private final StringBuilder out = new StringBuilder();

	private Xml() {
	}

	/** Parses a request body and returns the first element of the SOAP Body. */
	static Element body(byte[] request) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setExpandEntityReferences(false);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
		Element body = child(document.getDocumentElement(), "Body");
		List<Element> children = children(body, null);
		return children.isEmpty() ? null : children.get(0);
	}

	/** Child elements by local name (all when name is null). */
	static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		if (parent == null) {
			return list;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
				list.add((Element) n);
			}
		}
		return list;
	}

	static Element child(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Trimmed text of a child element, or null when it is absent. */
	static String text(Element parent, String name) {
		Element e = child(parent, name);
		return e == null ? null : e.getTextContent().trim();
	}

	/** Text of the first element of that local name at any depth below parent, or null. */
	static String deep(Element parent, String name) {
		if (parent == null) {
			return null;
		}
		org.w3c.dom.NodeList list = parent.getElementsByTagNameNS("*", name);
		return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
	}

	static String full(LocalDateTime time) {
		return time.format(FULL);
	}

	static String minutes(LocalDateTime time) {
		return time.format(MINUTES);
	}

	/** Parses yyyy-MM-ddTHH:mm[:ss[.SSS]] as London time. */
	static LocalDateTime time(String value) {
		return LocalDateTime.parse(value.length() > 19 ? value.substring(0, 19) : value);
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A writer for a reply whose body holds one element, e.g. soap("GetBoardResponse"). */
	static Xml soap(String bodyElement) {
		Xml x = new Xml();
		x.out.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		x.open(bodyElement + " xmlns:ns2=\"http://www.thalesgroup.com/ojp/jpdlr\"");
		return x;
	}

	/** A writer for a part of a reply, joined later with append. */
	static Xml fragment() {
		return new Xml();
	}

	Xml append(Xml part) {
		out.append(part.out);
		return this;
	}

	Xml open(String name) {
		out.append('<').append(name).append('>');
		return this;
	}

	Xml close(String name) {
		out.append("</").append(name).append('>');
		return this;
	}

	/** A text element, or an empty element for a null value. */
	Xml el(String name, Object value) {
		if (value == null) {
			out.append('<').append(name).append("/>");
		} else {
			out.append('<').append(name).append('>').append(escape(value.toString())).append("</").append(name).append('>');
		}
		return this;
	}

	/** A presence flag: written only when set. */
	Xml flag(String name, boolean set) {
		if (set) {
			el(name, "true");
		}
		return this;
	}

	String end(String bodyElement) {
		close(bodyElement);
		return out.append("</soap:Body></soap:Envelope>").toString();
	}
}

package standin.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.w3c.dom.Element;

import standin.server.StandInServer.Reply;

/**
 * Stand-in server part: cycle policies, alerts, ticket hand-off (vendors, hand-off XML, log, the
 * vendors' handshake and pages) and the JSON/XML/HTML feeds (nearest postcode, station information,
 * plus-bike information, TFL line status, operators' tweets, STC and TFL cycling pages).
 */
final class Others {

	private static final String[] FACILITIES = {"AccessibilityAndMobilityAccess", "AtmMachine", "BicycleHire", "BicycleParking",
			"GeneralServicesInformation", "Internet", "PayPhone", "PostBox", "Refreshments", "SeatingFacilities", "Shops", "Staffing",
			"TicketBuyingAndCollection", "Toilets", "TouristInformationOffice", "Trolleys", "TransportLinks"};

	private final Data data;
	private final AtomicLong nextAlertId = new AtomicLong(1000);
	/** Alerts by id: device id, then the journey alert's fields (none for a disruption alert). */
	private final Map<Long, String[]> alerts = new ConcurrentHashMap<>();
	/** Hand-off requests by response id: the hand-off XML once made, else "". */
	private final Map<String, String> handoffs = new ConcurrentHashMap<>();
	/** Handshakes by request id: vendor and hand-off XML. */
	private final Map<String, String[]> handshakes = new ConcurrentHashMap<>();

	Others(Data data) {
		this.data = data;
	}

	// ---------------------------------------------------------------- cycling

	Reply cycling(Element request) {
		if ("TOCCyclePolicyRequest".equals(request.getLocalName())) {
			String[] o = data.operators.get(Xml.text(request, "operatorCode"));
			Xml x = Xml.soap("TOCCyclePolicyResponse").open("tocCyclePolicy");
			if (o == null) {
				x.el("status", "Failed").el("errorMessage", "No cycle policy for operator " + Xml.text(request, "operatorCode"));
			} else {
				x.el("status", "Ok").el("policyDescription", o[7]);
			}
			return Reply.xml(x.close("tocCyclePolicy").end("TOCCyclePolicyResponse"));
		}
		if (!"JourneyCyclePolicyRequest".equals(request.getLocalName())) {
			return null;
		}
		Xml x = Xml.soap("JourneyCyclePolicyResponse");
		for (Element leg : Xml.children(request, "leg")) {
			String code = Xml.text(leg, "operatorCode");
			String[] o = data.operators.get(code);
			x.open("legCyclePolicyResult").el("operatorCode", code)
					.open("board").el("code", Xml.deep(Xml.child(leg, "board"), "code")).close("board")
					.open("alight").el("code", Xml.deep(Xml.child(leg, "alight"), "code")).close("alight");
			if (o == null) {
				x.el("status", "Failed");
			} else {
				x.el("status", "Ok").open("legCyclePolicy").el("cycleAllowed", o[3]).el("typesOfCycle", o[4])
						.el("reservationRequired", o[5]).el("numberOfCycleSpaces", o[6]).el("policyDescription", o[7]).close("legCyclePolicy");
			}
			x.close("legCyclePolicyResult");
		}
		return Reply.xml(x.end("JourneyCyclePolicyResponse"));
	}

	// ---------------------------------------------------------------- alerts

	Reply alerting(Element request) {
		String op = request.getLocalName();
		if (!op.endsWith("Request")) {
			return null;
		}
		String name = op.substring(0, op.length() - "Request".length()) + "Response";
		Xml x = Xml.soap(name);
		if (!StandInServer.TPA_USERNAME.equals(Xml.text(request, "serviceName")) || !StandInServer.TPA_PASSWORD.equals(Xml.text(request, "servicePassword"))) {
			x.el("response", "AccountNotFoundOrPasswordWrong").el("responseDetails", "Unknown service account");
			return Reply.xml(x.end(name));
		}
		switch (op) {
		case "CreateVerifiedAlertRequest": {
			Element details = Xml.child(Xml.child(request, "journey"), "journeyDetails");
			String origin = Xml.text(details, "originStationCrs"), destination = Xml.text(details, "destinationStationCrs");
			String problem = !data.stations.containsKey(origin) || !data.stations.containsKey(destination) ? "StationDoesNotExist"
					: origin.equals(destination) ? "JourneyOriginAndDestinationAreTheSame"
					: Xml.text(details, "arrival").compareTo(Xml.text(details, "departure")) < 0 ? "JourneyArrivalBeforeDeparture" : null;
			if (problem != null) {
				return Reply.xml(x.el("response", problem).el("alertId", 0).end(name));
			}
			Element alert = Xml.child(request, "alertDetails");
			List<String> fields = new ArrayList<>(List.of(Xml.deep(request, "deviceId"), Xml.text(alert, "notificationWindowStart"),
					Xml.text(alert, "notificationWindowEnd"), Xml.text(alert, "latenessThreshold")));
			for (Element part : Xml.children(Xml.child(request, "journey"), null)) {
				fields.addAll(List.of(Xml.text(part, "originStationCrs"), Xml.text(part, "destinationStationCrs"),
						Xml.text(part, "departure"), Xml.text(part, "arrival")));
			}
			long id = nextAlertId.incrementAndGet();
			alerts.put(id, fields.toArray(new String[0]));
			return Reply.xml(x.el("response", "Ok").el("alertId", id).end(name));
		}
		case "CreateVerifiedLoraAlertRequest": {
			Element alert = Xml.child(request, "alertDetails");
			String origin = Xml.text(alert, "origin"), destination = Xml.text(alert, "destination");
			if (!data.stations.containsKey(origin) || !data.stations.containsKey(destination)) {
				return Reply.xml(x.el("response", "StationDoesNotExist").el("alertId", 0).end(name));
			}
			long id = nextAlertId.incrementAndGet();
			alerts.put(id, new String[] {Xml.deep(request, "deviceId")});
			return Reply.xml(x.el("response", "Ok").el("alertId", id).end(name));
		}
		case "DeleteSpecificAlertRequest":
		case "DeleteSpecificLoraAlertRequest": {
			long id = Long.parseLong(Xml.text(request, "alertId"));
			String[] alert = alerts.get(id);
			boolean found = alert != null && alert[0].equals(Xml.deep(request, "deviceId"));
			if (found) {
				alerts.remove(id);
			}
			return Reply.xml(x.el("response", found ? "Ok" : "SingleAlertNotFound").end(name));
		}
		case "UpdateDeviceIdRequest": {
			String from = Xml.text(request, "oldDeviceId"), to = Xml.text(request, "newDeviceId");
			for (String[] alert : alerts.values()) {
				if (alert[0].equals(from)) {
					alert[0] = to;
				}
			}
			return Reply.xml(x.el("response", "Ok").end(name));
		}
		case "RetrieveAllAlertsRequest": {
			String device = Xml.deep(request, "deviceId");
			x.el("response", "Ok");
			int count = (int) alerts.values().stream().filter(a -> a[0].equals(device) && a.length > 4).count();
			x.open("retrievedAlerts").el("count", count).close("retrievedAlerts");
			alerts.forEach((id, a) -> {
				if (a[0].equals(device) && a.length > 4) {
					x.open("alert").el("alertId", id).open("journey");
					for (int i = 4; i + 3 < a.length; i += 4) {
						String part = i == 4 ? "journeyDetails" : "leg";
						x.open(part).el("originStationCrs", a[i]).el("destinationStationCrs", a[i + 1]).el("arrival", a[i + 3])
								.el("departure", a[i + 2]).close(part);
					}
					x.close("journey").open("alertDetails").el("notificationWindowStart", a[1]).el("notificationWindowEnd", a[2])
							.el("latenessThreshold", a[3]).close("alertDetails").close("alert");
				}
			});
			return Reply.xml(x.end(name));
		}
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- hand-off

	Reply handoff(String operation, String body, String base) {
		Object json = Json.parse(body);
		switch (operation) {
		case "selectedvendors":
		case "generatehandoffxml": {
			Map<?, ?> journey = (Map<?, ?>) Json.path(json, "fareJourneys", 0);
			List<?> fares = journey == null ? null : (List<?>) Json.path(journey, "outwardFares");
			if (fares == null || fares.isEmpty()) {
				return Reply.json("{\"status\":\"ERROR\",\"responseId\":null,\"payload\":{}}");
			}
			String id = UUID.randomUUID().toString();
			if ("selectedvendors".equals(operation)) {
				handoffs.put(id, "");
				String toc = String.valueOf(Json.path(journey, "outwardLegs", 0, "operator", "code"));
				StringBuilder vendors = new StringBuilder();
				String preferred = null;
				for (String[] v : data.vendors) {
					String vendor = vendor(v, base);
					vendors.append(vendors.length() == 0 ? "" : ",").append(vendor);
					if (preferred == null && Arrays.asList(v[4].split(" ")).contains(toc)) {
						preferred = vendor;
					}
				}
				if (preferred == null) {
					preferred = vendor(data.vendors.get(data.vendors.size() - 1), base);
				}
				return Reply.json("{\"status\":\"OK\",\"responseId\":\"" + id + "\",\"payload\":{\"vendors\":[" + vendors + "],\"preferredVendor\":"
						+ preferred + ",\"responseId\":\"" + id + "\"}}");
			}
			Object vendor = Json.path(json, "selectedVendor", "vendorName");
			if (!knownVendor(vendor)) {
				return Reply.json("{\"status\":\"ERROR\",\"responseId\":\"" + id + "\",\"payload\":{}}");
			}
			String xml = handoffXml(id, (String) vendor, journey, fares);
			handoffs.put(id, xml);
			return Reply.json("{\"status\":\"OK\",\"responseId\":\"" + id + "\",\"payload\":{\"response\":" + Json.quote(xml)
					+ ",\"responseId\":\"" + id + "\"}}");
		}
		case "updatehandoffstatus": {
			Object id = Json.path(json, "handOffRequestId"), status = Json.path(json, "status");
			boolean ok = id != null && handoffs.containsKey(id) && List.of("FAILED", "SUCCESSFUL", "CANCELLED").contains(status);
			return Reply.json("{\"status\":\"" + (ok ? "OK" : "NOT_FOUND") + "\"}");
		}
		default:
			return null;
		}
	}

	private static String vendor(String[] v, String base) {
		String path = "HANDSHAKE".equals(v[2]) ? "/handshake/" : "/vendor/";
		return "{\"name\":" + Json.quote(v[1]) + ",\"mechanism\":\"" + v[2] + "\",\"url\":" + Json.quote(base + path
				+ segment(v[1])) + ",\"toc\":" + v[3] + "}";
	}

	/** A vendor name as a URL path segment. */
	private static String segment(String vendor) {
		return URLEncoder.encode(vendor, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private boolean knownVendor(Object vendor) {
		return data.vendors.stream().anyMatch(v -> v[1].equals(vendor));
	}

	/** The hand-off XML for a vendor: the journey's ends, times, legs and chosen fares. */
	private static String handoffXml(String id, String vendor, Map<?, ?> journey, List<?> fares) {
		StringBuilder x = new StringBuilder("<JourneyHandoff requestId=\"").append(id).append("\" vendor=\"").append(Xml.escape(vendor)).append("\">");
		for (String end : new String[] {"origin", "destination"}) {
			x.append('<').append(end).append(" crs=\"").append(Json.path(journey, end, "crs")).append("\" nlc=\"")
					.append(Json.path(journey, end, "nlc")).append("\">").append(Xml.escape(String.valueOf(Json.path(journey, end, "name"))))
					.append("</").append(end).append('>');
		}
		x.append("<outwardDepartTime>").append(Json.path(journey, "outwardDepartTime")).append("</outwardDepartTime>");
		x.append("<returnJourney>").append(Json.path(journey, "returnJourney")).append("</returnJourney>");
		for (Object fare : fares) {
			x.append("<fare typeCode=\"").append(Json.path(fare, "typeCode")).append("\" totalPrice=\"").append(Json.path(fare, "totalPrice"))
					.append("\">").append(Xml.escape(String.valueOf(Json.path(fare, "description")))).append("</fare>");
		}
		return x.append("</JourneyHandoff>").toString();
	}

	/** A vendor's handshake: takes the hand-off XML, answers where to send the buyer. */
	Reply handshake(String vendor, String xml, String base) {
		if (!knownVendor(vendor)) {
			return null;
		}
		String requestId = UUID.randomUUID().toString();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("requestId=['\"]([^'\"]+)").matcher(xml);
		boolean known = m.find() && !handoffs.getOrDefault(m.group(1), "").isEmpty();
		handshakes.put(requestId, new String[] {vendor, xml});
		String redirect = base + "/vendor/" + segment(vendor) + "?requestId=" + requestId;
		return Reply.xml("<HandshakeResponse><RequestId>" + requestId + "</RequestId><StatusCode>" + (known ? "iFrame" : "UnknownJourney")
				+ "</StatusCode><PurchaseUrl></PurchaseUrl><RedirectUrl>" + (known ? Xml.escape(redirect) : "") + "</RedirectUrl></HandshakeResponse>");
	}

	/** A vendor's page: the journey handed over, when a handshake request id is given. */
	Reply vendorPage(String vendor, String requestId) {
		if (!knownVendor(vendor)) {
			return null;
		}
		String[] handshake = requestId == null ? null : handshakes.get(requestId);
		String body = handshake == null ? "<p>Buy tickets for any journey.</p>"
				: "<p>Your journey:</p><pre>" + Xml.escape(handshake[1]) + "</pre>";
		return Reply.html("<html><head><title>" + Xml.escape(vendor) + "</title></head><body><h1>" + Xml.escape(vendor) + "</h1>" + body + "</body></html>");
	}

	// ---------------------------------------------------------------- JSON, XML and HTML feeds

	Reply nearestPostcode(String latitude, String longitude) {
		double lat, lon;
		try {
			lat = Double.parseDouble(latitude);
			lon = Double.parseDouble(longitude);
		} catch (NumberFormatException e) {
			return Reply.status(400, "Bad Request");
		}
		Data.Station s = data.nearest(lat, lon).get(0);
		return Reply.json("{\"Postcode\":" + Json.quote(s.postcode) + ",\"Crs\":\"" + s.crs + "\",\"Distance\":"
				+ String.format(Locale.UK, "%.2f", Data.distance(lat, lon, s.lat, s.lon)) + "}");
	}

	Reply stationInfo(String crs) {
		if (crs == null || !data.stations.containsKey(crs)) {
			return null;
		}
		Map<String, String[]> items = new LinkedHashMap<>();
		for (String[] f : Data.atStation(data.facilities, crs)) {
			items.put(f[2], f);
		}
		StringBuilder json = new StringBuilder("{\"Name\":").append(Json.quote(data.name(crs)));
		for (String item : FACILITIES) {
			String[] f = items.get(item);
			json.append(",\"").append(item).append("\":{\"Html\":").append(Json.quote(f == null ? "" : f[4])).append(",\"Enabled\":")
					.append(f != null).append(",\"Title\":").append(Json.quote(f == null ? item : f[3])).append('}');
		}
		return Reply.json(json.append('}').toString());
	}

	Reply plusBike(String crsList) {
		if (crsList == null) {
			return null;
		}
		StringBuilder json = new StringBuilder("[");
		for (String crs : crsList.split(",")) {
			if (!data.stations.containsKey(crs)) {
				continue;
			}
			String[] p = data.plusBike.get(crs);
			json.append(json.length() > 1 ? "," : "").append("{\"stationInformation\":{\"stationCrsCode\":\"").append(crs)
					.append("\",\"stationName\":").append(Json.quote(data.name(crs))).append(",\"stationInfoStatus\":\"OK\",\"interchange\":{");
			if (p == null) {
				json.append("\"cycleStorageAvailable\":false,\"cycleStorageCctv\":false,\"cycleStorageNotes\":[],\"cycleStorageTypes\":[]");
			} else {
				json.append("\"cycleHire\":{\"availabilityDetails\":{\"annotations\":").append(Json.list(p[2])).append(",\"availability\":")
						.append(p[2].isEmpty() ? "\"FALSE\"" : "\"TRUE\"").append("}},\"cycleStorageAvailable\":true,\"cycleStorageCctv\":").append(p[5])
						.append(",\"cycleStorageLocation\":").append(Json.quote(p[4])).append(",\"cycleStorageNotes\":").append(Json.list(p[8]))
						.append(",\"cycleStorageSpaces\":").append(Json.quote(p[3])).append(",\"cycleStorageTypes\":").append(Json.list(p[7]))
						.append(",\"shelteredCycleStorage\":").append(Json.quote(p[6]));
			}
			json.append("}}}");
		}
		return Reply.json(json.append(']').toString());
	}

	Reply tfl() {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><LineStatusList>");
		int id = 0;
		for (String[] l : data.tflLines) {
			x.append("<LineStatus ID=\"").append(id++).append("\"><Line ID=\"").append(l[1]).append("\" Name=\"").append(Xml.escape(l[2]))
					.append("\"/><Status ID=\"").append(l[3]).append("\" CssClass=\"").append(l[4]).append("\" Description=\"")
					.append(Xml.escape(l[5])).append("\" IsActive=\"").append(l[6]).append("\"/></LineStatus>");
		}
		return Reply.xml(x.append("</LineStatusList>").toString());
	}

	Reply twitter() {
		DateTimeFormatter format = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC).withNano(0);
		Map<String, StringBuilder> users = new LinkedHashMap<>();
		for (String[] t : data.tweets) {
			StringBuilder tweets = users.computeIfAbsent(t[1] + ";" + t[2], k -> new StringBuilder());
			tweets.append(tweets.length() == 0 ? "" : ",").append("{\"Text\":").append(Json.quote(t[4])).append(",\"CreatedAt\":\"")
					.append(now.minusMinutes(Long.parseLong(t[3])).format(format)).append("\"}");
		}
		StringBuilder json = new StringBuilder("{\"UserTweets\":[");
		users.forEach((key, tweets) -> {
			String[] k = key.split(";");
			json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"ScreenName\":").append(Json.quote(k[1]))
					.append(",\"User\":{\"Name\":").append(Json.quote(data.operatorName(k[0]))).append(",\"ProfileImageUrlHttp\":\"\",\"ScreenName\":")
					.append(Json.quote(k[1])).append("},\"Tweets\":[").append(tweets).append("]}");
		});
		return Reply.json(json.append("]}").toString());
	}

	Reply stc() {
		StringBuilder html = new StringBuilder("<html><head><title>Stations</title></head><body><h1>Stations</h1><ul>");
		for (Data.Station s : data.stations.values()) {
			if (!s.group) {
				html.append("<li>").append(Xml.escape(s.name)).append(" (").append(s.crs).append("), ").append(s.postcode).append("</li>");
			}
		}
		return Reply.html(html.append("</ul></body></html>").toString());
	}

	Reply tflCyclePolicy() {
		StringBuilder html = new StringBuilder("<html><head><title>Cycles on London transport</title></head><body>"
				+ "<h1>Cycles on London transport</h1><p>Folding cycles are carried on every line at any time.</p>"
				+ "<p>Full-size cycles are carried outside peak hours (07:30-09:30 and 16:00-19:00, Monday to Friday) on:</p><ul>");
		for (String[] l : data.tflLines) {
			if ("yes".equals(l[7])) {
				html.append("<li>").append(Xml.escape(l[2])).append("</li>");
			}
		}
		return Reply.html(html.append("</ul></body></html>").toString());
	}
}

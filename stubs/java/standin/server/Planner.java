package standin.server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;

import standin.server.Data.Station;
import standin.server.Data.Trip;
import standin.server.StandInServer.Reply;

/**
 * Stand-in server part: the journey planner (realtime and postcode journey plans with fares,
 * realtime calling points of a leg) and the extended journey planner (other services for a fare),
 * computed from the timetable: direct trains and journeys with one change.
 */
final class Planner {

	private static final int MIN_CONNECTION = 5;
	private static final int PLANS = 5;
	private static final int OFF_PEAK_FROM = 9 * 60 + 30;

	private final Data data;

	Planner(Data data) {
		this.data = data;
	}

	/** One train of a journey, boarded at calling point from and left at calling point to. */
	static final class Leg {
		final Trip trip;
		final int from, to;

		Leg(Trip trip, int from, int to) {
			this.trip = trip;
			this.from = from;
			this.to = to;
		}

		String board() {
			return trip.pattern.crs[from];
		}

		String alight() {
			return trip.pattern.crs[to];
		}
	}

	static final class Journey {
		final List<Leg> legs = new ArrayList<>();

		LocalDateTime departure() {
			Leg l = legs.get(0);
			return l.trip.departure(l.from);
		}

		LocalDateTime arrival() {
			Leg l = legs.get(legs.size() - 1);
			return l.trip.arrival(l.to);
		}

		boolean cancelled() {
			return legs.stream().anyMatch(l -> l.trip.cancelled);
		}

		String origin() {
			return legs.get(0).board();
		}

		String destination() {
			return legs.get(legs.size() - 1).alight();
		}
	}

	/** What a plan request asks for, besides its ends and times. */
	static final class Options {
		List<String> via = new ArrayList<>(), notVia = new ArrayList<>(), interchange = new ArrayList<>(), excluded = new ArrayList<>();
		boolean direct, overtaken;
	}

	/** The fares asked for. */
	static final class FareAsk {
		int adult, child;
		String fareClass;
		List<String[]> railcards = new ArrayList<>();
	}

	Reply answer(Element request) {
		switch (request.getLocalName()) {
		case "RealtimeJourneyPlanRequest":
			return realtime(request);
		case "PostcodeJourneyPlanRequest":
			return postcode(request);
		case "RealtimeCallingPointsRequest":
			return callingPoints(request);
		case "ValidatePostcodeRequest":
			return Reply.xml(Xml.soap("ValidatePostcodeResponse").el("response", place(Xml.text(request, "postcode")) == null ? "InvalidPostcode" : "Ok").end("ValidatePostcodeResponse"));
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- search

	/** Every journey from one of the origins to one of the destinations on a date. */
	List<Journey> journeys(List<String> origins, List<String> destinations, LocalDate date, Options o) {
		List<Trip> trips = data.trips(date);
		List<Journey> all = new ArrayList<>();
		for (Trip t : trips) {
			for (int i = 0; i < t.size() - 1; i++) {
				if (!origins.contains(t.pattern.crs[i])) {
					continue;
				}
				for (int j = i + 1; j < t.size(); j++) {
					String at = t.pattern.crs[j];
					if (destinations.contains(at)) {
						all.add(journey(new Leg(t, i, j)));
					} else if (!o.direct && !origins.contains(at)) {
						Journey best = null;
						for (Trip u : trips) {
							Journey change = change(t, i, j, u, destinations);
							if (change != null && (best == null || change.arrival().isBefore(best.arrival()))) {
								best = change;
							}
						}
						if (best != null) {
							all.add(best);
						}
					}
				}
			}
		}
		all.removeIf(j -> !allowed(j, o));
		List<Journey> kept = new ArrayList<>();
		for (Journey j : all) {
			boolean dominated = false;
			for (Journey k : all) {
				// k overtakes j when it leaves later and arrives no later: j is kept when overtaken trains are asked for.
				if (k != j && !k.cancelled() && (o.overtaken ? k.departure().equals(j.departure()) : !k.departure().isBefore(j.departure()))
						&& !k.arrival().isAfter(j.arrival())
						&& (k.departure().isAfter(j.departure()) || k.arrival().isBefore(j.arrival()) || k.legs.size() < j.legs.size()
								|| (k.legs.size() == j.legs.size() && all.indexOf(k) < all.indexOf(j)))) {
					dominated = true;
					break;
				}
			}
			if (!dominated) {
				kept.add(j);
			}
		}
		kept.sort(Comparator.comparing(Journey::departure).thenComparing(Journey::arrival));
		return kept;
	}

	private Journey change(Trip t, int i, int j, Trip u, List<String> destinations) {
		if (u.pattern == t.pattern) {
			return null;
		}
		int m = u.index(t.pattern.crs[j]);
		if (m < 0 || m == u.size() - 1) {
			return null;
		}
		boolean portion = u.pattern.number.equals(t.pattern.portion) && u.date.equals(t.date) && u.departure == t.departure;
		LocalDateTime ready = t.arrival(j).plusMinutes(portion ? 0 : MIN_CONNECTION);
		if (u.departure(m).isBefore(ready)) {
			return null;
		}
		for (int n = m + 1; n < u.size(); n++) {
			if (destinations.contains(u.pattern.crs[n])) {
				Journey journey = journey(new Leg(t, i, j));
				journey.legs.add(new Leg(u, m, n));
				return journey;
			}
		}
		return null;
	}

	private static Journey journey(Leg leg) {
		Journey j = new Journey();
		j.legs.add(leg);
		return j;
	}

	private static boolean allowed(Journey j, Options o) {
		List<String> calls = new ArrayList<>(), changes = new ArrayList<>();
		for (Leg l : j.legs) {
			for (int i = l.from; i <= l.to; i++) {
				calls.add(l.trip.pattern.crs[i]);
			}
			if (l != j.legs.get(0)) {
				changes.add(l.board());
			}
		}
		for (String v : o.via) {
			if (!calls.contains(v)) {
				return false;
			}
		}
		for (String v : o.notVia) {
			if (calls.contains(v)) {
				return false;
			}
		}
		if (!o.interchange.isEmpty() && changes.stream().noneMatch(o.interchange::contains)) {
			return false;
		}
		return changes.stream().noneMatch(o.excluded::contains);
	}

	/** Picks the plans a time element asks for: departBy, arriveBy, firstTrainOfDay or lastTrainOfDay. */
	List<Journey> select(List<String> origins, List<String> destinations, Element time, Options o) {
		Element mode = Xml.children(time, null).get(0);
		String value = mode.getTextContent().trim();
		LocalDate date = LocalDate.parse(value.substring(0, 10));
		List<Journey> found = journeys(origins, destinations, date, o);
		switch (mode.getLocalName()) {
		case "departBy": {
			LocalDateTime at = Xml.time(value);
			found.removeIf(j -> j.departure().isBefore(at));
			if (found.size() < PLANS) {
				List<Journey> next = journeys(origins, destinations, date.plusDays(1), o);
				found.addAll(next.subList(0, Math.min(PLANS - found.size(), next.size())));
			}
			return found.subList(0, Math.min(PLANS, found.size()));
		}
		case "arriveBy": {
			LocalDateTime at = Xml.time(value);
			found.removeIf(j -> j.arrival().isAfter(at));
			found.sort(Comparator.comparing(Journey::arrival));
			List<Journey> last = new ArrayList<>(found.subList(Math.max(0, found.size() - PLANS), found.size()));
			last.sort(Comparator.comparing(Journey::departure));
			return last;
		}
		case "lastTrainOfDay":
			return found.subList(Math.max(0, found.size() - PLANS), found.size());
		default:
			return found.subList(0, Math.min(PLANS, found.size()));
		}
	}

	// ---------------------------------------------------------------- requests

	private String end(Element e) {
		String crs = Xml.deep(e, "stationCRS");
		return crs != null ? crs : Xml.deep(e, "groupCRS");
	}

	private Options options(Element request) {
		Options o = new Options();
		for (Element e : Xml.children(request, "via")) {
			o.via.add(end(e));
		}
		for (Element e : Xml.children(request, "notVia")) {
			o.notVia.add(end(e));
		}
		for (Element e : Xml.children(request, "interchange")) {
			o.interchange.add(end(e));
		}
		for (Element e : Xml.children(request, "excludedInterchanges")) {
			o.excluded.add(end(e));
		}
		o.direct = "true".equals(Xml.text(request, "directTrains"));
		o.overtaken = "true".equals(Xml.text(request, "overtakenTrains"));
		return o;
	}

	private FareAsk fareAsk(Element request) {
		Element details = Xml.child(request, "fareRequestDetails");
		if (details == null) {
			return null;
		}
		FareAsk ask = new FareAsk();
		ask.adult = Integer.parseInt(Xml.deep(details, "adult"));
		ask.child = Math.max(0, Integer.parseInt(Xml.deep(details, "child")));
		ask.fareClass = Xml.text(details, "fareClass");
		for (Element r : Xml.children(details, "railcard")) {
			ask.railcards.add(new String[] {Xml.text(r, "code"), Xml.text(r, "count")});
		}
		return ask;
	}

	/** A response code when the request cannot be planned, else null. */
	private String check(String origin, String destination, FareAsk ask) {
		if (origin == null || destination == null || !data.stations.containsKey(origin) || !data.stations.containsKey(destination)) {
			return "StationDoesNotExist";
		}
		if (origin.equals(destination)) {
			return "StationsAreTheSame";
		}
		if (ask != null) {
			for (String[] r : ask.railcards) {
				if (!data.railcards.containsKey(r[0])) {
					return "UnknownRailcardCode";
				}
			}
		}
		return null;
	}

	private static String head(Xml x, String response, String details) {
		x.el("response", response).el("responseDetails", details).el("generatedTime", Xml.full(LocalDateTime.now(Xml.LONDON)));
		return response;
	}

	private Reply realtime(Element request) {
		String origin = end(Xml.child(request, "origin")), destination = end(Xml.child(request, "destination"));
		FareAsk ask = fareAsk(request);
		Options o = options(request);
		Xml x = Xml.soap("RealtimeJourneyPlanResponse");
		String problem = check(origin, destination, ask);
		List<Journey> out = problem == null ? select(data.expand(origin), data.expand(destination), Xml.child(request, "outwardTime"), o) : List.of();
		if (problem == null && out.isEmpty()) {
			problem = "NoJourneysFound";
		}
		if (problem != null) {
			head(x, problem, "No journeys can be planned");
			return Reply.xml(x.end("RealtimeJourneyPlanResponse"));
		}
		head(x, "Ok", "Journeys found");
		Element inwardTime = Xml.child(request, "inwardTime");
		List<Journey> in = inwardTime == null ? List.of() : select(data.expand(destination), data.expand(origin), inwardTime, o);
		plans(x, out, in, ask, new int[] {1});
		return Reply.xml(x.end("RealtimeJourneyPlanResponse"));
	}

	/** A postcode as the station list knows it: the station whose postcode (or its district) it is. */
	private Station place(String postcode) {
		if (postcode == null) {
			return null;
		}
		String p = postcode.toUpperCase(Locale.UK).replace(" ", "");
		Station district = null;
		for (Station s : data.stations.values()) {
			String q = s.postcode.replace(" ", "");
			if (!q.isEmpty() && q.equals(p)) {
				return s;
			}
			String outward = s.postcode.split(" ")[0];
			if (!outward.isEmpty() && p.length() > outward.length() && p.startsWith(outward) && Character.isDigit(p.charAt(outward.length()))) {
				district = s;
			}
		}
		return district;
	}

	private Reply postcode(Element request) {
		Element originE = Xml.child(request, "origin"), destinationE = Xml.child(request, "destination");
		boolean fromPostcode = Xml.deep(originE, "postcode") != null;
		String postcode = Xml.deep(fromPostcode ? originE : destinationE, "postcode");
		String other = end(fromPostcode ? destinationE : originE);
		FareAsk ask = fareAsk(request);
		Options o = options(request);
		Xml x = Xml.soap("PostcodeJourneyPlanResponse");
		Station place = place(postcode);
		if (place == null) {
			head(x, "InvalidPostcode", "The postcode is not known");
			return Reply.xml(x.end("PostcodeJourneyPlanResponse"));
		}
		if (other == null || !data.stations.containsKey(other)) {
			head(x, "StationDoesNotExist", "The station is not known");
			return Reply.xml(x.end("PostcodeJourneyPlanResponse"));
		}
		head(x, "Ok", "Stations near " + postcode);
		List<Station> near = new ArrayList<>(data.nearest(place.lat, place.lon));
		near.removeIf(s -> data.expand(other).contains(s.crs));
		near = near.subList(0, 3);
		for (Station s : near) {
			x.open("postcodeStations").el("crsCode", s.crs).el("distance", miles(place, s)).close("postcodeStations");
		}
		int[] ids = {1};
		Element inwardTime = Xml.child(request, "inwardTime");
		for (Station s : near) {
			x.open("ns2:postcodeResponse").el("selectedStation", s.crs).el("distance", miles(place, s));
			List<String> a = List.of(s.crs), b = data.expand(other);
			List<Journey> out = select(fromPostcode ? a : b, fromPostcode ? b : a, Xml.child(request, "outwardTime"), o);
			List<Journey> in = inwardTime == null ? List.of() : select(fromPostcode ? b : a, fromPostcode ? a : b, inwardTime, o);
			plans(x, out, in, ask, ids);
			x.close("ns2:postcodeResponse");
		}
		return Reply.xml(x.end("PostcodeJourneyPlanResponse"));
	}

	private static String miles(Station a, Station b) {
		return String.format(Locale.UK, "%.1f", Data.distance(a.lat, a.lon, b.lat, b.lon) / 1.609344);
	}

	private Reply callingPoints(Element request) {
		String origin = Xml.text(request, "origin"), destination = Xml.text(request, "destination");
		LocalDateTime departure = Xml.time(Xml.text(request, "departure")), arrival = Xml.time(Xml.text(request, "arrival"));
		Xml x = Xml.soap("RealtimeCallingPointsResponse");
		for (Trip t : data.trips(departure.toLocalDate())) {
			int i = t.index(origin), j = t.index(destination);
			if (i < 0 || j <= i || !departure.equals(t.departure(i)) || !arrival.equals(t.arrival(j))) {
				continue;
			}
			head(x, "Ok", "Calling points found");
			x.el("origin", origin).el("destination", destination);
			x.open("leg").el("origin", origin).el("destination", destination).el("departure", Xml.full(departure))
					.el("arrival", Xml.full(arrival)).el("trainRID", t.rid()).el("operatorCode", t.pattern.toc);
			LocalDateTime now = LocalDateTime.now(Xml.LONDON);
			for (int k = i; k <= j; k++) {
				x.open("callingPoint").el("station", t.pattern.crs[k]).el("platform", t.pattern.platform[k]);
				x.open("timetable").open("scheduledTimes");
				if (t.arrival(k) != null) {
					x.el("arrival", Xml.full(t.arrival(k)));
				}
				if (t.departure(k) != null) {
					x.el("departure", Xml.full(t.departure(k)));
				}
				x.close("scheduledTimes").close("timetable");
				int late = t.lateness(k);
				if (!t.cancelled && late == 0 && t.arrival(k) != null && t.arrival(k).isAfter(now)) {
					x.el("realtime", null);
				} else {
					x.open("realtime").el("cancelled", String.valueOf(t.cancelled));
					if (t.reason != null && (t.cancelled || late > 0)) {
						x.el(t.cancelled ? "cancellationReason" : "lateRunningReason", data.reasonText(t));
					}
					if (!t.cancelled) {
						x.open("updatedTimes");
						updated(x, "departure", t.departure(k), late, now);
						updated(x, "arrival", t.arrival(k), late, now);
						x.close("updatedTimes");
					}
					x.close("realtime");
				}
				x.close("callingPoint");
			}
			x.close("leg");
			return Reply.xml(x.end("RealtimeCallingPointsResponse"));
		}
		head(x, "CallingPointsError", "No train leaves " + origin + " then and reaches " + destination + " then");
		return Reply.xml(x.end("RealtimeCallingPointsResponse"));
	}

	private static void updated(Xml x, String name, LocalDateTime scheduled, int late, LocalDateTime now) {
		if (scheduled != null) {
			LocalDateTime expected = scheduled.plusMinutes(late);
			x.open(name).el("type", expected.isAfter(now) ? "ESTIMATE" : "ACTUAL").el("time", Xml.full(expected)).close(name);
		}
	}

	// ---------------------------------------------------------------- replies

	private static String classification(Journey j) {
		if (j.cancelled()) {
			return "CANCELLED";
		}
		for (int k = 0; k + 1 < j.legs.size(); k++) {
			Leg a = j.legs.get(k), b = j.legs.get(k + 1);
			if (a.trip.arrival(a.to).plusMinutes(a.trip.lateness(a.to)).isAfter(b.trip.departure(b.from).plusMinutes(b.trip.lateness(b.from)))) {
				return "MISSED_CONNECTION";
			}
		}
		return j.legs.stream().anyMatch(l -> l.trip.lateness(l.from) > 0 || l.trip.lateness(l.to) > 0) ? "DELAYED" : "ONTIME";
	}

	private static void times(Xml x, LocalDateTime departure, int lateDeparture, LocalDateTime arrival, int lateArrival) {
		x.open("timetable").open("scheduled").el("arrival", Xml.full(arrival)).el("departure", Xml.full(departure)).close("scheduled");
		if (lateDeparture > 0 || lateArrival > 0) {
			x.open("realtime").el("arrival", Xml.full(arrival.plusMinutes(lateArrival)))
					.el("departure", Xml.full(departure.plusMinutes(lateDeparture))).close("realtime");
		} else {
			x.el("realtime", null);
		}
		x.close("timetable");
	}

	/** The outward plans, then the inward ones; the outward plans carry the returns too, a return asked for or not. */
	private void plans(Xml x, List<Journey> out, List<Journey> in, FareAsk ask, int[] ids) {
		for (Journey j : out) {
			journey(x, "outwardJourney", j, ask, "RETURN", ids);
		}
		for (Journey j : in) {
			journey(x, "inwardJourney", j, ask, "INWARD", ids);
		}
	}

	/** A journey; the children before the legs are five, as the app's parsers read them. */
	private void journey(Xml x, String name, Journey j, FareAsk ask, String direction, int[] ids) {
		Leg first = j.legs.get(0), last = j.legs.get(j.legs.size() - 1);
		x.open(name).el("origin", j.origin()).el("destination", j.destination()).el("realtimeClassification", classification(j));
		times(x, j.departure(), first.trip.lateness(first.from), j.arrival(), last.trip.lateness(last.to));
		x.el("changes", j.legs.size() - 1);
		int id = 1;
		for (Leg l : j.legs) {
			leg(x, l, id++);
		}
		for (Leg l : j.legs) {
			if (l.trip.reason != null) {
				x.open("serviceBulletin").el("title", (l.trip.cancelled ? "Cancelled: " : "Delayed: ") + Data.hhmm(l.trip.departure) + " "
						+ data.name(l.trip.pattern.crs[0]) + " to " + data.name(l.trip.pattern.crs[l.trip.size() - 1]))
						.el("description", data.reasonText(l.trip)).el("disruption", "true").el("alert", "false").el("cleared", "false").close("serviceBulletin");
			}
		}
		if (ask != null && ask.adult > -1) {
			fares(x, j, ask, direction, ids);
		}
		x.close(name);
	}

	private void leg(Xml x, Leg l, int id) {
		Trip t = l.trip;
		x.open("leg").el("id", id).el("mode", "TRAIN").open("board").el("crsCode", l.board()).close("board")
				.open("alight").el("crsCode", l.alight()).close("alight")
				.el("realtimeClassification", t.cancelled ? "CANCELLED" : t.lateness(l.to) > 0 ? "DELAYED" : "ONTIME");
		times(x, t.departure(l.from), t.lateness(l.from), t.arrival(l.to), t.lateness(l.to));
		x.el("originPlatform", t.pattern.platform[l.from]).el("destinationPlatform", t.pattern.platform[l.to]);
		x.el("trainRID", t.rid()).el("trainRetailID", t.pattern.toc + t.code())
				.el("iptisTripIdentifier", "T" + t.rid());
		x.open("operator").el("name", data.operatorName(t.pattern.toc)).el("code", t.pattern.toc).close("operator");
		Trip main = data.main(t), portion = data.portion(t);
		Trip start = main != null ? main : t;
		x.open("originInstants").el("stationCRS", start.pattern.crs[0]).el("scheduledTime", Xml.full(start.departure(0))).close("originInstants");
		x.open("destinationInstants").el("stationCRS", t.pattern.crs[t.size() - 1]).el("scheduledTime", Xml.full(t.arrival(t.size() - 1))).close("destinationInstants");
		if (portion != null && l.from < t.index(t.pattern.divideAt)) {
			x.open("destinationInstants").el("stationCRS", portion.pattern.crs[portion.size() - 1])
					.el("scheduledTime", Xml.full(portion.arrival(portion.size() - 1))).close("destinationInstants");
		}
		x.close("leg");
	}

	// ---------------------------------------------------------------- fares

	/** The fare line for two stations (either way round), or null. */
	String[] fareLine(String a, String b) {
		for (String[] f : data.fares) {
			if ((f[1].equals(a) && f[2].equals(b)) || (f[1].equals(b) && f[2].equals(a))) {
				return f;
			}
		}
		return null;
	}

	static boolean offPeak(LocalDateTime departure) {
		DayOfWeek d = departure.getDayOfWeek();
		return d == DayOfWeek.SATURDAY || d == DayOfWeek.SUNDAY || departure.getHour() * 60 + departure.getMinute() >= OFF_PEAK_FROM;
	}

	/** Whether a fare (type:class:category:pence:description) holds for a journey. */
	static boolean valid(String category, Journey j) {
		switch (category) {
		case "OFFPEAK":
			return offPeak(j.departure());
		case "ADVANCE":
			return j.legs.size() == 1;
		default:
			return true;
		}
	}

	private void fares(Xml x, Journey j, FareAsk ask, String direction, int[] ids) {
		String[] line = fareLine(j.origin(), j.destination());
		if (line == null) {
			return;
		}
		for (String item : line[5].split(",")) {
			String[] f = item.split(":");
			boolean isReturn = f[0].endsWith("R");
			if (isReturn && !"RETURN".equals(direction)) {
				continue;
			}
			if (!"ANY".equals(ask.fareClass) && !f[1].equals(ask.fareClass) || !valid(f[2], j)) {
				continue;
			}
			String fareDirection = isReturn ? "RETURN" : "INWARD".equals(direction) ? "INWARD" : "OUTWARD";
			int adultPrice = Integer.parseInt(f[3]), childPrice = adultPrice / 2;
			int adults = ask.adult, children = ask.child, total = 0;
			Xml railcards = Xml.fragment();
			for (String[] r : ask.railcards) {
				int[] discount = data.railcards.get(r[0]);
				int count = Integer.parseInt(r[1]);
				int a = discount[0] > 0 ? Math.min(adults, count) : 0, c = discount[1] > 0 ? Math.min(children, count) : 0;
				int pa = adultPrice * (100 - discount[0]) / 100, pc = childPrice * (100 - discount[1]) / 100;
				adults -= a;
				children -= c;
				total += a * pa + c * pc;
				railcards.open("railcardFare").el("code", r[0]).el("count", count).open("prices").el("adult", pa).el("child", pc).close("prices")
						.open("passengers").el("adult", a).el("child", c).close("passengers").close("railcardFare");
			}
			total += adults * adultPrice + children * childPrice;
			x.open("fare").el("id", ids[0]++).el("description", f[4]).el("totalPrice", total)
					.open("undiscountedPrices").el("adult", adultPrice).el("child", childPrice).close("undiscountedPrices")
					.el("typeCode", f[0]).el("fareClass", f[1]).el("fareCategory", "OFFPEAK".equals(f[2]) ? "OFF-PEAK" : f[2])
					.el("originNlc", data.nlc(j.origin())).el("destinationNlc", data.nlc(j.destination()))
					.el("routeCode", line[3]).el("fareSetter", line[4]).el("startLegId", 1).el("endLegId", j.legs.size())
					.el("direction", fareDirection)
					.open("individualFare").open("prices").el("adult", adultPrice).el("child", childPrice).close("prices")
					.open("passengers").el("adult", adults).el("child", children).close("passengers").close("individualFare")
					.append(railcards).close("fare");
		}
	}

	// ---------------------------------------------------------------- extended journey planner

	Reply extended(Element request) {
		if (!"ExtendedJourneyPlannerRequest".equals(request.getLocalName())) {
			return null;
		}
		String origin = Xml.deep(Xml.child(request, "departureCrs"), "stationCRS");
		String destination = Xml.deep(Xml.child(request, "arrivalCrs"), "stationCRS");
		String date = Xml.text(request, "outwardSearchDate");
		Element fare = Xml.child(request, "specifiedFare");
		String code = Xml.text(fare, "fareCode");
		String category = Xml.text(fare, "fareCategory").toUpperCase(Locale.UK).replace("-", "").replace(" ", "");
		Xml x = Xml.soap("ExtendedJourneyPlannerResponse");
		String problem = check(origin, destination, null);
		if (problem != null || date == null) {
			x.el("response", problem == null ? "JourneyPlanError" : "StationDoesNotExist");
			return Reply.xml(x.end("ExtendedJourneyPlannerResponse"));
		}
		Options o = new Options();
		for (Element e : Xml.children(request, "notVia")) {
			String v = Xml.deep(e, "stationCRS");
			if (v != null) {
				o.notVia.add(v);
			}
		}
		List<Journey> found = journeys(data.expand(origin), data.expand(destination), LocalDate.parse(date), o);
		int adult = Integer.parseInt(Xml.deep(Xml.child(request, "passengers"), "adult"));
		int child = Math.max(0, Integer.parseInt(Xml.deep(Xml.child(request, "passengers"), "child")));
		String total = Xml.text(fare, "totalFare");
		String[] line = fareLine(origin, destination);
		if (total == null && line != null) {
			for (String item : line[5].split(",")) {
				String[] f = item.split(":");
				if (f[0].equals(code)) {
					int price = Integer.parseInt(f[3]);
					total = String.valueOf(adult * price + child * (price / 2));
				}
			}
		}
		x.el("response", "Ok").open("fareList").open("fare").el("totalPrice", total == null ? "0" : total)
				.el("fareCategory", category).el("fareCode", code).close("fare").close("fareList");
		int id = 1;
		for (Journey j : found) {
			x.open("outwardJourney").el("id", id++).el("specifiedFareLegal", "ADVANCE".equals(category) ? "false" : String.valueOf(valid(category, j)))
					.el("origin", j.origin()).el("destination", j.destination());
			for (Leg l : j.legs) {
				x.open("leg").open("board").el("crsCode", l.board()).close("board").open("alight").el("crsCode", l.alight()).close("alight")
						.el("trainRID", l.trip.rid()).close("leg");
			}
			x.open("timetable").open("scheduled").el("departure", Xml.full(j.departure())).el("arrival", Xml.full(j.arrival()))
					.close("scheduled").close("timetable").el("realtimeClassification", classification(j)).el("vstpService", "false")
					.close("outwardJourney");
		}
		x.el("responseDetails", found.size() + " journeys").el("generatedTime", Xml.full(LocalDateTime.now(Xml.LONDON)));
		return Reply.xml(x.end("ExtendedJourneyPlannerResponse"));
	}
}

package standin.server;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Element;

import standin.server.Data.Trip;
import standin.server.StandInServer.Reply;

/**
 * Stand-in server part: the staff live departure board service (departure and arrival boards by
 * CRS, service details by RID), computed from the timetable.
 */
final class Boards {

	/** A delay of this many minutes or more is reported as "delayed" with no estimate. */
	private static final int NO_ESTIMATE_DELAY = 30;

	private final Data data;

	Boards(Data data) {
		this.data = data;
	}

	Reply answer(Element request) {
		String token = Xml.deep(request.getOwnerDocument().getDocumentElement(), "TokenValue");
		if (!StandInServer.ACCESS_TOKEN.equals(token)) {
			return Reply.status(401, "Unauthorized");
		}
		switch (request.getLocalName()) {
		case "GetDepartureBoardByCRSRequest":
			return board(request, true);
		case "GetArrivalBoardByCRSRequest":
			return board(request, false);
		case "GetServiceDetailsByRIDRequest":
			return details(Xml.text(request, "rid"));
		default:
			return null;
		}
	}

	/** generatedAt as the service writes it: seven fraction digits and an offset. */
	static String generatedAt() {
		ZonedDateTime now = ZonedDateTime.now(Xml.LONDON);
		return now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'0000'Z"));
	}

	private Reply board(Element request, boolean departures) {
		String crs = Xml.text(request, "crs");
		if (crs == null || !data.stations.containsKey(crs)) {
			return Reply.fault("Invalid crs code supplied");
		}
		int rows = Integer.parseInt(Xml.text(request, "numRows"));
		LocalDateTime from = Xml.time(Xml.text(request, "time"));
		LocalDateTime to = from.plusMinutes(Integer.parseInt(Xml.text(request, "timeWindow")));
		String filter = Xml.text(request, "filtercrs");
		LocalDateTime now = LocalDateTime.now(Xml.LONDON);

		List<Object[]> calls = new ArrayList<>();
		for (int day = -1; day <= 1; day++) {
			for (Trip t : data.trips(from.toLocalDate().plusDays(day))) {
				int i = t.index(crs);
				if (i < 0) {
					continue;
				}
				LocalDateTime time = departures ? t.departure(i) : t.arrival(i);
				if (time == null || time.isBefore(from) || time.isAfter(to)) {
					continue;
				}
				if (filter != null && !(departures ? callsAfter(t, i, filter) : callsBefore(t, i, filter))) {
					continue;
				}
				calls.add(new Object[] {t, i, time});
			}
		}
		calls.sort(Comparator.comparing(c -> (LocalDateTime) c[2]));

		String op = departures ? "GetDepartureBoardByCRSResponse" : "GetArrivalBoardByCRSResponse";
		Xml x = Xml.soap(op).open("GetBoardResult").el("generatedAt", generatedAt())
				.el("locationName", data.name(crs)).el("crs", crs);
		if (filter != null) {
			x.el("filterLocationName", data.name(filter)).el("filtercrs", filter);
		}
		List<String[]> messages = Data.atStation(data.messages, crs);
		if (!messages.isEmpty()) {
			x.open("nrccMessages");
			for (String[] m : messages) {
				x.open("message").el("category", m[3]).el("severity", m[2]).el("xhtmlMessage", "<p>" + m[4] + "</p>")
						.el("description", m[4]).close("message");
			}
			x.close("nrccMessages");
		}
		if (!calls.isEmpty()) {
			x.open("trainServices");
			for (Object[] c : calls.subList(0, Math.min(rows, calls.size()))) {
				service(x, (Trip) c[0], (Integer) c[1], departures, now);
			}
			x.close("trainServices");
		}
		return Reply.xml(x.close("GetBoardResult").end(op));
	}

	private boolean callsAfter(Trip t, int i, String crs) {
		int j = t.index(crs);
		if (j > i) {
			return true;
		}
		Trip portion = data.portion(t);
		return portion != null && i < t.index(t.pattern.divideAt) && portion.index(crs) > 0;
	}

	private static boolean callsBefore(Trip t, int i, String crs) {
		int j = t.index(crs);
		return j >= 0 && j < i;
	}

	private void location(Xml x, String crs) {
		x.open("location").el("locationName", data.name(crs)).el("crs", crs).close("location");
	}

	private void service(Xml x, Trip t, int i, boolean departures, LocalDateTime now) {
		Trip main = data.main(t);
		x.open("service").el("rid", t.rid()).el("uid", "S" + t.code());
		x.open("origin");
		location(x, main != null ? main.pattern.crs[0] : t.pattern.crs[0]);
		x.close("origin").open("destination");
		location(x, t.pattern.crs[t.size() - 1]);
		Trip portion = data.portion(t);
		if (portion != null && i < t.index(t.pattern.divideAt)) {
			location(x, portion.pattern.crs[portion.size() - 1]);
		}
		x.close("destination");
		LocalDateTime scheduled = departures ? t.departure(i) : t.arrival(i);
		String s = departures ? "d" : "a";
		x.el("st" + s, Xml.minutes(scheduled));
		int late = t.lateness(i);
		LocalDateTime expected = scheduled.plusMinutes(late);
		boolean noEstimate = late >= NO_ESTIMATE_DELAY && expected.isAfter(now);
		if (!t.cancelled && !noEstimate) {
			x.el((expected.isAfter(now) ? "et" : "at") + s, Xml.minutes(expected));
		}
		x.el("platform", t.pattern.platform[i]).el("operator", data.operatorName(t.pattern.toc)).el("operatorCode", t.pattern.toc);
		x.flag("isCancelled", t.cancelled).flag("isDelayed", noEstimate && !t.cancelled);
		x.el(departures ? "departureType" : "arrivalType", expected.isAfter(now) ? "Forecast" : "Actual");
		x.close("service");
	}

	private Reply details(String rid) {
		Trip t = data.tripByRid(rid);
		if (t == null) {
			return Reply.fault("Unknown rid: " + rid);
		}
		LocalDateTime now = LocalDateTime.now(Xml.LONDON);
		Xml x = Xml.soap("GetServiceDetailsByRIDResponse").open("GetServiceDetailsByRIDResult")
				.el("generatedAt", generatedAt()).el("rid", t.rid()).el("operator", data.operatorName(t.pattern.toc))
				.el("operatorCode", t.pattern.toc).open("locations");
		Trip portion = data.portion(t), main = data.main(t);
		for (int i = 0; i < t.size(); i++) {
			String crs = t.pattern.crs[i];
			x.open("location").el("locationName", data.name(crs)).el("crs", crs);
			x.flag("isCancelled", t.cancelled);
			int late = t.lateness(i);
			if (t.reason != null && (t.cancelled || late > 0)) {
				x.el("disruptionReason", t.reason);
			}
			x.el("platform", t.pattern.platform[i]);
			times(x, t.arrival(i), late, "a", t.cancelled, now);
			times(x, t.departure(i), late, "d", t.cancelled, now);
			if (portion != null && crs.equals(t.pattern.divideAt)) {
				association(x, portion);
			} else if (main != null && i == 0) {
				association(x, main);
			}
			x.close("location");
		}
		return Reply.xml(x.close("locations").close("GetServiceDetailsByRIDResult").end("GetServiceDetailsByRIDResponse"));
	}

	private void association(Xml x, Trip other) {
		x.open("associations").open("association").el("category", "divide").el("rid", other.rid())
				.el("originCRS", other.pattern.crs[0]).el("destCRS", other.pattern.crs[other.size() - 1])
				.close("association").close("associations");
	}

	private static void times(Xml x, LocalDateTime scheduled, int late, String s, boolean cancelled, LocalDateTime now) {
		if (scheduled == null) {
			return;
		}
		x.el("st" + s, Xml.minutes(scheduled));
		LocalDateTime expected = scheduled.plusMinutes(late);
		if (!cancelled) {
			x.el((expected.isAfter(now) ? "et" : "at") + s, Xml.minutes(expected));
		}
		x.el("a".equals(s) ? "arrivalType" : "departureType", late > 0 && expected.isAfter(now) ? "Delayed" : expected.isAfter(now) ? "Forecast" : "Actual");
	}
}

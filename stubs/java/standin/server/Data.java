package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server part: the data the stand-in server answers from, read from stubs/data/standin.txt
 * and the app's own lists in src/main/res/raw (stations_full.csv, nlc_codes.csv,
 * reason_code_list.csv). Services repeat daily.
 */
final class Data {

	/** One station of the station list. */
	static final class Station {
		String crs, name, postcode;
		double lat, lon;
		boolean group;
	}

	/** A train service pattern: calling points and the times it leaves its first calling point. */
	static final class Pattern {
		String number, toc;
		List<Integer> departures = new ArrayList<>();
		String[] crs, platform;
		int[] offset;
		String divideAt, portion;
	}

	/** One train of a pattern on a date. */
	static final class Trip {
		Pattern pattern;
		LocalDate date;
		int departure, delay, delayFrom;
		boolean cancelled;
		/** A delay or cancellation reason code of reason_code_list.csv, or null. */
		String reason;

		String rid() {
			return date.toString().replace("-", "") + code();
		}

		/** Service number and departure time, e.g. 020720. */
		String code() {
			return pattern.number + hhmm(departure).replace(":", "");
		}

		int size() {
			return pattern.crs.length;
		}

		int index(String crs) {
			return Arrays.asList(pattern.crs).indexOf(crs);
		}

		/** Scheduled arrival at calling point i, null at the first. */
		LocalDateTime arrival(int i) {
			return i == 0 ? null : date.atStartOfDay().plusMinutes(departure + pattern.offset[i]);
		}

		/** Scheduled departure from calling point i, null at the last. */
		LocalDateTime departure(int i) {
			if (i == size() - 1) {
				return null;
			}
			return date.atStartOfDay().plusMinutes(departure + pattern.offset[i] + (i == 0 ? 0 : 1));
		}

		/** Minutes late at calling point i. */
		int lateness(int i) {
			return i >= delayFrom ? delay : 0;
		}
	}

	final Map<String, Station> stations = new LinkedHashMap<>();
	final Map<String, String> nlcs = new HashMap<>();
	/** Reason code to its late-running and cancellation texts. */
	final Map<String, String[]> reasons = new HashMap<>();
	final Map<String, List<String>> groups = new HashMap<>();
	final Map<String, String[]> operators = new LinkedHashMap<>();
	final Map<String, Pattern> patterns = new LinkedHashMap<>();
	final Map<String, String[]> delays = new HashMap<>();
	final Map<String, String> cancellations = new HashMap<>();
	final List<String[]> messages = new ArrayList<>();
	final List<String[]> fares = new ArrayList<>();
	final Map<String, int[]> railcards = new LinkedHashMap<>();
	final List<String[]> vendors = new ArrayList<>();
	final List<String[]> tflLines = new ArrayList<>();
	final List<String[]> tweets = new ArrayList<>();
	final List<String[]> facilities = new ArrayList<>();
	final Map<String, String[]> plusBike = new HashMap<>();
	/** The beacon service's lists by name (beacon, network), items split by ','. */
	final Map<String, String> interactionLists = new HashMap<>();
	String theme = "Default";

	/** Reads the data from the folder holding stubs/ and src/ (the working directory by default). */
	static Data load(Path root) throws IOException {
		Data data = new Data();
		List<String> csv = Files.readAllLines(root.resolve("src/main/res/raw/stations_full.csv"), StandardCharsets.UTF_8);
		for (String line : csv.subList(1, csv.size())) {
			String[] f = line.split(",", -1);
			Station s = new Station();
			s.crs = f[1];
			s.name = f[2];
			s.group = "1".equals(f[5]);
			s.lat = Double.parseDouble(f[6]);
			s.lon = Double.parseDouble(f[7]);
			s.postcode = f[13];
			data.stations.put(s.crs, s);
		}
		for (String line : Files.readAllLines(root.resolve("src/main/res/raw/nlc_codes.csv"), StandardCharsets.UTF_8)) {
			String[] f = line.split(",", -1);
			data.nlcs.put(f[0], f[1]);
		}
		for (String line : Files.readAllLines(root.resolve("src/main/res/raw/reason_code_list.csv"), StandardCharsets.UTF_8)) {
			String[] f = line.split(",", 3);
			data.reasons.put(f[0], new String[] {f[1], f[2]});
		}
		for (String line : Files.readAllLines(root.resolve("stubs/data/standin.txt"), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			data.read(line.split(";", -1));
		}
		data.addReversePatterns();
		return data;
	}

	private void read(String[] f) {
		switch (f[0]) {
		case "group":
			groups.put(f[1], Arrays.asList(f[2].split(" ")));
			break;
		case "operator":
			operators.put(f[1], f);
			break;
		case "service":
			Pattern p = new Pattern();
			p.number = f[1];
			p.toc = f[2];
			for (String times : f[3].split(",")) {
				String[] range = times.split("[-/]");
				int first = minutes(range[0]);
				int last = range.length > 1 ? minutes(range[1]) : first;
				int step = range.length > 2 ? Integer.parseInt(range[2]) : 1;
				for (int t = first; t <= last; t += step) {
					p.departures.add(t);
				}
			}
			String[] stops = f[4].split(" ");
			p.crs = new String[stops.length];
			p.platform = new String[stops.length];
			p.offset = new int[stops.length];
			for (int i = 0; i < stops.length; i++) {
				String[] stop = stops[i].split("/");
				p.crs[i] = stop[0];
				p.platform[i] = stop[1];
				p.offset[i] = Integer.parseInt(stop[2]);
			}
			patterns.put(p.number, p);
			break;
		case "divide":
			patterns.get(f[1]).divideAt = f[2];
			patterns.get(f[1]).portion = f[3];
			break;
		case "delay":
			delays.put(f[1] + f[2], f);
			break;
		case "cancel":
			cancellations.put(f[1] + f[2], f[3]);
			break;
		case "message":
			messages.add(f);
			break;
		case "fare":
			fares.add(f);
			break;
		case "railcard":
			railcards.put(f[1], new int[] {Integer.parseInt(f[2]), Integer.parseInt(f[3])});
			break;
		case "vendor":
			vendors.add(f);
			break;
		case "tfl":
			tflLines.add(f);
			break;
		case "tweet":
			tweets.add(f);
			break;
		case "facility":
			facilities.add(f);
			break;
		case "plusbike":
			plusBike.put(f[1], f);
			break;
		case "interaction":
			interactionLists.put(f[1], f[2]);
			break;
		case "theme":
			theme = f[1];
			break;
		default:
			throw new IllegalArgumentException("Unknown record: " + f[0]);
		}
	}

	/** Each pattern but divided portions also runs the other way, numbered 50 higher. */
	private void addReversePatterns() {
		List<String> portions = new ArrayList<>();
		for (Pattern p : patterns.values()) {
			if (p.portion != null) {
				portions.add(p.portion);
			}
		}
		for (Pattern p : new ArrayList<>(patterns.values())) {
			if (portions.contains(p.number)) {
				continue;
			}
			Pattern r = new Pattern();
			r.number = String.format("%02d", Integer.parseInt(p.number) + 50);
			r.toc = p.toc;
			r.departures = p.departures;
			int n = p.crs.length, total = p.offset[n - 1];
			r.crs = new String[n];
			r.platform = new String[n];
			r.offset = new int[n];
			for (int i = 0; i < n; i++) {
				r.crs[i] = p.crs[n - 1 - i];
				r.platform[i] = p.platform[n - 1 - i];
				r.offset[i] = total - p.offset[n - 1 - i];
			}
			patterns.put(r.number, r);
		}
	}

	static int minutes(String hhmm) {
		String[] t = hhmm.split(":");
		return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
	}

	static String hhmm(int minutes) {
		return String.format("%02d:%02d", minutes / 60 % 24, minutes % 60);
	}

	/** Every train running on a date, with today's delays and cancellations. */
	List<Trip> trips(LocalDate date) {
		List<Trip> trips = new ArrayList<>();
		for (Pattern p : patterns.values()) {
			for (int departure : p.departures) {
				trips.add(trip(p, date, departure));
			}
		}
		return trips;
	}

	Trip trip(Pattern p, LocalDate date, int departure) {
		Trip t = new Trip();
		t.pattern = p;
		t.date = date;
		t.departure = departure;
		String key = p.number + hhmm(departure);
		String[] delay = delays.get(key);
		if (delay != null) {
			t.delay = Integer.parseInt(delay[3]);
			t.delayFrom = Math.max(0, t.index(delay[4]));
			t.reason = delay[5];
		}
		if (cancellations.containsKey(key)) {
			t.cancelled = true;
			t.reason = cancellations.get(key);
		}
		return t;
	}

	/** The train a RID names, or null. */
	Trip tripByRid(String rid) {
		if (rid == null || !rid.matches("\\d{14}")) {
			return null;
		}
		Pattern p = patterns.get(rid.substring(8, 10));
		int departure = Integer.parseInt(rid.substring(10, 12)) * 60 + Integer.parseInt(rid.substring(12, 14));
		if (p == null || !p.departures.contains(departure)) {
			return null;
		}
		LocalDate date = LocalDate.parse(rid.substring(0, 4) + "-" + rid.substring(4, 6) + "-" + rid.substring(6, 8));
		return trip(p, date, departure);
	}

	/** The portion a train divides into at its divide point, or null. */
	Trip portion(Trip t) {
		return t.pattern.portion == null ? null : trip(patterns.get(t.pattern.portion), t.date, t.departure);
	}

	/** The train a portion divides from, or null. */
	Trip main(Trip portion) {
		for (Pattern p : patterns.values()) {
			if (portion.pattern.number.equals(p.portion)) {
				return trip(p, portion.date, portion.departure);
			}
		}
		return null;
	}

	/** The stations a CRS code stands for: a group's members or the station itself. */
	List<String> expand(String crs) {
		return groups.containsKey(crs) ? groups.get(crs) : List.of(crs);
	}

	/** The records (message or facility lines) for this station or for every station ("*"). */
	static List<String[]> atStation(List<String[]> records, String crs) {
		List<String[]> list = new ArrayList<>();
		for (String[] f : records) {
			if (f[1].equals("*") || f[1].equals(crs)) {
				list.add(f);
			}
		}
		return list;
	}

	String name(String crs) {
		Station s = stations.get(crs);
		return s == null ? crs : s.name;
	}

	String nlc(String crs) {
		return nlcs.getOrDefault(crs, "0000");
	}

	/** The text of a train's reason code, as reason_code_list.csv words it. */
	String reasonText(Trip t) {
		String[] texts = reasons.get(t.reason);
		return texts == null ? t.reason : texts[t.cancelled ? 1 : 0];
	}

	String operatorName(String toc) {
		String[] o = operators.get(toc);
		return o == null ? toc : o[2];
	}

	/** Great-circle distance in km. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	/** Stations (not groups) ordered by distance from a point. */
	List<Station> nearest(double lat, double lon) {
		List<Station> list = new ArrayList<>();
		for (Station s : stations.values()) {
			if (!s.group) {
				list.add(s);
			}
		}
		list.sort((a, b) -> Double.compare(distance(lat, lon, a.lat, a.lon), distance(lat, lon, b.lat, b.lon)));
		return list;
	}
}

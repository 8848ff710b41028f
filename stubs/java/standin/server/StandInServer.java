package standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.w3c.dom.Element;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the remote services the app calls (SOAP journey planner, live boards, cycling,
 * alerts, hand-off, the JSON/XML/HTML feeds, the beacon service's lists and interactions): one HTTP
 * server on 127.0.0.1 that computes each answer from stubs/data/standin.txt and the app's lists in
 * src/main/res/raw (stations, NLC codes, reason codes); it keeps the interactions uploaded. The
 * native stand-in (stubs/native) hands its URLs to the app. Run on its own with:
 * java -cp target/classes standin.server.StandInServer [port]
 */
public final class StandInServer {

	static final String USERNAME = "standin-user";
	static final String PASSWORD = "standin-pass";
	static final String TPA_USERNAME = "standin-tpa";
	static final String TPA_PASSWORD = "standin-tpa-pass";
	static final String ACCESS_TOKEN = "standin-token";

	private final HttpServer server;
	final Data data;
	private final Boards boards;
	private final Planner planner;
	private final Others others;
	/** The interactions the beacon service uploaded, oldest first. */
	private final List<Object> interactions = new CopyOnWriteArrayList<>();

	private StandInServer(int port, Data data) throws IOException {
		this.data = data;
		boards = new Boards(data);
		planner = new Planner(data);
		others = new Others(data);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in server");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * Starts a server on 127.0.0.1 (port 0: any free port). It finds its data under the folder named
	 * by the system property nre.standin.data, else the working directory.
	 */
	public static StandInServer start(int port) throws IOException {
		Path root = Paths.get(System.getProperty("nre.standin.data", "."));
		return new StandInServer(port, Data.load(root));
	}

	/** The base URL the native stand-in's setting must point at, e.g. http://127.0.0.1:8089. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The interactions the beacon service uploaded so far, oldest first. */
	public List<Object> getInteractions() {
		return new ArrayList<>(interactions);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Stand-in server at " + s.getUrl());
	}

	/** A reply: status, content type, body. */
	static final class Reply {
		final int status;
		final String type, body;

		Reply(int status, String type, String body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply xml(String body) {
			return new Reply(200, "text/xml; charset=utf-8", body);
		}

		static Reply json(String body) {
			return new Reply(200, "application/json; charset=utf-8", body);
		}

		static Reply html(String body) {
			return new Reply(200, "text/html; charset=utf-8", body);
		}

		static Reply status(int status, String text) {
			return new Reply(status, "text/plain; charset=utf-8", text);
		}

		/** A SOAP fault with HTTP 500, as SOAP 1.1 services answer a request they reject. */
		static Reply fault(String message) {
			return new Reply(500, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + Xml.escape(message) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try (InputStream in = ex.getRequestBody()) {
			byte[] body = in.readAllBytes();
			reply = route(ex, body);
		} catch (Exception e) {
			reply = Reply.fault("Bad request: " + e);
		}
		byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Reply route(HttpExchange ex, byte[] body) throws Exception {
		String path = ex.getRequestURI().getRawPath();
		Map<String, String> query = query(ex.getRequestURI().getRawQuery());
		String base = "http://" + ex.getRequestHeaders().getFirst("Host");
		boolean post = "POST".equals(ex.getRequestMethod());
		switch (path) {
		case "/webservices":
			return post ? soap(ex, body, true, planner::answer) : null404();
		case "/webservices/tpa":
			return post ? soap(ex, body, true, others::alerting) : null404();
		case "/cycle":
			return post ? soap(ex, body, true, others::cycling) : null404();
		case "/ejp":
			return post ? soap(ex, body, true, planner::extended) : null404();
		case "/LDBSVWS/ldbsv4.asmx":
			return post ? soap(ex, body, false, boards::answer) : null404();
		case "/json/handoff/selectedvendors":
		case "/json/handoff/generatehandoffxml":
		case "/json/handoff/updatehandoffstatus":
			if (!post) {
				return null404();
			}
			if (!authorised(ex)) {
				return Reply.status(401, "Unauthorized");
			}
			return others.handoff(path.substring(path.lastIndexOf('/') + 1), new String(body, StandardCharsets.UTF_8), base);
		case "/find/stationsInformation":
			return others.plusBike(query.get("stationCrsList"));
		case "/stationInfo":
			return others.stationInfo(query.get("crs"));
		case "/tfl/linestatus.xml":
			return others.tfl();
		case "/twitterInfo/Result.json":
			return others.twitter();
		case "/resource/api/interaction/beacon":
		case "/resource/api/interaction/network":
			return Reply.json(Json.list(data.interactionLists.get(path.substring(path.lastIndexOf('/') + 1))));
		case "/resource/api/interaction":
			if (!"PUT".equals(ex.getRequestMethod())) {
				return null404();
			}
			interactions.addAll((List<?>) Json.path(Json.parse(new String(body, StandardCharsets.UTF_8)), "interactions"));
			return Reply.status(200, "OK");
		case "/theme.json":
			return Reply.json("{\"theme\":\"" + data.theme + "\"}");
		case "/stc.html":
			return others.stc();
		case "/tflcyclepolicy.html":
			return others.tflCyclePolicy();
		default:
			if (path.startsWith("/find/nearestPostcode/wsg84/")) {
				String[] p = path.substring("/find/nearestPostcode/wsg84/".length()).split("/");
				return p.length == 2 ? others.nearestPostcode(p[0], p[1]) : null404();
			}
			if (path.startsWith("/handshake/") && post) {
				return others.handshake(decode(path.substring("/handshake/".length())), new String(body, StandardCharsets.UTF_8), base);
			}
			if (path.startsWith("/vendor/")) {
				return others.vendorPage(decode(path.substring("/vendor/".length())), query.get("requestId"));
			}
			return null404();
		}
	}

	private static Reply null404() {
		return Reply.status(404, "Not Found");
	}

	/** A SOAP operation: body element in, reply out. */
	interface Operation {
		Reply answer(Element request) throws Exception;
	}

	private Reply soap(HttpExchange ex, byte[] body, boolean basicAuth, Operation operation) throws Exception {
		if (basicAuth && !authorised(ex)) {
			return Reply.status(401, "Unauthorized");
		}
		Element request = Xml.body(body);
		if (request == null) {
			return Reply.fault("No request in the SOAP body");
		}
		Reply reply = operation.answer(request);
		return reply == null ? null404() : reply;
	}

	private static boolean authorised(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String expected = "Basic " + Base64.getEncoder().encodeToString((USERNAME + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
		return expected.equals(auth);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
		}
		return map;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}
}

/*
 * Builds SOAP requests for staff departure and arrival boards, station disruption lists and
 * single-service details, sends them through the inherited callWebService, and turns the XML
 * replies into BoardResult, DisruptionResult and ServiceDetailsResult objects. Each public request
 * method only stores a request and listener, and run() later picks the private worker by the
 * request's class. Each worker fills a body template, wraps it with an access token from the JNI
 * interface, posts it, and hands the reply text to a parser. Parsers rebuild a ksoap2 envelope
 * from the text and copy fields by element name. run() reports either the result or the exception
 * through the inherited handler unless the thread was interrupted. One HTTP client is shared by
 * every instance of the class.
 */
package uk.co.welnovel.nre.webservice;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import uk.co.welnovel.nre.DateUtils;
import uk.co.welnovel.nre.data.Board;
import uk.co.welnovel.nre.data.Disruption;
import uk.co.welnovel.nre.data.Station;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.jni.ServiceType;
import uk.co.welnovel.nre.util.Logger;

/**
 * Runnable-style worker: a caller first stores a request with one of the public two-argument
 * methods, then run() performs the matching SOAP call and posts the outcome.
 */
public class LiveDepartureBoardStaffWebService extends NREWebService {
	
	/**
	 * Outer SOAP 1.1 envelope with two %s slots: the access token goes into the header and an
	 * already formatted request body goes into the body.
	 */
	private static final String SOAP_ENVELOPE = 	"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:com=\"http://thalesgroup.com/RTTI/2010-11-01/ldb/commontypes\" xmlns:typ=\"http://thalesgroup.com/RTTI/2011-10-31/ldbsv/types\">" +					
													"<soapenv:Header>" +
													"<com:AccessToken>" +
													"<com:TokenValue>%s</com:TokenValue>" +
													"</com:AccessToken>" +
													"</soapenv:Header>" +
													"<soapenv:Body>" +
													"%s" +
													"</soapenv:Body>" +
													"</soapenv:Envelope>";
	
	/**
	 * Slots in order: row count (%d, so getNumRows must give an integral value), station CRS,
	 * start time text, time window, service-type letters, and an optional filter fragment that may
	 * be empty.
	 */
	private static final String SOAP_GET_DEPARTURE_BOARD_BY_CRS = "<typ:GetDepartureBoardByCRSRequest><typ:numRows>%d</typ:numRows><typ:crs>%s</typ:crs><typ:time>%s</typ:time><typ:timeWindow>%s</typ:timeWindow><typ:services>%s</typ:services>%s</typ:GetDepartureBoardByCRSRequest>";
	private static final String SOAP_GET_ARRIVAL_BOARD_BY_CRS = "<typ:GetArrivalBoardByCRSRequest><typ:numRows>%d</typ:numRows><typ:crs>%s</typ:crs><typ:time>%s</typ:time><typ:timeWindow>%s</typ:timeWindow><typ:services>%s</typ:services>%s</typ:GetArrivalBoardByCRSRequest>";
	/**
	 * The single %s takes a run of SOAP_CRS elements concatenated by getDisruptionList.
	 */
	private static final String SOAP_GET_DISRUPTION_LIST = "<typ:GetDisruptionListRequest><typ:CRSList>%s</typ:CRSList></typ:GetDisruptionListRequest>";
	/**
	 * Body for looking up one service by its rid; the rid is inserted as given.
	 */
	private static final String SOAP_GET_SERVICE_DETAILS_BY_RID = "<typ:GetServiceDetailsByRIDRequest><typ:rid>%s</typ:rid></typ:GetServiceDetailsByRIDRequest>";
	/**
	 * Filter fragment used by the arrival board, limiting services to those coming from the given
	 * station.
	 */
	private static final String SOAP_FILTER_CRS_FROM = "<typ:filtercrs>%s</typ:filtercrs><typ:filterType>from</typ:filterType>";
	/**
	 * Filter fragment used by the departure board, limiting services to those going to the given
	 * station.
	 */
	private static final String SOAP_FILTER_CRS_TO = "<typ:filtercrs>%s</typ:filtercrs><typ:filterType>to</typ:filterType>";
	/**
	 * Wraps one station code; repeated once per station in a disruption request.
	 */
	private static final String SOAP_CRS = "<typ:crs>%s</typ:crs>";
	
	public static final int HTTP_PORT = 80;
	public static final int HTTPS_PORT = 443;
	/**
	 * Shared across all instances and created lazily in getHttpClient under the class lock.
	 */
	protected static DefaultHttpClient httpClient;
	
	/*
	 * Index of objects inside the SoaObject returned form the call
	 */
	public static final int TRAIN_INDEX = 0;
	/**
	 * TRAIN_INDEX, BUS_INDEX and FERRY_INDEX are the slots of the three-element BoardResult array
	 * that the board methods return.
	 */
	public static final int BUS_INDEX = 1;
	public static final int FERRY_INDEX = 2;
	/**
	 * Array length for board results, 3, derived from the last index so adding a type after
	 * FERRY_INDEX means updating this too.
	 */
	public static final int SIZE_INT = FERRY_INDEX + 1;
	/**
	 * Used together with END_INDEX to trim generatedAt text: characters before END_INDEX (20) are
	 * kept, characters from START_INDEX (24) on are kept, and the four characters between are
	 * dropped.
	 */
	public static final int START_INDEX = 24;
	public static final int END_INDEX = 20;
	
	public LiveDepartureBoardStaffWebService(JniInterface jniCaller) {
		super(jniCaller);
    }
	
	/**
	 * Returns the shared client, building it on first use with plain HTTP on port 80 and TLS on
	 * port 443, and both connect and read timeouts set to the inherited SOCKET_TIMEOUT.
	 */
	@Override
	protected HttpClient getHttpClient() {
	    // Locking on the class object makes the null check and the assignment atomic, so two
	    // threads calling at once cannot each build a separate client.
	    synchronized (LiveDepartureBoardStaffWebService.class) {
	    if (httpClient == null) {
	    	SchemeRegistry schemeRegistry = new SchemeRegistry();
		    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), HTTP_PORT));
		    SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		    // Hostname checking on TLS connections uses the browser-compatible verifier from the
		    // HTTP library.
		    sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		    schemeRegistry.register(new Scheme("https", sslSocketFactory, HTTPS_PORT));
		    
		    HttpParams params = new BasicHttpParams();
		    HttpConnectionParams.setConnectionTimeout(params, SOCKET_TIMEOUT);
		    HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		    
		    // A thread-safe connection manager lets the single shared client serve several worker
		    // threads at once.
		    ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
	
	        httpClient = new DefaultHttpClient(cm, params);
	        // Expect-continue is turned on for the shared client's parameters after construction,
	        // so it applies to every request it sends.
	        HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), true);
	    }
		return httpClient;
	    }
	}
	
	/**
	 * Only records the request and listener through setCall and returns this service; the SOAP
	 * call is made by the private overload when run() reaches it.
	 */
	public NREWebService getArrivalBoardByCRS(ArrivalBoardRequest request, WebServiceResultListener resultListener) {
		super.setCall(request, resultListener);
		return this;
	}
	
	/**
	 * Builds and sends an arrival board request and parses the one reply three times, once per
	 * service type, into the TRAIN, BUS and FERRY slots. A null time throws
	 * IllegalArgumentException before any call is made; any parse failure is logged and rethrown
	 * as an IOException.
	 */
	private BoardResult[] getArrivalBoardByCRS(ArrivalBoardRequest request) throws IOException, IllegalArgumentException {
		String time;
		String optinal;
		
		// Without a distant station the filter slot is filled with an empty string, so the request
		// carries no filter elements.
		if (request.getDistantStation() == null) {
			optinal = "";
		} else {
			optinal = String.format(SOAP_FILTER_CRS_FROM, request.getDistantStation().getCRS());
		}

		// The time check comes after the filter is built but before any network use, so a missing
		// time fails fast.
		if (request.getTime() == null) {
			
			throw new IllegalArgumentException("Time cannot be null");

		} else {
			// Formats the time to whole seconds with no zone suffix, interpreted in
			// DateUtils.DEFAULT_TIME_ZONE rather than the device's zone.
			SimpleDateFormat utcDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			utcDateTime.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
			time = utcDateTime.format(request.getTime()).toString();
		}
		
		// The service-type slot is fixed at "PBS", so trains, buses and ferries all come back in
		// one reply and are split apart later by parsing.
		String getDepartureBoardByCRS = String.format(SOAP_GET_ARRIVAL_BOARD_BY_CRS, 
					request.getNumRows(),
					request.getBoardStation().getCRS(),
					time,
					request.getTimeWindow(),
					"PBS",
					optinal);
		
		// The token is fetched from the JNI interface on every call rather than cached here.
		String soapEnvelope = String.format(SOAP_ENVELOPE, 
				jniInterface.getDarwinAccessToken(),
				getDepartureBoardByCRS);
		
		// Allocated before the call; each slot is filled only if all three parses succeed,
		// otherwise the method throws instead of returning a partly filled array.
		BoardResult[] boardResults = new BoardResult[SIZE_INT];
		// Unlike the other workers, this method has no null check on the reply; a null reaches the
		// parser, whose IOException is caught below and replaced by the generic one.
		String result = callWebService(ServiceType.StaffLiveDepartureBoard, "http://thalesgroup.com/RTTI/2011-10-31/ldbsv/GetArrivalBoardByCRS", soapEnvelope, false, false);
		
		// Each BoardResult is tagged with the letter matching its slot: P for trains, B for buses,
		// S for ferries.
		try {
			boardResults[TRAIN_INDEX] = parseGetArrivalBoardByCRS(result, Board.BoardServiceType.TRAIN);
			boardResults[TRAIN_INDEX].setServiceTypeByString("P");
			boardResults[BUS_INDEX] = parseGetArrivalBoardByCRS(result, Board.BoardServiceType.BUS);
			boardResults[BUS_INDEX].setServiceTypeByString("B");
			boardResults[FERRY_INDEX] = parseGetArrivalBoardByCRS(result, Board.BoardServiceType.FERRY);
			boardResults[FERRY_INDEX].setServiceTypeByString("S");
		} catch (Exception ex) {
			// Logs the whole raw reply plus the exception message at debug level before replacing
			// the exception with a generic IOException, so the original cause is kept only in the
			// log.
			Logger.d(LiveDepartureBoardStaffWebService.class.getSimpleName(), "Cannot parse response:\n"+result + ex.getMessage());
			
			throw new IOException("Cannot parse response1");
		}
		return boardResults;
	}
	
	/**
	 * Only records the request and listener through setCall and returns this service; the private
	 * overload does the work when run() dispatches to it.
	 */
	public NREWebService getDisruptionList(DisruptionRequest request, WebServiceResultListener resultListener) {
		super.setCall(request, resultListener);
		return this;
	}
	
	/**
	 * Sends one disruption request covering every station in the request's list. Returns null when
	 * callWebService gives no reply, and rethrows any parse failure as an IOException.
	 */
	private DisruptionResult getDisruptionList(DisruptionRequest request) throws IOException, IllegalArgumentException {
		String crsArgumets = "";

		// A null list is rejected, but an empty list is accepted and produces an empty CRSList
		// element.
		if (request.getCrsList() == null) {
			throw new IllegalArgumentException("CRS list cannot be null");
		} else {
			// Concatenates one crs element per station in list order; for two stations the body
			// holds two consecutive crs elements.
			for (Station station : request.getCrsList()) {
				crsArgumets += String.format(SOAP_CRS, station.getCRS());
			}
		}
		
		String getDisruptionList = String.format(SOAP_GET_DISRUPTION_LIST,
				crsArgumets
				);
		
		String soapEnvelope = String.format(SOAP_ENVELOPE, 
				jniInterface.getDarwinAccessToken(), 
				getDisruptionList);
		
		String result = callWebService(ServiceType.StaffLiveDepartureBoard, "http://thalesgroup.com/RTTI/2011-10-31/ldbsv/GetDisruptionList", soapEnvelope, false, false);
		
		// A null reply is passed on to the caller as a null result rather than as an exception.
		if (result == null) {
			
			return null;
			
		} else {
			
			// Any exception from parsing, including unchecked ones such as a failed enum lookup,
			// ends up as the same IOException.
			try {
				return parseGetDisruptionList(result);
			} catch (Exception ex) {
				Logger.d(LiveDepartureBoardStaffWebService.class.getSimpleName(), "Cannot parse response:\n"+result + ex.getMessage());
				
				throw new IOException("Cannot parse response");
			}
			
		}

	}
	
	/**
	 * Only records the request and listener through setCall and returns this service; the private
	 * overload does the work when run() dispatches to it.
	 */
	public NREWebService getDepartureBoardByCRS(DepartureBoardRequest request, WebServiceResultListener resultListener) {
		super.setCall(request, resultListener);
		return this;
	}
	
	/**
	 * Departure counterpart of the arrival worker: same time handling and "PBS" service letters,
	 * but with a "to" filter and the departure request template. Returns null when there is no
	 * reply; unlike the arrival worker it does not set a service-type letter on the three results.
	 */
	private BoardResult[] getDepartureBoardByCRS(DepartureBoardRequest request) throws IOException, IllegalArgumentException {
		
		String time;
		String optinal;
		
		// The distant station here is a destination filter, so only services heading to it are
		// asked for.
		if (request.getDistantStation() == null) {
			optinal = "";
		} else {
			optinal = String.format(SOAP_FILTER_CRS_TO, request.getDistantStation().getCRS());
		}
		
		// Checked before formatting because SimpleDateFormat.format would fail on a null date.
		if (request.getTime() == null) {
			
			throw new IllegalArgumentException("Time cannot be null");
			
		} else {
			SimpleDateFormat utcDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			utcDateTime.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
			time = utcDateTime.format(request.getTime());
		}
		
		// The local variable name matches the template it fills, SOAP_GET_DEPARTURE_BOARD_BY_CRS.
		String getDepartureBoardByCRS = String.format(SOAP_GET_DEPARTURE_BOARD_BY_CRS, 
				request.getNumRows(),
				request.getBoardStation().getCRS(),
				time,
				request.getTimeWindow(),
				"PBS",
				optinal);

		String soapEnvelope = String.format(SOAP_ENVELOPE,
				jniInterface.getDarwinAccessToken(), 
				getDepartureBoardByCRS);
		
		BoardResult[] boardResults = new BoardResult[SIZE_INT];
		String result = callWebService(ServiceType.StaffLiveDepartureBoard, "http://thalesgroup.com/RTTI/2011-10-31/ldbsv/GetDepartureBoardByCRS", soapEnvelope, false, false);
		
		// A missing reply returns null instead of an array, so callers must handle both a null
		// result and an array.
		if (result == null) {
			
			return null;
			
		} else {
			
			// The same reply text is parsed three separate times, each pass keeping only one
			// service type, so the three results share the generated time and messages.
			try {
				boardResults[TRAIN_INDEX] = parseGetDepartureBoardByCRS(result, Board.BoardServiceType.TRAIN);
				boardResults[BUS_INDEX] = parseGetDepartureBoardByCRS(result, Board.BoardServiceType.BUS);
				boardResults[FERRY_INDEX] = parseGetDepartureBoardByCRS(result, Board.BoardServiceType.FERRY);
			} catch (Exception ex) {
				Logger.d(LiveDepartureBoardStaffWebService.class.getSimpleName(), "Cannot parse response:\n"+result + ex.getMessage());
				
				throw new IOException("Cannot parse response1");
			}
			
		}
		return boardResults;
	}
	
	/**
	 * Only records the request and listener through setCall and returns this service; the private
	 * overload does the work when run() dispatches to it.
	 */
	public NREWebService getServiceDetailsByRID(ServiceDetailsRequest request, WebServiceResultListener resultListener) {
		super.setCall(request, resultListener);
		return this;
	}
	
	/**
	 * Looks up one service by rid and returns its calling points, or null when the call gives no
	 * reply or the reply lacks a details result.
	 */
	private ServiceDetailsResult getServiceDetailsByRID(ServiceDetailsRequest request) throws IOException, IllegalArgumentException {
		
		// Only null is rejected; an empty rid is sent as is.
		if (request.getRid() == null) {
			throw new IllegalArgumentException("Service ID (rid) cannot be null");
		}
		
		String getBoardRequest = String.format(SOAP_GET_SERVICE_DETAILS_BY_RID, 
				request.getRid()
				);
		
		String soapEnvelope = String.format(SOAP_ENVELOPE, 
				jniInterface.getDarwinAccessToken(), 
				getBoardRequest);
		
		String result = callWebService(ServiceType.StaffLiveDepartureBoard, "http://thalesgroup.com/RTTI/2011-10-31/ldbsv/GetServiceDetailsByRID", soapEnvelope, false, false);
		
		// A null reply becomes a null result, as in the other workers.
		if ( result == null ) {
			
			return null;
			
		} else {
			
			try {
				return parseGetServiceDetailsByRID(result);
			} catch (Exception ex) {
				Logger.d(LiveDepartureBoardStaffWebService.class.getSimpleName(), "Cannot parse response:\n"+result + ex.getMessage());
				
				throw new IOException("Cannot parse response");
			}
			
		}

	}

	/**
	 * Rebuilds a SOAP envelope from the reply text, reads the board's generation time and
	 * messages, then collects the services listed under the element for the given type. Deleted
	 * services are dropped, and a board flagged as having no services comes back with messages but
	 * an empty service list.
	 */
	private BoardResult parseGetArrivalBoardByCRS(String stringToParse, Board.BoardServiceType serviceType) throws XmlPullParserException, IOException, ParseException {
		
		// A null reply is turned into an IOException so the caller's catch reports it as a parse
		// failure.
		if ( stringToParse == null ) {
			throw new IOException("parseGetArrivalBoardByCRS: empty xml");
		}	
		
		long currentTime = System.currentTimeMillis();
		
		StringReader stringReader = new StringReader(stringToParse);
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(stringReader);
		
		// A fresh envelope is built on every call, so the three parses of one reply do not share
		// parser state.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.parse(parser);

		SoapObject envelopeBody = (SoapObject) envelope.bodyIn;
		// Shared by every date parse in this method; the index is reset to 0 before each later use
		// because parsing moves it past the text it consumed.
		ParsePosition pos = new ParsePosition(0);
		// Expects a timestamp with exactly three fractional digits and a zone suffix; the
		// substring step below cuts the reply text down to that shape.
		SimpleDateFormat fullDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		
		// Every later read goes through this element, so a reply without it fails with a
		// NullPointerException that the caller turns into an IOException.
		SoapObject getBoardResult = (SoapObject) envelopeBody.getPropertySafely("GetBoardResult"	);	
		BoardResult result = new BoardResult();
		
		result.setTrainServices(new ArrayList<TrainService>());
		String stringDateTime = getBoardResult.getPropertySafelyAsString("generatedAt");
		// Keeps characters 0 to 19, which run from the date up to and including the dot after the
		// seconds, and the text from index 24 on. With seven fractional digits 1234567, digits
		// 1234 are removed and 567 stays in the SSS field. Text shorter than 24 characters throws
		// here.
		stringDateTime = stringDateTime.substring(0, END_INDEX) + stringDateTime.substring(START_INDEX);
		result.setGeneratedTime(fullDateTimeFormat.parse(stringDateTime, pos));
		
		// Service times are read only to the minute; parsing with a position ignores whatever
		// follows the minutes, such as seconds or a zone.
		SimpleDateFormat partDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
		partDateTimeFormat.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
		
		// Messages are optional; when present, the array size equals the number of child elements
		// and each entry is filled in order.
		if( getBoardResult.hasProperty("nrccMessages")) {
			SoapObject soapMessages = (SoapObject) getBoardResult.getProperty("nrccMessages");
			int messageCount = soapMessages.getPropertyCount();
			result.setNrccMessages(new Disruption[messageCount]);
			
			for(int i = 0; i < messageCount; i++) {
				SoapObject soapMessage = (SoapObject) soapMessages.getProperty(i);
				result.getNrccMessages()[i] = new Disruption();
				
				result.getNrccMessages()[i].setXhtmlMessage(soapMessage.getPropertySafelyAsString("xhtmlMessage"));
				result.getNrccMessages()[i].setCategory(soapMessage.getPropertySafelyAsString("category"));
				result.getNrccMessages()[i].setDescription(soapMessage.getPropertySafelyAsString("description"));
				// Presence of the element, under the spelling used here, marks the message as
				// suppressed; its value is not read.
				if (soapMessage.hasProperty("isSupressed")) {
					result.getNrccMessages()[i].setSuppressed(true);
				}
				// valueOf needs the severity text to match an enum constant name exactly; any
				// other value, or a missing one, throws and fails the whole parse.
				result.getNrccMessages()[i].setSeverity(Disruption.DisruptionSeverity.valueOf(soapMessage.getPropertySafelyAsString("severity")));
			}
		}
		
		// Board-wide flag: when the element is present every service gets an empty platform,
		// whatever its own platform value.
		boolean platformsAreUnreliable = getBoardResult.hasProperty("platformsAreUnreliable");
		String servicesString = "trainServices";
		
		// Chooses the reply element to read for this pass; a type without its element leaves the
		// service list empty.
		switch(serviceType) {
		case TRAIN:
			servicesString = "trainServices";
			break;
		case BUS:
			servicesString = "busServices";
			break;
		case FERRY:
			servicesString = "ferryServices";
			break;
		}
		
		// Checked after the messages are read, so an unavailable board still carries its messages
		// and generation time.
		if ( getBoardResult.hasProperty("servicesAreUnvailable") ) {
			return result;
		}
		
		// Each child of the services element becomes one TrainService, read in reply order.
		if( getBoardResult.hasProperty(servicesString) ) {
			SoapObject soapTrainServices = (SoapObject) getBoardResult.getProperty(servicesString);
			int serviceCount = soapTrainServices.getPropertyCount();
			
			for(int i = 0; i < serviceCount; i++) {
				TrainService service = new TrainService();
				SoapObject soapService = (SoapObject) soapTrainServices.getProperty(i);
				
				// An origin with more than one child means a joining service: child 0 is the main
				// origin and children 1 onward are the joining origins.
				SoapObject soapOrigin = (SoapObject) soapService.getProperty("origin");
				// For example, three origin children give child 0 as the origin and a join list of
				// two stations; the join via text is overwritten on each pass, so the last child's
				// value is kept.
				if (soapOrigin.getPropertyCount() > 1) {
					ArrayList<Station> join = new ArrayList<Station>();
					for (int j = 1; j < soapOrigin.getPropertyCount(); j++) {
						SoapObject joinSoap = (SoapObject) soapOrigin.getProperty(j);
						join.add(new Station(joinSoap.getPropertySafelyAsString("locationName"), joinSoap.getPropertySafelyAsString("crs")));
						service.setViaCityJoin(joinSoap.getPropertySafelyAsString("via"));
					}
					service.setOriginStationJoin(join);
					
					SoapObject originSoap = (SoapObject) soapOrigin.getProperty(0);
					service.setOriginStation(new Station(originSoap.getPropertySafelyAsString("locationName"), originSoap.getPropertySafelyAsString("crs")));
					
				} else {
					// With a single child the origin is read from its location element instead of
					// by index.
					SoapObject soapOrigin2 = (SoapObject) soapOrigin.getProperty("location");
					service.setOriginStation(new Station(soapOrigin2.getPropertySafelyAsString("locationName"), soapOrigin2.getPropertySafelyAsString("crs")));
				}
				
				// Destinations follow the same rule as origins: more than one child means a
				// dividing service with extra destinations from index 1.
				SoapObject soapDestination = (SoapObject) soapService.getProperty("destination");
				if (soapDestination.getPropertyCount() > 1) {
					ArrayList<Station> divide = new ArrayList<Station>();
					for (int j = 1; j < soapDestination.getPropertyCount(); j++) {
						SoapObject divideSoap = (SoapObject) soapDestination.getProperty(j);
						divide.add(new Station(divideSoap.getPropertySafelyAsString("locationName"), divideSoap.getPropertySafelyAsString("crs")));
						service.setViaCityDivide(divideSoap.getPropertySafelyAsString("via"));
					}
					service.setDestinationStationDivide(divide);
					
					SoapObject destinationSoap = (SoapObject) soapDestination.getProperty(0);
					service.setDestinationStation(new Station(destinationSoap.getPropertySafelyAsString("locationName"), destinationSoap.getPropertySafelyAsString("crs")));
					
				} else {
					SoapObject soapDestination2 = (SoapObject) soapDestination.getProperty("location");
					service.setDestinationStation(new Station(soapDestination2.getPropertySafelyAsString("locationName"), soapDestination2.getPropertySafelyAsString("crs")));
					
				}
				
				// The scheduled arrival time is read without a presence check, unlike the
				// estimated and actual times that follow.
				pos.setIndex(0);
				service.setScheduledTime(partDateTimeFormat.parse(soapService.getPropertySafelyAsString("sta"), pos));
				
				// Estimated and actual times are set only when their elements are present, so
				// absent ones stay at whatever TrainService holds by default.
				if (soapService.hasProperty("eta")) {
					pos.setIndex(0);
					service.setEstimatedTime(partDateTimeFormat.parse(soapService.getPropertySafelyAsString("eta"), pos));
				}
				
				// Presence of the element alone sets the flag; its value is not read.
				service.setIsUncertain(soapService.hasProperty("arrivalIsUncertain"));
				
				if (soapService.hasProperty("ata")) {
					pos.setIndex(0);
					service.setActualTime(partDateTimeFormat.parse(soapService.getPropertySafelyAsString("ata"), pos));
				}
				
				// An empty platform string stands for an unreliable platform, whether the flag is
				// on the service or on the whole board.
				if (soapService.hasProperty("platformIsUnreliable") || platformsAreUnreliable) {
					service.setPlatform("");
				} else {
					service.setPlatform(soapService.getPropertySafelyAsString("platform"));
				}
				
				// The rid is stored as the service ID, which is what getServiceDetailsByRID
				// expects later.
				service.setServiceID(soapService.getPropertySafelyAsString("rid"));
				service.setIsDelayed(soapService.hasProperty("isDelayed"));
				service.setIsCancelled(soapService.hasProperty("isCancelled"));
				service.setIsDeleted(soapService.hasProperty("isDeleted"));
				service.setOperator(soapService.getPropertySafelyAsString("operator"));
				service.setTrainOperatorCode(soapService.getPropertySafelyAsString("operatorCode"));
				
				// A service is marked NoReport when either its departure type or its arrival type
				// reads exactly "NoReport"; the departure type is checked first.
				if(soapService.hasProperty("departureType") || soapService.hasProperty("arrivalType")) {
					if (soapService.getPropertySafelyAsString("departureType") != null && soapService.getPropertySafelyAsString("departureType").equals("NoReport")) {
						service.setIsNoReport(true);
					} else if (soapService.getPropertySafelyAsString("arrivalType") != null && soapService.getPropertySafelyAsString("arrivalType").equals("NoReport")) {
						service.setIsNoReport(true);
					}
				}
				
				//Deleted services are left out; cancelled ones are kept
				if ( !service.isDeleted() ) 
					result.getTrainServices().add(service);
			}
			
			Logger.v("GetArrivalBoardByCRS parsed", "Services: "+ String.valueOf(result.getTrainServices().size()));
		}
		
		// Logs the elapsed parse time in seconds, found by dividing the millisecond difference by
		// 1000.
		Logger.v(LiveDepartureBoardStaffWebService.class.toString(), "parseGetArrivalBoardByCRS execution time: " + Double.toString( (double) (System.currentTimeMillis() - currentTime ) / 1000 ));
		return result;
	}
		
	/**
	 * Departure counterpart of the arrival parser, with three differences: it reads std, etd and
	 * atd with presence checks, it reads departureIsUncertain, and it stores the main
	 * destination's via text. The no-services check returns before the platform flag and service
	 * type are read.
	 */
	private BoardResult parseGetDepartureBoardByCRS(String stringToParse, Board.BoardServiceType serviceType) throws XmlPullParserException, IOException, ParseException {
		
		if ( stringToParse == null ) {
			throw new IOException("parseGetDepartureBoardByCRS: empty xml");
		}	
		
        long currentTime = System.currentTimeMillis();
		// Logged straight after the start time is taken, so this value is close to zero and only
		// marks the start in the log.
		Logger.v(LiveDepartureBoardStaffWebService.class.toString(), "parseGetDepartureBoardByCRS start time: " + Double.toString( (double) (System.currentTimeMillis() - currentTime) / 1000 ));
		
		StringReader stringReader = new StringReader(stringToParse);
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(stringReader);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.parse(parser);
		Logger.v(LiveDepartureBoardStaffWebService.class.toString(), "parseGetDepartureBoardByCRS after parse time: " + Double.toString( (double) (System.currentTimeMillis() - currentTime) / 1000 ));

		SoapObject envelopeBody = (SoapObject) envelope.bodyIn;
		ParsePosition pos = new ParsePosition(0);
		SimpleDateFormat fullDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		
		// If the body has no GetBoardResult, the next property read throws and the caller reports
		// a parse failure.
		SoapObject getBoardResult = (SoapObject) envelopeBody.getPropertySafely("GetBoardResult"	);	
		BoardResult result = new BoardResult();
		String servicesString = "trainServices";
		
		result.setTrainServices(new ArrayList<TrainService>());
		String stringDateTime = getBoardResult.getPropertySafelyAsString("generatedAt");
		// Same trim as the arrival parser: keeps 20 leading characters and the text from index 24,
		// removing the first four fractional digits.
		stringDateTime = stringDateTime.substring(0, END_INDEX) + stringDateTime.substring(START_INDEX);
		result.setGeneratedTime(fullDateTimeFormat.parse(stringDateTime, pos));
		
		SimpleDateFormat partDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
		partDateTimeFormat.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
		
		if( getBoardResult.hasProperty("nrccMessages")) {
			SoapObject soapMessages = (SoapObject) getBoardResult.getProperty("nrccMessages");
			int messageCount = soapMessages.getPropertyCount();
			result.setNrccMessages(new Disruption[messageCount]);
			
			for(int i = 0; i < messageCount; i++) {
				SoapObject soapMessage = (SoapObject) soapMessages.getProperty(i);
				result.getNrccMessages()[i] = new Disruption();
				
				result.getNrccMessages()[i].setXhtmlMessage(soapMessage.getPropertySafelyAsString("xhtmlMessage"));
				result.getNrccMessages()[i].setCategory(soapMessage.getPropertySafelyAsString("category"));
				result.getNrccMessages()[i].setDescription(soapMessage.getPropertySafelyAsString("description"));
				if (soapMessage.hasProperty("isSupressed")) {
					result.getNrccMessages()[i].setSuppressed(true);
				}
				result.getNrccMessages()[i].setSeverity(Disruption.DisruptionSeverity.valueOf(soapMessage.getPropertySafelyAsString("severity")));
			}
		}
		
		// Returns with messages and generation time but no services when the board reports its
		// services as unavailable.
		if ( getBoardResult.hasProperty("servicesAreUnvailable") ) {
			return result;
		}
		
		Logger.v(LiveDepartureBoardStaffWebService.class.toString(), "parseGetDepartureBoardByCRS after nrccMessages time: " + Double.toString( (double) (System.currentTimeMillis() - currentTime) / 1000 ));
		
		// Read after the early return, so it only matters when services are listed.
		boolean platformsAreUnreliable = getBoardResult.hasProperty("platformsAreUnreliable");
		switch(serviceType) {
		case TRAIN:
			servicesString = "trainServices";
			break;
		case BUS:
			servicesString = "busServices";
			break;
		case FERRY:
			servicesString = "ferryServices";
			break;
		}
		
		if( getBoardResult.hasProperty(servicesString) ) {
			SoapObject soapTrainServices = (SoapObject) getBoardResult.getProperty(servicesString);
			int serviceCount = soapTrainServices.getPropertyCount();
			
			for(int i = 0; i < serviceCount; i++) {
				TrainService service = new TrainService();
				SoapObject soapService = (SoapObject) soapTrainServices.getProperty(i);
				
				// Origin parsing matches the arrival parser: child 0 plus joining stations when
				// there are several children, otherwise the location element.
				SoapObject soapOrigin = (SoapObject) soapService.getProperty("origin");
				if ( soapOrigin.getPropertyCount() > 1 ) {
					ArrayList<Station> join = new ArrayList<Station>();
					for (int j = 1; j < soapOrigin.getPropertyCount(); j++) {
						SoapObject joinSoap = (SoapObject) soapOrigin.getProperty(j);
						join.add(new Station(joinSoap.getPropertySafelyAsString("locationName"), joinSoap.getPropertySafelyAsString("crs")));
						service.setViaCityJoin(joinSoap.getPropertySafelyAsString("via"));
					}
					service.setOriginStationJoin(join);

					SoapObject originSoap = (SoapObject) soapOrigin.getProperty(0);
					service.setOriginStation(new Station(originSoap.getPropertySafelyAsString("locationName"), originSoap.getPropertySafelyAsString("crs")));
				} else {
					SoapObject soapOrigin2 = (SoapObject) soapOrigin.getProperty("location");
					service.setOriginStation(new Station(soapOrigin2.getPropertySafelyAsString("locationName"), soapOrigin2.getPropertySafelyAsString("crs")));
				}
				
				SoapObject soapDestination = (SoapObject) soapService.getProperty("destination");
				if ( soapDestination.getPropertyCount() > 1 ) {
					ArrayList<Station> divide = new ArrayList<Station>();
					for (int j = 1; j < soapDestination.getPropertyCount(); j++) {
						SoapObject divideSoap = (SoapObject) soapDestination.getProperty(j);
						divide.add(new Station(divideSoap.getPropertySafelyAsString("locationName"), divideSoap.getPropertySafelyAsString("crs")));
						service.setViaCityDivide(divideSoap.getPropertySafelyAsString("via"));
					}
					service.setDestinationStationDivide(divide);
					
					SoapObject destinationSoap = (SoapObject) soapDestination.getProperty(0);
					service.setDestinationStation(new Station(destinationSoap.getPropertySafelyAsString("locationName"), destinationSoap.getPropertySafelyAsString("crs")));
					// Only on departure boards is the main destination's via text stored
					// separately from the divide via text.
					service.setViaCity(destinationSoap.getPropertySafelyAsString("via"));
					
				} else {
					SoapObject soapDestination2 = (SoapObject) soapDestination.getProperty("location");
					service.setDestinationStation(new Station(soapDestination2.getPropertySafelyAsString("locationName"), soapDestination2.getPropertySafelyAsString("crs")));
					// With one destination the via text is read from the same location element as
					// the station.
					service.setViaCity(soapDestination2.getPropertySafelyAsString("via"));
				}
				
				// Each of std, etd and atd is parsed only when present, with the shared position
				// reset first.
				if (soapService.hasProperty("std")) {
					pos.setIndex(0);
					service.setScheduledTime(partDateTimeFormat.parse(soapService.getPropertySafelyAsString("std"), pos));
				}
				
				if (soapService.hasProperty("etd")) {
					pos.setIndex(0);
					service.setEstimatedTime(partDateTimeFormat.parse(soapService.getPropertySafelyAsString("etd"), pos));
				}
				
				service.setIsUncertain(soapService.hasProperty("departureIsUncertain"));
				
				if (soapService.hasProperty("atd")) {
					pos.setIndex(0);
					service.setActualTime(partDateTimeFormat.parse(soapService.getPropertySafelyAsString("atd"), pos));
				}
				
				if (soapService.hasProperty("platformIsUnreliable") || platformsAreUnreliable ) {
					service.setPlatform("");
				} else {
					service.setPlatform(soapService.getPropertySafelyAsString("platform"));
				}
				
				service.setServiceID(soapService.getPropertySafelyAsString("rid"));
				service.setIsDelayed(soapService.hasProperty("isDelayed"));
				service.setIsCancelled(soapService.hasProperty("isCancelled"));
				service.setIsDeleted(soapService.hasProperty("isDeleted"));
				service.setOperator(soapService.getPropertySafelyAsString("operator"));
				service.setTrainOperatorCode(soapService.getPropertySafelyAsString("operatorCode"));
				
				// Same NoReport rule as arrival: either type equal to "NoReport" sets the flag.
				if (soapService.hasProperty("departureType") || soapService.hasProperty("arrivalType")) {
					if (soapService.getPropertySafelyAsString("departureType") != null && soapService.getPropertySafelyAsString("departureType").equals("NoReport")) {
						service.setIsNoReport(true);
					} else if (soapService.getPropertySafelyAsString("arrivalType") != null && soapService.getPropertySafelyAsString("arrivalType").equals("NoReport")) {
						service.setIsNoReport(true);
					}
				}
				
				//Deleted services are left out; cancelled ones are kept
				if ( !service.isDeleted() )
					result.getTrainServices().add(service);
			}	
			
			Logger.v("GetDepartureBoardByCRS parsed", "Services: "+ String.valueOf(result.getTrainServices().size()));
		}
		
		Logger.v(LiveDepartureBoardStaffWebService.class.toString(), "parseGetDepartureBoardByCRS execution time: " + Double.toString( (double) (System.currentTimeMillis() - currentTime) / 1000 ));
		return result;
	}
	
	/**
	 * Turns a service-details reply into its ordered list of locations, with origin and
	 * destination taken from the first and last entries. Returns null when the body has no details
	 * result.
	 */
	private ServiceDetailsResult parseGetServiceDetailsByRID(String stringToParse) throws XmlPullParserException, IOException, ParseException {
		
		if ( stringToParse == null ) {
			throw new IOException("parseGetServiceDetailsByRID: empty xml");
		}	
		
		long currentTime = System.currentTimeMillis();
		
		StringReader stringReader = new StringReader(stringToParse);
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(stringReader);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.parse(parser);

		SoapObject envelopeBody = (SoapObject) envelope.bodyIn;
		ParsePosition pos = new ParsePosition(0);
		SimpleDateFormat fullDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		
		// Only a reply with the details result produces an object; any other well-formed reply
		// gives null.
		if( envelopeBody.hasProperty("GetServiceDetailsByRIDResult")) {
	        SoapObject getServiceDetailsByRIDResult = (SoapObject) envelopeBody.getPropertySafely("GetServiceDetailsByRIDResult"	);	
	        ServiceDetailsResult result = new ServiceDetailsResult();
	        
	        result.locations = new ArrayList<ServiceDetailsResult.ServiceLocation>();
	        String stringDateTime = getServiceDetailsByRIDResult.getPropertySafelyAsString("generatedAt");
	        // Trims generatedAt the same way as the board parsers, keeping indices 0 to 19 and the
	        // text from index 24.
	        stringDateTime = stringDateTime.substring(0, END_INDEX) + stringDateTime.substring(START_INDEX);
	        result.generatedTime = fullDateTimeFormat.parse(stringDateTime, pos);
	        
	        SimpleDateFormat partDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
	        partDateTimeFormat.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
	        
	        // A result without a locations element still returns, with an empty location list.
	        if (getServiceDetailsByRIDResult.hasProperty("locations") ) {
	        	SoapObject soapLocations = (SoapObject) getServiceDetailsByRIDResult.getProperty("locations");
	        	int locationCount = soapLocations.getPropertyCount();
	        	
	        	for(int i = 0; i < locationCount; i++) {
	        		SoapObject soapLocation = (SoapObject) soapLocations.getProperty(i);
	        		ServiceDetailsResult.ServiceLocation location = new ServiceDetailsResult.ServiceLocation();
	        		
	        		// Cancellation needs both the element and a case-insensitive "true" value; any
	        		// other text leaves the location not cancelled.
	        		if(soapLocation.hasProperty("isCancelled") && soapLocation.getPropertySafelyAsString("isCancelled").equalsIgnoreCase("true")) {
	        			location.cancelled = true;
	        		}
	        		
	        		if(soapLocation.hasProperty("disruptionReason")) {
	        			// Integer.valueOf throws on non-numeric text, which fails the whole parse.
	        			location.disruptionReason = Integer.valueOf(soapLocation.getPropertySafelyAsString("disruptionReason"));
	        		}
	        		
	        		// Passing points keep only a station, when they have a code, and actual times;
	        		// no scheduled times, platform or origin and destination update is read for
	        		// them.
	        		if(soapLocation.hasProperty("isPass")) {
	        			
	        			// A passing point without a crs element keeps a null station.
	        			if (soapLocation.hasProperty("crs")) {
	        				location.station = new Station(soapLocation.getPropertySafelyAsString("locationName"), soapLocation.getPropertySafelyAsString("crs"));
	        			}
	        			
	        			location.isPass = true;
	        			
	        			if (soapLocation.hasProperty("atd")) {
	            			pos.setIndex(0);
	            			location.actualDepartureTime = partDateTimeFormat.parse(soapLocation.getPropertySafelyAsString("atd"), pos);
	            		}
	        			
	        			if (soapLocation.hasProperty("ata")) {
	                		pos.setIndex(0);
	                		location.actualArrivalTime = partDateTimeFormat.parse(soapLocation.getPropertySafelyAsString("ata"), pos);
	        			}
	        			
	        			result.locations.add(location);
	        			
	        		} else {
	        			location.station = new Station(soapLocation.getPropertySafelyAsString("locationName"), soapLocation.getPropertySafelyAsString("crs"));
						// The platform is an empty string when the location marks it unreliable,
						// as on the boards.
						location.platform = soapLocation.hasProperty("platformIsUnreliable") ? "" : soapLocation.getPropertySafelyAsString("platform");
	        			
	            		if (soapLocation.hasProperty("std")) {
	            			pos.setIndex(0);
	            			location.scheduledDepartureTime = partDateTimeFormat.parse(soapLocation.getPropertySafelyAsString("std"), pos);
	            		}
	            		
	            		if (soapLocation.hasProperty("etd")) {
	                		pos.setIndex(0);
	                		location.estimatedDepartureTime = partDateTimeFormat.parse(soapLocation.getPropertySafelyAsString("etd"), pos);
	            		}
	            		
	            		if (soapLocation.hasProperty("atd")) {
	            			pos.setIndex(0);
	            			location.actualDepartureTime = partDateTimeFormat.parse(soapLocation.getPropertySafelyAsString("atd"), pos);
	            		}
	            		
	            		if (soapLocation.hasProperty("sta")) {
	                		pos.setIndex(0);
	                		location.scheduledArrivalTime = partDateTimeFormat.parse(soapLocation.getPropertySafelyAsString("sta"), pos);
	            		}
	            		
	            		if (soapLocation.hasProperty("eta")) {
	                		pos.setIndex(0);
	                		location.estimatedArrivalTime = partDateTimeFormat.parse(soapLocation.getPropertySafelyAsString("eta"), pos);
	            		}
	            		
	            		if (soapLocation.hasProperty("ata")) {
	                		pos.setIndex(0);
	                		location.actualArrivalTime = partDateTimeFormat.parse(soapLocation.getPropertySafelyAsString("ata"), pos);
	        			}
	            		
	            		// Either departure or arrival uncertainty marks the whole location as
	            		// uncertain.
	            		if (soapLocation.hasProperty("depIsUncertain") || soapLocation.hasProperty("arrIsUncertain")) {
	            			location.isUncertain = true;
	            		}
	            		
	            		// Delayed is taken from the departure type first and then the arrival
	            		// type; either equal to "Delayed" sets the flag.
	            		if(soapLocation.hasProperty("departureType") || soapLocation.hasProperty("arrivalType")) {
	            			if (soapLocation.getPropertySafelyAsString("departureType") != null && soapLocation.getPropertySafelyAsString("departureType").equals("Delayed")) {
	            				location.isTypeDelayed = true;
	            			} else if (soapLocation.getPropertySafelyAsString("arrivalType") != null && soapLocation.getPropertySafelyAsString("arrivalType").equals("Delayed")) {
	            				location.isTypeDelayed = true;
	            			}
	            		}
	            		
	        			// The origin comes from the location at index 0 and the destination from
	        			// the last index, with empty names and only their codes. These are
	        			// separate checks, so a single stopping location sets both.
	        			if (i == 0) {
		            		result.originStation = new Station("", soapLocation.getPropertySafelyAsString("crs"));
	        				result.departureTime = location.scheduledDepartureTime; 
	        			} if (i == locationCount-1) {
		            		result.destinationStation = new Station("", soapLocation.getPropertySafelyAsString("crs"));
	        				result.arrivalTime = location.scheduledArrivalTime;
	        			}
	        			
	        			// Reads the association child found by name; its category picks divide or
	        			// join fields, and any other category is ignored.
	        			if (soapLocation.hasProperty("associations")) {
	        				SoapObject associations = (SoapObject) soapLocation.getProperty("associations");
	        				if (associations.hasProperty("association")) {
	        					SoapObject association = (SoapObject) associations.getProperty("association");
	        					String category = association.getPropertySafelyAsString("category");
	        					
	        					if (category.equalsIgnoreCase("divide")) {
	        						location.trainDivideOrigin = new Station("", association.getPropertyAsString("originCRS"));
	        						location.trainDivideDestination = new Station("", association.getPropertyAsString("destCRS"));
	        						location.trainDivideServiceID = association.getPropertySafelyAsString("rid");
	        					} else if (category.equalsIgnoreCase("join")) {
	        						location.trainJoinOrigin = new Station("", association.getPropertyAsString("originCRS"));
	        						location.trainJoinDestination = new Station("", association.getPropertyAsString("destCRS"));
	        						location.trainJoinServiceID = association.getPropertySafelyAsString("rid");
	        					}
	        				}
	        			}
	        			
	        			result.locations.add(location);
	        		}
	        	}
	        }
	        Logger.v("GetServiceDetailsByRID parsed", "Locations: "+ String.valueOf(result.locations.size()));
	        
	        Logger.v(LiveDepartureBoardStaffWebService.class.toString(), "parseGetServiceDetailsByRID execution time: " + Double.toString( (double) (System.currentTimeMillis() - currentTime) / 1000 ));
	        return result;
	        
		}
		
		// Reached when the body lacks the details result.
		return null;
	}
	
	/**
	 * Builds one entry per station that has a crs code, each with its disruptions and the highest
	 * severity among them. The generation time comes from the first such station.
	 */
	private DisruptionResult parseGetDisruptionList(String stringToParse) throws XmlPullParserException, IOException, ParseException, VerifyError {
		
		if ( stringToParse == null )  {
			throw new IOException("parseGetDisruptionList: empty xml");
		}	
		
		long currentTime = System.currentTimeMillis();
		
		StringReader stringReader = new StringReader(stringToParse);
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(stringReader);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.parse(parser);

		SoapObject envelopeBody = (SoapObject) envelope.bodyIn;
		SimpleDateFormat fullDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		
		// The details element is read by name; if it is missing, the next line that uses it
		// throws.
		SoapObject getDisruptionListResult = (SoapObject) envelopeBody.getPropertySafely("GetDisruptionListResult");
		DisruptionResult result = new DisruptionResult();
		result.stations = new ArrayList<DisruptionResult.StationDisruption>();
		
		SimpleDateFormat partDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
		partDateTimeFormat.setTimeZone(DateUtils.DEFAULT_TIME_ZONE);
		
		// The item check only gates the loop; once it passes, every child is visited, and children
		// without a crs value are skipped below.
		if( getDisruptionListResult.hasProperty("item")) {
			int disruptionListCount = getDisruptionListResult.getPropertyCount();
			
			for(int listNum = 0; listNum < disruptionListCount; listNum++) {
				SoapObject soapStationDis = (SoapObject) getDisruptionListResult.getProperty(listNum);
				DisruptionResult.StationDisruption stationDisruption = new DisruptionResult.StationDisruption();
				
				// Children whose crs lookup gives null are skipped, so the station list can be
				// shorter than the child count.
				if ( (SoapPrimitive) soapStationDis.getPropertySafely("crs") != null ) {
					stationDisruption.station = new Station("", soapStationDis.getPropertySafelyAsString("crs"));
					
					// Only the first station with a code supplies the time; later generatedAt
					// values are not read.
					if (result.generatedTime == null) {
						String stringDateTime = soapStationDis.getPropertySafelyAsString("generatedAt");
						stringDateTime = stringDateTime.substring(0, END_INDEX) + stringDateTime.substring(START_INDEX);
						// Same trim of indices 20 to 23 as elsewhere, but this parse overload
						// throws ParseException on bad text instead of returning null.
						result.generatedTime = fullDateTimeFormat.parse(stringDateTime);
					}
					
					// A station's disruptions element is read without a presence check; with no
					// children the station keeps an empty list and a null highest severity.
					SoapObject soapDisruptions = (SoapObject) soapStationDis.getPropertySafely("disruptions");
					stationDisruption.disruptionList = new ArrayList<Disruption>();
					int disruptionCount = soapDisruptions.getPropertyCount();
					
					if (disruptionCount > 0) {
						for(int disNum = 0; disNum < disruptionCount; disNum++) {
							SoapObject soapDis= (SoapObject) soapDisruptions.getProperty(disNum);
							Disruption dis = new Disruption();
							
							dis.setXhtmlMessage(soapDis.getPropertySafelyAsString("xhtmlMessage"));
							dis.setCategory(soapDis.getPropertySafelyAsString("category"));
							dis.setDescription(soapDis.getPropertySafelyAsString("description"));
							
							if (soapDis.hasProperty("isSupressed")) {
								dis.setSuppressed(true);
							}
							
							// Severity text must match an enum constant name exactly or valueOf
							// throws and the whole parse fails.
							Disruption.DisruptionSeverity severity = Disruption.DisruptionSeverity.valueOf(soapDis.getPropertySafelyAsString("severity"));
							
							//when we receive more the one disruption - save the most sever one
							if (stationDisruption.highestSeverity == null || stationDisruption.highestSeverity.ordinal() < severity.ordinal()) {
								// Compared by ordinal, so later constants count as more severe:
								// severities with ordinals 0, 2 and 1 leave the one with ordinal
								// 2.
								stationDisruption.highestSeverity = severity;
							}
							
							dis.setSeverity(severity);
							stationDisruption.disruptionList.add(dis);
						}
					}
					// A station is added even when it has no disruptions.
					result.stations.add(stationDisruption);
				}
			}
		}
		
		Logger.v(LiveDepartureBoardStaffWebService.class.toString(), "parseGetDisruptionList execution time: " + Double.toString( (double) (System.currentTimeMillis() - currentTime) / 1000 ));
		return result;
	}
	
	/**
	 * Dispatches the stored request to its worker and posts the result, or the exception thrown,
	 * through the inherited handler and runnable. Nothing is posted when the thread has been
	 * interrupted.
	 */
	@Override
	public void run() { 
		
		try {
			Object result = null;
			// Matching uses exact class equality, so an instance of a subclass of a listed request
			// type falls through to the final branch.
			Class<?> requetsClass = request.getClass();
			
			if ( requetsClass.equals(DepartureBoardRequest.class) ) {
				// The board type, not the class, picks arrivals or departures; anything other than
				// DEPARTING goes to the arrival worker.
				if ( ((DepartureBoardRequest) request).getBoardType() == Board.BoardType.DEPARTING) {
					result = getDepartureBoardByCRS((DepartureBoardRequest) request);
				} else {
					result = getArrivalBoardByCRS((ArrivalBoardRequest) request);
				}
			} else if ( requetsClass.equals(DisruptionRequest.class) ) {
				result = getDisruptionList((DisruptionRequest) request);
			} else if ( requetsClass.equals(ServiceDetailsRequest.class) ){
				result = getServiceDetailsByRID((ServiceDetailsRequest) request);
			} else {
				// Thrown inside the try, so an unknown request type reaches the listener as an
				// exception rather than escaping run().
				throw new IllegalArgumentException("request class not found: "+requetsClass.getSimpleName());
			}
			
			// Thread.interrupted() also clears the interrupt flag; an interrupted run drops its
			// result silently.
			if (!Thread.interrupted()) {
				resultListenerRunnable.setResult(result);
				handler.post(resultListenerRunnable);
			}
			
		} catch (Exception ex) {
			
			// Failures go through the same runnable as results, carrying the exception instead of
			// a result.
			if (!Thread.interrupted()) {
				resultListenerRunnable.setException(ex);
				handler.post(resultListenerRunnable);
			}
		}
		
	}
	
	/**
	 * Input for getServiceDetailsByRID, holding the rid of one service; a null rid is rejected
	 * before any call.
	 */
	public static class ServiceDetailsRequest {
		
		/**
		 * Service identifier as found in the board parsers' serviceID values.
		 */
		private String rid;
		
		public String getRid() {
			return rid;
		}
		
		public void setRid(String rid) {
			this.rid = rid;
		}
		
	}

}

/*
 * Supplies fixed endpoint strings and credentials for the pfix journey-planner host, through
 * getters that return constants and share no state. Paths mirror the integration handler except
 * the theme URL, which here is an https JSON path rather than a twitterInfo result file. The
 * Darwin URL uses the same staging realtime host as the other handlers.
 */
package uk.co.welnovel.nre.urlutil;

public class PfixURLHandler implements URLHandler{

	public static final String AUTHENTICATION_USERNAME = "YOUR_APACHE_AUTH_USERNAME";
	public static final String AUTHENTICATION_PASSWORD = "YOUR_APACHE_AUTH_PASSWORD";
	
	public String getJPURLinHTTP() {
		return "http://journeyplanner.pfix.example/webservices";
	}

	public String getTPAURL() {
		return "https://journeyplanner.pfix.example/webservices/tpa";
	}
	
	public String getRTJPURL() {
		return "http://journeyplanner.pfix.example/webservices";
	}
	
	public String getDarwinURL() {
		return "https://realtime.staging.example/LDBSVWS/ldbsv4.asmx";
	}

	
	public String getNearestPostcodeURL() {
		// Holds two %s slots, so String.format must receive two arguments in path order; passing
		// only one throws MissingFormatArgumentException.
		return "https://journeyplanner.pfix.example/find/nearestPostcode/wsg84/%s/%s";
	}

	public String getPlusBikeInformationURL() {
		// The {station_code} token is not a format specifier and must be replaced by plain text
		// substitution before the request.
		return "http://journeyplanner.pfix.example/find/stationsInformation?stationCrsList={station_code}&filters=interchange";
	}

	public String getApacheAuthenticationPassword() {
		return AUTHENTICATION_PASSWORD;
	}

	public String getApacheAuthenticationUsername() {
		return AUTHENTICATION_USERNAME;
	}

	public String getJSONHandoffURL() {
		return "https://journeyplanner.pfix.example/json/handoff/selectedvendors";
	}

	public String getJSONHanoffXMLURL() {
		return "https://journeyplanner.pfix.example/json/handoff/generatehandoffxml";
	}

	public String getLogHandoffURL() {
		return "https://journeyplanner.pfix.example/json/handoff/updatehandoffstatus";
	}
	
	

	
	public String getDarwinAccessToken(){
		
		return  "YOUR_DARWIN_ACCESS_TOKEN";
	}

	public String getThemeWebServiceURL() {		
		return "https://journeyplanner.pfix.example/json/londonbridgeevent";
	}

	public String getTwitterWebServiceURL() {
		return "";
	}

	public String getRTJNServiceName() {
		
		return "YOUR_RTJN_SERVICE_NAME";
	}

	public String getRTJNServicePassword() {
		
		return "YOUR_RTJN_SERVICE_PASSWORD";
	}

	public String getTPAServiceName() {
		
		return "YOUR_TPA_SERVICE_NAME";
	}

	public String getTPAServicePassword() {
		
		return "YOUR_TPA_SERVICE_PASSWORD";
	}

}

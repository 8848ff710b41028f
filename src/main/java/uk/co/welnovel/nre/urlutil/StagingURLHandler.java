/*
 * Supplies fixed endpoint strings and credentials for the staging journey-planner host, through
 * constant-returning getters with no shared state. Paths follow the pfix layout. One difference is
 * the realtime journey-planner URL, which uses https here while the main journey-planner URL stays
 * on http.
 */
package uk.co.welnovel.nre.urlutil;

public class StagingURLHandler implements URLHandler {

	public static final String AUTHENTICATION_USERNAME = "YOUR_APACHE_AUTH_USERNAME";
	public static final String AUTHENTICATION_PASSWORD = "YOUR_APACHE_AUTH_PASSWORD";

	public String getJPURLinHTTP() {
		return "http://journeyplanner.staging.example/webservices";
	}

	public String getTPAURL() {
		return "https://journeyplanner.staging.example/webservices/tpa";
	}
	
	public String getRTJPURL() {
		// Same path as getJPURLinHTTP but over https, so the two clients reach this host with
		// different schemes.
		return "https://journeyplanner.staging.example/webservices";
	}
	
	public String getDarwinURL() {
		return "https://realtime.staging.example/LDBSVWS/ldbsv4.asmx";
	}

	
	public String getNearestPostcodeURL() {
		// Template with two %s slots that must be filled in order through String.format before
		// use.
		return "https://journeyplanner.staging.example/find/nearestPostcode/wsg84/%s/%s";
	}
	
	public String getPlusBikeInformationURL(){
		
		// Carries a {station_code} token that callers replace textually, because String.format
		// would leave the braces untouched.
		return "http://journeyplanner.staging.example/find/stationsInformation?stationCrsList={station_code}&filters=interchange";
		
	}

	public String getApacheAuthenticationPassword() {
		return AUTHENTICATION_PASSWORD;
	}

	public String getApacheAuthenticationUsername() {
		return AUTHENTICATION_USERNAME;
	}

	public String getJSONHandoffURL() {
		return "https://journeyplanner.staging.example/json/handoff/selectedvendors";
	}

	public String getJSONHanoffXMLURL() {
		return "https://journeyplanner.staging.example/json/handoff/generatehandoffxml";
	}

	public String getLogHandoffURL() {
		return "https://journeyplanner.staging.example/json/handoff/updatehandoffstatus";
	}	
	
	public String getDarwinAccessToken(){
		
		return  "YOUR_DARWIN_ACCESS_TOKEN";
	}

	public String getThemeWebServiceURL() {
		return "https://journeyplanner.staging.example/json/londonbridgeevent";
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

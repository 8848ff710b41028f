/*
 * Supplies fixed endpoint strings and credentials for the integration journey-planner host. Each
 * getter returns a constant, so there is no shared state and no required call order. Most URLs
 * share one host and differ only by path, but the Darwin URL points at the staging realtime host.
 * Two URLs are templates the caller must fill: the nearest-postcode URL through String.format, and
 * the bike-information URL by replacing its {station_code} token. The Apache authentication
 * getters return this class's public constants, so those values can also be read without an
 * instance.
 */
package uk.co.welnovel.nre.urlutil;

public class IntegrationURLHandler implements URLHandler{

	public static final String AUTHENTICATION_USERNAME = "YOUR_APACHE_AUTH_USERNAME";
	public static final String AUTHENTICATION_PASSWORD = "YOUR_APACHE_AUTH_PASSWORD";
	
	public String getJPURLinHTTP() {
		return "http://journeyplanner.integration.example/webservices";
	}
	
	public String getTPAURL() {
		return "https://journeyplanner.integration.example/webservices/tpa";
	}
	
	public String getRTJPURL() {
		// Returns exactly the same string as getJPURLinHTTP, so both clients reach one endpoint
		// here.
		return "http://journeyplanner.integration.example/webservices";
	}
	
	public String getDarwinURL() {
		return "https://realtime.staging.example/LDBSVWS/ldbsv4.asmx";
	}
	
	public String getNearestPostcodeURL() {
		return "https://journeyplanner.integration.example/find/nearestPostcode/wsg84/%s/%s";
	}



	public String getPlusBikeInformationURL(){
		
		return "http://journeyplanner.integration.example/find/stationsInformation?stationCrsList={station_code}&filters=interchange";
		
	}

	public String getApacheAuthenticationPassword(){
		return AUTHENTICATION_PASSWORD;
	}

	public String getApacheAuthenticationUsername(){
		return AUTHENTICATION_USERNAME;
	}

	public String getJSONHandoffURL() {
		return "https://journeyplanner.integration.example/json/handoff/selectedvendors";
	}

	public String getJSONHanoffXMLURL() {
		return "https://journeyplanner.integration.example/json/handoff/generatehandoffxml";
	}

	public String getLogHandoffURL() {
		return "https://journeyplanner.integration.example/json/handoff/updatehandoffstatus";
	}

	public String getThemeWebServiceURL() {
		return "http://journeyplanner.integration.example/twitterInfo/Result.json";
	}

	public String getTwitterWebServiceURL() {
		return "";
	}
	
	public String getDarwinAccessToken(){
		
		return  "YOUR_DARWIN_ACCESS_TOKEN";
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

package uk.co.welnovel.nre.jni;

/**
 * Interface for communicating with the native layer
 * 
 */
public class JniInterface {
	/**
	 * Every native lookup is static and takes only an enum ordinal, so instances hold no state and
	 * are interchangeable.
	 */
	private static native String nativeGetServiceUrl(int serviceType);

	private static native String nativeGetServicePassword(int serviceType);

	private static native String nativeGetServiceUsername(int serviceType);

	private static native String nativeGetJsonServiceUrl(int serviceType);

	private static native String nativeGetJsonServicePassword(int serviceType);

	private static native String nativeGetJsonServiceUsername(int serviceType);

	private static native String nativeGetPlusBikeInformationURL();

	private static native String nativeGetDarwinAccessToken();
	
	private static native String nativeGetStationInformationUrl();
	
	private static native String nativeGetTflCyclePolicyUrl();
	
	private static native String nativeGetStcUrl();

    /**
     * Calls the @link {nativeGetJsonServiceUrl} method
     * 
     * @param service the @link JsonServiceType to retrieve the service
     *                url from.
     *
     * @return the service URL string
     */
    public String getJsonServiceUrl(JsonServiceType service) {
        // Only the ordinal reaches native code, so the native numbering must follow
        // JsonServiceType's declaration order.
        return nativeGetJsonServiceUrl(service.ordinal());
    }

    /**
     * Calls the @link {nativeGetJsonServicePassword} method
     * 
     * @param service the @link JsonServiceType to retrieve the service
     *                password from.
     *
     * @return the service password string
     */
    public String getJsonServicePassword(JsonServiceType service) {
        return nativeGetJsonServicePassword(service.ordinal());
    }

    /**
     * Calls the @link {nativeGetJsonServiceUsername} method
     * 
     * @param service the @link JsonServiceType to retrieve the service
     *                username from.
     *
     * @return the service username string
     */
    public String getJsonServiceUsername(JsonServiceType service) {
        return nativeGetJsonServiceUsername(service.ordinal());
    }

    /**
     * Calls the @link {nativeGetServiceUrl} method
     * 
     * @param service the @link ServiceType to retrieve the service
     *                url from.
     *
     * @return the service url string
     */
    public String getServiceUrl(ServiceType service) {
        // The ordinal is the only key, so reordering ServiceType changes which service URL comes
        // back.
        return nativeGetServiceUrl(service.ordinal());
    }

    /**
     * Calls the @link {nativeGetServicePassword} method
     * 
     * @param service the @link ServiceType to retrieve the service
     *                password from.
     *
     * @return the service password string
     */
    public String getServicePassword(ServiceType service) {
        return nativeGetServicePassword(service.ordinal());
    }

    /**
     * Calls the @link {nativeGetServiceUsername} method
     * 
     * @param service the @link ServiceType to retrieve the service
     *                username from.
     *
     * @return the service username string
     */
    public String getServiceUsername(ServiceType service) {
        return nativeGetServiceUsername(service.ordinal());
    }

    /**
     * get the base url for the web service.
     *
     * @return the url of the realtime journey planner service
     */
    public String getWebServiceUrl() {
        // Same value as getServiceUrl(ServiceType.RealtimeJourneyPlanner), which is ordinal 0.
        return nativeGetServiceUrl(ServiceType.RealtimeJourneyPlanner.ordinal());
    }

    /**
     * Retrieve the Darwin access token
     * 
     * @return the Darwin access token string 
     */
    public String getDarwinAccessToken() {
        return nativeGetDarwinAccessToken();
    }

    /**
     * get the url for plus bike information
     * 
     * @return the url as a string
     */
    public String getPlusBikeInformationURL() {
        return nativeGetPlusBikeInformationURL();
    }

    /**
     * get the station information url
     *
     * @return the url as a string
     */
    public String getStationInformationUrl() {
    	return nativeGetStationInformationUrl();
    }
    
    /**
     * 
     * @return the tfl cycle policy url
     */
    public String getTflCyclePolicyUrl() {
    	// Used by the cycling policy fragment to load the web-view page for one operator.
    	return nativeGetTflCyclePolicyUrl();
    }
    
    /**
     * get the url for the STC service
     * 
     * @return the url as a string
     */
    public String getStcUrl() {
    	return nativeGetStcUrl();
    }
}

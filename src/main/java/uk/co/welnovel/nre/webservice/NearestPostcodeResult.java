/*
 * Holds the postcode read from the nearest-postcode service's Postcode field.
 */
package uk.co.welnovel.nre.webservice;

public class NearestPostcodeResult {
	
	public String postcode;

}

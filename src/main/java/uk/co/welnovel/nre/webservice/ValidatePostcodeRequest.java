package uk.co.welnovel.nre.webservice;

/**
 * A request for ValidatePostcode
 */
public class ValidatePostcodeRequest
{
	/**
	 * Defaults to an empty string rather than null when the caller sets nothing.
	 */
	public String postcode = "";
}

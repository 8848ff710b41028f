/*
 * Public-field request naming an alert by numeric id and its device.
 */
package uk.co.welnovel.nre.webservice;

public class DeleteSpecificLoraAlertRequest {

	public long alertId;
	public String deviceId;
	
}

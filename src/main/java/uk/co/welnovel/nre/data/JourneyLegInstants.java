/*
 * Serializable pairing of a CRS string with a Date, held in two fields and exposed through plain
 * getters and setters that do not check either value.
 */
package uk.co.welnovel.nre.data;

import java.io.Serializable;
import java.util.Date;

public class JourneyLegInstants implements Serializable {
	
	private String instantCRS;
	
	private Date instantDate;
	
	public String getInstantCRS() {
		return instantCRS;
	}
	
	public void setInstantCRS(String Instant) {
		instantCRS = Instant;
	}
	
	public Date getInstantDate() {
		return instantDate;
	}
	
	public void setInstantDate(Date Instant) {
		instantDate = Instant;
	}
	
}

/*
 * Holds up to four date-times, the outward and inward start and end. Every setter passes its value
 * through adjustDate, which rounds the minute up to a multiple of five and zeroes the seconds and
 * milliseconds. The getters return the stored Date objects unchanged.
 */
package uk.co.welnovel.nre.data;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LoraTimes implements Cloneable {
	private Date loraDisruptionsTimeOutwardStart;
	private Date loraDisruptionsTimeOutwardEnd;
	private Date loraDisruptionsTimeInwardStart;
	private Date loraDisruptionsTimeInwardEnd;
	
	/*
	 *  
	 * Getters and Setters
	 *   
	 */
	public void setLoraDisruptionsTimeOutwardStart(Date loraDisruptionsTimeOutwardStart) {
		this.loraDisruptionsTimeOutwardStart = adjustDate(loraDisruptionsTimeOutwardStart);
	}
	
	public void setLoraDisruptionsTimeOutwardEnd(Date loraDisruptionsTimeOutwardEnd) {
		this.loraDisruptionsTimeOutwardEnd = adjustDate(loraDisruptionsTimeOutwardEnd);
	}
	
	public void setLoraDisruptionsTimeInwardStart(Date loraDisruptionsTimeInwardStart) {
		this.loraDisruptionsTimeInwardStart = adjustDate(loraDisruptionsTimeInwardStart);
	}
	
	public void setLoraDisruptionsTimeInwardEnd(Date loraDisruptionsTimeInwardEnd) {
		this.loraDisruptionsTimeInwardEnd = adjustDate(loraDisruptionsTimeInwardEnd);
	}
	
	public Date getLoraDisruptionsTimeOutwardStart() {
		return loraDisruptionsTimeOutwardStart;
	}
	
	public Date getLoraDisruptionsTimeOutwardEnd() {
		return loraDisruptionsTimeOutwardEnd;
	}
	
	public Date getLoraDisruptionsTimeInwardStart() {
		return loraDisruptionsTimeInwardStart;
	}
	
	public Date getLoraDisruptionsTimeInwardEnd() {
		return loraDisruptionsTimeInwardEnd;
	}
	
	/**
	 * Object.clone copies the field references, so the clone shares its Date instances with the
	 * original.
	 */
	@Override
	public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
	
	/*
	 * 
	 * Set minute to multiple of 5 and SS to 00
	 * 
	 */
	private Date adjustDate(Date date) {
		Date newDate = null;
		
		// A null input is kept as null, so passing null to a setter clears that field.
		if (date==null) { return null;}
		
		// Bring minutes to a multiple of 5 
		Calendar cal = Calendar.getInstance(Locale.UK);
		cal.setTimeInMillis(date.getTime());
		
		// This rounds up, not to the nearest value: minute 51 gives ceil(10.2)*5 = 55, and minute
		// 57 gives 60, which the lenient Calendar carries into the next hour, so 10:57:40 becomes
		// 11:00:00. Seconds never push the minute up.
		cal.set(Calendar.MINUTE, (int)Math.ceil((date.getMinutes()/5.0))*5);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		newDate = cal.getTime();
		
		return newDate;
	}
}

package uk.co.welnovel.nre.model.json.handoff;

/**
 * A Board object describes a station, by its CRS code, and the station type
 * of the board
 * 
 * 
 */
public class Board {

	/**
	 * Both fields stay null until set, and the CRS code format is not checked here.
	 */
	private String crsCode;
	private StationType stationType;

	/**
	 * Gets the value of the crsCode property.
	 * 
	 */
	public String getCrsCode() {
		return crsCode;
	}

	/**
	 * Sets the value of the crsCode property.
	 * 
	 */
	public void setCrsCode(String value) {
		this.crsCode = value;
	}

	/**
	 * Gets the value of the stationType property.
	 * 
	 */
	public StationType getStationType() {
		return stationType;
	}

	/**
	 * Sets the value of the stationType property.
	 * 
	 */
	public void setStationType(StationType value) {
		this.stationType = value;
	}

}

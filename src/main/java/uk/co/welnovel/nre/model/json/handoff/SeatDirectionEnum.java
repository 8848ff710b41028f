/*
 * Seat-facing choices; the string value is the constant name, matched exactly by fromValue.
 */
package uk.co.welnovel.nre.model.json.handoff;

public enum SeatDirectionEnum {
	FORWARD, BACKWARD, AIRLINE;

	public String value() {
		return name();
	}

	public static SeatDirectionEnum fromValue(String v) {
		return valueOf(v);
	}
}

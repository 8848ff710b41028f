/*
 * Seat position choices; value() gives the constant name, and fromValue() accepts only that exact,
 * case-sensitive name.
 */
package uk.co.welnovel.nre.model.json.handoff;

public enum SeatPositionEnum {
	ANY, AISLE_SEAT, WINDOW_SEAT, INDICIAL_SEAT, INDIVIDUAL_SEAT;

	public String value() {
		return name();
	}

	public static SeatPositionEnum fromValue(String v) {
		return valueOf(v);
	}
}

/*
 * Station kinds whose string value is the constant name; fromValue accepts only an exact match.
 */
package uk.co.welnovel.nre.model.json.handoff;

public enum StationType {
	NR, DLR, LU;

	public String value() {
		return name();
	}

	public static StationType fromValue(String v) {
		return valueOf(v);
	}
}

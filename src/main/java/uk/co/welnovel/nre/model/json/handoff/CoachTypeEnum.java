/*
 * Coach type choice, converted to and from strings by constant name.
 */
package uk.co.welnovel.nre.model.json.handoff;

public enum CoachTypeEnum {

	ANY, QUIET, FAMILY;

	public String value() {
		return name();
	}

	public static CoachTypeEnum fromValue(String v) {
		return valueOf(v);
	}
}

/*
 * Fare class choices, each mapped to a string equal to its constant name.
 */
package uk.co.welnovel.nre.model.json.handoff;

public enum FareClassEnum {

	ANY("ANY"), STANDARD("STANDARD"), FIRST("FIRST");
	private final String value;

	FareClassEnum(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Searches the stored values case-sensitively. "FIRST" returns FIRST, while "first" or null
	 * throws IllegalArgumentException.
	 */
	public static FareClassEnum fromValue(String v) {
		for (FareClassEnum c : FareClassEnum.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}

/*
 * Fare categories whose string values can differ from their constant names; OFF_PEAK maps to
 * "OFF-PEAK".
 */
package uk.co.welnovel.nre.model.json.handoff;

public enum FareCategoryEnum {

	ADVANCE("ADVANCE"), OFF_PEAK("OFF-PEAK"), ANYTIME("ANYTIME");

	private final String value;

	FareCategoryEnum(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Matches on the stored value, not the name. "OFF-PEAK" returns OFF_PEAK, while "OFF_PEAK" and
	 * null both throw IllegalArgumentException.
	 */
	public static FareCategoryEnum fromValue(String v) {
		for (FareCategoryEnum c : FareCategoryEnum.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}
}

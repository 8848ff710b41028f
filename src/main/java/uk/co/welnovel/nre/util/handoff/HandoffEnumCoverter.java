/*
 * Maps app-side enums (request time mode, fare class, fare category, advanced search mode) onto
 * the handoff JSON enums. Each method starts from a default, overrides it in a switch, and returns
 * the default for null or unmatched input. As a result none of them ever returns null.
 */
package uk.co.welnovel.nre.util.handoff;

import uk.co.welnovel.nre.data.Fare;
import uk.co.welnovel.nre.model.json.handoff.AdvancedSearchViaMode;
import uk.co.welnovel.nre.model.json.handoff.FareCategoryEnum;
import uk.co.welnovel.nre.model.json.handoff.FareClassEnum;
import uk.co.welnovel.nre.model.json.handoff.JourneyPlanType;
import uk.co.welnovel.nre.webservice.PostcodeJourneyPlanRequest;

public final class HandoffEnumCoverter {

	private HandoffEnumCoverter() {

	}

	public static JourneyPlanType getJourneyPlanType(PostcodeJourneyPlanRequest.TimeModeEnum timeModeEnum) {

		// A null time mode, or any mode not listed below, yields DEPART.
		JourneyPlanType type = JourneyPlanType.DEPART;

		if (timeModeEnum != null) {

			switch (timeModeEnum) {
			case ARRIVE_BY:
				type = JourneyPlanType.ARRIVE;
				break;
			case FIRST_TRAIN_OF_DAY:
				type = JourneyPlanType.FIRST;
				break;
			case LAST_TRAIN_OF_DAY:
				type = JourneyPlanType.LAST;
				break;
			default:
				break;
			}
		}
		return type;
	}

	public static FareClassEnum getFareClassEnum(Fare.FareClass fareClass) {

		// A null or unlisted fare class maps to ANY rather than picking a specific class.
		FareClassEnum fce = FareClassEnum.ANY;

		if (fareClass != null) {

			switch (fareClass) {
			case STANDARD:
				fce = FareClassEnum.STANDARD;
				break;
			case FIRST:
				fce = FareClassEnum.FIRST;
				break;
			default:
				break;
			}
		}
		return fce;
	}

	public static FareCategoryEnum getFareCategoryEnum(Fare.FareCategory category) {

		// OFF_PEAK is both the default and the explicit mapping for OFFPEAK, so a null category
		// also becomes OFF_PEAK.
		FareCategoryEnum fce = FareCategoryEnum.OFF_PEAK;

		if (category != null) {
			switch (category) {
			case ADVANCE:
				fce = FareCategoryEnum.ADVANCE;
				break;
			case OFFPEAK:
				fce = FareCategoryEnum.OFF_PEAK;
				break;
			case ANYTIME:
				fce = FareCategoryEnum.ANYTIME;
				break;
			default:
				break;
			}
		}
		return fce;
	}

	public static AdvancedSearchViaMode getAdvanceSearchMode(PostcodeJourneyPlanRequest.AdvancedMode advancedMode) {
		// A null mode, or any value without a case below, leaves the search as VIA.
		AdvancedSearchViaMode mode = AdvancedSearchViaMode.VIA; // default;

		if (advancedMode != null) {
			switch (advancedMode) {
			case NOT_VIA:
				mode = AdvancedSearchViaMode.AVOID;
				break;
			case INCLUDE_INTERCHARGE:
				mode = AdvancedSearchViaMode.CHANGE;
				break;
			case EXCLUDE_INTERCHARGE:
				mode = AdvancedSearchViaMode.DONT_CHANGE;
				break;
			default:
				break;
			}
		}

		return mode;
	}
}

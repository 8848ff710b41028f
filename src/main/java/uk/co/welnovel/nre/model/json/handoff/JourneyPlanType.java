/*
 * Journey plan types, each with a short code. A type can be looked up from an integer code or from
 * its short code.
 */
package uk.co.welnovel.nre.model.json.handoff;

/**
 * This class holds a JourneyPlanType.
 *
 */
public enum JourneyPlanType {

	DEPART("dep"),
	ARRIVE("arr"),
	FIRST("first"),
	LAST("last"),
	FIRST_OR_LAST("firstLast"),
	DEPART_OR_ARRIVE("depArr");
	
	private String shortName;
	
	private JourneyPlanType(String shortName){
		this.shortName = shortName;
	}
	
	public String getShortName(){
		return shortName;
	}
	
	/**
	 * Maps 1 to ARRIVE, 2 to FIRST, 3 to LAST, 4 to FIRST_OR_LAST and 5 to DEPART_OR_ARRIVE. Zero,
	 * negatives and anything above 5 fall through to DEPART, so it never throws.
	 */
	public static JourneyPlanType getValue(int planType){
		JourneyPlanType type;
		switch (planType){
			case 1:
				type = ARRIVE;
				break;
				
			case 2:
				type = FIRST;
				break;
				
			case 3:
				type = LAST;
				break;
			
			case 4:
				type = FIRST_OR_LAST;
				break;
				
			case 5:
				type = DEPART_OR_ARRIVE;
				break;
				
			default:
				type = DEPART;
		}
		return type;
	}
	
	/**
	 * Reverses getShortName case-sensitively; "firstLast" gives FIRST_OR_LAST, while "ARR" or any
	 * unknown code gives DEPART. A null argument throws NullPointerException, because a switch on
	 * a String dereferences it.
	 */
	public static JourneyPlanType getValueFromShortName(String shortName){
		JourneyPlanType type;
		switch (shortName){
			case "arr":
				type = ARRIVE;
				break;
			case "first":
				type = FIRST;
				break;
			case "last":
				type = LAST;
				break;
			case "firstLast":
				type = FIRST_OR_LAST;
				break;
			case "depArr":
				type = DEPART_OR_ARRIVE;
				break;
			case "dep":
			default:
				type = DEPART;
				
		}
		return type;
	}
}

/*
 * Each constant fixes one train operator's display name, screen name, two-letter operator code and
 * a reference to its shipped cycle policy, all set once by the private constructor and read
 * through getters. getValue walks values() in declaration order and keeps entries by type: every
 * constant for TWITTER, only those with a non-null policy reference otherwise. The preferences key
 * for a downloaded policy is built from the constant's name. So the declaration order decides list
 * order, and the constant names decide stored keys.
 */
package uk.co.welnovel.nre.util.operator;

import java.util.ArrayList;
import java.util.List;

/**
 * Train operating companies: display name, Twitter screen name, two-letter operator code (the one
 * the cycle policy service takes) and the shipped cycle policy text. National Rail is listed for
 * Twitter only.
 */
public enum Toc
{
	/**
	 * The null policy keeps this entry out of the CYCLE_POLICY list while it stays in the TWITTER
	 * one.
	 */
	NATIONAL_RAIL("National Rail", "NationalRailEnq", "NR", null),
	AVANTI_WEST_COAST("Avanti West Coast", "AvantiWestCoast", "VT", CyclingDefaultPoliciesStored.VIRGIN_TRAINS),
	C2C("c2c", "c2c_Rail", "CC", CyclingDefaultPoliciesStored.C2C),
	CALEDONIAN_SLEEPER("Caledonian Sleeper", "CalSleeper", "CS", CyclingDefaultPoliciesStored.CALEDONIAN_SLEEPER),
	CHILTERN_RAILWAYS("Chiltern Railways", "chilternrailway", "CH", CyclingDefaultPoliciesStored.CHILTERN_RAILWAYS),
	CROSSCOUNTRY("CrossCountry", "CrossCountryUK", "XC", CyclingDefaultPoliciesStored.CROSSCOUNTRY),
	EAST_MIDLANDS_RAILWAY("East Midlands Railway", "EastMidRailway", "EM", CyclingDefaultPoliciesStored.EAST_MIDLANDS_TRAINS),
	ELIZABETH_LINE("Elizabeth line", "TfL", "XR", CyclingDefaultPoliciesStored.ELIZABETH_LINE),
	GATWICK_EXPRESS("Gatwick Express", "GatwickExpress", "GX", CyclingDefaultPoliciesStored.GATWICK_EXPRESS),
	GRAND_CENTRAL("Grand Central", "GC_Rail", "GC", CyclingDefaultPoliciesStored.GRAND_CENTRAL_RAILWAY),
	GREATER_ANGLIA("Greater Anglia", "greateranglia", "LE", CyclingDefaultPoliciesStored.GREATER_ANGLIA),
	GREAT_NORTHERN("Great Northern", "GNRailUK", "GN", CyclingDefaultPoliciesStored.GREAT_NORTHERN),
	GREAT_WESTERN_RAILWAY("Great Western Railway", "GWRHelp", "GW", CyclingDefaultPoliciesStored.GREAT_WESTERN_RAILWAY),
	HEATHROW_EXPRESS("Heathrow Express", "HeathrowExpress", "HX", CyclingDefaultPoliciesStored.HEATHROW_EXPRESS),
	HULL_TRAINS("Hull Trains", "Hull_Trains", "HT", CyclingDefaultPoliciesStored.HULL_TRAINS),
	/**
	 * This screen name is also used further down, so twitterCode cannot tell these two entries
	 * apart.
	 */
	ISLAND_LINE("Island Line", "SW_Help", "IL", CyclingDefaultPoliciesStored.ISLAND_LINE),
	LONDON_NORTHWESTERN_RAILWAY("London Northwestern Railway", "LNRailway", "LM", CyclingDefaultPoliciesStored.LONDON_NORTHWESTERN_RAILWAY),
	LONDON_NORTH_EASTERN_RAILWAY("London North Eastern Railway", "LNER", "GR", CyclingDefaultPoliciesStored.LONDON_NORTH_EASTERN_RAILWAY),
	LONDON_OVERGROUND("London Overground", "LDNOverground", "LO", CyclingDefaultPoliciesStored.LONDON_OVERGROUND),
	MERSEYRAIL("Merseyrail", "merseyrail", "ME", CyclingDefaultPoliciesStored.MERSEYRAIL),
	NORTHERN("Northern", "northernassist", "NT", CyclingDefaultPoliciesStored.NORTHERN),
	SCOTRAIL("ScotRail", "ScotRail", "SR", CyclingDefaultPoliciesStored.SCOT_RAIL),
	SOUTHEASTERN("Southeastern", "Se_Railway", "SE", CyclingDefaultPoliciesStored.SOUTHEASTERN),
	SOUTHERN("Southern", "SouthernRailUK", "SN", CyclingDefaultPoliciesStored.SOUTHERN),
	SOUTH_WESTERN_RAILWAY("South Western Railway", "SW_Help", "SW", CyclingDefaultPoliciesStored.SOUTH_WESTERN_RAILWAY),
	STANSTED_EXPRESS("Stansted Express", "Stansted_Exp", "SX", CyclingDefaultPoliciesStored.STANSTED_EXPRESS),
	THAMESLINK("Thameslink", "TLRailUK", "TL", CyclingDefaultPoliciesStored.THAMESLINK),
	TRANSPENNINE_EXPRESS("TransPennine Express", "TPExpressTrains", "TP", CyclingDefaultPoliciesStored.TRANSPENNINE_EXPRESS),
	TRANSPORT_FOR_WALES("Transport for Wales", "tfwrail", "AW", CyclingDefaultPoliciesStored.TRANSPORT_FOR_WALES),
	/**
	 * Operator code "LM" is shared with an earlier entry, so looking a company up by operator code
	 * does not give a single answer.
	 */
	WEST_MIDLANDS_RAILWAY("West Midlands Railway", "WestMidRailway", "LM", CyclingDefaultPoliciesStored.WEST_MIDLANDS_RAILWAY);

	private final String tocName;
	private final String twitterCode;
	private final String operatorCode;
	/**
	 * Null for NATIONAL_RAIL; getValue reads it as the membership test for any type but TWITTER.
	 */
	private final String defaultCyclePolicy;

	private Toc(String tocName, String twitterCode, String operatorCode, String defaultCyclePolicy)
	{
		this.tocName = tocName;
		this.twitterCode = twitterCode;
		this.operatorCode = operatorCode;
		this.defaultCyclePolicy = defaultCyclePolicy;
	}

	/**
	 * A new list each call, so callers may sort and change it: every company for TWITTER, every
	 * company with a cycle policy (all but National Rail) for CYCLE_POLICY.
	 */
	public static List<Toc> getValue(TocType tocType)
	{
		// Filled in values() order, so the first entry of a TWITTER list is NATIONAL_RAIL.
		List<Toc> tocs = new ArrayList<Toc>();
		for (Toc toc : values())
		{
			// Any non-null policy qualifies, the empty string included; every TocType other than
			// TWITTER falls to this policy check.
			if (tocType == TocType.TWITTER || toc.defaultCyclePolicy != null)
			{
				tocs.add(toc);
			}
		}
		return tocs;
	}

	public String getTocName()
	{
		return tocName;
	}

	public String getTwitterCode()
	{
		return twitterCode;
	}

	public String getOperatorCode()
	{
		return operatorCode;
	}

	/**
	 * The preferences key under which the downloaded cycle policy of this company is kept.
	 */
	public String getLocalSaveCyclingPolicy()
	{
		// Built from the constant name: a constant named X gives "CYCLE_POLICY_X". Renaming a
		// constant moves its key, so a policy saved under the old name is no longer found.
		return "CYCLE_POLICY_" + name();
	}

	/**
	 * The shipped cycle policy text; may be empty.
	 */
	public String getDefaultCyclePolicy()
	{
		return defaultCyclePolicy;
	}
}

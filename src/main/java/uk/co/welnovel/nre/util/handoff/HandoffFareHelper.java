/*
 * getFare copies scalar fields straight across, converts class and category through
 * HandoffEnumCoverter, and builds nested Prices, IndividualFare and RailCardFare objects through
 * the small factory helpers below. getFareList wraps that single result in a one-element list.
 * Adult and child figures travel as separate ints, and getPrices and getPassengerCounts always
 * take them in adult-then-child order.
 */
package uk.co.welnovel.nre.util.handoff;

import java.util.ArrayList;
import java.util.List;

import uk.co.welnovel.nre.data.Fare;
import uk.co.welnovel.nre.data.RailcardFare;
import uk.co.welnovel.nre.model.json.handoff.IndividualFare;
import uk.co.welnovel.nre.model.json.handoff.PassengerCounts;
import uk.co.welnovel.nre.model.json.handoff.Prices;
import uk.co.welnovel.nre.model.json.handoff.RailCardFare;

/**
 * Provides utility methods for transforming fare data, from our internal Fare object,
 * to the handoff defined Fare object.
 */
public final class HandoffFareHelper {

	private HandoffFareHelper() {

	}

	/**
	 * The list always holds exactly one element. The fare must not be null, because getFare
	 * dereferences it.
	 */
	public static List<uk.co.welnovel.nre.model.json.handoff.Fare> getFareList(Fare fare) {

		List<uk.co.welnovel.nre.model.json.handoff.Fare> fareList = new ArrayList<uk.co.welnovel.nre.model.json.handoff.Fare>();
		fareList.add(getFare(fare));

		return fareList;
	}

	/**
	 * Missing source data is handled field by field. Null enums fall back to the converter
	 * defaults, an empty fare setter becomes null, and an empty railcard list becomes null, so
	 * those fields are left unset in the output.
	 */
	public static uk.co.welnovel.nre.model.json.handoff.Fare getFare(Fare fare) {

		uk.co.welnovel.nre.model.json.handoff.Fare fareObj = new uk.co.welnovel.nre.model.json.handoff.Fare();
		fareObj.setId(fare.getId());
		fareObj.setDescription(fare.getDescription());
		fareObj.setTotalPrice(fare.getTotalPrice());

		fareObj.setUndiscountedPrices(
                getUndiscountedPrice(fare.getUndiscountedPricesAdult(), fare.getUndiscountedPricesChild()));

		fareObj.setTypeCode(fare.getTypeCode());
		fareObj.setFareClass(HandoffEnumCoverter.getFareClassEnum(fare.getFareClass()));
		fareObj.setFareCategory(HandoffEnumCoverter.getFareCategoryEnum(fare.getFareCategory()));
		fareObj.setRouteCode(fare.getRouteCode());
		fareObj.setFareSetter(checkForNullAndEmpty(fare.getFareSetter()));
		fareObj.setStartLegId(fare.getStartLegId());
		fareObj.setEndLegId(fare.getEndLegId());
		fareObj.setOriginNlc(fare.getOriginNLC());
		fareObj.setDestinationNlc(fare.getDestinationNlc());
		fareObj.setDirection(fare.getDirection());

		fareObj.setIndividualFare(
                getIndividualFare(fare.getIndividualFarePassengersAdult(), fare.getIndividualFarePricesAdult(),
                        fare.getIndividualFarePassengersChild(), fare.getIndividualFarePricesChild()));

		fareObj.setRailcardFare(getRailCardFareList(fare.getRailcardFare()));

		return fareObj;
	}

	/**
	 * Both null and "" give null; any other string comes back as the same reference. For example,
	 * "" gives null and "ABC" gives "ABC".
	 */
	private static String checkForNullAndEmpty(String str) {
		String tempStr = str;
		if (str != null) {
			if (str.equals("")) {
				tempStr = null;
			}
		} else {
			tempStr = null;
		}
		return tempStr;
	}

	/**
	 * A thin wrapper around getPrices, with protected access.
	 */
	protected static Prices getUndiscountedPrice(int pricesAdult, int pricesChild) {
		Prices prices = getPrices(pricesAdult, pricesChild);
		return prices;
	}

	private static Prices getPrices(int adultValue, int childValue) {
		Prices prices = new Prices();
		prices.setAdult(adultValue);
		prices.setChild(childValue);

		return prices;
	}

	/**
	 * The arguments interleave passengers and prices, adult first. For example, (2, 1500, 1, 750)
	 * gives prices adult 1500, child 750 and passengers adult 2, child 1.
	 */
	protected static IndividualFare getIndividualFare(int iPassengersAdult, int iPricesAdult, int iPassengersChild,
			int iPricesChild) {
		IndividualFare ifare = new IndividualFare();

		ifare.setPrices(getPrices(iPricesAdult, iPricesChild));
		ifare.setPassengers(getPassengerCounts(iPassengersAdult, iPassengersChild));

		return ifare;
	}

	private static PassengerCounts getPassengerCounts(int adultValue, int childValue) {
		PassengerCounts counts = new PassengerCounts();
		counts.setAdult(adultValue);
		counts.setChild(childValue);
		return counts;
	}

	protected static List<RailCardFare> getRailCardFareList(List<RailcardFare> railcardFare) {
		// Null or empty input gives null rather than an empty list, so the handoff fare carries no
		// railcard field at all.
		if ((railcardFare == null) || (railcardFare.size() == 0)) 		{
			return null;
		}
		
		List<RailCardFare> cardFareList = new ArrayList<RailCardFare>();
		// Keeps the input order, one converted entry per source railcard fare.
		for (RailcardFare fare : railcardFare) 		{
			cardFareList.add(getRailCardFare(fare));
		}

		return cardFareList;
	}

	/**
	 * Copies the code and count, then pairs the adult and child prices and the passenger counts
	 * into their own objects.
	 */
	protected static RailCardFare getRailCardFare(RailcardFare fare) {
		RailCardFare rcf = new RailCardFare();
		rcf.setCode(fare.getCode());
		rcf.setCount(fare.getCount());
		rcf.setPrices(getPrices(fare.getPricesAdult(), fare.getPricesChild()));
		rcf.setPassengers(getPassengerCounts(fare.getPassengersAdult(), fare.getPassengersChild()));

		return rcf;
	}
}

/*
 * Station facility response that holds one StationInfoItem per facility plus the station name, and
 * builds an ordered display list from a subset of them. Each facility has its own getter, while
 * getStationInfoItems assembles, titles and caches the list on its first call. The list includes
 * only the twelve facilities checked in that method. Accessibility, general services, staffing,
 * ticket buying and transport links are reachable only through their own getters.
 */
package uk.co.welnovel.nre.model;

import java.util.ArrayList;
import java.util.List;

public class StationInfo extends BaseResponse {

	private StationInfoItem AccessibilityAndMobilityAccess;
	private StationInfoItem AtmMachine;
	private StationInfoItem BicycleHire;
	private StationInfoItem BicycleParking;
	private StationInfoItem GeneralServicesInformation;
	private StationInfoItem Internet;
	private StationInfoItem PayPhone;
	private StationInfoItem PostBox;
	private StationInfoItem Refreshments;
	private StationInfoItem SeatingFacilities;
	private StationInfoItem Shops;
	private StationInfoItem Staffing;
	private StationInfoItem TicketBuyingAndCollection;
	private StationInfoItem Toilets;
	private StationInfoItem TouristInformationOffice;
	private StationInfoItem Trolleys;

	private StationInfoItem TransportLinks;
	private String Name;
	/**
	 * Cache built by getStationInfoItems; marked transient, so Java serialization and any
	 * serializer that honours the modifier skip it.
	 */
	private transient List<StationInfoItem> stationInfoItems;

	public StationInfoItem getAtmMachine() {
		return AtmMachine;
	}

	public StationInfoItem getBicycleHire() {
		return BicycleHire;
	}

	public StationInfoItem getBicycleParking() {
		return BicycleParking;
	}

	public StationInfoItem getInternet() {
		return Internet;
	}

	public String getName() {
		return Name;
	}

	public StationInfoItem getPayPhone() {
		return PayPhone;
	}

	public StationInfoItem getPostBox() {
		return PostBox;
	}

	public StationInfoItem getRefreshments() {
		return Refreshments;
	}

	public StationInfoItem getSeatingFacilities() {
		return SeatingFacilities;
	}

	public StationInfoItem getShops() {
		return Shops;
	}

	public StationInfoItem getToilets() {
		return Toilets;
	}

	public StationInfoItem getTouristInformationOffice() {
		return TouristInformationOffice;
	}

	public StationInfoItem getTrolleys() {
		return Trolleys;
	}

	public StationInfoItem getTransportLinks() {
		return TransportLinks;
	}

	public StationInfoItem getTicketBuyingAndCollection() {
		return TicketBuyingAndCollection;
	}

	public StationInfoItem getAccessibilityAndMobilityAccess() {
		return AccessibilityAndMobilityAccess;
	}

	public StationInfoItem getGeneralServicesInformation() {
		return GeneralServicesInformation;
	}

	public StationInfoItem getStaffing() {
		return Staffing;
	}

	public List<StationInfoItem> getStationInfoItems() {
		// Every later call returns the cached list. Facilities set after the first call never
		// appear, and all callers share the same list object.
		if (stationInfoItems != null) {
			return stationInfoItems;
		}
		// Null fields are skipped, so the list may be empty but is never null.
		stationInfoItems = new ArrayList<StationInfoItem>();
		if (AtmMachine != null) {
			// setTitle changes the item held in the field, so the new title also shows through
			// getAtmMachine. Only ATMs, bicycle hire, bicycle parking, internet and toilets get
			// titles here.
			AtmMachine.setTitle("ATMs");
			stationInfoItems.add(AtmMachine);
		}

		if (BicycleHire != null) {
			BicycleHire.setTitle("Bicycle Hire - PlusBike");
			stationInfoItems.add(BicycleHire);
		}

		if (BicycleParking != null) {
			BicycleParking.setTitle("Bicycle Parking");
			stationInfoItems.add(BicycleParking);
		}

		if (Internet != null) {
			Internet.setTitle("Internet");
			stationInfoItems.add(Internet);
		}

		// No title is set for this item or for the refreshments, seating, shops, tourist office
		// and trolley items, so each keeps whatever Title it already had, which may be null.
		if (PayPhone != null) {
			stationInfoItems.add(PayPhone);
		}

		if (PostBox != null) {
			stationInfoItems.add(PostBox);
		}

		if (Refreshments != null) {
			stationInfoItems.add(Refreshments);
		}

		if (SeatingFacilities != null) {
			stationInfoItems.add(SeatingFacilities);
		}

		if (Shops != null) {
			stationInfoItems.add(Shops);
		}

		if (Toilets != null) {
			Toilets.setTitle("Toilets");
			stationInfoItems.add(Toilets);
		}

		if (TouristInformationOffice != null) {
			stationInfoItems.add(TouristInformationOffice);
		}

		if (Trolleys != null) {
			stationInfoItems.add(Trolleys);
		}

		// The order of the additions fixes the display order, from ATMs first to trolleys last.
		return stationInfoItems;
	}
}

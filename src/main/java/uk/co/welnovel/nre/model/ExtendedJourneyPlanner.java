/*
 * Mutable set of journey search and fare parameters that can be passed between Android components
 * as a Parcelable. Callers fill it through setters. writeToParcel flattens every field into a
 * Parcel in a fixed sequence, and the Parcel constructor, reached through CREATOR, reads that same
 * sequence back to rebuild an equivalent copy. The railcard fare list travels as a typed list of
 * RailcardFare objects. In both directions the two station name fields sit after the passenger
 * counts rather than where they are declared.
 */
package uk.co.welnovel.nre.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import uk.co.welnovel.nre.data.RailcardFare;

public class ExtendedJourneyPlanner implements Parcelable {

	/**
	 * Factory the Android framework uses to rebuild single instances and arrays from a Parcel;
	 * single instances go through the Parcel constructor.
	 */
	public static final Parcelable.Creator<ExtendedJourneyPlanner> CREATOR = new Parcelable.Creator<ExtendedJourneyPlanner>() {
		public ExtendedJourneyPlanner createFromParcel(Parcel in) {
			return new ExtendedJourneyPlanner(in);
		}

		public ExtendedJourneyPlanner[] newArray(int size) {
			return new ExtendedJourneyPlanner[size];
		}
	};

	private String departureCRS;
	private String arrivalCrs;
	private String outwardSearchDate;
	private String realTimeEnquiry;
	private String notVia;
	private boolean directTrains;
	private boolean cheapestWalkOnFare;
	private String ticketClass;
	private String fareCode;
	private String fareCategory;
	private String fareSetter;
	private String routeCode;
	private String fareOrigin;
	private String fareDestination;
	/**
	 * The fare total is kept as text, so this class does no arithmetic or rounding on it.
	 */
	private String totalFare;
	/**
	 * Passenger counts default to 0 when no setter is called.
	 */
	private int adult;
	private int child;
	/**
	 * May be null; a null list survives the Parcel round trip as null.
	 */
	private List<RailcardFare> railcardFares;
	private String originName;
	private String destinationName;

	public String getDepartureCRS() {
		return departureCRS;
	}

	public void setDepartureCRS(String departureCRS) {
		this.departureCRS = departureCRS;
	}

	public String getOriginName() {
		return originName;
	}

	public void setOriginName(String originName) {
		this.originName = originName;
	}

	public String getDestinationName() {
		return destinationName;
	}

	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}

	public String getArrivalCrs() {
		return arrivalCrs;
	}

	public void setArrivalCrs(String arrivalCrs) {
		this.arrivalCrs = arrivalCrs;
	}

	public String getOutwardSearchDate() {
		return outwardSearchDate;
	}

	public void setOutwardSearchDate(String outwardSearchDate) {
		this.outwardSearchDate = outwardSearchDate;
	}

	public String getRealTimeEnquiry() {
		return realTimeEnquiry;
	}

	public void setRealTimeEnquiry(String realTimeEnquiry) {
		this.realTimeEnquiry = realTimeEnquiry;
	}

	public String getNotVia() {
		return notVia;
	}

	public void setNotVia(String notVia) {
		this.notVia = notVia;
	}

	public boolean isDirectTrains() {
		return directTrains;
	}

	public void setDirectTrains(boolean directTrains) {
		this.directTrains = directTrains;
	}

	public boolean isCheapestWalkOnFare() {
		return cheapestWalkOnFare;
	}

	public void setCheapestWalkOnFare(boolean cheapestWalkOnFare) {
		this.cheapestWalkOnFare = cheapestWalkOnFare;
	}

	public String getTicketClass() {
		return ticketClass;
	}

	public void setTicketClass(String ticketClass) {
		this.ticketClass = ticketClass;
	}

	public String getFareCode() {
		return fareCode;
	}

	public void setFareCode(String fareCode) {
		this.fareCode = fareCode;
	}

	public String getFareCategory() {
		return fareCategory;
	}

	public void setFareCategory(String fareCategory) {
		this.fareCategory = fareCategory;
	}

	public String getFareSetter() {
		return fareSetter;
	}

	public void setFareSetter(String fareSetter) {
		this.fareSetter = fareSetter;
	}

	public String getRouteCode() {
		return routeCode;
	}

	public void setRouteCode(String routeCode) {
		this.routeCode = routeCode;
	}

	public String getFareOrigin() {
		return fareOrigin;
	}

	public void setFareOrigin(String fareOrigin) {
		this.fareOrigin = fareOrigin;
	}

	public String getFareDestination() {
		return fareDestination;
	}

	public void setFareDestination(String fareDestination) {
		this.fareDestination = fareDestination;
	}

	public String getTotalFare() {
		return totalFare;
	}

	public void setTotalFare(String totalFare) {
		this.totalFare = totalFare;
	}

	public int getAdult() {
		return adult;
	}

	public void setAdult(int adult) {
		this.adult = adult;
	}

	public int getChild() {
		return child;
	}

	public void setChild(int child) {
		this.child = child;
	}

	/**
	 * Returns the held list itself, with no copy, so changes made by the caller also change this
	 * object.
	 */
	public List<RailcardFare> getRailcardFares() {
		return railcardFares;
	}

	public void setRailcardFares(List<RailcardFare> railcardFares) {
		this.railcardFares = railcardFares;
	}

	/**
	 * Leaves every String and the list null, both flags false and both counts 0 until setters are
	 * called.
	 */
	public ExtendedJourneyPlanner() {

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Changing, adding or removing a
	 * read without the matching write shifts every later value and corrupts the rebuilt object.
	 */
	public ExtendedJourneyPlanner(Parcel in) {
		departureCRS = in.readString();
		arrivalCrs = in.readString();
		outwardSearchDate = in.readString();
		realTimeEnquiry = in.readString();
		notVia = in.readString();
		// Each boolean travels as one byte, and only the value 1 reads back as true; this matches
		// the 0 or 1 that writeToParcel writes.
		directTrains = in.readByte() == 1;
		cheapestWalkOnFare = in.readByte() == 1;
		ticketClass = in.readString();
		fareCode = in.readString();
		fareCategory = in.readString();
		fareSetter = in.readString();
		routeCode = in.readString();
		fareOrigin = in.readString();
		fareDestination = in.readString();
		totalFare = in.readString();
		adult = in.readInt();
		child = in.readInt();
		// The names come after the counts rather than in declaration order, mirroring
		// writeToParcel.
		originName = in.readString();
		destinationName = in.readString();
		// Rebuilds the list with RailcardFare's own creator; this must stay the last read because
		// it is the last write.
		railcardFares = in.createTypedArrayList(RailcardFare.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(departureCRS);
		dest.writeString(arrivalCrs);
		dest.writeString(outwardSearchDate);
		dest.writeString(realTimeEnquiry);
		dest.writeString(notVia);
		// Encodes true as 1 and false as 0.
		dest.writeByte((byte) (directTrains ? 1 : 0));
		dest.writeByte((byte) (cheapestWalkOnFare ? 1 : 0));
		dest.writeString(ticketClass);
		dest.writeString(fareCode);
		dest.writeString(fareCategory);
		dest.writeString(fareSetter);
		dest.writeString(routeCode);
		dest.writeString(fareOrigin);
		dest.writeString(fareDestination);
		dest.writeString(totalFare);
		dest.writeInt(adult);
		dest.writeInt(child);
		dest.writeString(originName);
		dest.writeString(destinationName);
		// Each element is written through its own writeToParcel; a null list is written as a
		// marker that reads back as null.
		dest.writeTypedList(railcardFares);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}

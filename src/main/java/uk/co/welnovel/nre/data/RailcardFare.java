/*
 * Carries one railcard fare entry: a code, a count, adult and child prices, and adult and child
 * passenger numbers, filled through setters. It can be passed between Android components as a
 * Serializable or a Parcelable. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order, and the static CREATOR rebuilds instances from a parcel.
 */
package uk.co.welnovel.nre.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class RailcardFare implements Serializable, Parcelable {
	/**
	 * Fixed so that serialised instances still match this class after compatible edits.
	 */
	private static final long serialVersionUID = -1076683993504171047L;
	private String code;
	private int count;
	private int pricesAdult;
	private int pricesChild;
	private int passengersAdult;
	private int passengersChild;
	
	/* 
	 * 
	 * Getters
	 * 
	 */
	public String getCode() {
		return code;
	}
	
	public int getCount() {
		return count;
	}
	
	public int getPricesAdult() {
		return pricesAdult;
	}
	
	public int getPricesChild() {
		return pricesChild;
	}
	
	public int getPassengersAdult() {
		return passengersAdult;
	}
	
	public int getPassengersChild() {
		return passengersChild;
	}
	
	/* 
	 * 
	 * Parcelable methods
	 * 
	 */
	@Override
	public int describeContents() {
		// Returning 0 means the parcel holds no file descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {	
		
		// Adding, removing or reordering a field here needs the same change in the Parcel
		// constructor; otherwise later fields are read into the wrong members.
		out.writeString(this.code);
		out.writeInt(this.count);
		out.writeInt(this.pricesAdult);
		out.writeInt(this.pricesChild);
		out.writeInt(this.passengersAdult);
		out.writeInt(this.passengersChild);
	}
	
	/**
	 * Android looks up this static field by the name CREATOR when unparcelling; newArray only
	 * allocates an empty array of the requested size.
	 */
	public static final Parcelable.Creator<RailcardFare> CREATOR = new Parcelable.Creator<RailcardFare>() {
		@Override
		public RailcardFare createFromParcel(Parcel in) {
			return new RailcardFare(in);
	    }
	 
		@Override
	    public RailcardFare[] newArray(int size) {
	        return new RailcardFare[size];
	    }
	};
	
	// Un-parcelling happens in the order written (e.g. FIFO)
	public RailcardFare(Parcel in) {
	    
	   this.code = in.readString();
	   this.count = in.readInt();
	   this.pricesAdult = in.readInt();
	   this.pricesChild = in.readInt();
	   this.passengersAdult = in.readInt();
	   this.passengersChild = in.readInt();
	}
	
	// Default constructor to support parcelling
	public RailcardFare() {
		super();
	}
	
	/*
	 * 
	 * Setters
	 * 
	 */
	public void setCode(String code) {
		this.code = code;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public void setPricesAdult(int pricesAdult) {
		this.pricesAdult = pricesAdult;
	}
	
	public void setPricesChild(int pricesChild) {
		this.pricesChild = pricesChild;
	}
	
	public void setPassengersAdult(int passengersAdult) {
		this.passengersAdult = passengersAdult;
	}
	
	public void setPassengersChild(int passengersChild) {
		this.passengersChild = passengersChild;
	}
	
}

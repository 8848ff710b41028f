/*
 * One facility entry with HTML text, an enabled flag and a title, compared by value and passable
 * as a Parcelable. StationInfo sets titles on these objects. The Parcel constructor reads fields
 * in the same order writeToParcel writes them.
 */
package uk.co.welnovel.nre.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StationInfoItem implements Parcelable {

	private String Html;
	private boolean Enabled;
	private String Title;

	public String getHtml() {
		// Removes every Â character from the returned text, so "Open Â daily" becomes "Open
		// daily". The stored field is unchanged, and null stays null.
		return Html != null ? Html.replace("Â", "") : Html;
	}

	public boolean isEnabled() {
		return Enabled;
	}

	public String getTitle() {
		return Title;
	}

	public StationInfoItem() {

	}


	public static final int HASH_CODE_BASE = 31;

	/**
	 * Compares the raw Html field, not the stripped getHtml value, so two items whose text differs
	 * only by Â are not equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof StationInfoItem)) return false;

		StationInfoItem that = (StationInfoItem) o;

		if (Enabled != that.Enabled) return false;
		if (Html != null ? !Html.equals(that.Html) : that.Html != null) return false;
		if (Title != null ? !Title.equals(that.Title) : that.Title != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = (Enabled ? 1 : 0);
		result = HASH_CODE_BASE * result + (Html != null ? Html.hashCode() : 0);
		result = HASH_CODE_BASE * result + (Title != null ? Title.hashCode() : 0);
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Html);
		dest.writeByte((byte) (Enabled ? 1 : 0));
		dest.writeString(Title);
	}

	public static final Parcelable.Creator<StationInfoItem> CREATOR
			= new Parcelable.Creator<StationInfoItem>() {
		public StationInfoItem createFromParcel(Parcel in) {
			return new StationInfoItem(in);
		}

		public StationInfoItem[] newArray(int size) {
			return new StationInfoItem[size];
		}
	};

	/**
	 * Private, so the only Parcel path in is CREATOR; it reads Html, Enabled and Title in write
	 * order.
	 */
	private StationInfoItem(Parcel in) {
		Html = in.readString();
		Enabled = in.readByte() != 0;
		Title = in.readString();
	}

	public void setTitle(String Title) {
		this.Title = Title;
	}

	public void setHtml(String Html) {
		this.Html = Html;
	}
}

/*
 * Carries the cycle policy of one train operator for a journey leg: whether cycles are allowed,
 * reservation needs, space count and a failure flag. It can be handed between Android components
 * as a Parcelable. Setters fill it, writeToParcel flattens the fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 * isReservationRequired turns the stored reservation text into a boolean.
 */
package uk.co.welnovel.nre.model;

import android.os.Parcel;
import android.os.Parcelable;

public class JourneyCyclePolicyInfo implements Parcelable {

    /**
     * The station fields start null, unlike the text fields below, which start empty.
     */
    private String stationsTo;
    private String stationsFrom;
    private boolean cycleAllowed;
    /**
     * Because of these empty defaults, a freshly built object returns "" rather than null from
     * these getters. A Parcel copy instead gets whatever was written, which may be null.
     */
    private String typesOfCycle = "";
    private String reservationRequired = "";
    private String numberOfCycleSpaces = "";
    private String policyDescription = "";
    private String operatorCode = "";
    private String operatorName = "";
    private boolean failed;

    public JourneyCyclePolicyInfo() {
    }

    /**
     * Must read in exactly the sequence writeToParcel writes; a change on one side alone misaligns
     * every later field.
     */
    public JourneyCyclePolicyInfo(Parcel in) {
        stationsTo = in.readString();
        stationsFrom = in.readString();
        // cycleAllowed is true only for byte 1, while failed below is true for any nonzero byte;
        // both agree for the 0 or 1 that writeToParcel produces.
        cycleAllowed = in.readByte() == 1;
        typesOfCycle = in.readString();
        reservationRequired = in.readString();
        numberOfCycleSpaces = in.readString();
        policyDescription = in.readString();
        operatorCode = in.readString();
        operatorName = in.readString();
        failed = in.readByte() != 0;
    }

    /**
     * Framework factory that builds single objects through the Parcel constructor and arrays as
     * plain empty arrays.
     */
    public static final Creator<JourneyCyclePolicyInfo> CREATOR = new Creator<JourneyCyclePolicyInfo>() {
        @Override
        public JourneyCyclePolicyInfo createFromParcel(Parcel in) {
            return new JourneyCyclePolicyInfo(in);
        }

        @Override
        public JourneyCyclePolicyInfo[] newArray(int size) {
            return new JourneyCyclePolicyInfo[size];
        }
    };

    public String getStationsTo() {
        return stationsTo;
    }

    public void setStationsTo(String stationsTo) {
        this.stationsTo = stationsTo;
    }

    public String getStationsFrom() {
        return stationsFrom;
    }

    public void setStationsFrom(String stationsFrom) {
        this.stationsFrom = stationsFrom;
    }

    public boolean isCycleAllowed() {
        return cycleAllowed;
    }

    public void setCycleAllowed(boolean cycleAllowed) {
        this.cycleAllowed = cycleAllowed;
    }

    public String getTypesOfCycle() {
        return typesOfCycle;
    }

    public void setTypesOfCycle(String typesOfCycle) {
        this.typesOfCycle = typesOfCycle;
    }

    /**
     * Case-insensitive match against the literal YES. Because the call is made on the literal, a
     * null field gives false instead of throwing. For example, yes or Yes give true, while Y, true
     * or an empty string give false.
     */
    public boolean isReservationRequired() {
        return "YES".equalsIgnoreCase(reservationRequired);
    }

    public void setReservationRequired(String reservationRequired) {
        this.reservationRequired = reservationRequired;
    }

    /**
     * Returns the raw text, unlike isReservationRequired.
     */
    public String getReservationRequired() {
        return reservationRequired;
    }

    public String getPolicyDescription() {
        return policyDescription;
    }

    public void setPolicyDescription(String policyDescription) {
        this.policyDescription = policyDescription;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public void setOperatorCode(String operatorCode) {
        this.operatorCode = operatorCode;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public String getNumberOfCycleSpaces() {
        return numberOfCycleSpaces;
    }

    public void setNumberOfCycleSpaces(String numberOfCycleSpaces) {
        this.numberOfCycleSpaces = numberOfCycleSpaces;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stationsTo);
        dest.writeString(stationsFrom);
        dest.writeByte((byte) (cycleAllowed ? 1 : 0));
        dest.writeString(typesOfCycle);
        dest.writeString(reservationRequired);
        dest.writeString(numberOfCycleSpaces);
        dest.writeString(policyDescription);
        dest.writeString(operatorCode);
        dest.writeString(operatorName);
        // failed is written last, so it is also the last value read.
        dest.writeByte((byte) (failed ? 1 : 0));
    }
}

/*
 * Carries a list of JourneyCyclePolicyInfo entries so it can be passed through an Android Parcel.
 * writeToParcel writes the list as a typed list, and the Parcel constructor, reached through
 * CREATOR, reads it back in the same form.
 */
package uk.co.welnovel.nre.webservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import uk.co.welnovel.nre.model.JourneyCyclePolicyInfo;

public class JourneyCyclePolicyResult implements Parcelable {

    public List<JourneyCyclePolicyInfo> journeyCyclePolicyInfoList;

    public List<JourneyCyclePolicyInfo> getJourneyCyclePolicyInfoList() {
        return journeyCyclePolicyInfoList;
    }

    public JourneyCyclePolicyResult() {
    }

    public JourneyCyclePolicyResult(Parcel in) {
        // readTypedList fills an existing list
        journeyCyclePolicyInfoList = new ArrayList<JourneyCyclePolicyInfo>();
		in.readTypedList(journeyCyclePolicyInfoList, JourneyCyclePolicyInfo.CREATOR);
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads exactly what is written here, so the two must change
        // together.
        dest.writeTypedList(journeyCyclePolicyInfoList);
    }

    public static final Parcelable.Creator<JourneyCyclePolicyResult> CREATOR = new Parcelable.Creator<JourneyCyclePolicyResult>() {
        @Override
        public JourneyCyclePolicyResult createFromParcel(Parcel source) {
            return new JourneyCyclePolicyResult(source);
        }

        @Override
        public JourneyCyclePolicyResult[] newArray(int size) {
            return new JourneyCyclePolicyResult[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public void setJourneyCyclePolicyInfoList(List<JourneyCyclePolicyInfo> journeyCyclePolicyInfoList) {
        this.journeyCyclePolicyInfoList = journeyCyclePolicyInfoList;
    }


}

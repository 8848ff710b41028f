/*
 * An immutable id and token pair that can be passed between Android components as a Parcelable.
 * The public constructor checks both strings through Parameter before storing them. The parcel
 * constructor reads the fields back in the order writeToParcel writes them, and CREATOR calls it
 * when Android unparcels. equals and hashCode both depend on the id and token together.
 */
package com.dorromex.tappointauth.application.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorromex.utility.Parameter;

/**
 * Describes the application instance.
 */
public class ApplicationModel implements Parcelable {
    private final String mId;
    private final String mToken;

    /**
     * Constructs a new instance.
     *
     * @param id application instance id.
     * @param token application token.
     */
    public ApplicationModel(final String id, final String token) {
        Parameter.isNotNullOrEmpty(id, "Id must not be null or empty");
        Parameter.isNotNullOrEmpty(token, "Token must not be null or empty");
        mId = id;
        mToken = token;
    }

    /**
     * Constructs from parcel.
     *
     * @param parcel parcel.
     */
    public ApplicationModel(final Parcel parcel) {
        Parameter.isNotNull(parcel, "Parcel must not be null");
        // Reads id and then token, the same order writeToParcel uses. Changing either side alone
        // would swap the fields. Values read here skip the empty checks of the other constructor.
        mId = parcel.readString();
        mToken = parcel.readString();
    }

    /**
     * Returns the application instance Id.
     *
     * @return The application instance Id.
     */
    public String getId() {
        return mId;
    }

    /**
     * Returns the application Token.
     * 
     * @return a string value represents token.
     */
    public String getToken() {
        return mToken;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hash is 31 * (31 * 1 + h(id)) + h(token), where a null field contributes 0. For example,
        // if h(id) is 2 and h(token) is 3, the result is 31 * 33 + 3 = 1026.
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        result = prime * result + ((mToken == null) ? 0 : mToken.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object object) {
        boolean result = false;
        if (object != null && object instanceof ApplicationModel) {
            final ApplicationModel toMatch = (ApplicationModel) object;
            // Two models are equal only when both their id and their token match.
            if (toMatch.getId().equals(mId) && toMatch.getToken().equals(mToken)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mId);
        dest.writeString(mToken);
    }

    /**
     * Android looks up a static field with exactly this name to rebuild the object and arrays of
     * it.
     */
    public static final Parcelable.Creator<ApplicationModel> CREATOR =
            new Parcelable.Creator<ApplicationModel>() {
                @Override
                public ApplicationModel[] newArray(final int size) {
                    return new ApplicationModel[size];
                }

                @Override
                public ApplicationModel createFromParcel(final Parcel source) {
                    return new ApplicationModel(source);
                }
            };
}

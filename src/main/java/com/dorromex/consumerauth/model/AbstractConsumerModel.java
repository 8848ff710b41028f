package com.dorromex.consumerauth.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorromex.reporting.model.IReportable;
import com.dorromex.utility.Parameter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base class for all TAppPoint consumer types.
 */
public abstract class AbstractConsumerModel implements Parcelable, IReportable {

    /** JSON key for consumer id */
    private static final String JSON_KEY_CONSUMER_ID = "id";

    /** The consumer id */
    private final String mConsumerId;

    /**
     * Constructor.
     * @param consumerId consumer id. Must not be {@code null} or empty.
     * @throws IllegalArgumentException if the consumer id is {@code null} or empty.
     */
    public AbstractConsumerModel(final String consumerId) {
        Parameter.isNotNullOrEmpty(consumerId, "Consumer id must not be null or empty");

        mConsumerId = consumerId;
    }

    /**
     * Constructor.
     * @param json The JSON object to extract from. Must not be {@code null}.
     * @throws IllegalArgumentException if the {@code json} is {@code null}.
     * @throws JSONException if there is an error extracting data from the {@code json}.
     */
    public AbstractConsumerModel(final JSONObject json) throws JSONException {
        Parameter.isNotNull(json, "JSON object can't be null");

        // Only the key's presence is checked here; unlike the String constructor, an empty id is
        // not rejected on this path.
        mConsumerId = json.getString(JSON_KEY_CONSUMER_ID);
    }

    /**
     * Constructor.
     * @param in Parcel to read from. Must not be {@code null}.
     * @throws IllegalArgumentException if the {@code in} is {@code null}.
     */
    public AbstractConsumerModel(Parcel in) {
        Parameter.isNotNull(in, "Parcel must not be null");

        // The id is read first because writeToParcel writes it before any subclass data, so both
        // must keep the same order.
        mConsumerId = in.readString();
    }

    /**
     * Get the consumer id.
     * @return the consumer id.
     */
    public String getConsumerId() {
        return mConsumerId;
    }

    @Override
    public Map<String, Object> getProperties() {
        // A new map is built on each call and holds only what the subclass adds; the consumer id
        // is not put in by this class.
        Map<String, Object> properties = new HashMap<>();
        populateReportingProperties(properties);
        return properties;
    }

    /**
     * Writes the subclass's member data to a parcel.
     * @param in Parcel to write to
     */
    public abstract void populateParcel(Parcel in);

    /**
     * Populates the member data of a consumer ready for reporting.
     * @param properties Map to store the data within
     */
    public abstract void populateReportingProperties(Map<String, Object> properties);

    /** {@inheritDoc} */
    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel, so no content flags are set.
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A subclass's Parcel constructor must call super first and then read its own fields in
        // the same order that populateParcel writes them.
        dest.writeString(mConsumerId);
        populateParcel(dest);
    }
}

package com.dorromex.tappoint.internal.component;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorromex.consumerauth.model.AbstractConsumerModel;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Consumer representing an anonymous user who is not logged in to any systems.
 */
class AnonymousConsumer extends AbstractConsumerModel {

    /** Creator for Android Parcel */
    public static final Parcelable.Creator<AnonymousConsumer> CREATOR = new Parcelable.Creator<AnonymousConsumer>() {
        // Parcelable needs this public static field named CREATOR to rebuild instances from a
        // parcel.
        @Override
        public AnonymousConsumer[] newArray(int size) {
            return new AnonymousConsumer[size];
        }

        @Override
        public AnonymousConsumer createFromParcel(Parcel source) {
            return new AnonymousConsumer(source);
        }
    };

    /**
     * Constructor
     * @param consumerId ID of the consumer
     * @throws IllegalArgumentException if {@code consumerId} is {@code null} or empty.
     */
    AnonymousConsumer(final String consumerId) {
        super(consumerId);
    }

    /**
     * Constructor.
     * @param json The JSON object from which to create the consumer
     * @throws IllegalArgumentException if the {@code json} is {@code null}.
     * @throws JSONException if the {@code json} does not contain a consumer id.
     */
    AnonymousConsumer(JSONObject json) throws JSONException {
        super(json);
    }

    /**
     * Constructor
     * @param parcel the Parcel object to read from.
     * @throws IllegalArgumentException if {@code parcel} is {@code null}.
     */
    AnonymousConsumer(final Parcel parcel) {
        super(parcel);
    }

    /**
     * Nothing extra is written, so the parcel holds only the id written by the base class, which
     * is also all the Parcel constructor reads back.
     */
    @Override
    public void populateParcel(Parcel in) {
        // do nothing
    }

    /**
     * No properties are added, so the reporting map for this consumer is always empty.
     */
    @Override
    public void populateReportingProperties(Map<String, Object> properties) {
        // do nothing
    }
}

/*
 * Wraps one event payload and its timestamp in a SessionEventDataContainer, and supplies a Gson
 * deserializer that rebuilds that wrapper from JSON. Deserialization reads the eventData object's
 * timestamp, type and version directly. It then hands the data object to a private Gson instance
 * whose hierarchy adapter, CustomJsonProcessor, decodes the SessionEventData subtype. equals and
 * hashCode delegate to the container.
 */
package com.mitetia.mobileReplay.domain;

import com.mitetia.sdk.json.CustomJsonProcessor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Map;

public class SessionEvent<T extends SessionEventData> implements Serializable {
    /**
     * Built once and shared by every deserializer call; a built Gson instance can be reused across
     * threads.
     */
    private static Gson gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(SessionEventData.class, new CustomJsonProcessor())
            .create();
    private SessionEventDataContainer eventData;

    public SessionEvent() {
    }

    public SessionEvent(T sessionEventData, long timestamp) {
        this.eventData = new SessionEventDataContainer(sessionEventData, timestamp);
    }

    public SessionEventDataContainer getEventData() {
        return eventData;
    }

    public void setEventData(SessionEventDataContainer eventData) {
        this.eventData = eventData;
    }

    public static class SessionEventDeserializer implements JsonDeserializer<SessionEvent<?>> {
        @Override
        public SessionEvent<?> deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            Type deserializationType = new TypeToken<Map<String, JsonObject>>() {}.getType();
            // Parsing as Map<String, JsonObject> requires every top-level value to be a JSON
            // object, e.g. {"eventData":{"timestamp":5,"type":"x","version":1,"data":{}}}.
            Map<String, JsonObject> json = gson.fromJson(jsonElement, deserializationType);

            // get the JsonObject associated with the eventData key
            JsonObject eventDataResults = json.get("eventData").getAsJsonObject();

            // start populating the eventData container
            SessionEventDataContainer eventDataContainer = new SessionEventDataContainer();
            // timestamp, type and version must each be present; otherwise get returns null and the
            // chained call throws NullPointerException.
            eventDataContainer.setTimestamp(eventDataResults.get("timestamp").getAsLong());
            eventDataContainer.setType(eventDataResults.get("type").getAsString());
            eventDataContainer.setVersion(eventDataResults.get("version").getAsInt());

            // get the JsonObject associated with the data key
            JsonObject data = eventDataResults.get("data").getAsJsonObject();
            SessionEventData sessionEventData = gson.fromJson(data, SessionEventData.class);
            eventDataContainer.setData(sessionEventData);

            // The generic type is not recovered from JSON, so the result is always typed over the
            // base SessionEventData.
            SessionEvent<SessionEventData> sessionEvent = new SessionEvent<SessionEventData>();
            sessionEvent.setEventData(eventDataContainer);

            return sessionEvent;
        }
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }

        if(o == null || SessionEvent.class != o.getClass()) {
            return false;
        }

        SessionEvent sessionEvent = (SessionEvent)o;
        // A default-constructed event has null eventData, so equals and hashCode throw
        // NullPointerException on it.
        if(!eventData.equals(sessionEvent.eventData)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return eventData.hashCode();
    }
}

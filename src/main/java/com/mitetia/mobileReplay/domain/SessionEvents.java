/*
 * Keeps event lists per session in a concurrent map keyed by "sessionId/groupId", creating a list
 * the first time a key is requested. Also provides a Gson deserializer that rebuilds the whole
 * map. That deserializer's Gson uses SessionEvent's deserializer for each list element and
 * CustomJsonProcessor for payloads. It feeds the decoded map through setEventsMap so the field
 * stays a ConcurrentHashMap.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionEvents implements Serializable
{

    private static Gson gson = new GsonBuilder()
            .registerTypeAdapter(SessionEvent.class, new SessionEvent.SessionEventDeserializer())
            .registerTypeHierarchyAdapter(SessionEventData.class, new CustomJsonProcessor())
            .create();

    private Map<String, List<SessionEvent>> eventsMap = new ConcurrentHashMap<String, List<SessionEvent>>();

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, List<SessionEvent>> getEventsMap()
    {
        return eventsMap;
    }

    public void setEventsMap(Map<String, List<SessionEvent>> eventsMap)
    {
        // reinitialize the data structure to maintain thread safety
        this.eventsMap = new ConcurrentHashMap<String, List<SessionEvent>>(eventsMap);
    }

    public List<SessionEvent> getEvents(String sessionId, String groupId) {
        String key = getKeyForSession(sessionId, groupId);

        List<SessionEvent> sessionEvents = eventsMap.get(key);

        if(sessionEvents == null) {
            sessionEvents = new ArrayList<SessionEvent>();
            // The cast holds because both the field initializer and setEventsMap store a
            // ConcurrentHashMap. putIfAbsent makes racing callers for one new key share the same
            // list. The list itself is a plain ArrayList, so concurrent adds to it need outside
            // locking.
            List<SessionEvent> existing = ((ConcurrentHashMap<String, List<SessionEvent>>) eventsMap).putIfAbsent(key, sessionEvents);
            if(existing != null) {
                sessionEvents = existing;
            }
        }

        return sessionEvents;
    }

    /**
     * Replaces any list already stored under the key; ConcurrentHashMap rejects a null list with
     * NullPointerException.
     */
    public void setEvents(String sessionId, String groupId, List<SessionEvent> sessionEvents) {
        String key = getKeyForSession(sessionId, groupId);
        eventsMap.put(key, sessionEvents);
    }

    public String getKeyForSession(String sessionId, String groupId) {
        // e.g. ("abc", "g1") gives "abc/g1", and a null groupId yields "abc/null".
        return String.format("%s/%s", sessionId, groupId);
    }

    public static class SessionEventsDeserializer implements JsonDeserializer {
        @Override
        public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            JsonObject sessionEventsObject = jsonElement.getAsJsonObject();

            Type deserializationType = new TypeToken<Map<String, List<SessionEvent>>>() {}.getType();
            // A missing eventsMap field leaves this null, and the copy in setEventsMap then throws
            // NullPointerException.
            Map<String, List<SessionEvent>> eventsMap = gson.fromJson(sessionEventsObject.get("eventsMap"), deserializationType);

            SessionEvents sessionEvents = new SessionEvents();
            sessionEvents.setEventsMap(eventsMap);
            return sessionEvents;
        }
    }
}

/*
 * Finishes a session by merging its recorded events with the events that image jobs appended to
 * jobQueueEvents.json. It then saves the merged set and prepares the session's captures. execute
 * parses the main event JSON with the static Gson defined at the end of the class, appends the
 * job-queue events and persists the result. Any exception along the way is logged and starts a
 * DeleteSessionDataTask for the session instead. When no event JSON exists, nothing is merged,
 * saved or deleted.
 */
package com.mitetia.mobileReplay.jobQueue;

import android.app.Application;
import android.util.Log;

import com.mitetia.mobileReplay.data.SessionRepository;
import com.mitetia.mobileReplay.domain.SessionEvent;
import com.mitetia.mobileReplay.domain.SessionEventData;
import com.mitetia.mobileReplay.domain.SessionEvents;
import com.mitetia.mobileReplay.tasks.DeleteSessionDataTask;
import com.mitetia.sdk.json.CustomJsonProcessor;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class EndSessionJob extends AbstractQueueableSessionJob {

    public EndSessionJob(String groupId, String sessionId) {
        super(groupId, sessionId);
    }

    @Setter @Getter
    private SessionEvents sessionEvents;

    @Override
    public void execute(Application app, SessionRepository sessionRepository) {
        try {
            String json = sessionRepository.retrieveSessionEventJson(groupId, sessionId);

            // Null JSON means no stored events for this session, so the job ends without doing
            // anything.
            if (json != null) {
                Type sessionEventsType = new TypeToken<List<SessionEvent>>() {
                }.getType();
                List<SessionEvent> deserializedJson = gson.fromJson(json, sessionEventsType);
                // The merged result is kept in the sessionEvents field and stays readable through
                // its getter after execute.
                sessionEvents = new SessionEvents();
                sessionEvents.setEvents(groupId, sessionId, deserializedJson);

                SessionEvents jobQueueEvents = sessionRepository.retrieveSessionEvents(groupId, sessionId, "jobQueueEvents.json");
                // Job-queue events are appended after the recorded ones, so the recorded events
                // keep their place at the front of the list.
                sessionEvents.getEvents(groupId, sessionId).addAll(jobQueueEvents.getEvents(groupId, sessionId));

                //Persist the merged session events
                sessionRepository.persistSessionEvents(groupId, sessionId, sessionEvents);
                sessionRepository.prepareSessionCaptures(groupId, sessionId);
            }
        }
        catch (Exception e) {
            Log.e("FORESEE_DATA_CAPS", "There was a problem saving the capture file. Session will be deleted");
            Log.e("FORESEE_DATA_CAPS", e.toString());
            // A failure in any step, from parsing to preparing captures, deletes the session's
            // data rather than keeping a partial result.
            DeleteSessionDataTask deleteSessionDataTask = new DeleteSessionDataTask(app, groupId, sessionId);
            deleteSessionDataTask.execute();
        }
    }

    @Override
    public String getDescription() {

        return String.format("[groupId => %s, sessionId => %s]", groupId, sessionId);
    }

    @Override
    public String getShortDescription() {
        return "End session";
    }

    /**
     * This Gson instance is shared by all jobs. SessionEvent and SessionEvents use their own
     * deserializers, and every SessionEventData subtype goes through CustomJsonProcessor.
     */
    private static Gson gson = new GsonBuilder()
            .registerTypeAdapter(SessionEvents.class, new SessionEvents.SessionEventsDeserializer())
            .registerTypeAdapter(SessionEvent.class, new SessionEvent.SessionEventDeserializer())
            .registerTypeHierarchyAdapter(SessionEventData.class, new CustomJsonProcessor())
            .create();
}

/*
 * Sends the stored event JSON for one session to the service and relays the result to the caller's
 * callback. The repository supplies the JSON. On success the session's events directory is deleted
 * before success is reported, and on failure the client's retry flag is passed through. Null or
 * empty JSON is reported at once as a failure with retry false, without contacting the service.
 */
package com.mitetia.mobileReplay.tasks;

import android.annotation.TargetApi;
import android.util.Log;

import com.mitetia.mobileReplay.data.SessionRepository;
import com.mitetia.mobileReplay.http.Callback;
import com.mitetia.mobileReplay.http.FsServiceClient;

public class EventSubmissionTask extends AbstractSessionTask {
    
    public EventSubmissionTask() {
        super();
        this.type = SessionTaskType.EventSubmissionTask;
    }
    
    public EventSubmissionTask(String groupId, String sessionId) {
        super(groupId, sessionId);
        this.type = SessionTaskType.EventSubmissionTask;
    }
    
    @TargetApi(9)
    @Override
    public Void execute(final Callback callback, FsServiceClient fsServiceClient, final SessionRepository repository) {
        String eventJSON = repository.retrieveSessionEventJsonForTransmission(groupId, sessionId);
        
        if (eventJSON != null && !eventJSON.isEmpty()) {
            fsServiceClient.submitEvents(groupId, sessionId, eventJSON, new Callback() {
                
                @Override
                public void onSuccess() {
                    // Deletion happens only inside the success callback, so the events survive any
                    // failed submission.
                    repository.removeEventsDir(groupId, sessionId);
                    callback.onSuccess();
                }
                
                @Override
                public void onFailure(boolean retry) {
                    callback.onFailure(retry);
                }
            });
        } else {
            Log.e("FORESEE_CAPTURE",
                  String.format("Could not submit session events for %s/%s - no event  JSON found", groupId, sessionId));
            callback.onFailure(false);
        }
        return null;
    }
    
}

/*
 * Queued job that deletes a session's capture directory and then its event directory via
 * FileSystemHelper. It uses the application context and the ids held by the base class, and never
 * touches the repository passed to execute.
 */
package com.mitetia.mobileReplay.jobQueue;

import android.app.Application;
import android.util.Log;

import com.mitetia.mobileReplay.data.FileSystemHelper;
import com.mitetia.mobileReplay.data.SessionRepository;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class DeleteSessionJob extends AbstractQueueableSessionJob {

    public DeleteSessionJob(String groupId, String sessionId) {
        super(groupId, sessionId);
    }

    @Override
    public void execute(Application app, SessionRepository sessionRepository) {
        Log.v("FORESEE_DATA_CAPS", "Deleting session data");
        FileSystemHelper.deleteCaptureDirectory(app, groupId, sessionId);
        FileSystemHelper.deleteEventDirectory(app, groupId, sessionId);
    }

    @Override
    public String getDescription() {
        // The description lists both ids, e.g. [groupId => g1, sessionId => s1].
        return String.format("[groupId => %s, sessionId => %s]", groupId, sessionId);
    }

    @Override
    public String getShortDescription() {
        return "Delete session";
    }
}

/*
 * Queued job that wipes the stored recording data through SessionRepository.deleteData(). The
 * group id plays no part in execute and only identifies and describes the job.
 */
package com.mitetia.mobileReplay.jobQueue;

import android.app.Application;
import android.util.Log;

import com.mitetia.mobileReplay.data.SessionRepository;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class DeactivateRecordingJob implements QueueableJob {

    @Getter @Setter
    private String groupId;

    @Override
    public String getDescription() {
        return String.format("[groupId => %s]", groupId);
    }

    @Override
    public void execute(Application app, SessionRepository sessionRepository) {
        Log.d("FORESEE_JOB_QUEUE", "Deleting data directories");
        sessionRepository.deleteData();
    }

    @Override
    public String getIdentifier() {
        return groupId;
    }

    @Override
    public String getShortDescription() {
        return "Deactivate recording";
    }
}

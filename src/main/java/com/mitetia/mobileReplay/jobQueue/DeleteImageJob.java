/*
 * Queued job that removes one stored image of a session through the repository. The group and
 * session ids come from the base-class constructor or its setters.
 */
package com.mitetia.mobileReplay.jobQueue;

import android.app.Application;

import com.mitetia.mobileReplay.data.SessionRepository;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class DeleteImageJob extends AbstractQueueableSessionJob {

    @Getter
    @Setter
    private String imageName;

    /**
     * imageName is passed unchanged, together with both ids, to SessionRepository.deleteImage when
     * the job runs.
     */
    public DeleteImageJob(String groupId, String sessionId, String imageName) {
        super(groupId, sessionId);
        this.imageName = imageName;
    }

    @Override
    public void execute(Application app, SessionRepository sessionRepository) {
        sessionRepository.deleteImage(groupId, sessionId, imageName);
    }

    @Override
    public String getDescription() {
        return String.format("[imageName => %s]", imageName);
    }

    @Override
    public String getShortDescription() {
        return "Delete image";
    }

}

/*
 * Uploads the capture file stored for one session and reports the outcome through the caller's
 * callback. execute asks the repository for the file, passes it to the service client together
 * with cid, and wraps the caller's callback. On success the wrapper deletes the session's capture
 * directory before passing success on. A missing file or an IOException during lookup is reported
 * as a failure with retry false, while upload failures pass the client's retry flag through
 * unchanged.
 */
package com.mitetia.mobileReplay.tasks;

import android.util.Log;

import com.mitetia.mobileReplay.data.SessionRepository;
import com.mitetia.mobileReplay.http.Callback;
import com.mitetia.mobileReplay.http.FsServiceClient;

import java.io.File;
import java.io.IOException;

public class CaptureSubmissionTask extends AbstractSessionTask {
    
    /**
     * Passed unchanged to the service client on each submission; this class only stores it and
     * exposes a getter and setter.
     */
    private String cid;
    
    public CaptureSubmissionTask() {
        super();
    }
    
    public CaptureSubmissionTask(String groupId, String sessionId, String cid) {
        super(groupId, sessionId);
        this.cid = cid;
        this.type = SessionTaskType.CaptureSubmissionTask;
    }
    
    @Override
    public Void execute(final Callback callback, FsServiceClient fsServiceClient, final SessionRepository repository) {
        try {
            File capture = repository.retrieveCaptureFile(groupId, sessionId);
            
            if (capture != null && capture.exists()) {
                fsServiceClient.submitCapture(groupId, sessionId, capture, new Callback() {
                    
                    @Override
                    public void onSuccess() {
                        // The local directory is deleted only after the service confirms receipt,
                        // so a failed upload leaves the file for a later attempt.
                        repository.removeCapturesDir(groupId, sessionId);
                        Log.d("FORESEE_CAPTURE", "Session sent successfully");
                        callback.onSuccess();
                    }
                    
                    @Override
                    public void onFailure(boolean retry) {
                        callback.onFailure(retry);
                    }
                    
                }, cid);
            } else {
                Log.e("FORESEE_CAPTURE",
                      String.format("No capture file found for session %s/%s", groupId, sessionId));
                // Retry false here because retrying cannot help while no file exists.
                callback.onFailure(false);
            }
        } catch (IOException ex) {
            callback.onFailure(false);
        }
        
        return null;
    }
    
    public String getCid() {
        return cid;
    }
    
    public void setCid(String cid) {
        this.cid = cid;
    }
    
}

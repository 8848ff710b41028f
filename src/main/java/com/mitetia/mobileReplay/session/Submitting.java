/*
 * Session state while a submission is in progress: network reconnects and app starts resume the
 * submission queue, while submit, exit, deactivate and session-end events do nothing. Completion
 * moves the context to PendingReactivation.
 */
package com.mitetia.mobileReplay.session;

import android.app.Application;

public class Submitting extends AbstractReplaySessionState {

    @Override
    public void onSubmissionComplete(SessionStateContext context) {

        context.initSessionGroup();
        // The switch happens after the session group is reinitialised and before the completion
        // callback, so onSubmissionCompleted runs with PendingReactivation already set.
        context.setState(new PendingReactivation());
        context.onSubmissionCompleted();
    }

    @Override
    public void onSubmit(SessionStateContext context) {

    }

    @Override
    public void onNetworkConnected(SessionStateContext context) {
        // Reconnecting resumes the same queue instead of starting a new submission.
        context.resumeSubmissionQueue();
    }

    @Override
    public boolean shouldPersist() {
        return true;
    }
    @Override
    public void onApplicationStarted(Application application, SessionStateContext context) {
        context.resumeSubmissionQueue();
    }

    @Override
    public void onApplicationExited(Application application, SessionStateContext context) {

    }

    @Override
    public void onDeactivate(SessionStateContext context) {
    }

    @Override
    public void onSessionEnded(Application application, SessionStateContext context) {
    }
}

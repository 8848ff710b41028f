/*
 * State that keeps the context attached to the current foreground activity and listens for storage
 * events, registering the storage receiver on entry and unregistering it on exit. App exit submits
 * the session group directly, whereas a timeout first ends the session; both then move to
 * Submitting. Deactivation moves to PendingReactivation, and exceeding storage detaches the
 * activity and moves to SuspendedPendingSubmission.
 */
package com.mitetia.mobileReplay.session;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;

public class PendingSubmission extends AbstractReplaySessionState
{
	private WeakReference<Activity> weakActivity;

	public PendingSubmission()
	{
		super();
	}

	@Override
	public boolean shouldPersist()
	{
		return false;
	}

	@Override
	public void onEnteredState(SessionStateContext sessionStateContext)
	{
		sessionStateContext.registerStorageReceiver();
	}

	@Override
	public void onExitedState(SessionStateContext sessionStateContext)
	{
		sessionStateContext.unregisterStorageReceiver();
	}

	@Override
	public void onApplicationExited(Application context, SessionStateContext sessionStateContext)
	{
		sessionStateContext.submitSessionGroup();
		sessionStateContext.setState(new Submitting());
	}

	@Override
	public void onTimeout(Application context, SessionStateContext sessionStateContext)
	{
		sessionStateContext.endSession();
		sessionStateContext.submitSessionGroup();
		sessionStateContext.setState(new Submitting());
	}

	@Override
	public void onActivityPaused(Activity activity, SessionStateContext sessionStateContext)
	{
		sessionStateContext.detach(activity);

		if (weakActivity != null)
		{
			// Clearing the reference makes the next resume, even of the same activity, attach
			// again.
			weakActivity.clear();
		}
	}

	@Override
	public void onActivityResumed(Activity activity, SessionStateContext sessionStateContext)
	{
		// Attaches only a new activity: resuming A attaches, a second resume of A is skipped, and
		// once a pause has cleared the reference, resuming A attaches again.
		if (weakActivity == null || weakActivity.get() != activity)
		{
			sessionStateContext.attach(activity);
			weakActivity = new WeakReference<Activity>(activity);
		}
	}

	@Override
	public void onDeactivate(SessionStateContext sessionStateContext)
	{
		// The state switches before recording is deactivated.
		sessionStateContext.setState(new PendingReactivation());
		sessionStateContext.onDeactivateRecording();
	}

	@Override
	public void onStorageExceededDuringSession(SessionStateContext sessionStateContext, Activity currentActivity)
	{
		sessionStateContext.detach(currentActivity);
		sessionStateContext.setState(new SuspendedPendingSubmission());
	}
}

/*
 * Base session state supplying the default reaction to every session event: most events are
 * ignored, and a few shared ones drive fixed transitions on the SessionStateContext. Ending a
 * session or exiting the app ends the session and moves to Pending; being disabled also deletes
 * all session data before moving to Disabled; a negative pooling check deletes data and moves to
 * PendingReactivation. A storage error detaches the current activity, switches state, then queues
 * a session delete job through a SequentialAsyncTask. Subclasses override only the events they
 * treat differently.
 */
package com.mitetia.mobileReplay.session;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.mitetia.mobileReplay.jobQueue.DeleteSessionJob;
import com.mitetia.mobileReplay.jobQueue.JobQueueService;
import com.mitetia.mobileReplay.tasks.SequentialAsyncTask;

public abstract class AbstractReplaySessionState implements ReplaySessionState
{
	/**
	 * Holds the concrete subclass's class name, set in the constructor.
	 */
	String type;

	protected AbstractReplaySessionState()
	{
		type = getClass().getName();
	}

	@Override
	public boolean shouldPersist()
	{
		// States are not persisted unless a subclass overrides this, as Disabled and
		// PendingReactivation do.
		return false;
	}

	@Override
	public void onEnteredState(SessionStateContext sessionStateContext)
	{
	}

	@Override
	public void onExitedState(SessionStateContext sessionStateContext)
	{

	}

	@Override
	public void onSessionStarted(Application context, SessionStateContext sessionStateContext)
	{

	}

	@Override
	public void onSessionEnded(Application context, SessionStateContext sessionStateContext)
	{
		// Ends the session before switching to Pending; PendingReactivation overrides this to
		// ignore the event.
		sessionStateContext.endSession();
		sessionStateContext.setState(new Pending());
	}

	@Override
	public void onSubmit(SessionStateContext sessionStateContext)
	{
	}

	@Override
	public void onSubmissionComplete(SessionStateContext sessionStateContext)
	{
	}

	@Override
	public void onDeactivate(SessionStateContext sessionStateContext)
	{
	}

	@Override
	public void onReactivated(SessionStateContext sessionStateContext, Activity activity)
	{
	}

	@Override
	public void onNetworkConnected(SessionStateContext sessionStateContext)
	{
	}

	@Override
	public void onApplicationStarted(Application context, SessionStateContext sessionStateContext)
	{
	}

	@Override
	public void onApplicationExited(Application context, SessionStateContext sessionStateContext)
	{
		sessionStateContext.endSession();
		sessionStateContext.setState(new Pending());
	}

	@Override
	public void onTimeout(Application context, SessionStateContext sessionStateContext)
	{
	}

	@Override
	public void onActivityResumed(Activity activity, SessionStateContext sessionStateContext)
	{
	}

	@Override
	public void onActivityPaused(Activity activity, SessionStateContext sessionStateContext)
	{
	}

	@Override
	public void onStorageExceededDuringSession(SessionStateContext sessionStateContext, Activity currentActivity)
	{
	}

	@Override
	public void onStorageErrorDuringSession(final SessionStateContext sessionStateContext, Activity currentActivity, final JobQueueService jobQueueService, final String groupId, final String sessionId)
	{
		// Detaching and the state change happen on the calling path; only the job enqueue is
		// handed to the task.
		sessionStateContext.detach(currentActivity);
		sessionStateContext.setState(new StorageErrorEncountered());

		new StorageExhaustedAsyncTask(jobQueueService, groupId, sessionId).execute();
	}

	@Override
	public void onBlacklistReturned(SessionStateContext sessionStateContext, boolean blacklisted)
	{
	}

	@Override
	public void onBlacklistUnreachable(SessionStateContext sessionStateContext)
	{
	}

	@Override
	public void onEnable(SessionStateContext sessionStateContext)
	{
	}

	@Override
	public void onDisabled(Application context, SessionStateContext sessionStateContext)
	{
		sessionStateContext.endSession();
		// Unlike onSessionEnded, this also wipes all stored session data, and the Disabled state
		// it enters is persisted.
		sessionStateContext.deleteAllSessionData();
		sessionStateContext.setState(new Disabled());
	}

	@Override
	public void onNegativePoolingCheck(SessionStateContext sessionStateContext)
	{
		// No endSession here, unlike onDisabled; only the stored data is removed.
		sessionStateContext.deleteAllSessionData();

		// wait for reactivation.
		sessionStateContext.setState(new PendingReactivation());
	}

	/**
	 * Non-static inner task holding the queue and the group and session ids it needs to enqueue
	 * one DeleteSessionJob.
	 */
	private class StorageExhaustedAsyncTask extends SequentialAsyncTask<Void>
	{
		String groupId;
		String sessionId;
		JobQueueService jobQueueService;

		private StorageExhaustedAsyncTask(JobQueueService jobQueueService, String groupId, String sessionId)
		{
			this.groupId = groupId;
			this.sessionId = sessionId;
			this.jobQueueService = jobQueueService;
		}

		@Override
		protected void doInBackground(Void... params)
		{
			Log.v("FORESEE_DATA_CAPS", "Queueing up storage exhausted job");

			// Built from the group and session ids passed to onStorageErrorDuringSession.
			DeleteSessionJob deleteJob = new DeleteSessionJob(groupId, sessionId);
			jobQueueService.enqueueJob(deleteJob);
		}
	}
}

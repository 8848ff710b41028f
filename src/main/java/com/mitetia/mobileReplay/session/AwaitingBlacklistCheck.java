/*
 * Waits for the version blacklist result and then blocks, suspends or starts the session. A
 * blacklisted version moves to Blacklisted and deactivates recording; otherwise the result of
 * beginSession picks the success or failure hook. An unreachable blacklist moves to Suspended.
 */
package com.mitetia.mobileReplay.session;

import android.app.Activity;
import android.util.Log;

public class AwaitingBlacklistCheck extends AbstractReplaySessionState
{

	/**
	 * Last activity resumed while waiting, or null if none resumed; it decides between Recording
	 * and SessionStarted on success.
	 */
	private Activity activity;

	public AwaitingBlacklistCheck()
	{
		super();
	}

	@Override
	public void onBlacklistReturned(SessionStateContext sessionStateContext, boolean blacklisted) {
		if (blacklisted)
		{
			Log.d("FORESEE_BLACKLIST", "Current version is in version blacklist: session cancelled");
			sessionStateContext.setState(new Blacklisted());
			sessionStateContext.onDeactivateRecording();
		}

		else
		{
			Log.d("FORESEE_BLACKLIST", "Current version is not in version blacklist: proceeding with storage check");
			if (sessionStateContext.beginSession())
			{
				onBeginSessionSuccess(sessionStateContext);
			}
			else
			{
				onBeginSessionFailure(sessionStateContext);
			}
		}
	}

	@Override
	public void onActivityResumed(Activity activity, SessionStateContext sessionStateContext)
	{
		this.activity = activity;
	}

	@Override
	public void onBlacklistUnreachable(SessionStateContext sessionStateContext)
	{
		sessionStateContext.setState(new Suspended());
	}

	/**
	 * Protected so subclasses can change what follows a failed or successful beginSession.
	 */
	protected void onBeginSessionFailure(SessionStateContext sessionStateContext)
	{
		sessionStateContext.setState(new Disabled());
	}

	protected void onBeginSessionSuccess(SessionStateContext sessionStateContext)
	{
		// With a resumed activity the context is attached and moves straight to Recording;
		// otherwise it waits in SessionStarted.
		if (activity != null)
		{
			sessionStateContext.attach(activity);
			sessionStateContext.setState(new Recording());
		}
		else
		{
			sessionStateContext.setState(new SessionStarted());
		}
	}
}

/*
 * Persisted state that ignores deactivation, app exit and session end, which the base class would
 * otherwise turn into Pending, and waits for reactivation.
 */
package com.mitetia.mobileReplay.session;

import android.app.Activity;
import android.app.Application;

public class PendingReactivation extends AbstractReplaySessionState
{

	public PendingReactivation()
	{
		super();
	}

	@Override
	public boolean shouldPersist()
	{
		return true;
	}

	@Override
	public void onDeactivate(SessionStateContext sessionStateContext)
	{
	}

	@Override
	public void onApplicationExited(Application context, SessionStateContext sessionStateContext)
	{
	}

	@Override
	public void onReactivated(SessionStateContext sessionStateContext, Activity activity)
	{
		// Requests a new session first, then picks the waiting state by whether an activity was
		// passed in, and only then notifies the context of the reactivation.
		sessionStateContext.requestBeginSession();
		if (activity != null)
		{
			sessionStateContext.setState(new AwaitingBlacklistCheckAfterReactivation(activity));
		}
		else
		{
			sessionStateContext.setState(new AwaitingBlacklistCheck());
		}
		sessionStateContext.onReactivated();
	}

	@Override
	public void onSessionEnded(Application context, SessionStateContext sessionStateContext)
	{
	}

}

/*
 * Persisted state that ignores submissions and leaves through onEnable, which moves to Pending.
 */
package com.mitetia.mobileReplay.session;

public class Disabled extends AbstractReplaySessionState
{

	public Disabled()
	{
		super();
	}

	@Override
	public boolean shouldPersist()
	{
		return true;
	}

	@Override
	public void onEnable(SessionStateContext sessionStateContext)
	{
		sessionStateContext.setState(new Pending());
	}

	@Override
	public void onSubmit(SessionStateContext sessionStateContext)
	{

	}
}

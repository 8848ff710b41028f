/*
 * Routes scroll events from the instrumentation layer to two places. The argument-less scroll
 * callbacks go to an optional ForeSee scroll listener. The list-view scroll callbacks fan out
 * through a broadcast listener to any registered AbsListView listeners.
 */
package com.mitetia.mobileReplay.interfaceActivity;

import android.widget.AbsListView;

import com.mitetia.sdk.instrumentation.BroadcastScrollListener;
import com.mitetia.sdk.instrumentation.ForeSeeScrollListener;
import com.mitetia.sdk.instrumentation.GlobalActivityListener;

import java.lang.ref.WeakReference;

/**
 * Handles ListView Scroll Events
 */
public class InterfaceActivityHandler implements GlobalActivityListener
{
	/**
	 * Null until setForeSeeScrollListener is called; until then the argument-less callbacks do
	 * nothing.
	 */
	private ForeSeeScrollListener foreSeeScrollListener;
	
	private BroadcastScrollListener broadcastScrollListener = new BroadcastScrollListener();
	
	@Override
	public void onScroll() {
        if (foreSeeScrollListener != null)
        {
        	foreSeeScrollListener.onScroll();
        }
	}


	@Override
	public void onScrollChanged() {
        // Reports a scroll change as a plain scroll to the same listener.
        if (foreSeeScrollListener != null) 
        {
        	foreSeeScrollListener.onScroll();
        }		
	}


	public void setForeSeeScrollListener( ForeSeeScrollListener foreSeeScrollListener )
	{
		this.foreSeeScrollListener = foreSeeScrollListener;
	}
	
	
	public void addOnScrollListener( AbsListView.OnScrollListener onScrollListener )
	{
		 // Held weakly, so registration does not keep the listener alive; removal passes the
		 // listener itself.
		 broadcastScrollListener.addOnScrollListener(new WeakReference<AbsListView.OnScrollListener>(onScrollListener));
	}
	
	
	public void removeOnScrollListener( AbsListView.OnScrollListener onScrollListener )
	{
		broadcastScrollListener.removeOnScrollListener(onScrollListener);
	}
	

	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		broadcastScrollListener.onScrollStateChanged(view, scrollState);
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		broadcastScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}

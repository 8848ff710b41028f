/*
 * Bottom tab bar that marks one tab button as selected for each tab index. It slides its own
 * bottom margin to show or hide extra rows behind a more/less button. focusCurrentTab turns an
 * index into a button id for focusTab, which keeps the selected id in a field. The more/less
 * button's listener switches between showMore and showLess. Each runs a margin animation, sets the
 * button background for the current theme and records the expanded flag.
 */
package uk.co.welnovel.nre.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TabWidget;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.fragments.FirebaseHelper;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.general.LogToFileService;
import uk.co.dravovo.google.R;

public class MiTabWidget extends TabWidget {
	/**
	 * Length in milliseconds of both the expand and the collapse animation.
	 */
	private static final int ANIMATION_DURATION = 250;

	/**
	 * Multiplier on nonExpandedMargin for the collapsed bottom margin.
	 */
	private static final int ROWS_NUMBER = 2;

	private boolean isExpanded = false;
	/**
	 * Read from resources in onFinishInflate; it is 0 before then, so an animation started earlier
	 * keeps the margin at 0.
	 */
	private int nonExpandedMargin = 0;
	/**
	 * View id of the selected tab button, updated only when selecting the new tab succeeds.
	 */
	private int focusedTab;

	private OnClickListener showMore = new OnClickListener() {

		@Override
		public void onClick(View v) {
			showMore();
		}
	};
	
	private OnClickListener showLess = new OnClickListener() {

		@Override
		public void onClick(View v) {
			showLess();
		}
	};

	public MiTabWidget(Context context) {
		super(context);
	}

	public MiTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MiTabWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Do not add views here
	 */
	@Override
	public void addView(View child) {
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		nonExpandedMargin = getResources().getDimensionPixelOffset(R.dimen.tabbar_widget_nonexpaned_margin);
		// The bar starts collapsed, so the first tap on the button expands it.
		findViewById(R.id.moreLessTabButton).setOnClickListener(showMore);
	}
	
	@Override
	public void focusCurrentTab(int index) {
		// One-shot flag: when set, this call selects nothing and clears the flag, so only one tab
		// change leaves the icons as they are.
		if(NREApp.isDoNotFocusNextTabIcon())
		{
			NREApp.setDoNotFocusNextTabIcon(false);
		}
		else
		{
	        // Indices outside 0 to 9 change nothing.
	        if (index == 0) {
	            focusTab(R.id.myTravelTabButton);
	        } else if (index == 1) {
	            focusTab(R.id.liveTrainsTabButton);
	        } else if (index == 2) {
	            focusTab(R.id.journeyPlannerTabButton);
	        } else if (index == 3) {
	            focusTab(R.id.settingsTabButton);
	        } else if (index == 4) {
	            focusTab(R.id.stationsTabButton);
	        } else if (index == 5) {
	            focusTab(R.id.favouritesTabButton);
	        } else if (index == 6) {
	            focusTab(R.id.alertMeTabButton);
	        } else if (index == 7) {
	        	// Only the cycling tab logs and sends a tracking event, each time this index is
	        	// focused.
	        	LogToFileService.logText("Sending GA tracking event, Click on Menu bar - Cycle button");
				FirebaseHelper.getInstance().sendTrackingEvent("action",
                        "click", "Menu bar - Cycle button");
	            focusTab(R.id.cyclingTabButton);
	        } else if (index == 8) {
	            focusTab(R.id.stcTabButton);
	        }else if (index == 9) {
	            focusTab(R.id.tflTabButton);
	        }
		}
	}
	
	public void focusTab(int tabId)
	{
		try 
		{
			// Failures are logged and ignored, so a missing old tab does not stop the new one from
			// being selected.
			findViewById(focusedTab).setSelected(false);
		} 
		catch (Exception e) 
		{
			Logger.e(MiTabWidget.class.getSimpleName(), e.getMessage());
		}
		try 
		{
			findViewById(tabId).setSelected(true);
			focusedTab = tabId;
			// Any tab other than these three also marks the more/less button as selected.
			if((focusedTab == R.id.myTravelTabButton) || (focusedTab == R.id.liveTrainsTabButton) || (focusedTab == R.id.journeyPlannerTabButton))
			{
				findViewById(R.id.moreLessTabButton).setSelected(false);
			}
			else 
			{
				findViewById(R.id.moreLessTabButton).setSelected(true);
			}
		} 
		catch (Exception e) 
		{
			Logger.e(MiTabWidget.class.getSimpleName(), e.getMessage());
		}
	}

	private void showMore() {
		Animation a = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				super.applyTransformation(interpolatedTime, t);

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
				// Margin runs from -2×nonExpandedMargin at the start to 0 at the end; with 40 px,
				// halfway gives -2×(int)20 = -40.
				layoutParams.bottomMargin = -ROWS_NUMBER * (int) (nonExpandedMargin * (1.0 - interpolatedTime));

				setLayoutParams(layoutParams);
			}

		};
		a.setDuration(ANIMATION_DURATION);
		startAnimation(a);
		
		// Rebinding the listener makes the next tap collapse the bar.
		findViewById(R.id.moreLessTabButton).setOnClickListener(showLess);
		// The LondonBridge theme gets the dark version of the icon.
		if(NREApp.getAppTheme() == R.style.Theme_LondonBridge)
		{
			findViewById(R.id.moreLessTabButton).setBackgroundResource(R.drawable.tabbar_button_less_dark);
		}
		else 
		{
			findViewById(R.id.moreLessTabButton).setBackgroundResource(R.drawable.tabbar_button_less);
		}
		isExpanded = true;
	}

	public void showLess() {
		Animation a = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				super.applyTransformation(interpolatedTime, t);

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
				// Reverse of showMore: the margin moves from 0 to -2×nonExpandedMargin, so 40 px
				// ends at -80.
				layoutParams.bottomMargin = -ROWS_NUMBER * (int) (nonExpandedMargin * interpolatedTime);

				setLayoutParams(layoutParams);
			}
		};
		a.setDuration(ANIMATION_DURATION);
		startAnimation(a);
		
		findViewById(R.id.moreLessTabButton).setOnClickListener(showMore);
		if(NREApp.getAppTheme() == R.style.Theme_LondonBridge)
		{
			findViewById(R.id.moreLessTabButton).setBackgroundResource(R.drawable.tabbar_button_more_dark);
		}
		else
		{
			findViewById(R.id.moreLessTabButton).setBackgroundResource(R.drawable.tabbar_button_more);
		}
		
		isExpanded = false;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

}

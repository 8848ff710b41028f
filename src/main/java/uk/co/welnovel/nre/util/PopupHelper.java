/*
 * Shows a one-time hint popup beside the favourites checkbox until the user dismisses it, and
 * records the dismissal in shared preferences. displayPopup computes the position and width, shows
 * the popup through createPopup, then measures it. If it would run past the screen bottom,
 * displayPopup swaps in a smaller layout placed above the checkbox. All state is static: one
 * PopupWindow, its view, and the x, y and width set in displayPopup, which resumePopup and
 * movePopup reuse, so displayPopup must run first.
 */
package uk.co.welnovel.nre.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import uk.co.welnovel.nre.NREApp;
import uk.co.dravovo.google.R;

public final class PopupHelper {

	public static final String PREFS_NAME = "NrePrefsFile";
	
	/**
	 * True or absent means the popup should still be shown; it becomes false once the popup is
	 * closed or acknowledged.
	 */
	public static final String POPUP_SHOULD_BE_DISPLAYED = "IsFirstLDBorJP";
	
	public static final int POPUP_OFFSET = 20;
	
	/**
	 * The application context is used for inflating and for preferences, while the Activity passed
	 * to displayPopup supplies the display metrics.
	 */
	private static Context context = NREApp.getAppContext();
		
	private static SharedPreferences sharedPreferences;
	
	private static PopupWindow helperPopUp;
	private static View popUpView;
	private static int popupX, popupY;
	private static int popupWidth;
	
	private PopupHelper() {}
	
	/**
	 * Returns whatever helperPopUp holds: when the flag is already false, this is an earlier popup
	 * or null.
	 */
	public static PopupWindow displayPopup(View parent, View checkbox, int naviHeight, int topMargin, Context context) {
		
		initialiseSharedPreferences();
		
		if(sharedPreferences.getBoolean(POPUP_SHOULD_BE_DISPLAYED, true))
		{
			LayoutInflater layoutInflater 
				   = (LayoutInflater)PopupHelper.context
				   .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			popUpView = layoutInflater.inflate(R.layout.helper_favourites_popup, null);
			
			// The context parameter must be an Activity here, or the cast throws
			// ClassCastException.
			DisplayMetrics metrics = new DisplayMetrics();			 
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int screenWidth = metrics.widthPixels;
			int screenHeight = metrics.heightPixels;
			
			// The popup's left edge sits naviHeight pixels in from the left edge, and its top
			// sits POPUP_OFFSET below topMargin.
			popupX = naviHeight;
			popupY = topMargin + POPUP_OFFSET;
			// The popup leaves a margin of popupX on each side; e.g. a 1080-pixel-wide screen with
			// naviHeight 40 gives a width of 1000.
			popupWidth = screenWidth - (popupX * 2);
			
			Button closePopupButton = (Button) popUpView.findViewById(R.id.closePopup);
			closePopupButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					helperPopUp.dismiss();
					setPopupShouldBeDisplayedToFalse(sharedPreferences); //so it isnt displayed again
				}
			});
			
			// The popup is shown at popupY first, and only then measured against the screen size
			// as upper bounds.
			createPopup(PopupHelper.context, parent);

			popUpView.measure(
					            View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
					            View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST)
					         );
			
			int popupHeight = popUpView.getMeasuredHeight();
			
			// E.g. a screen height of 800, popupY of 620 and a measured height of 250 give -70, so
			// the popup is dismissed and replaced by the small layout.
			if(screenHeight - popupY - popupHeight < 0) {
				helperPopUp.dismiss();
				
				//alternative small screen popup needs to be displayed
				View smallScreenPopUpView = layoutInflater.inflate(R.layout.helper_favourites_popup_smallscreen, null);
				
				closePopupButton = (Button) smallScreenPopUpView.findViewById(R.id.closePopup);
				closePopupButton.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						helperPopUp.dismiss();
						setPopupShouldBeDisplayedToFalse(sharedPreferences); //so it isnt displayed again
					}
				});
							
				helperPopUp.setContentView(smallScreenPopUpView);
							
				//now work out where to position the popup, above the checkbox
				int checkboxHeight = checkbox.getMeasuredHeight();
				// The offset uses the height measured from the large layout and the checkbox's
				// last measured height: y = topMargin - popupHeight - checkboxHeight - 20.
				helperPopUp.showAtLocation(
												parent, 
												Gravity.TOP | Gravity.LEFT,
												popupX,
												topMargin - popupHeight - checkboxHeight - POPUP_OFFSET
											);
			}
		}
		
		return helperPopUp;
	}

	/**
	 * Replaces helperPopUp with a new, non-focusable window, so touches still reach the views
	 * beneath, and removes its background drawable.
	 */
	@SuppressWarnings("deprecation")
	private static void createPopup(Context context, View parent) {
		
		helperPopUp = new PopupWindow(context);
		
		helperPopUp.setContentView(popUpView);
		helperPopUp.setWidth(popupWidth);
		helperPopUp.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		helperPopUp.setFocusable(false);
		helperPopUp.setBackgroundDrawable(null);
		helperPopUp.showAtLocation(parent, Gravity.TOP | Gravity.LEFT,
					 popupX,
					 popupY);
	}
	
	public static boolean popupHasNotBeenAccepted() {
		initialiseSharedPreferences();
		return sharedPreferences.getBoolean(POPUP_SHOULD_BE_DISPLAYED, true);
	}
	
	public static boolean popupIsShowing() {
		return helperPopUp != null && helperPopUp.isShowing();
	}
	
	/**
	 * Clearing the field makes popupIsShowing false and movePopup do nothing until createPopup
	 * runs again.
	 */
	public static void hidePopup() {
		if(helperPopUp != null) {
			helperPopUp.dismiss();
			helperPopUp = null;
		}
	}
	
	public static void acknowledgePopup() {
		hidePopup();
		initialiseSharedPreferences();
		setPopupShouldBeDisplayedToFalse(sharedPreferences); //so it isnt displayed again
	}
	
	/**
	 * The preference is checked on every scroll event, so once the popup is acknowledged,
	 * scrolling no longer moves it.
	 */
	public static void makePopupFollowFavouritesButton(final ScrollView scrollableResults, final View checkbox) {
		
		scrollableResults.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

			public void onScrollChanged() {
				if(popupHasNotBeenAccepted())
					movePopupWithCheckbox(scrollableResults, checkbox);
			}
		});
	}
	
	private static void movePopupWithCheckbox(ScrollView lvResults, View checkbox) {
		
		int[] location = new int[2];
		checkbox.getLocationOnScreen(location);
		// The target y is the checkbox's bottom edge in screen coordinates.
		movePopup(lvResults, location[1] + checkbox.getMeasuredHeight());
	}
	
	/**
	 * Moves the popup by dismissing it and showing it again; if the target y lies above the top of
	 * the results view, it stays dismissed, so the popup vanishes when the checkbox scrolls off
	 * the top.
	 */
	private static void movePopup(View lvResults, int y) {
		
		if(helperPopUp != null) {
			
			helperPopUp.dismiss();
			int ypos = y + POPUP_OFFSET;
			
			int[] location = new int[2];
			lvResults.getLocationOnScreen(location);
			
			if(location[1] <= ypos)
			{
				helperPopUp.showAtLocation(lvResults, Gravity.TOP | Gravity.LEFT,
							 popupX,
							 ypos);
			}
		}
	}
	
	/**
	 * Needs popUpView, popupX and popupWidth from an earlier displayPopup call.
	 */
	public static void resumePopup(ScrollView resultsList, View checkbox, Context context) {
		createPopup(context, resultsList);
		movePopupWithCheckbox(resultsList, checkbox);		
	}
	
	/**
	 * Initialised lazily on first use, from the application context.
	 */
	private static void initialiseSharedPreferences() {
		if(sharedPreferences == null)
			sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * commit writes synchronously, and its boolean result is ignored.
	 */
	private static void setPopupShouldBeDisplayedToFalse(SharedPreferences sharedPreferences) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(PopupHelper.POPUP_SHOULD_BE_DISPLAYED, false); 
		editor.commit();
	}

}

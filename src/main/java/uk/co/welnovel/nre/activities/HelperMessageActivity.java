/*
 * Shows a full-screen help or error message whose layout the caller picks, then reports which
 * button the user pressed. onCreate reads layoutId and message from the intent extras, inflates
 * that layout and fills its header and text views for that layout. Button handlers finish with
 * RESULT_OK and a buttonClicked extra. When the screen was opened for the GET_ME_HOME permission,
 * back and cancel finish with BUTTON_BACK_AFTER_PERMISSION_ERROR_ON_GET_ME_HOME instead. A static
 * flag holds a denied location permission across instances.
 */
package uk.co.welnovel.nre.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.fragments.PermissionDeniedDialog;
import uk.co.welnovel.nre.util.general.NullOrEmptyChecker;
import uk.co.welnovel.nre.util.general.TextViewUtils;
import uk.co.welnovel.nre.util.permissions.PermissionCode;
import uk.co.welnovel.nre.util.permissions.PermissionManager;
import uk.co.dravovo.google.R;

public class HelperMessageActivity extends Activity {

	public static final int BUTTON_BACK = 1;
	public static final int BUTTON_TRY_AGAIN = 2;
	/**
	 * Used as the result code itself, not as a buttonClicked extra.
	 */
	public static final int BUTTON_BACK_AFTER_PERMISSION_ERROR_ON_GET_ME_HOME = -3;

	public static final String CYCLING_MORE_INFO_MESSAGE = "More information for cyclists can be found on our <a href=\"http://www.travel-info.example/stations_destinations/cyclists.aspx\">website</a>.";
	private static final int TRAIN_TRACKER_NUMBER = 84950;

	/**
	 * Static, so other screens can read and set it without an instance; showing a permission
	 * layout clears it.
	 */
	private static boolean locationPermissionDenied;

	private String smsText;
	private PermissionCode permissionCode = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setTheme(NREApp.getAppTheme());
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		// The intent must carry extras with a layoutId; the same id picks the content view and the
		// case of the switch below.
		int layoutId = b.getInt("layoutId");

		String message = b.getString("message");
		// A missing message becomes empty text.
		if (message == null)
			message = "";

		setContentView(layoutId);

		// Header text view
		TextView headerText = (TextView) this.findViewById(R.id.headerText);

		// Prevent keyboard from opening unless the user explicitely wants to
		this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Layouts not listed get no header or message set and keep what their XML defines.
		switch (layoutId)
		{
		case R.layout.helpermessage_default:
		{
			headerText.setText(R.string.error);
			setMessageOnView(message, R.id.customMessage);
			processTrainTrackerTextDisplay(b);
			break;
		}
		case R.layout.helpermessage_noconnection:
		{
			headerText.setText(R.string.error);
			processTrainTrackerTextDisplay(b);
			break;
		}
		case R.layout.helpermessage_nogps:
		{
			headerText.setText(R.string.unable_to_find_location_header);
			break;
		}
		case R.layout.helpermessage_nopermission:
		case R.layout.helpermessage_nopermission_getmehome:
		{
			String permissionString = b.getString("permission");
			// The permission string extra is resolved to a PermissionCode. Its message text
			// becomes the header, and the stored code later decides how back, cancel and try again
			// finish.
			permissionCode = PermissionManager.getPermissionByStringValue(permissionString);

			headerText.setText(getString(permissionCode.getMessage()));
			locationPermissionDenied = false;
			break;
		}
		case R.layout.helpermessage_noresults:
		{
			headerText.setText(R.string.no_results);
			setMessageOnView(TextViewUtils.getSpannedFromSuppliedStringText(this.getResources().getString(R.string.no_results_text3)), R.id.noResultsDetailsMessage);
			setMessageOnView(message, R.id.noResultsWebserviceMessage);
			break;
		}
		case R.layout.helpermessage_nocycling:
		{
			headerText.setText(R.string.no_results);
			setMessageOnView(TextViewUtils.getSpannedFromSuppliedStringText(CYCLING_MORE_INFO_MESSAGE), R.id.noResultsLayout_Hyperlink).setMovementMethod(LinkMovementMethod.getInstance());
			break;
		}
		}
	}

	private TextView setMessageOnView(CharSequence message, int spanText)
	{
		// Returns null and sets nothing when the current layout has no view with that id.
		TextView textView = (TextView) this.findViewById(spanText);
		if (textView != null)
			textView.setText(message);
		return textView;
	}

	private void processTrainTrackerTextDisplay(Bundle b)
	{
		// The box is shown only when the flag is set and the SMS text is not empty. With the flag
		// set but no text, the box keeps the visibility its layout gives it.
		boolean showSms = b.getBoolean("showTrainTracker", false);
		if (showSms)
		{
			smsText = b.getString("smsTrainTrackerText");

			if (NullOrEmptyChecker.isNotEmpty(smsText))
			{
				findViewById(R.id.trainTrackerBox).setVisibility(View.VISIBLE);
			}
		}
		else
		{
			findViewById(R.id.trainTrackerBox).setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed()
	{
		if (PermissionCode.GET_ME_HOME.equals(permissionCode))
		{
			onBackOrCancelForGetMeHome();
		}
		else
		{
			goBack();
		}
	}

	public void onTrainTrackerButtonClick(View v)
	{
		// Opens an SMS composer addressed to TRAIN_TRACKER_NUMBER with the saved text as the body.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + TRAIN_TRACKER_NUMBER));
		sendIntent.putExtra("sms_body", smsText);
		startActivity(sendIntent);
	}

	public void onCancelButtonClick(View v)
	{
		if (PermissionCode.GET_ME_HOME.equals(permissionCode))
		{
			onBackOrCancelForGetMeHome();
		}
		else
		{
			goBack();
		}
	}

	private void goBack()
	{
		Intent returnIntent = new Intent();
		returnIntent.putExtra("buttonClicked", BUTTON_BACK);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	public void onSearchForAStationButtonClick(View v)
	{
		// Same behaviour as cancel
		goBack();
	}

	public void onShowNetworkSettingsButtonClick(View v)
	{
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		startActivity(intent);
	}

	public void onShowLocationSettingsButtonClick(View v)
	{
		Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(settingsIntent);
	}

	public void onTryAgainButtonClick(View v)
	{
		// Without a HomeActivity instance, try again acts as back.
		if (HomeActivity.getInstance() != null)
		{
			final boolean locationPermissionGranted = PermissionManager.isLocationPermissionGranted(HomeActivity.getInstance().getParent());
			// On the GET_ME_HOME screen, try again does nothing until location permission is
			// granted, so the screen stays open.
			if (!locationPermissionGranted && PermissionCode.GET_ME_HOME.equals(permissionCode))
			{
				return;
			}

			// With permission granted, the station picker is switched to nearest-station mode
			// before the caller retries.
			setStationModeToNearestIfLocationPermissionGranted(locationPermissionGranted);
			Intent returnIntent = new Intent();
			returnIntent.putExtra("buttonClicked", BUTTON_TRY_AGAIN);
			setResult(Activity.RESULT_OK, returnIntent);
			finish();
		}
		else
		{
			goBack();
		}
	}

	public static boolean isLocationPermissionDenied()
	{
		return locationPermissionDenied;
	}

	public static void setLocationPermissionDenied(boolean locationPermissionDenied)
	{
		HelperMessageActivity.locationPermissionDenied = locationPermissionDenied;
	}

	private void setStationModeToNearestIfLocationPermissionGranted(boolean locationPermissionGranted)
	{
		if (locationPermissionGranted)
		{
			StationPickerActivity.setNearestStationMode();
		}
	}

	public void onShowPermissionSettingsButtonClick(View v)
	{
		startActivity(PermissionDeniedDialog.getApplicationDetailsSettingsIntent());
	}

	private void onBackOrCancelForGetMeHome()
	{
		// No Intent is attached, so the caller sees only this result code.
		setResult(BUTTON_BACK_AFTER_PERMISSION_ERROR_ON_GET_ME_HOME);
		finish();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
}

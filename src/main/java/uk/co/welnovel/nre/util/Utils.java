package uk.co.welnovel.nre.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

import uk.co.welnovel.nre.GlobalConstants;

/**
 * Small helpers for device checks, version info and display text.
 */
public final class Utils
{
	private static final String ELLIPSIS = "...";

	private Utils()
	{
	}

	/**
	 * Names longer than GlobalConstants.STATION_NAME_MAX_LENGTH are cut to that length, ellipsis
	 * included, so cutting a cut name changes nothing. Null gives null.
	 */
	public static String cutStationName(String name)
	{
		if (name == null || name.length() <= GlobalConstants.STATION_NAME_MAX_LENGTH)
		{
			return name;
		}
		return name.substring(0, GlobalConstants.STATION_NAME_MAX_LENGTH - ELLIPSIS.length()) + ELLIPSIS;
	}

	public static boolean isDeviceSamsungWithSDK19AndAbove()
	{
		return GlobalConstants.SAMSUNG.equalsIgnoreCase(Build.MANUFACTURER)
				&& Build.VERSION.SDK_INT >= GlobalConstants.DEVICE_SDK_19;
	}

	public static boolean isSDKBelowIceCreamSandwich()
	{
		return Build.VERSION.SDK_INT < GlobalConstants.DEVICE_SDK_14;
	}

	/**
	 * Below API 18, the Jelly Bean release that brought Bluetooth LE.
	 */
	public static boolean isSDKBelowJellyBean()
	{
		return Build.VERSION.SDK_INT < GlobalConstants.DEVICE_SDK_18;
	}

	/**
	 * The manifest's versionName; "" when the package cannot be read.
	 */
	public static String getVersionName(Context context)
	{
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * The manifest's versionCode; 0 when the package cannot be read.
	 */
	public static int getAppVersion(Context context)
	{
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.e(Utils.class.getSimpleName(), "Package not found", e);
			return null;
		}
	}

	/**
	 * Puts each HTML part in its own white box with rounded corners, in list order; "" for none.
	 */
	public static String appendMultipleHTMLWithRoundedCorner(List<String> htmlParts)
	{
		StringBuilder html = new StringBuilder();
		for (String part : htmlParts)
		{
			html.append("<div style=\"background-color:#FFFFFF;border-radius:8px;padding:8px;margin-bottom:10px;\">")
					.append(part).append("</div>");
		}
		return html.toString();
	}
}

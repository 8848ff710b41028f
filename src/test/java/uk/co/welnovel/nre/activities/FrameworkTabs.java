package uk.co.welnovel.nre.activities;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric stands in for TabHost, its TabSpec and TabActivity with simplified shadows that never
 * start a tab's activity. These shadows let Android's own code run instead: the TabHost starts each
 * tab's activity through the TabActivity's LocalActivityManager. On the way, ActivityThread asks
 * whether the intent is for the SDK sandbox; this host has none. They are named in
 * robolectric.properties, so that every test shares one sandbox.
 */
public final class FrameworkTabs {

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	/** Still a ShadowTabActivity, so that shadowOf(a tab activity) works. */
	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowTabActivity {
		@RealObject
		private TabActivity realActivity;

		@Implementation
		@Override
		protected TabHost getTabHost() {
			return reflector(TabActivityCode.class, realActivity).getTabHost();
		}

		@Implementation
		@Override
		protected TabWidget getTabWidget() {
			return reflector(TabActivityCode.class, realActivity).getTabWidget();
		}

		@Implementation
		@Override
		protected Activity getCurrentActivity() {
			return reflector(ActivityGroupCode.class, realActivity).getCurrentActivity();
		}
	}

	@ForType(TabActivity.class)
	interface TabActivityCode {
		@Direct
		TabHost getTabHost();

		@Direct
		TabWidget getTabWidget();
	}

	@ForType(ActivityGroup.class)
	interface ActivityGroupCode {
		@Direct
		Activity getCurrentActivity();
	}

	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}

package uk.co.welnovel.nre.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * The home-screen widget. Each update (from the system, or the widget's refresh button) starts
 * WidgetService, which draws every widget and loads the home to work board.
 */
public class WidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent myService = new Intent(context, WidgetService.class);
		// From Android 8.0 a receiver may only start a foreground service; WidgetService calls
		// startForeground in onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(myService);
		} else {
			context.startService(myService);
		}
	}
}

package uk.co.welnovel.nre.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * The home-screen widget. Each update (from the system, or the widget's refresh button) starts
 * WidgetService, which draws every widget and loads the home to work board.
 */
public class WidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// A foreground service from Android 8.0; WidgetService calls startForeground in onCreate.
		ContextCompat.startForegroundService(context, new Intent(context, WidgetService.class));
	}
}

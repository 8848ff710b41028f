/*
 * Registers and removes location geofences through the Google Play services GeofencingApi, using
 * the client exposed by HomeActivity. addGeoFencing builds a one-fence request and pairs it with a
 * shared PendingIntent that targets GeofenceTransitionsIntentService. Removal works either by
 * request ID or by that same PendingIntent. The last request list and the PendingIntent live in
 * static fields, so every caller in the process shares them. Each public method returns false
 * without calling the API when the client is not connected.
 */
package uk.co.welnovel.nre.rtjn;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.util.permissions.PermissionManager;

public final class RTJNGeoFenceHelper {

	
	/**
	 * Created once on first use and reused afterwards, so removeAllFromGeoFencing matches the
	 * intent that addGeoFencing registered with.
	 */
	private static PendingIntent mGeofencePendingIntent=null;
	private static ArrayList<Geofence> mGeofenceList=new ArrayList<>();
	
	/**
	 * This class can not be instantiated.
	 */
	private RTJNGeoFenceHelper() {

	}
	
	private static void  addGeoFenceToList(double latitude, double longitude,String requestId)
	{
		// The list is replaced rather than appended to, so each request carries only the newest
		// geofence; earlier fences stay registered with location services but are not kept in this
		// list.
		mGeofenceList=new ArrayList<>();
		mGeofenceList.add(createNewGeoFence(latitude,longitude,requestId));
	}
	
	
	private static Geofence createNewGeoFence(double latitude, double longitude,String requestId)
	{
		// A 200 metre circle around the given point that fires on both entry and exit.
		Geofence geofence=new Geofence.Builder()
                .setRequestId(requestId)
                .setCircularRegion(
                		latitude,
                		longitude,
                        200.0F)
                .setExpirationDuration(150000000000L)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
		return geofence;
	}

	
	protected static GeofencingRequest getGeofencingRequest(double latitude, double longitude,String requestId) {
	    addGeoFenceToList(latitude, longitude, requestId);
		GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
	    // With INITIAL_TRIGGER_ENTER, an enter transition is sent at once if the device is already
	    // inside the circle when the fence is added.
	    builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
	    builder.addGeofences(mGeofenceList);
	    return builder.build();
	}

	protected static PendingIntent getGeofencePendingIntent(Context context) {
	    // Reuse the PendingIntent if we already have it.
	    if (mGeofencePendingIntent != null) {
	        return mGeofencePendingIntent;
	    }
	    Intent intent = new Intent(context, GeofenceTransitionsIntentService.class);
	    // From Android 12 (API 31) a PendingIntent must declare its mutability, and it is marked
	    // mutable so location services can attach the transition details. Request code 0 with
	    // FLAG_UPDATE_CURRENT means a re-created intent updates the same system entry.
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
	        mGeofencePendingIntent= PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    } else {
	        mGeofencePendingIntent= PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_MUTABLE);
	    }
	    return mGeofencePendingIntent;
	}
	
	public static boolean addGeoFencing(double latitude, double longitude,String requestId)
	{
		
		if(HomeActivity.getMGoogleApiClient().isConnected())
		{
			LocationServices.GeofencingApi.addGeofences(
					HomeActivity.getMGoogleApiClient(),
			        getGeofencingRequest(latitude,longitude,requestId),
			        getGeofencePendingIntent(NREApp.getAppContext())
			);
			// True only means the request was handed to the API; the returned result is not
			// awaited.
			return true;
		}
		
		return false;
	}
	
	public static boolean removeFromGeoFencing(String requestId)
	{
		if(HomeActivity.getMGoogleApiClient().isConnected())
		{
			LocationServices.GeofencingApi.removeGeofences(
					HomeActivity.getMGoogleApiClient(),
					getListOfIDs(requestId)
			);
			return true;
		}
		
		return false;
	}
	
	
	public static boolean removeAllFromGeoFencing()
	{
		// Unlike the other two methods, this one also checks location permission first and returns
		// false if it is missing.
		if(PermissionManager.isLocationPermissionGranted(NREApp.getAppContext()))
		{
			if(HomeActivity.getMGoogleApiClient().isConnected())
			{
				// Removing by PendingIntent drops every geofence registered with that intent,
				// whatever its request ID.
				LocationServices.GeofencingApi.removeGeofences(
						HomeActivity.getMGoogleApiClient(),
						getGeofencePendingIntent(NREApp.getAppContext())
				);
				return true;
			}
		}

		return false;
	}
	
	
	protected static List<String> getListOfIDs(String id)
	{
		List <String> ids=new ArrayList<String>();
		ids.add(id);
		return ids;
	}

	


	
}

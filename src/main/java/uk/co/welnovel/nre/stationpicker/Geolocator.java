/*
 * Gets one device location, hands it to the LocatorListener, then stops listening. startListening
 * clears earlier requests and reads each provider's enabled flag and last known fix. A fix younger
 * than time is delivered at once, GPS before network. Otherwise it requests updates from each
 * enabled provider and posts getLastKnownLocationTask after time. The first update from either
 * listener removes both listeners and the timeout; if the timeout fires first, it delivers the
 * newer stored fix or null. The listener must be set before startListening, because every path
 * calls it directly.
 */
package uk.co.welnovel.nre.stationpicker;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.Date;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.util.permissions.PermissionManager;

// Listens to the GPS and Network Providers and returns a location to the listener before shutting off.

public class Geolocator {
	/**
	 * Built with the no-argument constructor, so the timeout runs on the looper of the thread that
	 * constructs the Geolocator.
	 */
	private Handler mHandler = new Handler();

	LocationManager locationManager;
	boolean gps_enabled = false;
	boolean network_enabled = false;
	boolean isListening = false;
	/**
	 * Milliseconds, 30 000: both the oldest last known fix accepted at once and the delay before
	 * the timeout task gives up on live updates.
	 */
	long time = 30*1000;

	public static abstract class LocatorListener { 

		public abstract void onLocationReceived(Location location);  

	}

	public Geolocator(){}

	public Geolocator(LocatorListener listener) {locatorListener = listener;}

	LocatorListener locatorListener;

	public void setLocatorListener(LocatorListener listener) {locatorListener = listener;}


	/**
	 * Does the same teardown as stopListening before delivering, so a later GPS or network update
	 * cannot reach the listener a second time.
	 */
	LocationListener locationListenerGps = new LocationListener() {  

		public void onLocationChanged(Location location) {  
			mHandler.removeCallbacks(getLastKnownLocationTask);
			locationManager.removeUpdates(this);

			locationManager.removeUpdates(locationListenerNetwork);
			isListening=false;
			locatorListener.onLocationReceived(location);  
		}

		public void onProviderDisabled(String provider) {}  
		public void onProviderEnabled(String provider) {}  
		public void onStatusChanged(String provider, int status, Bundle extras) {}  

	};  

	LocationListener locationListenerNetwork = new LocationListener() {  

		public void onLocationChanged(Location location) { 
			stopListening();
			locatorListener.onLocationReceived(location);  
		}  

		public void onProviderDisabled(String provider) {}  
		public void onProviderEnabled(String provider) {}  
		public void onStatusChanged(String provider, int status, Bundle extras) {}  

	};  

	public boolean startListening(Context context) {
		//first step empty everything ontop of any existing listeners
		stopListening();
		// The timeout task checks permission through NREApp.getAppContext(), so a context is
		// stored here if none exists yet.
		if (NREApp.getAppContext()==null) NREApp.setAppContext(context);


		Location last_known_location_gps = null;
		Location last_known_location_net = null;

		if (locationManager == null)  locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);  


		// Any exception is swallowed; the flag then keeps its earlier value (false on first use)
		// and the fix stays null.
		try{gps_enabled=locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);  
		last_known_location_gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);} catch(Exception ex){} 

		try{network_enabled=locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		last_known_location_net = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);  } catch(Exception ex){} 

		// how stale are the last known locations?
		Date now=new Date(); 

		// Example: a GPS fix stamped 20 000 ms ago gives fixTime + 30 000 > now, so it is
		// delivered and no updates are requested.
		if(last_known_location_gps != null && last_known_location_gps.getTime() + time>now.getTime()){
			stopListening();
			locatorListener.onLocationReceived(last_known_location_gps);
			return true;
		} 
		else if(last_known_location_net != null && last_known_location_net.getTime() + time>now.getTime()){
			stopListening();
			locatorListener.onLocationReceived(last_known_location_net);
			return true;
		}    

		// Only case that returns false; the listener is not called.
		if(!gps_enabled && !network_enabled) {
			return false;
		}

		// Without location permission no request is made, yet the method still returns true and
		// the timeout still fires.
		if(gps_enabled) {
			if(PermissionManager.checkForLocationPermission(context)){
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
			}
		}
		if(network_enabled) {
			if(PermissionManager.checkForLocationPermission(context)){
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
			}
		}

		mHandler.postDelayed(getLastKnownLocationTask, time);
		isListening=true;
		return true;
	}  

	public void stopListening() {
		mHandler.removeCallbacks(getLastKnownLocationTask);
		if (locationManager!=null) {
			locationManager.removeUpdates(locationListenerGps);  
			locationManager.removeUpdates(locationListenerNetwork);
		}
		isListening=false;
	}  

	public boolean isListening(){
		return isListening;
	}
	/**
	 * Runs after time milliseconds unless an update or stopListening removed it first; it
	 * re-checks permission because it reads the providers again.
	 */
	private Runnable getLastKnownLocationTask = new Runnable() {

		public void run() { 

			locationManager.removeUpdates(locationListenerGps);
			locationManager.removeUpdates(locationListenerNetwork);
			isListening=false;
			Location net_loc = null, gps_loc = null; 
			if(gps_enabled && PermissionManager.checkForLocationPermission(NREApp.getAppContext())) {
				gps_loc=locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); 
			}
			if(network_enabled && PermissionManager.checkForLocationPermission(NREApp.getAppContext())) {
				net_loc=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);  
			}

			//if there are both values use the latest one  
			if(gps_loc != null && net_loc != null){  
				// Strictly newer wins, so equal timestamps pick the network fix.
				if(gps_loc.getTime()>net_loc.getTime()) 
					locatorListener.onLocationReceived(gps_loc);  
				else  
					locatorListener.onLocationReceived(net_loc);  

			}else if(gps_loc != null){  
				locatorListener.onLocationReceived(gps_loc);  
			}else if(net_loc != null){  
				locatorListener.onLocationReceived(net_loc);  
			}
			else {
				// Null reaches the listener when neither stored fix is available, so receivers
				// must handle it.
				locatorListener.onLocationReceived(null);  

			}
		}

	};
}

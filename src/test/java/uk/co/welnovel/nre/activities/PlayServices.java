package uk.co.welnovel.nre.activities;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.FragmentActivity;

import com.google.android.datatransport.TransportFactory;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.events.Subscriber;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import uk.co.welnovel.nre.GlobalConstants;

/**
 * Stands in for Google Play services, a program of the device that this host (Robolectric) lacks,
 * so that the app runs as on a supported device. Its shadows keep the real client libraries
 * (play-services-base/location, firebase-messaging) and answer, for the calls the app makes, what
 * Play services would:
 * - the availability check: Play services is present;
 * - a GoogleApiClient built with its Builder connects on the main looper and calls onConnected;
 * - the fused last location is the newest one that the device's LocationManager knows;
 * - LocationServices.GeofencingApi keeps the geofences added, with the app's PendingIntent, and
 *   removes them as asked; transition() sends that PendingIntent as Play services does when the
 *   device enters or leaves one;
 * - Firebase: the default FirebaseApp is initialised from placeholder options (the app has no
 *   Firebase configuration of its own), and FirebaseMessaging.getToken() gives this device's token.
 * Named in robolectric.properties with FrameworkTabs, so the start and every test run on it. What
 * it keeps belongs to the device, which is new for each test (a new Application).
 */
public final class PlayServices {

	private static Context device;
	private static final Map<String, Geofence> geofences = new LinkedHashMap<>();
	private static final Map<String, PendingIntent> intents = new LinkedHashMap<>();
	private static FirebaseMessaging messaging;
	private static String token;

	/** Forgets what an earlier test's device kept. */
	private static synchronized void forOurDevice() {
		if (device != RuntimeEnvironment.getApplication()) {
			device = RuntimeEnvironment.getApplication();
			geofences.clear();
			intents.clear();
			messaging = null;
			token = null;
			FirebaseApp.clearInstancesForTest();
		}
	}

	/** The request ids of the geofences registered now. */
	public static synchronized Set<String> geofences() {
		forOurDevice();
		return new TreeSet<>(geofences.keySet());
	}

	/** Play services' part of a device restart: the geofences are gone. */
	public static synchronized void reboot() {
		forOurDevice();
		geofences.clear();
		intents.clear();
	}

	/**
	 * Sends the PendingIntent of the registered geofence with the extras that GeofencingEvent reads,
	 * as Play services does on a transition (Geofence.GEOFENCE_TRANSITION_ENTER, _EXIT).
	 */
	public static void transition(String requestId, int transition) throws PendingIntent.CanceledException {
		Geofence geofence;
		PendingIntent intent;
		synchronized (PlayServices.class) {
			forOurDevice();
			geofence = geofences.get(requestId);
			intent = intents.get(requestId);
		}
		if (geofence == null) {
			throw new IllegalArgumentException("no geofence " + requestId + " in " + geofences());
		}
		Parcel parcel = Parcel.obtain();
		((Parcelable) geofence).writeToParcel(parcel, 0);
		ArrayList<byte[]> list = new ArrayList<>();
		list.add(parcel.marshall());
		parcel.recycle();
		Intent extras = new Intent()
				.putExtra("com.google.android.location.intent.extra.transition", transition)
				.putExtra("com.google.android.location.intent.extra.geofence_list", list);
		intent.send(device, 0, extras);
	}

	@Implements(value = GooglePlayServicesUtilLight.class, isInAndroidSdk = false)
	public static class Availability {
		@Implementation
		protected static int isGooglePlayServicesAvailable(Context context, int minVersion) {
			return ConnectionResult.SUCCESS;
		}
	}

	/** Builds a Client with the connection callbacks given. */
	@Implements(value = GoogleApiClient.Builder.class, isInAndroidSdk = false)
	public static class ClientBuilder {
		@RealObject
		private GoogleApiClient.Builder builder;
		private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();

		@Implementation
		protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callback) {
			callbacks.add(callback);
			return builder;
		}

		@Implementation
		protected GoogleApiClient build() {
			return new Client(callbacks);
		}
	}

	/** A connection to Play services: it always succeeds, on the main looper. */
	static final class Client extends GoogleApiClient {
		private final List<ConnectionCallbacks> callbacks;
		private volatile boolean connected;

		Client(List<ConnectionCallbacks> callbacks) {
			this.callbacks = new ArrayList<>(callbacks);
		}

		@Override
		public void connect() {
			new Handler(Looper.getMainLooper()).post(() -> {
				if (!connected) {
					connected = true;
					for (ConnectionCallbacks callback : callbacks) {
						callback.onConnected(null);
					}
				}
			});
		}

		@Override
		public boolean isConnected() {
			return connected;
		}

		@Override
		public void disconnect() {
			connected = false;
		}

		@Override
		public void reconnect() {
			disconnect();
			connect();
		}

		@Override
		public boolean isConnecting() {
			return false;
		}

		@Override
		public void registerConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
		}

		@Override
		public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callback) {
			return callbacks.contains(callback);
		}

		@Override
		public void unregisterConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.remove(callback);
		}

		// Not called by the app.
		@Override
		public boolean hasConnectedApi(Api<?> api) {
			throw new UnsupportedOperationException();
		}

		@Override
		public ConnectionResult getConnectionResult(Api<?> api) {
			throw new UnsupportedOperationException();
		}

		@Override
		public ConnectionResult blockingConnect() {
			throw new UnsupportedOperationException();
		}

		@Override
		public ConnectionResult blockingConnect(long time, TimeUnit unit) {
			throw new UnsupportedOperationException();
		}

		@Override
		public PendingResult<Status> clearDefaultAccountAndReconnect() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void stopAutoManage(FragmentActivity activity) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
			throw new UnsupportedOperationException();
		}
	}

	@Implements(value = FusedLocationProviderClient.class, isInAndroidSdk = false)
	public static class FusedLocation {
		@Implementation
		protected Task<Location> getLastLocation() {
			LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.LOCATION_SERVICE);
			Location last = null;
			for (String provider : manager.getAllProviders()) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
			return Tasks.forResult(last);
		}
	}

	/** LocationServices.GeofencingApi, the library's implementation of it. */
	@Implements(className = "com.google.android.gms.internal.location.zzaf", isInAndroidSdk = false)
	public static class Geofencing {
		@Implementation
		protected PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
			synchronized (PlayServices.class) {
				forOurDevice();
				for (Geofence geofence : request.getGeofences()) {
					geofences.put(geofence.getRequestId(), geofence);
					intents.put(geofence.getRequestId(), intent);
				}
			}
			return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
		}

		@Implementation
		protected PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> requestIds) {
			synchronized (PlayServices.class) {
				forOurDevice();
				geofences.keySet().removeAll(requestIds);
				intents.keySet().removeAll(requestIds);
			}
			return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
		}

		@Implementation
		protected PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent intent) {
			synchronized (PlayServices.class) {
				forOurDevice();
				intents.values().removeIf(intent::equals);
				geofences.keySet().retainAll(intents.keySet());
			}
			return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
		}
	}

	@Implements(value = FirebaseMessaging.class, isInAndroidSdk = false)
	public static class Messaging {
		/** The default FirebaseApp from placeholder options, and its FirebaseMessaging. */
		@Implementation
		protected static FirebaseMessaging getInstance() {
			synchronized (PlayServices.class) {
				forOurDevice();
				if (messaging == null) {
					FirebaseApp app = FirebaseApp.initializeApp(device, new FirebaseOptions.Builder()
							.setApplicationId("1:" + GlobalConstants.PROJECT_NUMBER + ":android:standin")
							.setGcmSenderId(GlobalConstants.PROJECT_NUMBER).setProjectId("standin").build());
					try {
						messaging = ReflectionHelpers.callConstructor(FirebaseMessaging.class,
								ClassParameter.from(FirebaseApp.class, app),
								ClassParameter.from(FirebaseInstanceIdInternal.class, null),
								ClassParameter.from(FirebaseInstallationsApi.class, null),
								ClassParameter.from(TransportFactory.class, null),
								ClassParameter.from(Subscriber.class, null),
								ClassParameter.from(Class.forName("com.google.firebase.messaging.Metadata"), null),
								ClassParameter.from(Class.forName("com.google.firebase.messaging.GmsRpc"), null),
								ClassParameter.from(Executor.class, null), ClassParameter.from(Executor.class, null));
					} catch (ClassNotFoundException e) {
						throw new IllegalStateException(e);
					}
				}
				return messaging;
			}
		}

		/** The library's constructor would reach Google's servers: nothing to set up here. */
		@Implementation
		protected void __constructor__(FirebaseApp app, FirebaseInstanceIdInternal iid, FirebaseInstallationsApi fis,
				TransportFactory transport, Subscriber subscriber,
				@ClassName("com.google.firebase.messaging.Metadata") Object metadata,
				@ClassName("com.google.firebase.messaging.GmsRpc") Object rpc, Executor tasks, Executor init) {
		}

		/** This device's token for the app's sender id, the same until the device is new. */
		@Implementation
		protected Task<String> getToken() {
			synchronized (PlayServices.class) {
				forOurDevice();
				if (token == null) {
					token = FirebaseApp.getInstance().getOptions().getGcmSenderId() + ":" + UUID.randomUUID();
				}
				return Tasks.forResult(token);
			}
		}
	}
}

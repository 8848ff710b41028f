/*
 * Hosts the app's main screen. onCreate installs a splash screen, builds a MainViewModel from
 * string resources and the package version name, and places Compose-hosted content into the
 * window. Later lifecycle callbacks drive that view model: restart refreshes it, resume advances
 * the location prompt, and destroy resets its initialization state and cancels its service scope.
 * New intents carrying https links on the view model's base host, or nreapp links, become
 * in-app-navigation-event events with a path. A startup trace opened at the start of onCreate is
 * closed in onPostCreate.
 */
package uk.co.dravovo.google;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import apptentive.com.android.feedback.Apptentive;
import apptentive.com.android.feedback.ApptentiveActivityInfo;

import com.google.firebase.perf.metrics.Trace;

import java.lang.ref.WeakReference;
import java.util.Locale;

import unnamed.ActivityLambda;
import unnamed.Api31SplashScreen;
import unnamed.BaseComponentActivity;
import unnamed.CancellableScope;
import unnamed.ClassReferences;
import unnamed.ComposableContent;
import unnamed.ComposeContentDefaults;
import unnamed.ComposeHostView;
import unnamed.CurrentActivity;
import unnamed.IndexedLambda;
import unnamed.InitializationState;
import unnamed.KeyValuePair;
import unnamed.LazyValue;
import unnamed.LifecycleOwnerLookup;
import unnamed.LocationPromptStep;
import unnamed.MainScreenContent;
import unnamed.MainViewModel;
import unnamed.MainViewModelFactory;
import unnamed.MapFactory;
import unnamed.MutableStateValue;
import unnamed.NullChecks;
import unnamed.SavedStateOwnerLookup;
import unnamed.SplashScreenCompat;
import unnamed.StartupTrace;
import unnamed.StartupTraces;
import unnamed.TextConcat;
import unnamed.TextMatching;
import unnamed.ViewModelResolver;
import unnamed.ViewModelStoreOwnerLookup;

public final class MainActivity extends BaseComponentActivity implements ApptentiveActivityInfo {
    public final LazyValue activityCallbacks = new LazyValue(new ActivityLambda(7, this));
    public final LazyValue windowCallbacks = new LazyValue(new IndexedLambda(26));
    /**
     * Assigned only in onCreate; read it through getMainViewModel.
     */
    public MainViewModel mainViewModel;

    public static final int defaultFlags = 0;

    /**
     * Calls made before onCreate assigns the view model go to throwUninitialized; the throw null
     * after it gives the method no path that ends without a return.
     */
    public final MainViewModel getMainViewModel() {
        MainViewModel viewModel = this.mainViewModel;
        if (viewModel != null) {
            return viewModel;
        }
        NullChecks.throwUninitialized("mainViewModel");
        throw null;
    }

    @Override // apptentive.com.android.feedback.ApptentiveActivityInfo
    public final Activity getApptentiveActivityInfo() {
        return this;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        try {
            // Started before any other setup so the trace covers splash installation; onPostCreate
            // stops it.
            StartupTraces.start(StartupTrace.SPLASH_SCREEN_INSTALLATION);
            // Value 1 is the portrait orientation constant, applied only when the landscape
            // resource is false.
            if (!getResources().getBoolean(R.bool.landscape)) {
                setRequestedOrientation(1);
            }
            // The splash screen is installed before super.onCreate: the API 31 variant on Android
            // 12 and later, the compat variant below that.
            if (Build.VERSION.SDK_INT >= 31) {
                new Api31SplashScreen(this).install();
            } else {
                new SplashScreenCompat(4, this).install();
            }
            super.onCreate(bundle);
            String baseUrl = getString(2131820596);
            // getPackageInfo can throw a checked exception; the catch below rethrows it unchanged.
            // A null versionName is passed to the factory as "".
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            MainViewModelFactory factory = new MainViewModelFactory(baseUrl, versionName == null ? "" : versionName, getString(2131820845), getApplicationContext());
            this.mainViewModel = (MainViewModel) new ViewModelResolver(getViewModelStore(), factory, getDefaultViewModelCreationExtras()).get(ClassReferences.of(MainViewModel.class));
            ComposableContent content = new ComposableContent(109361215, true, new MainScreenContent(this, getResources().getConfiguration().fontScale, 1));
            // The first child of the content frame is reused if it is already a ComposeHostView,
            // so repeated calls replace its content rather than adding a second host.
            View childAt = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
            ComposeHostView existingView;
            if (childAt instanceof ComposeHostView) {
                existingView = (ComposeHostView) childAt;
            } else {
                existingView = null;
            }
            if (existingView != null) {
                existingView.setParentCompositionContext(null);
                existingView.setContent(content);
            } else {
                ComposeHostView composeView = new ComposeHostView(this);
                composeView.setParentCompositionContext(null);
                composeView.setContent(content);
                // Each owner tag is set only when no owner is already found for the decor view,
                // and all are set before setContentView so the content can look them up.
                View decorView = getWindow().getDecorView();
                if (LifecycleOwnerLookup.find(decorView) == null) {
                    decorView.setTag(R.id.nre_view_tree_lifecycle_owner, this);
                }
                if (ViewModelStoreOwnerLookup.find(decorView) == null) {
                    decorView.setTag(R.id.nre_view_tree_view_model_store_owner, this);
                }
                if (SavedStateOwnerLookup.find(decorView) == null) {
                    decorView.setTag(R.id.nre_view_tree_saved_state_registry_owner, this);
                }
                setContentView(composeView, ComposeContentDefaults.layoutParams);
            }
            // A static switch: it turns off remote WebView debugging for the whole process, not
            // just this screen.
            WebView.setWebContentsDebuggingEnabled(false);
        } catch (Throwable thrown) {
            // Any throwable, checked ones included, leaves onCreate as it was thrown.
            throw sneakyThrow(thrown);
        }
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        super.onDestroy();
        MainViewModel viewModel = getMainViewModel();
        // The state is reset only if the view model finished initializing; the service scope is
        // cancelled in either case.
        if (viewModel.initialized) {
            MutableStateValue state = viewModel.initializationState;
            state.update(null, InitializationState.NOT_INITIALIZED);
        }
        ((CancellableScope) getMainViewModel().services.scope).cancel();
    }

    /** Forwards deep links on the app's own host or the nreapp scheme as in-app navigation events. */
    @Override // android.app.Activity
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        MainViewModel viewModel = getMainViewModel();
        String baseHost = viewModel.baseHost;
        Uri data = intent.getData();
        if (data != null) {
            String scheme = data.getScheme();
            if (scheme != null) {
                // Locale.ROOT keeps the lowercasing independent of the device language.
                String lowerScheme = scheme.toLowerCase(Locale.ROOT);
                if (lowerScheme.equals("https") || lowerScheme.equals("nreapp")) {
                    // https links must match the base host; nreapp links pass for any host.
                    if (lowerScheme.equals("https")) {
                        String host = data.getHost();
                        if (!TextMatching.matches(baseHost, host == null ? "" : host, false)) {
                            return;
                        }
                    }
                    String host = data.getHost();
                    // Links outside the app's host keep their host as the first path segment
                    String path = TextMatching.matches(baseHost, host == null ? "" : host, false) ? data.getPath()
                            : TextConcat.concat("/", data.getHost(), data.getPath());
                    String query = data.getQuery();
                    // A missing or empty query adds nothing, so no bare "?" is appended.
                    String querySuffix = query != null && query.length() != 0 ? "?".concat(query) : "";
                    KeyValuePair[] params = new KeyValuePair[1];
                    params[0] = new KeyValuePair("path", path + querySuffix);
                    viewModel.sendEvent("in-app-navigation-event", MapFactory.mapOf(params));
                }
            }
        }
    }

    @Override // android.app.Activity
    public final void onPause() {
        // Unregisters before super.onPause, mirroring the registration in onResume.
        Apptentive.unregisterApptentiveActivityInfoCallback();
        super.onPause();
    }

    @Override // android.app.Activity
    public final void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // remove() means the trace is stopped at most once; null means it was never started or is
        // already gone.
        Trace trace = (Trace) StartupTraces.activeTraces.remove(StartupTrace.SPLASH_SCREEN_INSTALLATION);
        if (trace == null) {
            return;
        }
        trace.stop();
    }

    @Override // android.app.Activity
    public final void onRestart() {
        super.onRestart();
        // Refreshes only when the activity comes back from being stopped, not on first start.
        getMainViewModel().refresh();
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        Apptentive.registerApptentiveActivityInfoCallback(this);
        MainViewModel viewModel = getMainViewModel();
        // When the prompt is waiting on location services and they are now on, the prompt moves on
        // to asking for the current location.
        if (viewModel.locationPrompt.state.getValue() == LocationPromptStep.REQUEST_LOCATION_SERVICE && ((Boolean) viewModel.locationServicesEnabled.state.getValue()).booleanValue()) {
            viewModel.locationPromptState.update(null, LocationPromptStep.REQUEST_CURRENT_LOCATION);
        }
        // A weak reference lets the static field point at this activity without keeping it alive
        // after it is destroyed.
        CurrentActivity.reference = new WeakReference<>(this);
    }

    // Rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates; the return type
        // only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}

package com.mitetia.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitetia.mobileReplay.NoOpRecordingModule;
import com.mitetia.mobileReplay.RecordingContext;
import com.mitetia.sdk.configuration.Configuration;
import com.mitetia.sdk.configuration.ConfigurationLoader;
import com.mitetia.sdk.constants.Values;
import com.mitetia.sdk.internal.ForeSeeFacade;
import com.mitetia.sdk.internal.NoOpForeSeeFacade;
import com.mitetia.sdk.tracker.TrackingContext;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * ForeSee is the main interface object the app needs to interact with. See method comments for details.
 */
public class ForeSee {
    protected static ForeSeeFacade instance;

    private static Configuration config;
    private static boolean skipPoolingCheckFlag = false;
    private static boolean debugLogEnabledFlag = false;
    private static boolean maskingDebugEnabledFlag = false;

    /**
     * Reads the configuration from the default configuration file, then starts with it.
     */
    public static boolean start(Application application) {
        return start(application, ConfigurationLoader.getInstance().loadFromConfigFile(application));
    }
    /**
     * Initialize the ForeSee SDK.  Must be invoked by a client application before any ForeSee SDK actions will be usable.
     *
     * @param application the application instance in which the SDK is running
     * @param configuration the configuration object for the application
     */
    public static boolean start(Application application, Configuration configuration) {
        // Flags set through the setters before start are copied into the new configuration here.
        config = configuration;
        config.setSkipPooling(skipPoolingCheckFlag);
        config.setDebugLoggingEnabled(debugLogEnabledFlag);

        if (application == null) {
            throw new IllegalArgumentException();
        }

        // Initialisation happens only once. Later calls leave the existing facade in place and
        // return false.
        if (instance == null) {
		    // On unsupported versions a no-op facade is installed and false is returned.
		    if (Build.VERSION.SDK_INT >= Values.MINIMUM_SUPPORTED_ANDROID_VERSION) {
                boolean ok = TrackingContext.start(application, configuration);
                // Replay also needs API 9 or higher. Otherwise tracking runs with a recording
                // module that does nothing.
                if (configuration.isSessionReplayEnabled() && Build.VERSION.SDK_INT >= 9) {
                    Log.d("FORESEE_SDK_LIB", "Initializing context with recording module enabled");
                    // The masking-debug flag is read only here, when the recording context is
                    // first created. Later changes go through setMaskingDebugEnabled.
                    RecordingContext.instance(configuration.isPerfLoggingEnabled(), maskingDebugEnabledFlag).onApplicationCreated(application, configuration.getClientId());
                    instance = new ForeSeeFacade(application, TrackingContext.Instance(), RecordingContext.instance());
                } else {
                    Log.d("FORESEE_SDK_LIB", "Initializing context with no-op recording module");
                    instance = new ForeSeeFacade(application, TrackingContext.Instance(), new NoOpRecordingModule());
                }
                // Reports only whether tracking started, not whether recording did.
                return ok;
			} else {
				Log.w("FORESEE_SDK_LIB", "Not initializing ForeSee SDK; Android version is not supported");
				instance = new NoOpForeSeeFacade();
			}
        }
        return false;
    }

    /**
     * Indicate to the ForeSee SDK that a new activity has been started.
     *
     * @param activity the android activity that has been started
     */
    public static void activityStarted(Activity activity) {
        // This and most other static calls below dereference instance directly. Calling them
        // before start throws NullPointerException.
        instance.activityStarted(activity);
    }

    /**
     * Indicate to the ForeSee SDK that an activity has been resumed.
     *
     * @param activity the android activity that has been resumed
     */
    public static void activityResumed(Activity activity) {
        instance.activityResumed(activity);
    }

    /**
     * Indicate to the ForeSee SDK that an activity has been paused.
     *
     * @param activity the android activity that has been paused
     */
    public static void activityPaused(Activity activity) {
        instance.activityPaused(activity);
    }

    public static void registerFragmentView(View contentView) {
        instance.fragmentViewCreated(contentView);
    }

    /**
     * Unlike the other calls, this one fails with an explanatory message when start has not run.
     */
    public static void checkIfEligibleForSurvey() {
        if (instance == null || instance.getTracker() == null) {
            throw new RuntimeException("The ForeSee SDK has not been started. Please check the documentation for the correct way to initialize the SDK.");
        }
        instance.getTracker().checkState();
    }

    public static void logReplayPageChange(final String pageName) {
        instance.logPageChange(pageName);
    }

    /**
     * Display an invitation for a survey for a given ForeSee configuration-specified surveyId
     * @param surveyId - The surveyId from the configuration
     */
    public static void showInviteForSurveyID(String surveyId) {
        instance.getTracker().triggerInvitation(surveyId);
    }

    /**
     * Display a survey without an invitation for a given ForeSee configuration-specified surveyId
     * @param surveyId - The surveyId from the configuration
     */
    public static void showSurveyForSurveyID(String surveyId) {
        instance.getTracker().triggerSurvey(surveyId);
    }

    public static void incrementSignificantEventCountWithKey(String eventKey){
        instance.getTracker().incrementSignificantEventsCountWithKey(eventKey);
    }

    /**
     * Clears the tracker state and then turns recording back on.
     */
    public static void resetState() {
        instance.getTracker().resetAll();
        instance.getRecordingModule().reactivate();
    }

    public static String getVersion() {
        return instance.getVersion();
    }

    /**
     * Returns null until start has been called.
     */
    public static Configuration getConfiguration() {
        return config;
    }


    /**
     * Check to see if replay recording is currently in progress.
     *
     * @return {@code true} if recording is active; {@code false} if recording is not active
     */
    public static boolean isRecording() {
        return instance.isRecording();
    }

    /**
     * Invoke to cause recording to mask the parameter; i.e. don't show anything that might be present in the given view.
     * @param view a view of any type
     */
    public static void maskView(View view) {
        instance.maskView(view);
    }

    /**
     * Invoke to cause recording to unmask the parameter; i.e. if the view had been marked to be masked, it is reset.
     * @param view a view of any type
     */
    public static void unmaskView(View view) {
        instance.unmaskView(view);
    }

    public static List<WeakReference<View>> getMaskedViews() {
        return instance.getMaskedViews();
    }

    /**
     * Stored so a later start picks it up, and pushed into the configuration that is already
     * loaded.
     */
    public static void setSkipPoolingCheck(boolean skipPoolingFlag) {
        skipPoolingCheckFlag = skipPoolingFlag;
        if(config != null) {
            config.setSkipPooling(skipPoolingCheckFlag);
        }
    }
    public boolean shouldSkipPoolingCheck() {
        return skipPoolingCheckFlag;
    }

    /**
     * Kept for a later start and applied to any existing configuration and facade.
     */
    public static void setDebugLogEnabled(boolean enabled) {
        debugLogEnabledFlag = enabled;
        if (config != null) {
            config.setDebugLoggingEnabled(enabled);
        }
        if (instance != null) {
            instance.setDebugLogEnabled(enabled);
        }
    }

    public static boolean isDebugLogEnabled() {
        return debugLogEnabledFlag;
    }

    /**
     * Before start, this only affects the value passed to the recording context. After start, it
     * goes to the facade.
     */
    public static void setMaskingDebugEnabled(boolean enabled) {
        maskingDebugEnabledFlag = enabled;
        if (instance != null) {
            instance.setMaskingDebugEnabled(enabled);
        }
    }

    /**
     * Add a custom persistent value
     *
     * @param key - The key for the custom persistent property
     * @param value - The value for the custom persistent property
     */
    public static void addCPPValue(String key, String value){
        instance.addCPPValue(key, value);
    }

    /**
     * Remove a custom persistent value
     *
     * @param key - The key for the custom persistent property to remove
     */
    public static void removeCPPValue(String key) {
        instance.removeCPPValue(key);
    }

    /**
     * Set new SDK internal capture rate
     *
     * @param rate - the new capture rate
     */
    public static void setCaptureRate(final int rate) {
        instance.setCaptureRate(rate);
    }

    /**
     * Reset SDK internal capture rate to original value
     */
    public static void resetCaptureRate() {
        instance.resetCaptureRate();
    }

    /**
     * Register WebView to be captured during session replay
     *
     * @param webView - WebView element to be added
     */
    public static void registerWebView(final WebView webView) {
        instance.registerWebView(webView);
    }

    public static void registerWebView(final WebView webView, final WebViewClient webViewClient) {
        instance.registerWebView(webView, webViewClient);
    }

    public static void deregisterWebView(final WebView webView) {
        instance.deregisterWebView(webView);
    }

    public static void registerInterfaceActivity() {
        instance.registerInterfaceActivity();
    }
}

/*
 * Puts together the configuration stack and hands out the pieces. Stored preferences are layered
 * over defaults and then wrapped for consent, and that one read-only object is returned from every
 * view getter. Each editor getter builds a fresh preference editor carrying a shared commit
 * listener, which notifies observers through the ConfigSubject once the editor's commit runs it.
 * The constructor has a set order: preferences, factory, listener and consent manager must exist
 * before the config is built. The subject must be set before the migration commit that ends
 * construction.
 */
package com.dorromex.config.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorromex.config.BLEConfig;
import com.dorromex.config.BLEConfigEditor;
import com.dorromex.config.ConfigEditor;
import com.dorromex.config.ConfigManager;
import com.dorromex.config.ConfigObservable;
import com.dorromex.config.GeoConfig;
import com.dorromex.config.GeoConfigEditor;
import com.dorromex.config.RegistrationConfig;
import com.dorromex.config.RegistrationConfigEditor;
import com.dorromex.config.ReportingConfig;
import com.dorromex.config.ReportingConfigEditor;
import com.dorromex.config.SDKConfig;
import com.dorromex.config.SyncConfig;
import com.dorromex.config.SyncConfigEditor;
import com.dorromex.config.TappointConfig;
import com.dorromex.utility.Parameter;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

class ConfigManagerImpl implements ConfigManager {

    /**
     * Name of the private preferences file that holds every stored setting for this manager.
     */
    private static final String SHARED_PREFERENCES_NAME = "com.dorromex.config.details";
    /**
     * A static single-thread executor shared by every instance, so consent tasks run one at a time
     * in the order they are submitted.
     */
    private static final Executor CONSENT_EXECUTOR = Executors.newSingleThreadExecutor();

    private final ConfigFactory configFactory;
    private final ConfigParser configParser;
    private final ConfigSubject subject;
    private final CommitListener commitListener;
    private final TappointConfig config;
    private final SharedPreferences sharedPreferences;
    private final ConsentManager consentManager;


    /**
     * Each dependency is checked with Parameter.isNotNull before use, and the constructor ends by
     * running and committing the migration.
     */
    ConfigManagerImpl(
            Context context,
            ConfigFactory configFactory,
            ConfigParser configParser,
            ConfigSubject subject,
            Migrator migrator) {

        Parameter.isNotNull(context, "Parameter context should not be null");
        Parameter.isNotNull(configFactory, "Parameter configFactory should not be null");
        Parameter.isNotNull(configParser, "Parameter configParser should not be null");
        Parameter.isNotNull(subject, "Parameter subject should not be null");
        Parameter.isNotNull(migrator, "Parameter migrator should not be null");

        // This must come before getConsentManager, which reads sharedPreferences and builds an
        // editor from it.
        sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        this.configFactory = configFactory;
        this.configParser = configParser;

        // The listener and consent manager are created before createConfig, which wraps the config
        // with consentManager; configFactory must already be set because getConsentManager uses
        // it.
        this.commitListener = new CommitListenerImpl();
        this.consentManager = getConsentManager(context);

        this.config = createConfig(context, sharedPreferences, configFactory);
        // Set before the migration commit below, because CommitListenerImpl calls subject.update
        // and would otherwise hit a null subject.
        this.subject = subject;

        // The migrator gets the finished config and a consent-wrapped editor, and its returned
        // editor is committed at once, so observers can be notified during construction.
        migrator.migrate(context, config, getConfigEditor()).commit();
    }

    @Override
    public void updateConfigFromResponse(JSONObject json) {
        ConfigEditor editor = createSharedPrefsConfig();
        configParser.updateConfigInEditor(json, editor);
        editor.commit();
    }

    /**
     * Every view getter returns this same object, so all views see the same values.
     */
    @Override
    public TappointConfig getConfig() {
        return config;
    }

    @Override
    public BLEConfig getBLEConfig() {
        return config;
    }

    @Override
    public RegistrationConfig getRegistrationConfig() {
        return config;
    }

    @Override
    public ReportingConfig getReportingConfig() {
        return config;
    }

    @Override
    public SDKConfig getSDKConfig() {
        return config;
    }

    @Override
    public SyncConfig getSyncConfig() {
        return config;
    }

    @Override
    public GeoConfig getGeoConfig() {
        return config;
    }

    /**
     * Each call builds a new editor. Changes made on one editor are saved only by that editor's
     * own commit.
     */
    @Override
    public ConfigEditor getConfigEditor() {
        return createEditor();
    }

    @Override
    public BLEConfigEditor getBLEConfigEditor() {
        return createEditor();
    }

    @Override
    public RegistrationConfigEditor getRegistrationConfigEditor() {
        return createEditor();
    }

    @Override
    public ReportingConfigEditor getReportingConfigEditor() {
        return createEditor();
    }

    @Override
    public SyncConfigEditor getSyncConfigEditor() {
        return createEditor();
    }

    @Override
    public GeoConfigEditor getGeoConfigEditor() {
        return createEditor();
    }

    @Override
    public ConfigObservable getConfigObservable() {
        return subject;
    }

    /**
     * Hands off to the consent manager, which was built with the shared single-thread executor.
     */
    @Override
    public void consentSync() {
        consentManager.sendQueuedConsentStatus();
    }

    /**
     * The layers go defaults, then stored preferences, then the consent wrapper. consentManager
     * must already be assigned when this runs.
     */
    protected TappointConfig createConfig(Context context, SharedPreferences sharedPreferences, ConfigFactory configFactory) {
        TappointConfig config = configFactory.getSharedPrefsConfig(sharedPreferences, configFactory.getDefaultConfig(context));
        return configFactory.getConsentConfig(consentManager, config);
    }

    /**
     * A preference editor wrapped by ConsentEditor; this is what every public editor getter
     * returns.
     */
    protected ConfigEditor createEditor() {
        ConfigEditor editor = createSharedPrefsConfig();
        return configFactory.getConsentEditor(editor, consentManager);
    }

    /**
     * A new SharedPreferences.Editor on each call, combined with the shared commitListener.
     */
    protected ConfigEditor createSharedPrefsConfig() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        return configFactory.getSharedPrefsEditor(editor, commitListener);
    }

    /**
     * The consent manager gets its own preference editor, created once here, plus this manager,
     * which is passed in before the constructor has finished.
     */
    protected ConsentManager getConsentManager(Context context) {
        return new ConsentManagerImpl(CONSENT_EXECUTOR, sharedPreferences, configFactory.getSharedPrefsEditor(sharedPreferences.edit(), commitListener), this, context);
    }

    /**
     * True only when all four registration values are non-null; any one missing gives false.
     */
    @Override
    public boolean isAuthenticated() {
        return config.getApplicationId() != null
                && config.getApplicationName() != null
                && config.getApplicationToken() != null
                && config.getConsumerId() != null;
    }

    /**
     * The single listener shared by every editor this manager creates; on each commit it passes
     * this manager to the subject, which notifies observers.
     */
    private class CommitListenerImpl implements CommitListener {

        @Override
        public void onCommit() {
            subject.update(ConfigManagerImpl.this);
        }
    }
}

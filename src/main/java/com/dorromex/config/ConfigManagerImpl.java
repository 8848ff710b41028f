/*
 * Holds the app's current TapPointConfig in memory and saves each change through a ConfigDao. The
 * constructor gets the DAO and parser from the DependencyFactory singleton, then loads the stored
 * config. After that, storeConfigFromResponse replaces the config with one parsed from a server
 * response, and storeApiKey and storeSdkVersion change the config in place. Each of these writers
 * holds a class-wide lock and saves the config right after changing it.
 */
package com.dorromex.config;

import android.content.Context;

import com.dorromex.config.model.TapPointConfig;
import com.dorromex.config.model.dao.ConfigDao;
import com.dorromex.config.parser.ConfigParser;
import com.dorromex.utility.Parameter;

import org.json.JSONObject;

/**
 * Class which handles the saving/loading of the app's configuration settings.
 */
class ConfigManagerImpl implements ConfigManager {

    /**
     * Static, so every instance shares this lock. getConfig reads without it and returns the same
     * object that storeApiKey and storeSdkVersion modify in place.
     */
    private static final Object LOCK = new Object();
    private TapPointConfig mCurrentConfig;
    private ConfigDao mConfigDao;
    private ConfigParser mConfigParser;
    private Context mContext;

    /**
     * Initializes an instance.
     *
     * @param context The context from which to retrieve data.
     */
    ConfigManagerImpl(Context context) {
        Parameter.isNotNull(context, "Parameter context must not be null.");
        mContext = context;
        // Must run before load, because it is what assigns mConfigDao.
        resolveDependencies();
        mCurrentConfig = mConfigDao.load();
    }

    @Override
    public void storeConfigFromResponse(JSONObject configResponse) {
        synchronized (LOCK) {
            TapPointConfig newConfig = mConfigParser.getConfigFromResponse(configResponse);
            // The parser starts from defaults, so without these copies a server update would reset
            // the stored API key and SDK version.
            newConfig.setApiKey(mCurrentConfig.getApiKey());
            newConfig.setSdkVersion(mCurrentConfig.getSdkVersion());
            mCurrentConfig = newConfig;
            mConfigDao.save(mCurrentConfig);
        }
    }

    @Override
    public TapPointConfig getConfig() {
        return mCurrentConfig;
    }

    @Override
    public void storeApiKey(String apiKey) {
        // A null key is ignored, which leaves both the in-memory and the saved config unchanged.
        if (apiKey != null) {
            synchronized (LOCK) {
                mCurrentConfig.setApiKey(apiKey);
                mConfigDao.save(mCurrentConfig);
            }
        }
    }

    @Override
    public void storeSdkVersion(String sdkVersion) {
        if (sdkVersion != null) {
            synchronized (LOCK) {
                mCurrentConfig.setSdkVersion(sdkVersion);
                mConfigDao.save(mCurrentConfig);
            }
        }
    }

    /**
     * Sets up the internal dependencies.
     */
    private void resolveDependencies() {
        DependencyFactory dependencyManager = getDependencyManager();
        mConfigDao = dependencyManager.getConfigDao(mContext);
        mConfigParser = dependencyManager.getConfigParser();
    }

    /**
     * Retrieves the {@link DependencyFactory} singleton instance.
     *
     * @return The {@link DependencyFactory} singleton's instance.
     */
    protected DependencyFactory getDependencyManager() {
        return DependencyFactory.getInstance();
    }

}

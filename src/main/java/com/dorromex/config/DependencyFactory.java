package com.dorromex.config;

import android.content.Context;

import com.dorromex.config.model.dao.ConfigDao;
import com.dorromex.config.model.dao.DaoDependencyFactory;
import com.dorromex.config.model.dao.DaoDependencyFactoryImpl;
import com.dorromex.config.parser.ConfigParser;
import com.dorromex.config.parser.ParserDependencyFactory;
import com.dorromex.config.parser.ParserDependencyFactoryImpl;

/**
 * Manages dependency injection for the package.
 */
public class DependencyFactory {

    /**
     * Guards only the lazy creation of sInstance.
     */
    private static Object mLock = new Object();
    private static DependencyFactory sInstance;
    private DaoDependencyFactory mDaoDependencyFactory;
    private ParserDependencyFactory mParserDependencyFactory;
    private ConfigDao mConfigDao;
    private ConfigParser mConfigParser;
    private ConfigManager mConfigManager;

    /**
     * Initializes an instance.
     *
     * @param daoDependencyFactory    The factory used to obtain instances of Dao objects.
     * @param parserDependencyFactory The factory used to obtain instances of Parser objects.
     */
    private DependencyFactory(DaoDependencyFactory daoDependencyFactory, ParserDependencyFactory parserDependencyFactory) {
        // Only getInstance calls this, always with the default Dao and Parser factory
        // implementations.
        mDaoDependencyFactory = daoDependencyFactory;
        mParserDependencyFactory = parserDependencyFactory;
    }

    /**
     * Gets the singleton instance of this object.
     *
     * @return The singleton instance.
     */
    public static DependencyFactory getInstance() {
        // Creation happens under the lock so concurrent first calls all receive the same instance.
        synchronized (mLock) {
            if (sInstance == null) {
                sInstance = new DependencyFactory(new DaoDependencyFactoryImpl(), new ParserDependencyFactoryImpl());
            }
            return sInstance;
        }
    }

    /**
     * Obtains a ConfigDao instance.
     *
     * @param context The context from which data is saved/loaded.
     * @return The ConfigDao instance.
     */
    public ConfigDao getConfigDao(Context context) {
        // Created on the first call and then cached. Only the context passed on that first call is
        // used; later contexts are ignored.
        if (mConfigDao == null) {
            mConfigDao = mDaoDependencyFactory.getConfigDao(context);
        }
        return mConfigDao;
    }

    /**
     * Obtains a ConfigParser instance.
     *
     * @return The parser instance.
     */
    public ConfigParser getConfigParser() {
        // Cached the same way, so every caller shares one parser.
        if (mConfigParser == null) {
            mConfigParser = mParserDependencyFactory.getConfigParser();
        }
        return mConfigParser;
    }

    /**
     * Obtains a ConfigManager instance.
     *
     * @param context The context from which data is saved/loaded.
     * @return The ConfigManager instance.
     */
    public ConfigManager getConfigManager(Context context) {
        // Delegates to Config and does not go through the cached fields above.
        return Config.getConfigManager(context);
    }
}

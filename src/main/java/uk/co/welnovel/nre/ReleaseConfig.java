/*
 * Holds build flags and the URLHandler that selects which backend server the app talks to.
 * getServerIndex and setServerUsingIndex translate between the handler's class and the numbered
 * indexes declared here. By default the handler starts as live, and setServerUsingIndex always
 * installs a handler.
 */
package uk.co.welnovel.nre;

import uk.co.welnovel.nre.urlutil.IntegrationURLHandler;
import uk.co.welnovel.nre.urlutil.LiveURLHandler;
import uk.co.welnovel.nre.urlutil.PfixURLHandler;
import uk.co.welnovel.nre.urlutil.StagingURLHandler;
import uk.co.welnovel.nre.urlutil.URLHandler;

/**
 * Configuration file containing release specific and debug configurations
 */
public final class ReleaseConfig
{
    public static final boolean PEAK_OFF_PEAK = false;
    public static final boolean DEBUG_LOG_ENABLED = false;
    public static final boolean FORESEE_ENABLED = true;
    /**
     * Starts as the live handler. It is replaced only through setUrlHandler or
     * setServerUsingIndex.
     */
    private static URLHandler urlHandler = new LiveURLHandler();
    private static boolean showDebugInfo = false;
    public static final int LIVE_SERVER_INDEX = 0;
    public static final int STAGING_SERVER_INDEX = 1;
    public static final int PFIX_SERVER_INDEX = 2;
    public static final int INTEGRATION_SERVER_INDEX = 3;

    private ReleaseConfig()
    {
        // Not to be used
    }

    public static URLHandler getUrlHandler()
    {
        return urlHandler;
    }

    /**
     * Because this method is protected, only this package can install an arbitrary handler.
     */
    protected static void setUrlHandler(URLHandler set_url)
    {
        urlHandler = set_url;
    }

    public static boolean isShowDebugInfo()
    {
        return showDebugInfo;
    }

    public static void setShowDebugInfo(boolean showDebugInfo)
    {
        ReleaseConfig.showDebugInfo = showDebugInfo;
    }

    public static boolean isStagingServerSelected()
    {
        return (urlHandler instanceof StagingURLHandler);
    }


    /**
     * The index is chosen from the handler's class. Any handler that is not staging, pfix or
     * integration reports as LIVE_SERVER_INDEX (0).
     */
    public static int getServerIndex()
    {
        int serverConfig = LIVE_SERVER_INDEX;
        if (urlHandler instanceof StagingURLHandler)
        {
            serverConfig = STAGING_SERVER_INDEX;
        }
        else if (urlHandler instanceof PfixURLHandler)
        {
            serverConfig = PFIX_SERVER_INDEX;
        }
        else if (urlHandler instanceof IntegrationURLHandler)
        {
           serverConfig = INTEGRATION_SERVER_INDEX;
        }
        return serverConfig;
    }

    /**
     * Indexes 1, 2 and 3 select staging, pfix and integration. Any other value, for example 0 or
     * 7, leaves the live handler set on the first line.
     */
    public static void setServerUsingIndex(int serverIndex)
    {
        // Ensure we don't have a null - Live
        urlHandler = new LiveURLHandler();
        if (serverIndex == STAGING_SERVER_INDEX)
        {
            urlHandler = new StagingURLHandler();
        }
        else if (serverIndex == PFIX_SERVER_INDEX)
        {
            urlHandler = new PfixURLHandler();
        }
        else if (serverIndex == INTEGRATION_SERVER_INDEX)
        {
            urlHandler = new IntegrationURLHandler();
        }
    }
}

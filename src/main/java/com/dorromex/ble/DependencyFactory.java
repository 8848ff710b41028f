/*
 * Builds and hands out the objects of the BLE scanning package. It caches most of them, so callers
 * share one scheduler, result notifier, parser list, platform and hardware helper and scanner
 * controller. Objects come from three sub-factories, for low-level scanners, advertisement parsers
 * and trigger processing, and from Config for the config manager. A cached object keeps the
 * Context passed on its first request, and later contexts are ignored for it.
 */
package com.dorromex.ble;

import android.content.Context;

import com.dorromex.ble.interfaces.BleScannerController;
import com.dorromex.ble.interfaces.BleScannerResultNotifier;
import com.dorromex.ble.interfaces.ScheduleManager;
import com.dorromex.ble.le.LeDependencyFactory;
import com.dorromex.ble.le.interfaces.BleScanner;
import com.dorromex.ble.parser.ParserDependencyFactory;
import com.dorromex.ble.parser.interfaces.BleScannerParser;
import com.dorromex.ble.parser.interfaces.DeviceParser;
import com.dorromex.config.Config;
import com.dorromex.config.ConfigManager;
import com.dorromex.trigger.ble.BleTriggerDependencyFactory;
import com.dorromex.trigger.ble.processor.event.interfaces.ScanEventManager;
import com.dorromex.utility.HardwareUtil;
import com.dorromex.utility.PlatformUtil;

import java.util.ArrayList;
import java.util.List;

class DependencyFactory {

    private static DependencyFactory sInstance;

    private PlatformUtil mPlatformUtil;
    private HardwareUtil mHardwareUtil;

    private LeDependencyFactory mLeDependencyFactory;
    private ParserDependencyFactory mParserDependencyFactory;
    private BleTriggerDependencyFactory mBleTriggerDependencyFactory;

    private ScheduleManager mScheduleManager;
    private BleScannerResultNotifier mResultNotifier;

    private List<DeviceParser> mDeviceParsers;

    private BleScannerControllerImpl mBleScannerController;

    /**
     * The first call creates the instance with new sub-factories and later calls return it; an
     * instance made through the public constructor is never stored here.
     */
    public static DependencyFactory getInstance() {
        if (sInstance == null) {
            sInstance = new DependencyFactory(
                    new LeDependencyFactory(),
                    new ParserDependencyFactory(),
                    new BleTriggerDependencyFactory());
        }
        return sInstance;
    }

    public DependencyFactory(LeDependencyFactory leDependencyFactory,
                             ParserDependencyFactory parserDependencyFactory,
                             BleTriggerDependencyFactory bleTriggerDependencyFactory) {
        mLeDependencyFactory = leDependencyFactory;
        mParserDependencyFactory = parserDependencyFactory;
        mBleTriggerDependencyFactory = bleTriggerDependencyFactory;
    }

    /**
     * Built once with the config manager and the cached PlatformUtil; it keeps the Context of the
     * first call.
     */
    public ScheduleManager getScheduleManager(final Context context) {
        if (mScheduleManager == null) {
            mScheduleManager = new ScheduleManagerImpl(
                    context,
                    getConfigManager(context),
                    getPlatformUtil());
        }
        return mScheduleManager;
    }

    public BleScannerResultNotifier getBleScannerNotifier(final Context context) {
        if (mResultNotifier == null) {
            mResultNotifier = new BleScannerResultNotifierImpl(getScanEventProcessor(context));
        }
        return mResultNotifier;
    }

    /**
     * Not cached here: each call goes back to the low-level factory with a parser built over the
     * shared device-parser list.
     */
    public BleScanner getBleScanner(final Context context) {
        return mLeDependencyFactory.getBleScanner(
                context,
                getBleScannerParser(),
                getConfigManager(context));
    }

    public BleScanner getBleManualScanner(final Context context) {
        return mLeDependencyFactory.getBleManualScanner(
                context,
                getBleScannerParser(),
                getConfigManager(context));
    }

    public BleScannerParser getBleScannerParser() {
        return mParserDependencyFactory.getBleScannerParser(getDeviceParsers());
    }

    /**
     * Built once, Apple first and then Eddystone, and passed to every BleScannerParser this
     * factory requests, so a format added here reaches the parsers given to both the low-power and
     * manual scanners.
     */
    private List<DeviceParser> getDeviceParsers() {
        if (mDeviceParsers == null) {
            mDeviceParsers = new ArrayList<>();
            mDeviceParsers.add(mParserDependencyFactory.getAppleParser());
            mDeviceParsers.add(mParserDependencyFactory.getEddystoneParser());
        }
        return mDeviceParsers;
    }

    PlatformUtil getPlatformUtil() {
        if (mPlatformUtil == null) {
            mPlatformUtil = new PlatformUtil();
        }
        return mPlatformUtil;
    }

    HardwareUtil getHardwareUtil() {
        if (mHardwareUtil == null) {
            mHardwareUtil = new HardwareUtil();
        }
        return mHardwareUtil;
    }

    private ScanEventManager getScanEventProcessor(final Context context) {
        return mBleTriggerDependencyFactory.getScanEventManager(context);
    }

    /**
     * Not cached: Config is asked on every call, so each object built here uses whatever config
     * manager it returns for that context.
     */
    public ConfigManager getConfigManager(final Context context) {
        return Config.getConfigManager(context);
    }

    /**
     * By default the controller wires itself in its constructor through
     * DependencyFactory.getInstance. Its notifier, scheduler and scanners therefore come from the
     * singleton, even when this instance was built with other sub-factories.
     */
    public BleScannerController getScannerController(final Context context) {
        if (mBleScannerController == null) {
            mBleScannerController = new BleScannerControllerImpl(context);
        }
        return mBleScannerController;
    }
}

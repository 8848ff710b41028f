/*
 * Books the next BLE scan, either with JobScheduler, which starts BleScannerJobService, or with an
 * RTC wake-up alarm that broadcasts to BleScannerBroadcastReceiver. setNextScan,
 * setNextScanImmediate and setNextScanMaintenance each pick a delay and a job id. The id also
 * serves as the alarm's request code, so each kind of scan keeps one pending entry that a later
 * booking replaces. The hourly and immediate bookings are skipped when beacon scanning is disabled
 * in the BLE config.
 */
package com.dorromex.ble;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dorromex.ble.interfaces.ScheduleManager;
import com.dorromex.config.BLEConfig;
import com.dorromex.config.ConfigManager;
import com.dorromex.utility.PlatformUtil;

import java.util.Calendar;

class ScheduleManagerImpl implements ScheduleManager {

    private static final int SCAN_RESTART_SCHEDULE_MILLISECONDS = 1000 * 60 * 60; // 1 hour
    private static final int SCAN_RESTART_SCHEDULE_MILLISECONDS_IMMEDIATE = 1000 * 60 * 2; // 2 minutes

    private static final int SCAN_TIME_OFFSET_MILLISECONDS = 6 * 1000; // 6 seconds
    static final int SCAN_JOB_ID = 5648;
    static final int SCAN_JOB_MAINTENANCE_ID = 5649;
    static final int SCAN_JOB_IMMEDIATE_ID = 5650;

    private Context mContext;
    private ConfigManager mConfigManager;
    private PlatformUtil mPlatformUtil;

    ScheduleManagerImpl(Context context, ConfigManager configManager,
                        final PlatformUtil platformUtil) {
        mContext = context;
        mConfigManager = configManager;
        mPlatformUtil = platformUtil;
    }

    @Override
    public void setNextScan() {
        setNextScanForTime(SCAN_RESTART_SCHEDULE_MILLISECONDS, SCAN_JOB_ID);
    }

    @Override
    public void setNextScanImmediate() {
        setNextScanForTime(SCAN_RESTART_SCHEDULE_MILLISECONDS_IMMEDIATE, SCAN_JOB_IMMEDIATE_ID);
    }

    @Override
    public void setNextScanMaintenance() {
        if (mPlatformUtil.supportsContinuousBleScanning()) {
            // Maintenance always uses the alarm path, even where JobScheduler is available, and
            // waits a third longer than the configured beacon scan interval.
            scheduleScanSupport(getMaintenanceScanWaitTime(),
                    "com.dorromex.ble.scanner.ACTION_MAINTENANCE_WINDOW",
                    SCAN_JOB_MAINTENANCE_ID);

        }
    }

    void setNextScanForTime(final int intervalMilliseconds, final int jobId) {
        BLEConfig bleConfig = mConfigManager.getBLEConfig();
        if (bleConfig.isBeaconScanningEnabled()) {
            // Without continuous scanning support, the requested interval is ignored and the alarm
            // uses the configured beacon scan interval instead.
            if (mPlatformUtil.supportsContinuousBleScanning()) {
                if (mPlatformUtil.supportsJobService()) {
                    scheduleScan(intervalMilliseconds, jobId);
                } else {
                    scheduleScanSupport(intervalMilliseconds,
                            "com.dorromex.ble.scanner.ACTION_PERFORM_SCAN", jobId);
                }
            } else {
                scheduleScanSupport(bleConfig.getBeaconScanInterval(),
                        "com.dorromex.ble.scanner.ACTION_PERFORM_SCAN",
                        jobId);
            }
        }
    }

    private void scheduleScanSupport(final int waitTime, final String action, final int jobId) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MILLISECOND, waitTime);

        Intent alarmIntent = new Intent(mContext, BleScannerBroadcastReceiver.class);
        alarmIntent.setAction(action);

        // The same request code and action with FLAG_UPDATE_CURRENT yield the same PendingIntent,
        // so AlarmManager.set replaces any earlier alarm for that job id rather than adding a
        // second one.
        PendingIntent nextAlarmIntent = PendingIntent.getBroadcast(mContext,
                jobId, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), nextAlarmIntent);
    }

    private void scheduleScan(final int waitTime, final int jobId) {
        JobScheduler scheduler = (JobScheduler) mContext.getSystemService(Context
                .JOB_SCHEDULER_SERVICE);
        ComponentName serviceName = new ComponentName(mContext,
                BleScannerJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(jobId, serviceName);
        // The job may run from waitTime and must run by waitTime plus six seconds: for the hourly
        // scan the window is 3,600,000 to 3,606,000 ms. Persisting keeps the job across reboots.
        builder.setOverrideDeadline(waitTime + SCAN_TIME_OFFSET_MILLISECONDS); // milliseconds
        builder.setMinimumLatency(waitTime); // milliseconds
        builder.setPersisted(true);
        JobInfo myJobInfo = builder.build();
        scheduler.schedule(myJobInfo);
    }

    private int getMaintenanceScanWaitTime() {
        final BLEConfig bleConfig = mConfigManager.getBLEConfig();
        // Integer division truncates: an interval of 30,000 ms gives 30,000 + 10,000 = 40,000, and
        // 10 ms gives 10 + 3 = 13.
        return bleConfig.getBeaconScanInterval() + (bleConfig.getBeaconScanInterval() / 3);
    }
}

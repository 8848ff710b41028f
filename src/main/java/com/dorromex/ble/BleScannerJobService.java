/*
 * Runs scheduled scan jobs: onStartJob maps the job id booked by ScheduleManagerImpl to a call on
 * the shared scanner controller, then reports the job finished.
 */
package com.dorromex.ble;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.dorromex.ble.interfaces.BleScannerController;

public class BleScannerJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        if (params != null) {
            BleScannerController scannerController = getDependencyManager()
                    .getScannerController(getApplicationContext());
            // Hourly and immediate ids run a continuous scan, which also books the next hourly
            // scan; the maintenance id runs a manual scan; other ids do nothing.
            if (params.getJobId() == ScheduleManagerImpl.SCAN_JOB_ID
                    || params.getJobId() == ScheduleManagerImpl.SCAN_JOB_IMMEDIATE_ID) {
                scannerController.startContinuousBleScanning();
            } else if (params.getJobId() == ScheduleManagerImpl.SCAN_JOB_MAINTENANCE_ID) {
                scannerController.startMaintenanceScan();
            }
        }
        return false;
    }

    protected DependencyFactory getDependencyManager() {
        return DependencyFactory.getInstance();
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}

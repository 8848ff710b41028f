/*
 * Combines accelerometer and magnetic-field readings into orientation angles and publishes them as
 * session events, with throttling. Each reading replaces the stored copy for its sensor type, and
 * once both copies exist every later reading recomputes the rotation matrix and the orientation in
 * radians. The first orientation is always published. After that, readings less than 500 ms after
 * the last one considered are dropped, and the rest are published only if some angle moved by at
 * least 10 degrees. Published angles are converted to degrees, with azimuth and pitch negated.
 * onSensorChanged is synchronized, so the cached readings and angles are updated by one event at a
 * time.
 */
package com.mitetia.mobileReplay.recorder;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.mitetia.mobileReplay.domain.OrientationEventData;
import com.mitetia.mobileReplay.domain.SessionEvent;

import java.util.Date;

public class FsOrientationEventListener implements SensorEventListener {
    private static final int MATRIX_SIZE = 9;
    private EventPublisher eventPublisher;
    /**
     * Long.MIN_VALUE marks that no orientation has been processed yet.
     */
    private long timestamp = Long.MIN_VALUE;
    private String sessionGroupId;
    private String sessionId;

    /**
     * Stored as copies, so later events cannot change them.
     */
    private float[] accelerometerValues;
    private float[] magneticValues;
    private double currentAzimuth;
    private double currentPitch;
    private double currentRoll;

    public FsOrientationEventListener(String sessionGroupId, String sessionId, EventPublisher eventPublisher) {
        this.eventPublisher = eventPublisher;
        this.sessionGroupId = sessionGroupId;
        this.sessionId = sessionId;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // We don't care about changes in accuracy, so do nothing here
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {

        // Events from any other sensor type change nothing stored, but still go through the check
        // below and recompute from the stored readings.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                accelerometerValues = event.values.clone();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                magneticValues = event.values.clone();
                break;
        }

        if (magneticValues != null && accelerometerValues != null) {
            captureOrientation();
        }
    }

    private void captureOrientation() {
        float[] mR = new float[MATRIX_SIZE];

        // No inclination matrix is requested; mR is filled as a 3x3 row-major rotation matrix, and
        // getOrientation then gives azimuth, pitch and roll in radians.
        SensorManager.getRotationMatrix(mR, null, accelerometerValues, magneticValues);
        float[] values = new float[3];

        SensorManager.getOrientation(mR, values);
        onOrientationEvent(values);
    }

    private void onOrientationEvent(float[] values) {
        Date d = new Date();
        long now = d.getTime();

        if (timestamp == Long.MIN_VALUE) {
            // First time. Initialize values, write, then exit.
            timestamp = new Date().getTime();
            currentAzimuth = values[0];
            currentPitch = values[1];
            currentRoll = values[2];
            publishOrientation(now, values);
        } else {
            // Event has been sampled at least once before, so continue
            long diff = now - timestamp;

            // Dropped readings leave the timestamp and cached angles untouched. With the last
            // considered reading at 1000 ms, readings at 1200 and 1400 are skipped and the one at
            // 1600 is compared.
            if (diff < 500) {
                // We care about orientation events that are at least a half-second apart in time
                return;
            }

            // Determine if any change has been recorded
            double newAzimuthValue = values[0];
            double newPitchValue = values[1];
            double newRollValue = values[2];
            // The non-short-circuit | evaluates all three comparisons; the result is the same as
            // with ||.
            boolean orientationChanged =
                    isSignificantChange(currentAzimuth, newAzimuthValue) |
                    isSignificantChange(currentPitch, newPitchValue) |
                    isSignificantChange(currentRoll, newRollValue);

            if (orientationChanged) {
                // Significant change recorded in some orientation angle. Save it!
                publishOrientation(now, values);
            }

            // Update cache values
            timestamp = new Date().getTime();
            // The cache moves to every considered reading, published or not, so a turn of 6
            // degrees per half-second is compared step by step and never reaches the threshold.
            currentAzimuth = values[0];
            currentPitch = values[1];
            currentRoll = values[2];
        }
    }

    private void publishOrientation(long time, float[] values) {
        double azimuth = radiansToDegrees(values[0]);
        double pitch = radiansToDegrees(values[1]);
        double roll = radiansToDegrees(values[2]);
        // Azimuth and pitch change sign before publishing, while roll keeps its sign.
        OrientationEventData deviceRotationEventData = new OrientationEventData(-azimuth, -pitch, roll);
        SessionEvent<OrientationEventData> sessionEvent = new SessionEvent<>(deviceRotationEventData, time);
        eventPublisher.publishSessionEvent(sessionGroupId, sessionId, sessionEvent);
    }


    private static boolean isSignificantChange(double cached, double current) {
        // The threshold is about 0.1745 radians, so going from 0.10 to 0.30 counts as significant.
        // Angles are compared without wrapping, so an azimuth going from 3.10 to -3.10 counts as a
        // change of 6.2.
        return Math.abs(cached - current) >= degreesToRadians(10);
    }

    private static double degreesToRadians(double degrees) {
        return (degrees * Math.PI) / 180;
    }

    private static double radiansToDegrees(double radians) {
        return (radians * 180)/ Math.PI;
    }
}

/*
 * Stand-in for Google VR's TrackingSensorsHelper (com.google.vr.sdk.widgets.common), which no
 * package registry serves. Only the members that the app calls.
 */
package com.google.vr.sdk.widgets.common;

import android.content.pm.PackageManager;

public class TrackingSensorsHelper {

    private final PackageManager packageManager;

    public TrackingSensorsHelper(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    /**
     * Motion tracking needs a gyroscope and an accelerometer.
     */
    public boolean areTrackingSensorsAvailable() {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)
                && packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
    }
}

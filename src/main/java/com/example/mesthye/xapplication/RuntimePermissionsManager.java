/*
 * Checks each location permission and asks, in one request, only for those not yet granted;
 * Android reports the answer to the activity's onRequestPermissionsResult with REQUEST_CODE.
 */
package com.example.mesthye.xapplication;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/** Asks for the runtime permissions that BLEService's scan needs and that are not yet granted. */
public class RuntimePermissionsManager {
    static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    static final int REQUEST_CODE = 1;
    final Activity activity;

    public RuntimePermissionsManager(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With everything granted, no request is made and no result is delivered.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}

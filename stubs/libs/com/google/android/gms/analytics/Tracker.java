/*
 * Logs at once; Google Analytics queues hits.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Analytics' tracker, which no registry here serves. It only logs the hits
 * it is given; nothing is sent anywhere.
 */
public class Tracker {
    private static final String TAG = "Tracker";

    public void send(Map<String, String> hit) {
        Log.d(TAG, "hit " + hit);
    }
}

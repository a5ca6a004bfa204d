/*
 * start installs no handler, so uncaught crashes go unrecorded, unlike Crashlytics.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Crashlytics crash reporter, which no registry here serves. It only logs what
 * the app reports; nothing is sent anywhere.
 */
public final class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void start(Context context) {
        Log.d(TAG, "started");
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "reported", throwable);
    }
}

/*
 * Keeps the running Application reachable through a static field and hands out one lazily made
 * analytics tracker. getInstance returns null until onCreate has run, and getTracker returns the
 * same tracker whatever name it is given.
 */
package com.fensarex.nomaklers;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application. It holds the analytics tracker that the fragments report their events to.
 */
public class MainApp extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    private static MainApp instance;
    private Tracker appTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MainApp getInstance() {
        return instance;
    }

    /**
     * Synchronized so that two threads asking at once cannot each create a tracker.
     */
    public synchronized Tracker getTracker(TrackerName name) {
        if (appTracker == null) {
            appTracker = new Tracker();
        }
        return appTracker;
    }
}

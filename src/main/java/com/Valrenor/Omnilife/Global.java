/*
 * Application object that loads the API key and base URL from string resources at start-up into
 * static fields, which request code reads through Global.API_KEY and Omnilife.GetApiPostUrl. It
 * also hands out one analytics tracker that every screen shares.
 */
package com.Valrenor.Omnilife;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: holds the API settings from res/values/settings.xml and the app's one
 * analytics tracker.
 */
public class Global extends Application {
    /**
     * Empty until onCreate runs; the API classes read these statics directly.
     */
    public static String API_KEY = "";
    public static String API_URL = "";
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        API_KEY = getString(R.string.api_key);
        API_URL = getString(R.string.api_url);
    }

    /**
     * Synchronized so that two first calls cannot create two trackers; the first call creates it
     * and later calls reuse it.
     */
    public synchronized Tracker getTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.analytics_tracking_id));
        }
        return mTracker;
    }
}

package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics tracker: a hit is written to the log with the current screen name.
 */
public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        // This only logs the hit, while the library's tracker sends it to Google Analytics.
        Log.i("Analytics", trackingId + " " + params.get("&t") + ": " + screenName);
    }
}

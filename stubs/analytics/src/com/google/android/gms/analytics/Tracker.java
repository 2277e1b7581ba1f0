/*
 * Plain stand-in for Google Analytics (com.google.android.gms.analytics), which is not served here.
 * Nothing is sent anywhere: a sent hit is only logged with android.util.Log.
 * Only the members LynxApp calls are present.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String LOG_TAG = "GoogleAnalytics";

    private final String trackingId;
    private boolean exceptionReporting;
    private boolean autoActivityTracking;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        this.exceptionReporting = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        this.autoActivityTracking = enable;
    }

    /**
     * Logs the hit instead of sending it.
     */
    public void send(Map<String, String> params) {
        Log.i(LOG_TAG, "Hit for " + trackingId + " (not sent): " + params);
    }
}

/*
 * Plain stand-in for Google Analytics (com.google.android.gms.analytics), which is not served here.
 * Nothing is sent anywhere: a sent hit is only logged with android.util.Log.
 * Only the members LynxApp calls are present.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}

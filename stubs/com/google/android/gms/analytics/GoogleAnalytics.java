// Stand-in for Google Analytics (an outside service that can't be had here): hands out trackers
// that log their hits locally and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String propertyId) {
        return new Tracker(propertyId);
    }

    public Tracker newTracker(int configResId) {
        return new Tracker("xml:" + configResId);
    }
}

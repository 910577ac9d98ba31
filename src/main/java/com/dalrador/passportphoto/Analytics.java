/*
 * Sends one analytics event, built from category, action and label, through the application's
 * shared global tracker.
 */
package com.dalrador.passportphoto;

import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics {
    // gathers usage statistics

    public static void trackEvent(Application application, String category, String action, String label) {
        // The cast throws ClassCastException unless the app runs as PassportPhotoApplication.
        Tracker tracker = ((PassportPhotoApplication) application).getGlobalTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

}

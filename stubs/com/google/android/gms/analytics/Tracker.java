// Stand-in for the Google Analytics tracker: logs the hits it is sent, sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String id;

    Tracker(String id) {
        this.id = id;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", id + " " + hit);
    }
}

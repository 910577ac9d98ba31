// Stand-in for the Google Analytics tracker: keeps and logs the hits it is sent, sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String id;
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String id) {
        this.id = id;
    }

    public void send(Map<String, String> hit) {
        hits.add(hit);
        Log.i("Tracker", id + " " + hit);
    }

    public List<Map<String, String>> getHits() {
        return hits;
    }
}

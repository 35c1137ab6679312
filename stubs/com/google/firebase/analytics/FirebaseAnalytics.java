package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics (not on Maven Central), with no server: each event is written to
 * the log, tag FirebaseAnalytics, as its name and params.
 */
public class FirebaseAnalytics {
    public static class Param {
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
    }

    /**
     * A new instance each call, where Firebase hands back one shared instance.
     */
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        Log.d("FirebaseAnalytics", name + " " + params);
    }
}

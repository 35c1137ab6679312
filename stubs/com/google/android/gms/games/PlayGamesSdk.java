package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Play Games SDK's entry point (not on Maven Central): nothing to set up. */
public class PlayGamesSdk {
    public static void initialize(Context context) {
        Log.d("PlayGames", "PlayGamesSdk.initialize");
    }
}

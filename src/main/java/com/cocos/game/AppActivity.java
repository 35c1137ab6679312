/*
 * The three managers are set up right after the engine's own onCreate, so scripts can call them
 * from the first frame. AdManager runs after the engine on pause and resume but before it on
 * destroy.
 */
package com.cocos.game;

import android.os.Bundle;

import com.cocos.lib.CocosActivity;

/**
 * The launcher activity. It sets up Firebase, the ad bridge and Play Games before the game's
 * scripts call them, and hands its pause, resume and destroy on to the banner.
 */
public class AppActivity extends CocosActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FirebaseManager comes first: the ad callbacks log to its analytics.
        FirebaseManager.init(this);
        // Play Games is set up last, after the ad manager.
        AdManager.getInstance().init(this);
        GG_PlayGamesServices.getInstance().init(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        // The banner is torn down before the activity's own destroy runs.
        AdManager.getInstance().onDestroy();
        super.onDestroy();
    }
}

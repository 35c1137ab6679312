/*
 * Test helpers: launch the activity and drain the main looper, then read back the log by tag.
 * adMob and playGames wrap a call the same way the app does, so tests can compare whole script
 * strings.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The tests' side of the bridge: what reached the game's scripts, as the engine stand-in logged it. */
final class Bridge {
    static ActivityController<AppActivity> launch() {
        // Idling after setup lets the answers posted during the start land before the test begins.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        return controller;
    }

    /** Runs what was posted to the main looper, as the ad stand-in answers there. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> logs(String tag) {
        // Messages only, in the order logged since the last ShadowLog.clear.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    static List<String> scripts() {
        return logs("CocosJS");
    }

    /**
     * adMob("onAdLoaded('b')") gives "if (typeof AdMobSDK != 'undefined')
     * AdMobSDK.onAdLoaded('b')".
     */
    static String adMob(String call) {
        return "if (typeof AdMobSDK != 'undefined') AdMobSDK." + call;
    }

    static String playGames(String call) {
        return "if (typeof GooglePlayGamesServices != 'undefined') GooglePlayGamesServices." + call;
    }
}

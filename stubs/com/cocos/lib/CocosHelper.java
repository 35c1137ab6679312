package com.cocos.lib;

import android.app.Activity;

/**
 * Stand-in for the Cocos engine's CocosHelper. There is no game thread: a task runs at once, on
 * the caller's thread.
 */
public class CocosHelper {
    static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    public static void runOnGameThread(Runnable runnable) {
        // The task finishes before this call returns, where the engine would queue it for its game
        // thread.
        runnable.run();
    }
}

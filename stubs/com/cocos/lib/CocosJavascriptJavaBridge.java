package com.cocos.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos engine's bridge to the game's scripts. There is no JS engine: each
 * script is written to the log, tag CocosJS.
 */
public class CocosJavascriptJavaBridge {
    public static void evalString(String value) {
        Log.d("CocosJS", value);
    }
}

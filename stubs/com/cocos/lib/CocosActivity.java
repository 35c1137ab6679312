package com.cocos.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Cocos engine's CocosActivity: no engine and no game surface here. The activity
 * only makes itself what CocosHelper.getActivity() returns.
 */
public class CocosActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CocosHelper.activity = this;
    }
}

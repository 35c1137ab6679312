/*
 * Checks that remote config answers its defaults after launch and that analytics events reach the
 * log as name and bundle.
 */
package com.cocos.game;

import static com.cocos.game.Bridge.logs;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseManagerTest {
    @Test
    public void remoteConfigAnswersTheDefaultsAndAnalyticsTakesEvents() {
        Bridge.launch();
        ShadowLog.clear();

        // The default admob_config turns the open app ad on.
        assertEquals("{\"openapp\":{\"show\":true}}", FirebaseManager.RemoteConfig.getRemoteConfig("admob_config"));
        Bundle params = new Bundle();
        params.putString("level", "3");
        FirebaseManager.Analystics.logEvent("level_up", params);
        // Logged as the event name, a space, then the Bundle's toString.
        assertEquals(List.of("level_up Bundle[{level=3}]"), logs("FirebaseAnalytics"));
    }
}
